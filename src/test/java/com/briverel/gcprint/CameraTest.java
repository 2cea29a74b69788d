package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.fragments.ImageFragment;

import org.junit.Test;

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

        Intent started = shadowOf(details.getApplication()).getNextStartedService();
        assertEquals("p-100", started.getStringExtra("printerId"));
        List<Intent> frames = cameraFrames(started, 2);
        assertNotNull(camera.getImageView().getDrawable());
        assertEquals("p-100", frames.get(1).getStringExtra("eTag"));
        assertNotNull(frames.get(1).getParcelableExtra("latestImage"));
    }
}
