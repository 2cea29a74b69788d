/*
 * Common parent for the app's fragments: in onCreate it fetches the shared SessionManager and
 * SettingsManager through the application context, so subclasses can use both fields once their
 * own onCreate has called super.
 */
package com.briverel.gcprint.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;

/**
 * Base class for fragments.
 * Provides the session and settings managers.
 * Disables Pull to Refresh
 */
public class BaseFragment extends Fragment {

    protected SessionManager sessionManager;
    protected SettingsManager settingsManager;

    //TODO: change this to true to use SwipeRefresh functionality and define in each method what refresh does.
    protected boolean USE_PULL_TO_REFRESH = false;

    /********************************************************
     * FRAGMENT LIFE CYCLE
     ********************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached at this point, since getActivity() is dereferenced
        // without a null check.
        sessionManager = SessionManager.getInstance(getActivity().getApplicationContext());
        settingsManager = SettingsManager.getInstance(getActivity().getApplicationContext());
    }
}
