/*
 * Robolectric tests of the tray preview screen, built on inherited sign-in, server and wait
 * helpers. The first test opens printer p-100's details, clicks the third page of its image pager
 * and checks that the started intent carries the thumbnail URL. It then builds the preview
 * activity from that intent, sizes its image to 400x400 and feeds it synthetic pinch and drag
 * gestures to check zoom and pan. The second test destroys a preview screen and waits for the
 * image loader's dispatcher threads to drop back to their earlier count.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.activities.TrayPreviewActivity;
import com.briverel.gcprint.fragments.ImageFragment;
import com.briverel.gcprint.ui.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrayPreviewTest extends AppTest {

    /**
     * Flat x,y pairs become pointers whose ids equal their index, so four floats give pointers 0
     * and 1, and an odd trailing value is dropped. Every call shares one downTime, so the events
     * form one gesture.
     */
    private static MotionEvent touch(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, then device
        // id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thumbnailOpensTrayPreviewThatZoomsAndPans() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity details = PrinterDetailsTest.open("p-100");
        ViewPager pager = details.findViewById(R.id.activity_printer_details_image_view_pager);
        await(() -> pager.getAdapter().getCount() == 3);
        ImageFragment thumbnail = (ImageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        pager.setCurrentItem(2);
        await(() -> thumbnail.getImageView() != null);

        thumbnail.getImageView().performClick();
        Intent preview = shadowOf(details).getNextStartedActivity();
        assertEquals(serverUrl() + "/accounts/100/thumbnails/t-101", preview.getStringExtra("image_url"));

        TrayPreviewActivity activity = Robolectric.buildActivity(TrayPreviewActivity.class, preview).setup().get();
        TouchImageView image = activity.findViewById(R.id.image_view);
        await(() -> image.getDrawable() != null);
        // A fixed 400x400 frame gives the touch coordinates and the image matrix a known size to
        // work against.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 400, 400);

        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 200));
        // The second finger goes down as pointer index 1, shifted into the action's index bits.
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // Each step moves both fingers 20 px outward, so after five steps they sit at 50 and 350
        // and the span has grown from 100 to 300.
        for (int step = 1; step <= 5; step++) {
            // Sleeping advances uptime, so each move carries a later event time.
            SystemClock.sleep(20);
            image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 150 - 20 * step, 200, 250 + 20 * step, 200));
        }
        // The lifting positions match the last move, so this event adds no movement.
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 350, 200));
        float zoom = image.getScale();
        assertTrue("zoom " + zoom, zoom > 1.5f);

        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        // Only pointer 0 is left, last seen at (50, 200), so this drag is +40 on both axes. Matrix
        // entries 2 and 5 are the x and y translations and should shift by the same 40.
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 90, 240));
        image.getImageMatrix().getValues(after);
        assertEquals(before[2] + 40, after[2], 0.01f);
        assertEquals(before[5] + 40, after[5], 0.01f);
    }

    private static long imageLoaderThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void closedScreenEndsItsImageLoaderThreads() throws Exception {
        signIn("alice", "printer42", 100L);
        long before = imageLoaderThreads();
        // The activity runs through its full lifecycle to destroy.
        Robolectric.buildActivity(TrayPreviewActivity.class, new Intent().putExtra("image_url", serverUrl() + "/images/thumbnail.png"))
                .setup().pause().stop().destroy();
        // The count is polled rather than checked once, since dispatcher threads can end after
        // destroy returns.
        await(() -> imageLoaderThreads() <= before);
    }
}
