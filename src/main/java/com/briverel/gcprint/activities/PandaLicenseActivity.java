/*
 * Shows the licence text of the panda picture under the toolbar with a title and an up arrow.
 */
package com.briverel.gcprint.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.R;

public class PandaLicenseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panda_license);

        Toolbar toolbar = findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.activity_panda_license_header);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
