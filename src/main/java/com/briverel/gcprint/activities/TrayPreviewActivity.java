/*
 * Shows a tray preview image whose URL arrives in the intent under IMAGE_URL_KEY, loaded through
 * the base activity's Picasso instance into the TouchImageView.
 */
package com.briverel.gcprint.activities;

import android.os.Bundle;

import com.briverel.gcprint.R;
import com.briverel.gcprint.ui.TouchImageView;

public class TrayPreviewActivity extends BaseActivity {

    public static final String IMAGE_URL_KEY = "image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tray_preview);

        String imageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);
        TouchImageView imageView = (TouchImageView) findViewById(R.id.image_view);

        // The URL goes straight to Picasso's load(), with no check for a missing extra.
        getPicasso().load(imageUrl)
                .into(imageView);
    }
}
