/*
 * Chooses the first real screen at launch. With no stored API token it goes straight to login.
 * Otherwise it pings, using the mock ping only when both debug settings and the mock-ping setting
 * are on, and waits for the callback. That callback opens the main screen only when the ping
 * succeeded and a company account id is stored; every other outcome goes to login.
 */
package com.briverel.gcprint.activities;

import android.content.Intent;
import android.os.Bundle;

import com.briverel.gcprint.listeners.requests.OnPingCompletedListener;
import com.briverel.gcprint.requests.briverel.PingRequest;
import com.briverel.gcprint.requests.briverel.mock.MockPingRequest;

public class StartupActivity extends BaseActivity implements OnPingCompletedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attemptAutoLogin();
    }

    private void advanceToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Starting a new, cleared task and then finishing leaves no startup screen for Back to
        // return to.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void advanceToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void attemptAutoLogin() {
        // The ping is asynchronous, so navigation happens only in onPingCompletedListener; until
        // then this activity shows no content of its own.
        if (sessionManager.getApiToken() != null) {
            if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointPostPingEnabled()) {
                new MockPingRequest(getApplicationContext(), this).execute();
            } else {
                new PingRequest(getApplicationContext(), sessionManager.getApiToken(), this).execute();
            }
        } else {
            advanceToLoginActivity();
        }
    }

    @Override
    public void onPingCompletedListener(boolean succeeded) {
        if (succeeded) {
            // A successful ping is not enough on its own: without a company account id the user is
            // still sent to login.
            if (sessionManager.getCompanyAccountId() == null) {
                advanceToLoginActivity();
            } else {
                advanceToMainActivity();
            }
        } else {
            advanceToLoginActivity();
        }
    }
}
