/*
 * Acts as the shared parent for the app's screens. onCreate fetches the SessionManager and
 * SettingsManager singletons and builds a Picasso instance, so subclasses must call super.onCreate
 * before they use any of them. onPostCreate adds the toolbar's back arrow, and the home item maps
 * to back navigation. The class also carries the sign-out flow, an OkHttp client that stamps the
 * API token on each request, a loading overlay that appears only after a delay, and a
 * non-cancelable error dialog. onDestroy shuts the Picasso instance down.
 */
package com.briverel.gcprint.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnSignOutCompletedListener;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;
import com.briverel.gcprint.requests.briverel.SignOutRequest;
import com.briverel.gcprint.requests.briverel.mock.MockSignOutRequest;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity implements OnSignOutCompletedListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected SettingsManager settingsManager;
    protected SessionManager sessionManager;
    protected Picasso picasso;
    private FrameLayout loadingLayout;

    /**
     * Subclasses read this to enable swipe refresh; it stays false unless a subclass changes it.
     */
    protected boolean USE_PULL_TO_REFRESH = false;
    /**
     * Kept so that stopLoadingScreen can cancel an overlay that has not appeared yet.
     */
    private Handler loadingHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = SessionManager.getInstance(getApplicationContext());
        settingsManager = SettingsManager.getInstance(getApplicationContext());
        // Needs sessionManager, so it must follow the manager lookups above.
        picasso = initPicasso();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass's onCreate, so it sets the same toolbar again and replaces its
        // up indicator with the left-arrow drawable.
        Toolbar toolbar = findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up/home acts like the back button; the call still falls through to super, whose
                // result is returned.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Each activity builds its own Picasso, so its threads and cache end with the activity.
        picasso.shutdown();
        super.onDestroy();
    }

    public void logout() {
        // The mock request is used only when debug settings and the mock delete-sessions endpoint
        // are both enabled.
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointDeleteSessionsEnabled()) {
            new MockSignOutRequest(getApplicationContext(), this).execute();
        } else {
            new SignOutRequest(getApplicationContext(), this, sessionManager.getApiToken()).execute();
        }
    }

    @Override
    public void onSignOutCompleted(boolean success, String errorMessage) {
        // The session is reset whatever the outcome, so a failed server sign-out still logs the
        // user out locally. CLEAR_TOP removes any activities above an existing LoginActivity in
        // the stack.
        sessionManager.reset();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private Picasso initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
        // The token is checked only once, at build time. With no token, the default downloader is
        // used and images are fetched without the token header.
        if (sessionManager.getApiToken() != null) {
            OkHttpClient httpClient = getHttpClient();
            builder.downloader(new OkHttp3Downloader(httpClient));
        }

        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Log.e(TAG, "Picasso image load error " + exception.getMessage());
            }
        });

        return builder.build();
    }

    public Picasso getPicasso() {
        return picasso;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        Interceptor apiTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request requestWithApiToken = originalRequest.newBuilder()
                    .addHeader(getApplicationContext().getString(R.string.header_api_token), sessionManager.getApiToken())
                    .build();
                return chain.proceed(requestWithApiToken);
            }
        };

        // The read and connect timeouts are 60 seconds each.
        return new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(apiTokenInterceptor)
            .build();
    }

    /**
     * Subclasses call this after setContentView; tapping the overlay hides it.
     */
    protected void initLoadingLayout() {
        loadingLayout = findViewById(R.id.loading_framelayout);

        if (loadingLayout != null) {
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public void triggerLoadingScreen() {
        // One handler serves every call, so stopLoadingScreen also drops a show that an earlier
        // call left pending. The overlay shows only if 750 ms pass before stopLoadingScreen is
        // called, so quick responses never flash it.
        if (loadingHandler == null) loadingHandler = new Handler();
        loadingHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    FrameLayout loadingLayout = findViewById(R.id.loading_framelayout);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            },
            750
        );
    }

    public void stopLoadingScreen() {
        if (loadingHandler != null) {
            // Drops the pending show, then hides an overlay that is already visible.
            loadingHandler.removeCallbacksAndMessages(null);
        }

        FrameLayout loadingLayout = findViewById(R.id.loading_framelayout);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showErrorDialog(String message) {
        try {
            // A null message falls back to the unknown_error string.
            if (message == null) {
                message = getResources().getString(R.string.unknown_error);
            }

            final AlertDialog errorDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.activity_login_error_dialog_posbutton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "Cannot display error dialog from async activity after activity has become inactive", e);
        }
    }
}
