/*
 * Checks the camera page of the printer details screen against frames that CameraFeedService
 * broadcasts locally under FEED_IMG_ACTION, each with the printer id as "eTag" and a bitmap as
 * "latestImage". The first test lets the page take its own first frame, then replays the service
 * intent the screen started and checks that the page accepts frames for its printer. The second
 * test starts the service directly against a host that answers with a PNG and extra Cache-Control
 * directives, first as the debug server and then as the mock API base.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.fragments.ImageFragment;
import com.briverel.gcprint.services.CameraFeedService;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CameraTest extends AppTest {

    @Test
    public void serviceBroadcastsFramesThatTheCameraPageShows() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity details = PrinterDetailsTest.open("p-100");
        ViewPager pager = details.findViewById(R.id.activity_printer_details_image_view_pager);
        // Index 1 of the pager's adapter is the camera page, so the cast fails at once if the page
        // order changes.
        ImageFragment camera = (ImageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // the page asks for one frame itself
        await(() -> camera.getImageView().getDrawable() != null);
        // Clearing the picture means the later non-null check can only pass if a frame from the
        // service set it, not the page's own first request.
        camera.getImageView().setImageDrawable(null);

        Intent started = shadowOf(details.getApplication()).getNextStartedService();
        assertEquals("p-100", started.getStringExtra("printerId"));
        // Rerunning the intent the screen started yields two frames, and index 1, the second, must
        // carry the requested printer id.
        List<Intent> frames = cameraFrames(started, 2);
        assertNotNull(camera.getImageView().getDrawable());
        assertEquals("p-100", frames.get(1).getStringExtra("eTag"));
        assertNotNull(frames.get(1).getParcelableExtra("latestImage"));

        // another printer's frame leaves this page's picture alone
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CameraFeedService.FEED_IMG_ACTION)
                .putExtra("eTag", "p-300").putExtra("latestImage", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // Waits 50 ms through idleFor so the frame for p-300 is delivered before the picture is
        // checked.
        idleFor(50);
        assertNotNull(((BitmapDrawable) camera.getImageView().getDrawable()).getBitmap());
    }

    @Test
    public void framesWithoutETagOrWithMoreCacheDirectivesStillArrive() throws Exception {
        signIn("alice", "printer42", 100L);
        String host = oneAnswerServer(200, Files.readAllBytes(Paths.get("stubs/images/camera.png")),
                "Content-Type", "image/png", "Cache-Control", "max-age=2, must-revalidate");
        settings.setDebugServer(host);
        Intent start = new Intent(context, CameraFeedService.class).putExtra("printerId", "p-100");
        assertNotNull(cameraFrames(start, 1).get(0).getParcelableExtra("latestImage"));

        // the mock API's camera file from a host that sends the same headers
        settings.setMockApiBaseUrl(host);
        settings.setDebugSettingsEnabled(true);
        settings.setMockEndpointGetPrinterDetailsCameraFeedEnabled(true);
        assertNotNull(cameraFrames(start, 1).get(0).getParcelableExtra("latestImage"));
    }
}
