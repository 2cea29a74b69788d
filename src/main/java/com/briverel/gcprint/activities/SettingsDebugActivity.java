/*
 * Hosts the debug settings screen: it sets the toolbar as the action bar with up navigation and a
 * title, then places a new SettingsDebugFragment into the container view unless one is restored.
 */
package com.briverel.gcprint.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.briverel.gcprint.R;
import com.briverel.gcprint.fragments.SettingsDebugFragment;

public class SettingsDebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);

        Toolbar gcToolbar = (Toolbar) findViewById(R.id.gctoolbar);
        // The action bar is set up only when the layout contains the toolbar.
        if (gcToolbar != null) {
            setSupportActionBar(gcToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.activity_settings_debug_header);
        }

        // The fragment is added on the first onCreate only; a recreated activity gets it back from
        // the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SettingsDebugFragment fragment = new SettingsDebugFragment();
            transaction.add(R.id.activity_debug_settings_fragment_container, fragment);
            transaction.show(fragment);
            transaction.commit();
        }
    }
}
