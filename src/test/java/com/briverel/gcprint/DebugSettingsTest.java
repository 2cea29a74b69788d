/*
 * Drives the preference fragment of SettingsDebugActivity and checks that each switch, list and
 * text preference writes through to the app settings. It also checks that recreating the screen
 * keeps a single fragment and that the extra rows open the Panda screens or throw. Preferences are
 * found by key through one helper that builds the activity lazily, so every lookup and
 * started-activity check in a test goes to the same screen.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.briverel.gcprint.activities.PandaActivity;
import com.briverel.gcprint.activities.PandaLicenseActivity;
import com.briverel.gcprint.activities.SettingsDebugActivity;
import com.briverel.gcprint.fragments.SettingsDebugFragment;
import com.briverel.gcprint.model.enums.ServerEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class DebugSettingsTest extends AppTest {

    /**
     * Stays null until the first preference call; JUnit creates a new test instance for each test
     * method, so each test builds its own screen.
     */
    private SettingsDebugActivity activity;

    /**
     * Turns a key resource id into its string and finds the preference with that key;
     * findPreference gives null for an unknown key, which then fails at the caller's click or
     * cast.
     */
    private Preference preference(int key) {
        if (activity == null) {
            activity = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
        }
        // The fragment is fetched from the container on every call rather than kept, so after any
        // change the lookup reaches the fragment attached at that moment.
        SettingsDebugFragment fragment = (SettingsDebugFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_debug_settings_fragment_container);
        return fragment.findPreference(context.getString(key));
    }

    @Test
    public void switchesTurnOnLoggingDebugAndEachMockEndpoint() {
        // LinkedHashMap keeps insertion order, so the switches are toggled in the listed order and
        // the first key that breaks is named as the assertion message.
        Map<Integer, Supplier<Boolean>> switches = new LinkedHashMap<>();
        switches.put(R.string.settings_key_debug_lognetworktraffic, settings::getLoggingNetworkTraffic);
        switches.put(R.string.settings_key_debug_enabledebugsettings, settings::getDebugSettingsEnabled);
        switches.put(R.string.settings_key_debug_endpoints_post_sessions, settings::getMockEndpointPostSessionsEnabled);
        switches.put(R.string.settings_key_debug_endpoints_delete_sessions, settings::getMockEndpointDeleteSessionsEnabled);
        switches.put(R.string.settings_key_debug_endpoints_get_sessions_me, settings::getMockEndpointGetSessionsMeEnabled);
        switches.put(R.string.settings_key_debug_endpoints_get_accounts, settings::getMockEndpointGetAccountsEnabled);
        switches.put(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers, settings::getMockEndpointGetPrintersEnabled);
        switches.put(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id, settings::getMockEndpointGetPrinterDetailsEnabled);
        switches.put(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id_camera, settings::getMockEndpointGetPrinterDetailsCameraFeedEnabled);
        switches.put(R.string.settings_key_debug_endpoints_post_ping, settings::getMockEndpointPostPingEnabled);
        switches.put(R.string.settings_key_debug_endpoints_post_wish, settings::getMockEndpointPostWishEnabled);
        switches.put(R.string.settings_key_debug_endpoints_delete_job, settings::getMockEndpointDeleteJobEnabled);
        switches.put(R.string.settings_key_debug_endpoints_pause_job, settings::getMockEndpointPauseJobEnabled);
        switches.put(R.string.settings_key_debug_endpoints_pause_printer, settings::getMockEndpointPausePrinterEnabled);
        switches.put(R.string.settings_key_debug_endpoints_notifications, settings::getMockEndpointNotificationsEnabled);

        // Each of the fifteen switches must start off, turn on with one click and go off with a
        // second, so every switch is left off before the next is tried.
        for (Map.Entry<Integer, Supplier<Boolean>> entry : switches.entrySet()) {
            String key = context.getString(entry.getKey());
            assertFalse(key, entry.getValue().get());
            preference(entry.getKey()).performClick();
            assertTrue(key, entry.getValue().get());
            preference(entry.getKey()).performClick();
            assertFalse(key, entry.getValue().get());
        }
    }

    @Test
    public void serverAndMockApiValuesReachTheSettings() {
        ListPreference environment = (ListPreference) preference(R.string.settings_key_debug_apiserver_serverenv);
        // Setting the list value must select ServerEnvironment.Test and also become the summary
        // text.
        environment.setValue("Test");
        assertEquals(ServerEnvironment.Test, settings.getAPIServerEnv());
        assertEquals("Test", environment.getSummary());

        EditTextPreference debugServer = (EditTextPreference) preference(R.string.settings_key_debug_debugserver);
        debugServer.setText("http://localhost:9999");
        assertEquals("http://localhost:9999", settings.getDebugServer());
        assertEquals("http://localhost:9999", debugServer.getSummary());

        ((EditTextPreference) preference(R.string.settings_key_debug_mockapi_baseurl)).setText("http://localhost:8080/mock");
        ((EditTextPreference) preference(R.string.settings_key_debug_mockapi_folder)).setText("other");
        assertEquals("http://localhost:8080/mock", settings.getMockApiBaseUrl());
        assertEquals("other", settings.getMockApiFolder());
    }

    @Test
    public void rotatedScreenStillHoldsOneSettingsList() {
        ActivityController<SettingsDebugActivity> screen = Robolectric.buildActivity(SettingsDebugActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a rotation would; a count of one fails
        // if the activity adds its fragment again on top of the one the fragment manager restores.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pandaRowsOpenTheirScreensAndCrashRowCrashes() {
        // getNextStartedActivity hands out recorded intents oldest first, so the two checks match
        // the two clicks in order.
        preference(R.string.settings_key_panda).performClick();
        assertEquals(PandaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        preference(R.string.settings_key_panda_license).performClick();
        assertEquals(PandaLicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The titles are checked on activities built here, because the intents started above are
        // only recorded and not run.
        assertEquals("Panda", Robolectric.buildActivity(PandaActivity.class).setup().get().getSupportActionBar().getTitle());
        PandaLicenseActivity license = Robolectric.buildActivity(PandaLicenseActivity.class).setup().get();
        assertEquals("Panda licence", license.getSupportActionBar().getTitle());

        // fail() throws an AssertionError, which is not a RuntimeException, so a click that
        // returns normally fails the test instead of being caught below.
        try {
            preference(R.string.settings_key_force_crash).performClick();
            fail("no crash");
        } catch (RuntimeException expected) {
            assertEquals("This is an intential, forced crash!", expected.getMessage());
        }
    }
}
