/*
 * Builds the main settings screen from XML and wires its rows. The account row shows the company
 * name and an icon loaded through Picasso, and opens the accounts screen. The debug row opens
 * debug settings and is hidden unless SettingsManager reports debug settings enabled. The about
 * and feedback rows open their activities, and the rate row tries the store app, then the store
 * web page. onPreferenceChange only rewrites the summary of text rows, the shared-preferences
 * callback does nothing, and nested preference screens are reported handled without opening
 * anything.
 */
package com.briverel.gcprint.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.briverel.gcprint.R;
import com.briverel.gcprint.activities.AboutGCActivity;
import com.briverel.gcprint.activities.AccountsActivity;
import com.briverel.gcprint.activities.FeedbackActivity;
import com.briverel.gcprint.activities.MainActivity;
import com.briverel.gcprint.activities.SettingsDebugActivity;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SettingsMainFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SettingsMainFragment.class.getSimpleName();

    private SettingsManager settingsManager;

    /**
     * Kept in a field because Picasso holds targets only weakly; a target held in a local could be
     * collected before the icon loads, and its callback would never run.
     */
    private Target loadIconTarget;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.settings);

        final SessionManager sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
        settingsManager = SettingsManager.getInstance(getActivity().getApplicationContext());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Listens on the app's default preferences, but onSharedPreferenceChanged is empty, so
        // changes there lead to no action.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Declared final so the Picasso target below can capture it and set the icon once the
        // bitmap arrives.
        final Preference accountNamePreference = findPreference(getString(R.string.settings_key_account_name));

        loadIconTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The row's own context, which stays valid when the avatar arrives after the
                // fragment has left its activity.
                Drawable d = new BitmapDrawable(accountNamePreference.getContext().getResources(), bitmap);
                accountNamePreference.setIcon(d);
            }

            // On failure the row keeps whatever icon it already had.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Starts an asynchronous load; onBitmapLoaded sets the icon later, after this method has
        // returned.
        Picasso.get().load(sessionManager.getCompanyAvatarUrl()).into(loadIconTarget);

        accountNamePreference.setTitle(sessionManager.getCompanyName());
        accountNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccountsActivity.class);
                // Tells AccountsActivity it was opened from settings; the key is a plain string
                // literal, so it must match the one that activity reads.
                intent.putExtra("fromSettings", true);
                getActivity().startActivity(intent);
                return true;
            }
        });

        Preference userDebugOption = findPreference(getString(R.string.settings_key_account_debug));

        // Checked once, when the screen is built; changing the debug setting later does not show
        // or hide the row until the screen is built again.
        if (!(settingsManager.getDebugSettingsEnabled())) {
            userDebugOption.setVisible(false);
        }

        userDebugOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SettingsDebugActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
        });

        Preference aboutOption = findPreference(getString(R.string.settings_key_about_aboutgc));
        aboutOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AboutGCActivity.class);
                getActivity().startActivity(intent);
                return true;
            }
        });

        Preference rateAppOption = findPreference(getString(R.string.settings_key_feedback_rateapp));
        rateAppOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
                // market: URIs open the store app. When nothing handles them, the https page of
                // the same listing is tried, and a toast is shown only if that fails too.
                rateAppIntent.setData(Uri.parse("market://details?id=com.briverel.gcprint"));

                boolean rateArrpLaunched = launchRateApp(rateAppIntent);
                if (!rateArrpLaunched) {
                    rateAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.briverel.gcprint"));
                    rateArrpLaunched = launchRateApp(rateAppIntent);

                    if (!rateArrpLaunched) {
                        Toast.makeText(getContext(), getString(R.string.activity_rateapp_error), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        Preference whatSeeOption = findPreference(getString(R.string.settings_key_feedback_whatsee));

        whatSeeOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                // Started from the activity rather than the fragment, so the result goes to the
                // activity's onActivityResult under MainActivity.REQC_FEEDBACK.
                getActivity().startActivityForResult(intent, MainActivity.REQC_FEEDBACK);
                return true;
            }
        });
    }

    /**
     * Returns true for every change, so the new value is always saved; text rows also get it as
     * their summary.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        updateSettingsUI(preference, newValue);
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

    }

    /**
     * Only EditTextPreference rows get a new summary; rows of any other type are left as they are.
     */
    private void updateSettingsUI(Preference preference, Object object) {
        if (preference instanceof EditTextPreference) {
            preference.setSummary(object.toString());
        }
    }

    /**
     * Returns false instead of throwing when no installed app can handle the intent, so the caller
     * can try the next address; the failure is logged with its stack trace.
     */
    private boolean launchRateApp(Intent rateAppIntent) {
        try {
            startActivity(rateAppIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returning this sends nested-screen navigation to onPreferenceStartScreen below.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Returning true reports the nested screen as handled, so tapping one opens nothing.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        return true;
    }


}
