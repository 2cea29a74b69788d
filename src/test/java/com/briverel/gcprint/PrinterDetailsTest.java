/*
 * Drives PrinterDetailsActivity under Robolectric against the test server from AppTest. It checks
 * the header status, the job text, the image pager, refresh, recovery after a failed load and the
 * pause and cancel actions. Each test signs in, then opens a printer through open, which starts
 * the activity with the printer id and waits for the header. Two helpers do the shared steps.
 * confirmAction taps the single action button, reads the confirm dialog's title and answers yes.
 * awaitStatus then waits for the header text that the server's new state should produce.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.services.CameraFeedService;
import com.briverel.gcprint.ui.GCDonutProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

public class PrinterDetailsTest extends AppTest {

    static PrinterDetailsActivity open(String printerId) {
        // Builds the activity through setup, so it is created, started and resumed. hasCurrentJob
        // is always true, even for the idle p-200, so any state shown comes from the loaded
        // details and not from this flag.
        PrinterDetailsActivity activity = Robolectric.buildActivity(PrinterDetailsActivity.class,
                new Intent().putExtra("printerIdExtra", printerId).putExtra("hasCurrentJob", true)).setup().get();
        // A null status accepts any header text, so this only waits until the details have arrived
        // and the header is visible.
        awaitStatus(activity, null);
        return activity;
    }

    static void awaitStatus(PrinterDetailsActivity activity, String status) {
        TextView header = activity.findViewById(R.id.activity_printer_details_header_text_view);
        // Both parts must hold at the same moment: the header must be visible, and when status is
        // given, its text must equal it exactly.
        await(() -> activity.findViewById(R.id.activity_printer_details_header).getVisibility() == View.VISIBLE
                && (status == null || status.equals(header.getText().toString())));
    }

    private static String text(PrinterDetailsActivity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the action button and answers yes; returns the confirm dialog's title. */
    private static String confirmAction(PrinterDetailsActivity activity) {
        // Every action (pause job, cancel job, pause printer) goes through this one button, so
        // callers tell which action ran by the dialog title this method returns.
        View button = activity.findViewById(R.id.activity_printer_details_pause_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Takes the most recently shown dialog, so it must be read right after the click, before
        // any other dialog can appear.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(dialog).getTitle().toString();
        // Pressing the positive button is what sends the action; the title is read before the
        // press.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return title;
    }

    @Test
    public void showsStatusJobImagesAndRows() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-100");

        assertEquals("Printing", text(activity, R.id.activity_printer_details_header_text_view));
        // The header background must be a ColorDrawable, or the cast fails; its colour is compared
        // as one ARGB int.
        assertEquals(0xFF33AADD, ((ColorDrawable) activity.findViewById(R.id.activity_printer_details_header).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_printer_details_instructions).getVisibility());
        assertEquals("beta lab", activity.getSupportActionBar().getTitle());
        assertEquals("gearbox_housing.cmb", text(activity, R.id.activity_printer_details_job_name));
        assertEquals("4h 20m / 14h 45m", text(activity, R.id.activity_printer_details_time_info));
        assertEquals("Slice 1035 / 3522", text(activity, R.id.activity_printer_details_slice_info));
        assertEquals("Owner: alice", text(activity, R.id.activity_printer_details_owner));
        // The server's startTime is in seconds, and Date takes milliseconds, hence the factor of
        // 1000.
        Date start = new Date(server.printer("p-100").path("currentJob").path("startTime").asLong() * 1000);
        // The expected text is built with the context's own date and time formats, so the
        // assertion holds under any locale or 12/24-hour setting.
        assertEquals("Started: " + DateFormat.getDateFormat(context).format(start) + " " + DateFormat.getTimeFormat(context).format(start),
                text(activity, R.id.activity_printer_details_start_time));
        assertEquals("Job queue (3)", text(activity, R.id.activity_printer_details_jobs_item_textview));

        // The progress is read only after 800 ms of idle time. The 29 agrees with both ratios
        // above: 1035/3522 slices and 260/885 minutes are each about 29.4%.
        idleFor(800);
        assertEquals(29, ((GCDonutProgress) activity.findViewById(R.id.activity_printer_details_status_progressBar)).getProgress());

        // printer image, camera page, then the job thumbnail once it has loaded; dots with more than one
        ViewPager pager = activity.findViewById(R.id.activity_printer_details_image_view_pager);
        // The third page comes only after the job thumbnail has loaded, so the test waits for the
        // count rather than reading it at once.
        await(() -> pager.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_printer_details_tab_layout).getVisibility());
        // The details arriving leads to the camera feed service being started on the application.
        assertEquals(CameraFeedService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refreshReloadsTheDetails() throws Exception {
        String token = signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-100");

        // Deletes a queued job on the server directly, with the signed-in token. The screen keeps
        // showing 3 until it reloads.
        assertEquals(200, status("DELETE", "/accounts/100/printers/p-100/jobs/j-102", token));
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        // After the refresh, 3 jobs minus the deleted one gives "Job queue (2)".
        await(() -> text(activity, R.id.activity_printer_details_jobs_item_textview).equals("Job queue (2)"));
    }

    @Test
    public void rowsOpenAgainWhenALoadFollowsAFailedOne() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-100");
        View materials = activity.findViewById(R.id.activity_printer_details_materials_item_relativelayout);
        View queue = activity.findViewById(R.id.activity_printer_details_jobs_item_relativelayout);

        // An account id the server does not know makes the next refresh fail with the server's
        // error, which LoginTest.dialogMessage reads from the dialog.
        session.setCompanyAccountId(999L);
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        assertEquals("Unknown account 999.", LoginTest.dialogMessage());
        // After the failed load the queue row is not clickable.
        assertFalse(queue.isClickable());

        // Restoring account 100 and refreshing again must make both rows clickable again.
        session.setCompanyAccountId(100L);
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> materials.isClickable() && queue.isClickable());
    }

    @Test
    public void leavingBeforeTheDetailsArriveStartsNoCamera() throws Exception {
        signIn("alice", "printer42", 100L);
        ActivityController<PrinterDetailsActivity> screen;
        // the stand-in answers one request at a time: this one only once the screen is left
        synchronized (server) {
            // setup and pause both run while the server's monitor is held, so the activity is
            // already paused before its details can be answered.
            screen = Robolectric.buildActivity(PrinterDetailsActivity.class,
                    new Intent().putExtra("printerIdExtra", "p-100").putExtra("hasCurrentJob", true)).setup().pause();
        }

        // The title appearing shows that the reply was handled while the screen was paused. Only
        // then does the missing service below mean anything.
        await(() -> "beta lab".equals(screen.get().getSupportActionBar().getTitle()));
        assertNull(shadowOf(screen.get().getApplication()).getNextStartedService());
    }

    @Test
    public void pauseJobThenCancelIt() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-100");

        // The job can stop and the printer can pause: the job's own pause comes first.
        assertEquals("Pause job?", confirmAction(activity));
        // The server's status is checked as well as the header, to show the pause request really
        // reached it.
        awaitStatus(activity, "Paused");
        assertEquals("Paused", server.printer("p-100").path("status").asText());

        // After the pause, the same button offers to cancel the job.
        assertEquals("Cancel job?", confirmAction(activity));
        awaitStatus(activity, "Cancelled");
        // INVISIBLE keeps the button's layout space. The job name, by contrast, is GONE, and the
        // instructions replace it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_printer_details_pause_button).getVisibility());
        assertEquals("The job was cancelled. Clear the build plate before the next job.",
                text(activity, R.id.activity_printer_details_instructions));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_printer_details_job_name).getVisibility());
    }

    @Test
    public void pausePrinterWhenOnlyThePrinterCanPause() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-300");

        // The "Pause printer?" title shows that the printer branch was chosen for p-300.
        assertEquals("Pause printer?", confirmAction(activity));
        awaitStatus(activity, "Paused");
        // Once the printer is paused, no further action is offered.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_printer_details_pause_button).getVisibility());
    }

    @Test
    public void idlePrinterOffersNoAction() throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity activity = open("p-200");

        // These come from the loaded details, because open passed hasCurrentJob as true for this
        // idle printer too.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_printer_details_pause_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_printer_details_job_materials_item_relativelayout).getVisibility());
        assertEquals("Job queue (0)", text(activity, R.id.activity_printer_details_jobs_item_textview));
    }
}
