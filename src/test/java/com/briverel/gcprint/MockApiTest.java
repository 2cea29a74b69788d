/*
 * Runs the app with thirteen mock endpoint switches on and checks that lists, details, pausing,
 * queue deletion, sign-in, feedback, sign-out and the camera frame all use the mock files. Each
 * mock request is logged under the tag "Mock Request", and the tests wait for the log line that
 * names the expected file. The setup also leaves the session as the mock sign-in does, so screens
 * that need a token or a company account open without signing in.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverel.gcprint.activities.AccountsActivity;
import com.briverel.gcprint.activities.FeedbackActivity;
import com.briverel.gcprint.activities.LoginActivity;
import com.briverel.gcprint.activities.MainActivity;
import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.activities.PrinterDetailsJobsActivity;
import com.briverel.gcprint.requests.briverel.mock.MockPausePrinterRequest;
import com.briverel.gcprint.services.CameraFeedService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class MockApiTest extends AppTest {

    /**
     * Runs before every test: it turns on debug settings and network logging, then every mock
     * endpoint switch set here.
     */
    @Before
    public void mockEverything() {
        settings.setDebugSettingsEnabled(true);
        settings.setLoggingNetworkTraffic(true);
        settings.setMockEndpointPostSessionsEnabled(true);
        settings.setMockEndpointDeleteSessionsEnabled(true);
        settings.setMockEndpointGetSessionsMeEnabled(true);
        settings.setMockEndpointGetAccountsEnabled(true);
        settings.setMockEndpointGetPrintersEnabled(true);
        settings.setMockEndpointGetPrinterDetailsEnabled(true);
        settings.setMockEndpointGetPrinterDetailsCameraFeedEnabled(true);
        settings.setMockEndpointPostPingEnabled(true);
        settings.setMockEndpointPostWishEnabled(true);
        settings.setMockEndpointDeleteJobEnabled(true);
        settings.setMockEndpointPauseJobEnabled(true);
        settings.setMockEndpointPausePrinterEnabled(true);
        settings.setMockEndpointNotificationsEnabled(true);
        // the session as the mock sign-in leaves it
        session.setApiToken("mock-token");
        session.setUserAvatarUrl("http://localhost:8080/images/avatar_user.png");
        session.setCompanyAccountId(900L);
    }

    /** Waits until the mock request for this file has been made. */
    private static void awaitMockCall(String file) {
        await(() -> ShadowLog.getLogsForTag("Mock Request").stream()
                .anyMatch(log -> log.msg.equals("Call: " + serverUrl() + "/mock/demo/" + file)));
    }

    @Test
    public void listsAndDetailsComeFromTheMockFiles() {
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ListView accountList = accounts.findViewById(R.id.activity_accounts_list_listview);
        // The counts the test waits for come from the mock files: one account, and two printers,
        // the first shown as "Mock Printer One - Printing".
        await(() -> accountList.getAdapter().getCount() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView printers = main.findViewById(R.id.fragment_printers_list_listview);
        await(() -> printers.getAdapter().getCount() == 2);
        assertEquals("Mock Printer One - Printing", ((TextView) printers.getAdapter().getView(0, null, printers)
                .findViewById(R.id.activity_printers_list_item_lineOneTextView)).getText().toString());

        PrinterDetailsActivity details = PrinterDetailsTest.open("mock-1");
        assertEquals("Mock Printer One", details.getSupportActionBar().getTitle());
        details.findViewById(R.id.activity_printer_details_pause_button).performClick();
        // This confirmation is a platform AlertDialog found through ShadowAlertDialog, unlike the
        // androidx dialog in the queue test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMockCall("post_pause_job.json");

        // A one-element array lets the lambda record the result, because a local captured by a
        // lambda must be effectively final; the request runs directly rather than from a screen.
        boolean[] paused = {false};
        new MockPausePrinterRequest(context, (success, message) -> paused[0] = success).execute();
        await(() -> paused[0]);
        awaitMockCall("post_pause_printer.json");
    }

    @Test
    public void queueDeleteUsesTheMockFile() throws Exception {
        PrinterDetailsActivity details = PrinterDetailsTest.open("mock-1");
        details.findViewById(R.id.activity_printer_details_jobs_item_relativelayout).performClick();
        idleFor(600);
        PrinterDetailsJobsActivity queue = Robolectric.buildActivity(PrinterDetailsJobsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        ListView list = queue.findViewById(R.id.activity_printer_details_jobs_listview);
        // The delete label is clicked without a swipe first; BUTTON_POSITIVE is the same
        // DialogInterface constant in both AlertDialog classes, so it works on the androidx dialog
        // too.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_printer_details_jobs_item_delete_textview).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMockCall("delete_job.json");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void signInFeedbackAndSignOutUseTheMockFiles() {
        // With no token and empty fields the sign-in goes to the mock files; the test then waits
        // for three mock calls, the last being post_wish.json.
        session.setApiToken(null);
        session.setFCMPushToken("device-token-2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_signin_button).performClick();
        assertEquals(AccountsActivity.class, startedFrom(login));
        awaitMockCall("post_sessions.json");
        awaitMockCall("get_sessions_me.json");
        awaitMockCall("post_wish.json");

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.activity_feedback_response_edittext)).setText("mock wish");
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback_send);
        await(feedback::isFinishing);
        // The test server's wish list stays empty, which shows the feedback went to the mock file
        // and not to the server.
        assertTrue(server.wishes().isEmpty());

        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // logout() is called directly and must both open the login screen and make the
        // delete_sessions mock call.
        accounts.logout();
        assertEquals(LoginActivity.class, startedFrom(accounts));
        awaitMockCall("delete_sessions.json");
    }

    @Test
    public void cameraServiceReadsTheMockFrame() {
        // Asks the service for one frame of printer mock-1, whose bitmap must come from the mock
        // camera PNG.
        List<Intent> frames = cameraFrames(new Intent(context, CameraFeedService.class).putExtra("printerId", "mock-1"), 1);
        assertNotNull(frames.get(0).getParcelableExtra("latestImage"));
        awaitMockCall("get_accounts_id_printers_id_camera.png");
    }
}
