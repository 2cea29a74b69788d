/*
 * Signs in through the username and password fields and the sign-in button of LoginActivity, then
 * checks where each outcome leads. Success opens the accounts screen and fills the session. Bad
 * credentials or a failing server show an error dialog and leave no token. With the mock switches
 * on, the answers come from the mock files, and a long press on the title opens debug settings.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.briverel.gcprint.activities.AccountsActivity;
import com.briverel.gcprint.activities.LoginActivity;
import com.briverel.gcprint.activities.SettingsDebugActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    private LoginActivity signInWith(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_username_edittext)).setText(username);
        ((EditText) activity.findViewById(R.id.activity_login_password_edittext)).setText(password);
        activity.findViewById(R.id.activity_login_signin_button).performClick();
        return activity;
    }

    /**
     * Static and package-private so other tests can share it; it waits until the newest dialog is
     * showing and returns the text of its standard android.R.id.message view.
     */
    static String dialogMessage() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInLoadsProfileSendsPushTokenAndOpensAccounts() {
        // The push token is set before signing in and must end up on the server under the user id
        // u-1; that check is awaited rather than asserted at once.
        session.setFCMPushToken("device-token-1");

        LoginActivity activity = signInWith("alice", "printer42");

        assertEquals(AccountsActivity.class, startedFrom(activity));
        assertTrue(activity.isFinishing());
        assertEquals("alice", session.getUsername());
        assertEquals("u-1", session.getUserAccountId());
        assertEquals("Alice Baker", session.getUserName());
        assertEquals(serverUrl() + "/images/avatar_user.png", session.getUserAvatarUrl());
        await(() -> "device-token-1".equals(server.devices().get("u-1")));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        LoginActivity activity = signInWith("alice", "wrong");

        assertEquals("Invalid credentials.", dialogMessage());
        assertNull(session.getApiToken());
        // After the failure the loading overlay must be hidden again.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.loading_framelayout).getVisibility());
    }

    @Test
    public void serverDownShowsServerError() {
        // Points the app at localhost port 1, where the test expects the sign-in request to fail.
        settings.setDebugServer("http://localhost:1");
        signInWith("alice", "printer42");
        assertEquals("Server error.", dialogMessage());
    }

    @Test
    public void mockSignInAndProfileReadTheMockFiles() {
        settings.setDebugSettingsEnabled(true);
        settings.setMockEndpointPostSessionsEnabled(true);
        settings.setMockEndpointGetSessionsMeEnabled(true);

        // Empty credentials still succeed because both sign-in mock switches are on, and the mock
        // files supply the token "mock-token" and the name "Morgan Mock".
        assertEquals(AccountsActivity.class, startedFrom(signInWith("", "")));
        assertEquals("mock-token", session.getApiToken());
        assertEquals("Morgan Mock", session.getUserName());
    }

    @Test
    public void longPressOnTitleOpensDebugSettings() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.activity_login_title_textview).performLongClick();
        assertEquals(SettingsDebugActivity.class, startedFrom(activity));
    }
}
