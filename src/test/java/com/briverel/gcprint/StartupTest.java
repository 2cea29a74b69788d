/*
 * Checks where StartupActivity sends the user, from the session and settings state the test sets
 * up. start builds a fresh StartupActivity each time and returns the class of the activity it
 * started. No token leads to login. A valid token with an account leads to main. A token without
 * an account, or a revoked token, leads to login. The mock ping endpoint is used only when debug
 * settings are also enabled.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;

import com.briverel.gcprint.activities.LoginActivity;
import com.briverel.gcprint.activities.MainActivity;
import com.briverel.gcprint.activities.StartupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTest {

    private Class<?> start() {
        // Each call builds a new activity, so one test can check several session states one after
        // another.
        return startedFrom(Robolectric.buildActivity(StartupActivity.class).setup().get());
    }

    @Test
    public void withoutTokenGoesToLogin() {
        assertEquals(LoginActivity.class, start());
    }

    @Test
    public void validTokenAndAccountGoToMain() throws Exception {
        signIn("alice", "printer42", 100L);
        assertEquals(MainActivity.class, start());
    }

    @Test
    public void validTokenWithoutAccountOrRevokedTokenGoToLogin() throws Exception {
        signIn("alice", "printer42", null);
        assertEquals(LoginActivity.class, start());

        // A token the server rejects still leads to login even with an account set, so having a
        // token stored is not enough.
        session.setApiToken("revoked");
        session.setCompanyAccountId(100L);
        assertEquals(LoginActivity.class, start());
    }

    @Test
    public void mockPingIsUsedOnlyWithDebugSettings() {
        // The server knows neither this token nor account 900, so only the mock ping can lead to
        // main.
        session.setApiToken("no-such-token");
        session.setCompanyAccountId(900L);
        settings.setMockEndpointPostPingEnabled(true);
        // The mock ping setting alone is ignored while debug settings are off.
        assertEquals(LoginActivity.class, start());

        settings.setDebugSettingsEnabled(true);
        // Enabling debug settings makes the mock ping count, and startup goes to main.
        assertEquals(MainActivity.class, start());
    }
}
