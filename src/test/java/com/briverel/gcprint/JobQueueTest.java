/*
 * Exercises PrinterDetailsJobsActivity, the job queue opened from the details screen of printer
 * p-100. Rows come straight from the list adapter, so swipes, clicks and long clicks act on views
 * that are not attached to the list. Each delete passes through a confirmation dialog. The test
 * first waits for the server's jobs array to shrink, then checks the adapter count.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.activities.PrinterDetailsJobsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class JobQueueTest extends AppTest {

    /** Opens the queue the way the details screen's queue row does. */
    private PrinterDetailsJobsActivity openQueue() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity details = PrinterDetailsTest.open("p-100");
        details.findViewById(R.id.activity_printer_details_jobs_item_relativelayout).performClick();
        // The 600 ms idle lets the row click start the queue before its intent is read, and the
        // queue is built from that same intent so it gets the extras the details screen put in.
        idleFor(600);
        Intent queue = shadowOf(details).getNextStartedActivity();
        return Robolectric.buildActivity(PrinterDetailsJobsActivity.class, queue).setup().get();
    }

    private static ListView list(PrinterDetailsJobsActivity activity) {
        return activity.findViewById(R.id.activity_printer_details_jobs_listview);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on every call, so two calls for
        // the same position return two separate views.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Moves a finger left across the row, far enough to open its delete button. */
    private static void swipeLeft(View row) {
        View item = row.findViewById(R.id.activity_printer_details_jobs_item_relativelayout);
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        idleFor(300);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int queueOnServer() {
        return server.printer("p-100").withArray("jobs").size();
    }

    @Test
    public void swipeRevealsDeleteThatRemovesTheJob() throws Exception {
        PrinterDetailsJobsActivity activity = openQueue();
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.activity_printer_details_jobs_item_count_textview));
        assertEquals("bracket_left.cmb", text(first, R.id.activity_printer_details_jobs_item_file_textview));
        assertEquals("2h 15m / bob", text(first, R.id.activity_printer_details_jobs_item_other_textview));

        swipeLeft(first);
        View delete = first.findViewById(R.id.activity_printer_details_jobs_item_delete_textview);
        // An open delete button is 60 dp wide in pixels; at a density of 1.5 that is
        // Math.round(90.0), which is 90.
        assertEquals(Math.round(60 * activity.getResources().getDisplayMetrics().density), delete.getLayoutParams().width);

        delete.performClick();
        confirm();
        // The server is awaited first because the delete runs asynchronously; three jobs minus the
        // swiped first one leaves two, headed by j-103.
        await(() -> queueOnServer() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("j-103", server.printer("p-100").withArray("jobs").get(0).path("id").asText());
    }

    @Test
    public void swipedRowShowsClosedWhenRecycledForAnotherJob() throws Exception {
        ListView list = list(openQueue());
        View first = row(list, 0);
        swipeLeft(first);

        // the list scrolls and hands the row view on to the third job
        View recycled = list.getAdapter().getView(2, first, list);
        assertEquals("fixture_plate.cmb", text(recycled, R.id.activity_printer_details_jobs_item_file_textview));
        assertEquals(0, recycled.findViewById(R.id.activity_printer_details_jobs_item_delete_textview).getLayoutParams().width);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) recycled.findViewById(R.id.activity_printer_details_jobs_item_count_textview)
                .getLayoutParams()).leftMargin);
    }

    @Test
    public void longPressSelectsSeveralAndDeletesThem() throws Exception {
        PrinterDetailsJobsActivity activity = openQueue();
        ListView list = list(activity);

        row(list, 0).findViewById(R.id.activity_printer_details_jobs_item_relativelayout).performLongClick();
        row(list, 2).findViewById(R.id.activity_printer_details_jobs_item_relativelayout).performLongClick();
        idleFor(100);
        // Two long clicks select the first and third rows, and the toolbar title shows the number
        // selected.
        assertEquals("2", activity.getSupportActionBar().getTitle());
        assertNotNull(((Toolbar) activity.findViewById(R.id.gctoolbar)).getMenu().findItem(R.id.menu_list_options_delete));

        shadowOf(activity).clickMenuItem(R.id.menu_list_options_delete);
        confirm();
        await(() -> queueOnServer() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bracket_right.cmb", text(row(list, 0), R.id.activity_printer_details_jobs_item_file_textview));
    }

    @Test
    public void refreshReloadsTheQueue() throws Exception {
        PrinterDetailsJobsActivity activity = openQueue();
        // The job is deleted on the server without the app knowing, so only the refresh can bring
        // the list from three rows to two; the refresh also sets a result intent that carries the
        // reloaded details.
        assertEquals(200, status("DELETE", "/accounts/100/printers/p-100/jobs/j-104", session.getApiToken()));

        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> list(activity).getAdapter().getCount() == 2);
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("printerdetails_response_data"));
    }
}
