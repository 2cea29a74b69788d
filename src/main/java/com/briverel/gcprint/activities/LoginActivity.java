/*
 * Signs the user in. The sign-in button sends a real or mock sign-in request, depending on debug
 * settings, and shows the delayed loading overlay. A successful sign-in loads the user's profile
 * and, when GCMessageService has stored a push token, sends that token to the server. Once the
 * profile has loaded the account list opens in a new, cleared task. Every failure hides the
 * overlay and shows the request's message in the shared error dialog. A long press on the title
 * opens the debug settings, so a server or the mock API can be chosen before signing in.
 */
package com.briverel.gcprint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetProfileCompletedListener;
import com.briverel.gcprint.listeners.requests.OnNotificationsRequestCompletedListener;
import com.briverel.gcprint.listeners.requests.OnSignInCompletedListener;
import com.briverel.gcprint.model.data.User;
import com.briverel.gcprint.requests.briverel.GetUserProfileRequest;
import com.briverel.gcprint.requests.briverel.NotificationsRequest;
import com.briverel.gcprint.requests.briverel.SignInRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetUserProfileRequest;
import com.briverel.gcprint.requests.briverel.mock.MockNotificationsRequest;
import com.briverel.gcprint.requests.briverel.mock.MockSignInRequest;

import org.springframework.http.HttpStatus;

public class LoginActivity extends BaseActivity implements OnSignInCompletedListener,
        OnGetProfileCompletedListener, OnNotificationsRequestCompletedListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText usernameEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameEditText = findViewById(R.id.activity_login_username_edittext);
        passwordEditText = findViewById(R.id.activity_login_password_edittext);

        findViewById(R.id.activity_login_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        findViewById(R.id.activity_login_title_textview).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActivity(new Intent(LoginActivity.this, SettingsDebugActivity.class));
                return true;
            }
        });

        initLoadingLayout();
    }

    private void signIn() {
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointPostSessionsEnabled()) {
            new MockSignInRequest(getApplicationContext(), this).execute();
        } else {
            new SignInRequest(getApplicationContext(), this,
                    usernameEditText.getText().toString(), passwordEditText.getText().toString()).execute();
        }
        triggerLoadingScreen();
    }

    @Override
    public void onSignInCompleted(boolean success, HttpStatus statusCode, String message) {
        if (!success) {
            stopLoadingScreen();
            showErrorDialog(message);
            return;
        }

        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetSessionsMeEnabled()) {
            new MockGetUserProfileRequest(getApplicationContext(), this).execute();
        } else {
            new GetUserProfileRequest(getApplicationContext(), this, sessionManager.getApiToken()).execute();
        }

        // The push token may have arrived before there was a session to send it with.
        String pushToken = sessionManager.getFCMPushToken();
        if (pushToken != null) {
            if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointNotificationsEnabled()) {
                new MockNotificationsRequest(getApplicationContext(), this).execute();
            } else {
                new NotificationsRequest(getApplicationContext(), this, pushToken, sessionManager.getApiToken()).execute();
            }
        }
    }

    @Override
    public void onLoadProfileCompleted(boolean success, User user, String message) {
        stopLoadingScreen();
        if (success) {
            Intent intent = new Intent(this, AccountsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showErrorDialog(message);
        }
    }

    /**
     * The outcome of the token upload is ignored, as in GCMessageService.
     */
    @Override
    public void onNotificationskRequestCompleted(boolean success, String errorMessage) {
    }
}
