/*
 * Shows an about screen with the installed package's version and the month and year of its last
 * install or update, both read from PackageManager for this app's own package. Each text falls
 * back to "Unknown" if the lookup fails. The toolbar gets a title and an up arrow, which
 * BaseActivity maps to back navigation.
 */
package com.briverel.gcprint.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutGCActivity extends BaseActivity {

    private static final String TAG = AboutGCActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Both values stay "Unknown" when the package lookup throws, so the two text views always
        // receive some text.
        String versionContent = "Unknown";
        String releaseContent = "Unknown";

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Joins versionName and versionCode with a dot, so versionName "2.1" and versionCode 7
            // give "2.1.7".
            versionContent = String.format("%s.%d", packageInfo.versionName, packageInfo.versionCode);
            Date date = new Date(packageInfo.lastUpdateTime);
            // The pattern gives the full month name, a comma and a four-digit year, in the
            // device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM, yyyy");
            releaseContent = formatter.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.activity_about_grid_version_content_textview)).setText(versionContent);
        ((TextView)findViewById(R.id.activity_about_grid_release_content_textview)).setText(releaseContent);

        Toolbar toolbar = findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.activity_about_header);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
