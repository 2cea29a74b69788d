/*
 * Backs the debug settings screen: it loads the preference rows from XML, wires three rows to
 * start an activity or crash the app, and passes edits of the other rows on to the SettingsManager
 * singleton. The four text and list keys are handled after their value is saved, through the
 * shared-preferences listener that onCreatePreferences registers and onDestroy removes. Switch
 * rows are handled before saving, through onPreferenceChange, which
 * registerPreferenceChangeListener attaches to fifteen rows. Both paths find rows and keys through
 * the same settingsManager, so the XML must be loaded before either listener is wired.
 */
package com.briverel.gcprint.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.briverel.gcprint.R;
import com.briverel.gcprint.activities.PandaActivity;
import com.briverel.gcprint.activities.PandaLicenseActivity;
import com.briverel.gcprint.managers.SettingsManager;

/**
 * Fragment to configure GC Print debug settings.
 */
public class SettingsDebugFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsDebugFragment";

    /**
     * Set in onCreatePreferences and never reassigned, so the listener is registered and later
     * removed through the same manager, and every callback reads its keys from it.
     */
    private SettingsManager settingsManager;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first: every findPreference call below, and those in
        // registerPreferenceChangeListener, look up rows this XML creates. A row missing from it
        // comes back null and the next call on it throws.
        addPreferencesFromResource(R.xml.settings_debug);

        settingsManager = SettingsManager.getInstance(getActivity().getApplicationContext());
        // From here until onDestroy, each change written to the manager's preferences reaches
        // onSharedPreferenceChanged.
        settingsManager.getPreferences().registerOnSharedPreferenceChangeListener(this);

        Preference panda = findPreference(getString(R.string.settings_key_panda));
        panda.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PandaActivity.class);
                getActivity().startActivity(intent);
                // Returning true tells the preference the click was consumed, so no default
                // handling follows.
                return true;
            }
        });

        Preference pandaLicense = findPreference(getString(R.string.settings_key_panda_license));
        pandaLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PandaLicenseActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
        });

        Preference forceCrashOption = findPreference(getString(R.string.settings_key_force_crash));
        forceCrashOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing catches this, so tapping the row ends the app process; the listener
                // never reaches a return.
                throw new RuntimeException("This is an intential, forced crash!");
            }
        });

        // Runs after the XML is loaded, because it looks rows up by key.
        registerPreferenceChangeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the registration in onCreatePreferences, so a destroyed screen gets no callbacks.
        settingsManager.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Can be null for a key whose row is not on this screen; each cast below runs only when
        // the key matches one of the four handled keys.
        Preference preference = findPreference(key);

        // The value is read back from the row, not from sharedPreferences; this callback fires
        // after the row has stored its new value, so the row already holds it. The same string
        // becomes the row's summary, so the screen shows the active server environment, and is
        // then passed to SettingsManager.
        if (key.equals(settingsManager.getKeys().DEBUG_API_SERVER_ENV_KEY)) {
            ListPreference listPreference = (ListPreference) preference;
            String currentValue = listPreference.getValue();
            listPreference.setSummary(currentValue);
            settingsManager.setAPIServerEnv(currentValue);
        }

        // Same pattern for a free-text field: the entered text is shown as the summary and
        // forwarded as typed, with no trimming or checking here.
        if (key.equals(settingsManager.getKeys().DEBUG_API_SERVER_DEBUG_SERVER_KEY)) {
            EditTextPreference editPreference1 = (EditTextPreference) preference;
            String currentValue = editPreference1.getText();
            editPreference1.setSummary(currentValue);
            settingsManager.setDebugServer(currentValue);
        }

        if (key.equals(settingsManager.getKeys().DEBUG_MOCKAPI_BASE_URL_KEY)) {
            EditTextPreference editPreference1 = (EditTextPreference) preference;
            String currentValue = editPreference1.getText();
            editPreference1.setSummary(currentValue);
            settingsManager.setMockApiBaseUrl(currentValue);
        }

        // Last of the four handled keys; any other key, including every switch row handled by
        // onPreferenceChange, falls through with no action.
        if (key.equals(settingsManager.getKeys().DEBUG_MOCKAPI_FOLDER)) {
            EditTextPreference editPreference1 = (EditTextPreference) preference;
            String currentValue = editPreference1.getText();
            editPreference1.setSummary(currentValue);
            settingsManager.setMockApiFolder(currentValue);
        }
    }

    /**
     * Runs before the new value is stored, so isChecked() still returns the old state and each
     * branch passes its negation. For example, a switch that is off reads false and true is
     * forwarded. newValue is not read. Returning true lets every change be saved, including for
     * registered keys that have no branch here.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceKey = preference.getKey();

        // The first two switches are checked on their own, outside the endpoint chain below.
        if (preferenceKey.equals(settingsManager.getKeys().DEBUG_LOG_NETWORK_TRAFFIC_KEY)) {
            settingsManager.setLoggingNetworkTraffic(!((SwitchPreference) preference).isChecked());
        }

        if (preferenceKey.equals(settingsManager.getKeys().DEBUG_SETTINGS_ENABLED_KEY)) {
            settingsManager.setDebugSettingsEnabled(!((SwitchPreference) preference).isChecked());
        }

        // The endpoint toggles form one else-if chain, so the checks stop at the first matching
        // key.
        if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_POST_SESSIONS_ENABLED_KEY)) {
            settingsManager.setMockEndpointPostSessionsEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_DELETE_SESSIONS_ENABLED_KEY)) {
            settingsManager.setMockEndpointDeleteSessionsEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_GET_SESSIONS_ME_ENABLED_KEY)) {
            settingsManager.setMockEndpointGetSessionsMeEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ENABLED_KEY)) {
            settingsManager.setMockEndpointGetAccountsEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ENABLED_KEY)) {
            settingsManager.setMockEndpointGetPrintersEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_ENABLED_KEY)) {
            settingsManager.setMockEndpointGetPrinterDetailsEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_GET_ACCOUNTS_ID_PRINTERS_ID_CAMERA_ENABLED_KEY)) {
            settingsManager.setMockEndpointGetPrinterDetailsCameraFeedEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_POST_PING_ENABLED_KEY)) {
            settingsManager.setMockEndpointPostPingEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_POST_WISH_ENABLED_KEY)) {
            settingsManager.setMockEndpointPostWishEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_DELETE_JOB_ENABLED_KEY)) {
            settingsManager.setMockEndpointDeleteJobEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_PAUSE_JOB_ENABLED_KEY)) {
            settingsManager.setMockEndpointPauseJobEnabled(!((SwitchPreference) preference).isChecked());
        } else if (preferenceKey.equals(settingsManager.getKeys().DEBUG_MOCKAPI_ENDPOINT_PAUSE_PRINTER_ENABLED_KEY)) {
            settingsManager.setMockEndpointPausePrinterEnabled(!((SwitchPreference) preference).isChecked());
        }


        return true;
    }

    /**
     * Makes this fragment the change listener of two general switches and thirteen endpoint rows.
     * Each lookup expects the row to exist in settings_debug.
     */
    private void registerPreferenceChangeListener() {
        Preference preference_lognetworktraffic = findPreference(getString(R.string.settings_key_debug_lognetworktraffic));
        preference_lognetworktraffic.setOnPreferenceChangeListener(this);

        Preference preference_enable_debug_settings = findPreference(getString(R.string.settings_key_debug_enabledebugsettings));
        preference_enable_debug_settings.setOnPreferenceChangeListener(this);

        Preference preference_post_sessions = findPreference(getString(R.string.settings_key_debug_endpoints_post_sessions));
        preference_post_sessions.setOnPreferenceChangeListener(this);

        Preference preference_delete_sessions = findPreference(getString(R.string.settings_key_debug_endpoints_delete_sessions));
        preference_delete_sessions.setOnPreferenceChangeListener(this);

        Preference preference_get_sessions_me = findPreference(getString(R.string.settings_key_debug_endpoints_get_sessions_me));
        preference_get_sessions_me.setOnPreferenceChangeListener(this);

        Preference preference_get_accounts = findPreference(getString(R.string.settings_key_debug_endpoints_get_accounts));
        preference_get_accounts.setOnPreferenceChangeListener(this);

        Preference preference_get_accounts_a_id_printers = findPreference(getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers));
        preference_get_accounts_a_id_printers.setOnPreferenceChangeListener(this);

        Preference preference_get_accounts_a_id_printers_p_id = findPreference(getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id));
        preference_get_accounts_a_id_printers_p_id.setOnPreferenceChangeListener(this);

        Preference preference_get_accounts_a_id_printers_p_id_camera = findPreference(getString(R.string.settings_key_debug_endpoints_get_accounts_a_id_printers_p_id_camera));
        preference_get_accounts_a_id_printers_p_id_camera.setOnPreferenceChangeListener(this);

        Preference preference_post_ping = findPreference(getString(R.string.settings_key_debug_endpoints_post_ping));
        preference_post_ping.setOnPreferenceChangeListener(this);

        Preference preference_post_wish = findPreference(getString(R.string.settings_key_debug_endpoints_post_wish));
        preference_post_wish.setOnPreferenceChangeListener(this);

        Preference preference_delete_job = findPreference(getString(R.string.settings_key_debug_endpoints_delete_job));
        preference_delete_job.setOnPreferenceChangeListener(this);

        Preference preference_pause_job = findPreference(getString(R.string.settings_key_debug_endpoints_pause_job));
        preference_pause_job.setOnPreferenceChangeListener(this);

        Preference preference_pause_printer = findPreference(getString(R.string.settings_key_debug_endpoints_pause_printer));
        preference_pause_printer.setOnPreferenceChangeListener(this);

        // This row has no branch in onPreferenceChange, so the listener only lets its change be
        // saved.
        Preference preference_notifications = findPreference(getString(R.string.settings_key_debug_endpoints_notifications));
        preference_notifications.setOnPreferenceChangeListener(this);
    }
}
