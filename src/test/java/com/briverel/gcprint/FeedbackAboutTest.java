/*
 * Covers the send action of FeedbackActivity and the version and release text of AboutGCActivity.
 * Typed feedback makes the send item visible, and sending it finishes the screen with the success
 * result and puts the text into the server's wish list. Blank feedback gets an error dialog and
 * keeps the screen open.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.activities.AboutGCActivity;
import com.briverel.gcprint.activities.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackAboutTest extends AppTest {

    /**
     * Idles 50 ms before reading the toolbar menu so that the menu reflects the last text change,
     * then returns the send item, whose visibility the callers check.
     */
    private static MenuItem send(FeedbackActivity activity) {
        idleFor(50);
        return ((Toolbar) activity.findViewById(R.id.gctoolbar)).getMenu().findItem(R.id.menu_feedback_send);
    }

    @Test
    public void sendAppearsWithTextAndSendsIt() throws Exception {
        signIn("alice", "printer42", 100L);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText response = activity.findViewById(R.id.activity_feedback_response_edittext);
        assertFalse(send(activity).isVisible());

        response.setText("Show the build plate temperature");
        assertTrue(send(activity).isVisible());
        response.setText("");
        assertFalse(send(activity).isVisible());

        response.setText("Show the build plate temperature");
        shadowOf(activity).clickMenuItem(R.id.menu_feedback_send);
        await(activity::isFinishing);
        assertEquals(FeedbackActivity.RESULT_CODE_FEEDBACK_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals("Show the build plate temperature", server.wishes().get(0));
    }

    @Test
    public void rejectedFeedbackShowsTheErrorAndStays() throws Exception {
        signIn("alice", "printer42", 100L);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_feedback_response_edittext)).setText("   ");

        // The field holds only spaces, so the send is refused; the error text is read from the
        // dialog through the helper in LoginTest.
        shadowOf(activity).clickMenuItem(R.id.menu_feedback_send);
        assertEquals("The message is empty.", LoginTest.dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndReleaseMonth() throws Exception {
        AboutGCActivity activity = Robolectric.buildActivity(AboutGCActivity.class).setup().get();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        assertEquals("2.0.1", ((TextView) activity.findViewById(R.id.activity_about_grid_version_content_textview)).getText().toString());
        // The release line is the full month name, a comma and the four-digit year of the
        // package's last update time, formatted in the default locale in the same way the
        // assertion builds it.
        assertEquals(new SimpleDateFormat("MMMM, yyyy").format(new Date(info.lastUpdateTime)),
                ((TextView) activity.findViewById(R.id.activity_about_grid_release_content_textview)).getText().toString());
        assertEquals("About GC Print", activity.getSupportActionBar().getTitle());
    }
}
