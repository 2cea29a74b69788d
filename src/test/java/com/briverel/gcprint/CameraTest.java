package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.fragments.ImageFragment;
import com.briverel.gcprint.services.CameraFeedService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class CameraTest extends AppTest {

    @Test
    public void serviceBroadcastsFramesThatTheCameraPageShows() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity details = PrinterDetailsTest.open("p-100");
        ViewPager pager = details.findViewById(R.id.activity_printer_details_image_view_pager);
        ImageFragment camera = (ImageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // the page asks for one frame itself
        await(() -> camera.getImageView().getDrawable() != null);
        camera.getImageView().setImageDrawable(null);

        List<Intent> frames = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                frames.add(intent);
            }
        }, new IntentFilter(CameraFeedService.FEED_IMG_ACTION));

        Intent started = shadowOf(details.getApplication()).getNextStartedService();
        assertEquals("p-100", started.getStringExtra("printerId"));
        ServiceController<CameraFeedService> service = Robolectric.buildService(CameraFeedService.class, started)
                .create().startCommand(0, 1);
        try {
            await(() -> frames.size() >= 2 && camera.getImageView().getDrawable() != null);
        } finally {
            service.destroy();
        }
        assertEquals("p-100", frames.get(1).getStringExtra("eTag"));
        assertNotNull(frames.get(1).getParcelableExtra("latestImage"));
    }
}
