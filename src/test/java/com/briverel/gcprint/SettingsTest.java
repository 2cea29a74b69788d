/*
 * Tests the settings tab of MainActivity. It covers the rows that open other screens, when the
 * debug row is shown, the rate-app chain of fallbacks, the user avatar, name, refresh and logout,
 * avatar callbacks that arrive after destroy, and row borders and icon layout. settingsScreen
 * signs in and puts a company name and avatar URL into the session before it builds the activity
 * on the settings tab. The helpers find the fragments by tag and the preferences by their string
 * key, and clicked returns the activity a row click started.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.briverel.gcprint.activities.AboutGCActivity;
import com.briverel.gcprint.activities.AccountsActivity;
import com.briverel.gcprint.activities.FeedbackActivity;
import com.briverel.gcprint.activities.LoginActivity;
import com.briverel.gcprint.activities.MainActivity;
import com.briverel.gcprint.activities.SettingsDebugActivity;
import com.briverel.gcprint.fragments.SettingsFragment;
import com.briverel.gcprint.fragments.SettingsMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    private ActivityController<MainActivity> settingsScreen() throws Exception {
        signIn("alice", "printer42", 100L);
        // The company fields are set before setup, so they are present when the settings fragments
        // first load.
        session.setCompanyName("Acme Prototyping");
        session.setCompanyAvatarUrl(serverUrl() + "/images/avatar_account.png");
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("selectSettingsTab", true)).setup();
    }

    private MainActivity settingsTab() throws Exception {
        return settingsScreen().get();
    }

    private static SettingsMainFragment mainFragment(MainActivity activity) {
        return (SettingsMainFragment) activity.getSupportFragmentManager().findFragmentByTag("settingsMain");
    }

    private Preference row(MainActivity activity, int key) {
        // Preferences are looked up by the string behind a resource key, not by the resource id
        // itself.
        return mainFragment(activity).findPreference(context.getString(key));
    }

    private static Intent clicked(MainActivity activity, Preference row) {
        row.performClick();
        // Returns null when the click started no activity, which the rate-app test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity activity = settingsTab();

        Preference account = row(activity, R.string.settings_key_account_name);
        assertEquals("Acme Prototyping", account.getTitle());
        Intent accounts = clicked(activity, account);
        assertEquals(AccountsActivity.class.getName(), accounts.getComponent().getClassName());
        // The default is false, so a missing fromSettings extra fails the check.
        assertTrue(accounts.getBooleanExtra("fromSettings", false));

        // The debug row is hidden unless debug settings are enabled.
        assertFalse(row(activity, R.string.settings_key_account_debug).isVisible());
        assertEquals(AboutGCActivity.class.getName(),
                clicked(activity, row(activity, R.string.settings_key_about_aboutgc)).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(),
                clicked(activity, row(activity, R.string.settings_key_feedback_whatsee)).getComponent().getClassName());
    }

    @Test
    public void debugRowShowsOnlyWithDebugSettings() throws Exception {
        // Debug settings are enabled before the screen is built, so the row is visible from the
        // start.
        settings.setDebugSettingsEnabled(true);
        MainActivity activity = settingsTab();
        Preference debug = row(activity, R.string.settings_key_account_debug);
        assertTrue(debug.isVisible());
        assertEquals(SettingsDebugActivity.class.getName(), clicked(activity, debug).getComponent().getClassName());
    }

    @Test
    public void rateAppTriesMarketThenWebThenToast() throws Exception {
        MainActivity activity = settingsTab();
        // With this on, starting an activity that nothing resolves fails instead of being
        // recorded, so the rate row's fallbacks are exercised.
        shadowOf(activity.getApplication()).checkActivities(true);
        Preference rate = row(activity, R.string.settings_key_feedback_rateapp);

        // With neither scheme handled, no activity starts and the toast appears.
        assertNull(clicked(activity, rate));
        assertEquals("No app store or browser could be opened.", ShadowToast.getTextOfLatestToast());

        handle("https");
        // Once https can be opened, the web store page is used.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.briverel.gcprint"), clicked(activity, rate).getData());

        handle("market");
        // With both schemes handled, the market link is preferred over the web page.
        assertEquals(Uri.parse("market://details?id=com.briverel.gcprint"), clicked(activity, rate).getData());
    }

    private void handle(String scheme) {
        // Registers a viewer activity for the given scheme. CATEGORY_DEFAULT is needed because an
        // implicit startActivity only matches filters that declare it.
        ComponentName viewer = new ComponentName("org.example." + scheme, "Viewer");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void userPartShowsAvatarAndNameRefreshesAndLogsOut() throws Exception {
        MainActivity activity = settingsTab();
        ImageView avatar = activity.findViewById(R.id.fragment_settings_user_avatar_imageview);
        // The user name shown is the one used to sign in.
        assertEquals("alice", ((TextView) activity.findViewById(R.id.fragment_settings_user_name_textview)).getText().toString());
        await(() -> avatar.getDrawable() != null);

        // The refresh item reloads the avatar: a missing one now shows the request's error.
        session.setUserAvatarUrl(serverUrl() + "/images/missing.png");
        // The session's avatar URL now points to an image the server does not have; the refresh
        // item then reloads the avatar.
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        assertEquals("Image retrieval error.", LoginTest.dialogMessage());

        // Logging out starts LoginActivity, finishes the main screen and clears the API token, all
        // checked after 600 ms of idle time.
        activity.findViewById(R.id.fragment_settings_logout_textview).performClick();
        idleFor(600);
        assertEquals(LoginActivity.class, startedFrom(activity));
        assertTrue(activity.isFinishing());
        assertNull(session.getApiToken());
    }

    @Test
    public void avatarsArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        // The controller is kept so the screen can be destroyed while its avatar requests are
        // still running.
        ActivityController<MainActivity> screen = settingsScreen();
        SettingsMainFragment settingsMain = mainFragment(screen.get());
        Preference account = settingsMain.findPreference(context.getString(R.string.settings_key_account_name));
        SettingsFragment settingsUser = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("settings");
        screen.pause().stop().destroy();

        // the company avatar was still on its way
        await(() -> account.getIcon() != null);
        assertFalse(settingsMain.isAdded());
        // the user avatar request ends, either way, as GetImageRequest reports it
        settingsUser.onGetImageCompleted(null, true, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null);
        settingsUser.onGetImageCompleted(null, false, null, "Image retrieval error.");
    }

    @Test
    public void rowsShowTheirBordersAndTheAccountAvatar() throws Exception {
        MainActivity activity = settingsTab();
        // The test waits for the company avatar first, so the account row has its icon drawable
        // when the list is laid out.
        await(() -> row(activity, R.string.settings_key_account_name).getIcon() != null);
        RecyclerView list = mainFragment(activity).getListView();
        // The list is measured and laid out by hand at 480 by 1200 so that it creates its view
        // holders for the rows below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);

        // the account row has both borders, the about row only the bottom one
        View accountRow = list.findViewHolderForAdapterPosition(0).itemView;
        // Adapter position 0 is the account row and position 1 is the about row.
        assertEquals(View.VISIBLE, accountRow.findViewById(R.id.preference_topborder).getVisibility());
        assertEquals(View.VISIBLE, accountRow.findViewById(R.id.preference_bottomborder).getVisibility());
        View aboutRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, aboutRow.findViewById(R.id.preference_topborder).getVisibility());
        assertEquals(View.VISIBLE, aboutRow.findViewById(R.id.preference_bottomborder).getVisibility());

        // the company avatar shows before the account title; a row with no icon keeps its title at the start
        ImageView accountIcon = accountRow.findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, accountIcon.getVisibility());
        assertTrue(accountIcon.getDrawable() != null && accountIcon.getWidth() > 0);
        // The title begins right where the icon ends, with no gap between them.
        assertEquals(accountIcon.getRight(), accountRow.findViewById(R.id.preference_textview).getLeft());
        // A row without an icon has its title at the left edge, at 0.
        assertEquals(0, aboutRow.findViewById(R.id.preference_textview).getLeft());
    }
}
