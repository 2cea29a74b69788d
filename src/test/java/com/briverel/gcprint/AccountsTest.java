package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.briverel.gcprint.activities.AccountsActivity;
import com.briverel.gcprint.activities.LoginActivity;
import com.briverel.gcprint.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountsTest extends AppTest {

    private AccountsActivity open(Intent intent) {
        // setup drives the activity to resumed, but the list loads on another thread, so the
        // helper waits for rows; a list that stays empty fails by timeout.
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_accounts_list_listview);
        await(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    private static String name(ListView list, int row) {
        // Builds a fresh row view from the adapter and reads its account name text.
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.activity_accounts_list_item_accountNameTextView)).getText().toString();
    }

    @Test
    public void tapStoresAccountAndOpensMain() throws Exception {
        signIn("alice", "printer42", null);
        AccountsActivity activity = open(new Intent(context, AccountsActivity.class));
        ListView list = activity.findViewById(R.id.activity_accounts_list_listview);
        // The test expects alice's seed data to give two accounts, the first named "Acme
        // Prototyping".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Acme Prototyping", name(list, 0));

        list.getAdapter().getView(0, null, list).performClick();
        // The row click takes effect through delayed handlers, which run only once the main
        // looper's clock moves on.
        idleFor(600);

        assertEquals(Long.valueOf(100), session.getCompanyAccountId());
        assertEquals("Acme Prototyping", session.getCompanyName());
        assertEquals(serverUrl() + "/images/avatar_account.png", session.getCompanyAvatarUrl());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromSettingsReturnsToSettingsTab() throws Exception {
        // An account (100) is already chosen here, as when the list is opened from the settings
        // screen.
        signIn("alice", "printer42", 100L);
        AccountsActivity activity = open(new Intent(context, AccountsActivity.class).putExtra("fromSettings", true));
        ListView list = activity.findViewById(R.id.activity_accounts_list_listview);

        list.getAdapter().getView(1, null, list).performClick();
        idleFor(600);

        assertEquals(Long.valueOf(200), session.getCompanyAccountId());
        // With "fromSettings" the next intent carries "selectSettingsTab", which MainActivity
        // reads to open its Settings tab.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("selectSettingsTab", false));
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        signIn("alice", "printer42", null);
        AccountsActivity activity = open(new Intent(context, AccountsActivity.class));
        ListView list = activity.findViewById(R.id.activity_accounts_list_listview);

        // Signing in as bob replaces the stored token, so the refreshed list must show bob's
        // single account.
        signIn("bob", "queue7", null);
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void logoutRevokesTokenAndOpensLogin() throws Exception {
        String token = signIn("alice", "printer42", 100L);
        AccountsActivity activity = open(new Intent(context, AccountsActivity.class));

        activity.findViewById(R.id.activity_accounts_list_logout_textview).performClick();

        assertEquals(LoginActivity.class, startedFrom(activity));
        assertNull(session.getApiToken());
        assertNull(session.getCompanyAccountId());
        // 401 on the old token shows the logout revoked it on the server as well as clearing it
        // locally.
        assertEquals(401, status("POST", "/ping", token));
    }

    @Test
    public void logoutTakesAnEmptyNoContentAnswerAsDone() throws Exception {
        signIn("alice", "printer42", 100L);
        AccountsActivity activity = open(new Intent(context, AccountsActivity.class));
        // The server is switched only after the list has loaded, so only the logout request meets
        // the 204 answer with an empty body.
        settings.setDebugServer(oneAnswerServer(204, new byte[0]));

        activity.findViewById(R.id.activity_accounts_list_logout_textview).performClick();
        assertEquals(LoginActivity.class, startedFrom(activity));
        // An empty 204 still counts as a completed logout: the token is cleared.
        assertNull(session.getApiToken());
    }
}
