/*
 * Tests the printers tab of MainActivity and its switch to the settings tab. It covers sorting,
 * search filtering, refresh (with and without a query), failed loads, late callbacks, empty
 * accounts, row taps that open PrinterDetailsActivity, the menu of each tab and the feedback
 * result toast. The helpers build the activity with setup, wait until the list adapter has rows,
 * read a row's first line by building that row through the adapter, and reach the toolbar menu. On
 * the server, account 100 has four printers, account 200 has none and 999 is unknown.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.activities.FeedbackActivity;
import com.briverel.gcprint.activities.MainActivity;
import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.fragments.PrintersFragment;
import com.briverel.gcprint.fragments.SettingsMainFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrintersTest extends AppTest {

    private MainActivity main(Intent intent) {
        // setup runs the whole lifecycle up to resume, which starts the fragment's printer load.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ListView list(MainActivity activity) {
        ListView list = activity.findViewById(R.id.fragment_printers_list_listview);
        // Returns only once the adapter holds at least one row. For an account with no printers
        // this condition never becomes true, so the empty-account test does not use this helper.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String firstLine(ListView list, int row) {
        // Passing null as convertView makes the adapter build a fresh row for that position,
        // whatever is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.activity_printers_list_item_lineOneTextView)).getText().toString();
    }

    private static Menu menu(MainActivity activity) {
        // The menu lives on the toolbar, so which items it holds depends on the selected tab.
        return ((Toolbar) activity.findViewById(R.id.gctoolbar)).getMenu();
    }

    @Test
    public void listsPrintersSortedByNameIgnoringCase() throws Exception {
        signIn("alice", "printer42", 100L);
        ListView list = list(main(new Intent(context, MainActivity.class)));

        // Sorting that ignores case gives Alpha, beta, Delta, gamma. A case-sensitive sort would
        // put both capitalised names before beta.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Alpha - Idle", firstLine(list, 0));
        assertEquals("beta lab - Printing", firstLine(list, 1));
        assertEquals("Delta annex - Paused", firstLine(list, 2));
        assertEquals("gamma - Printing", firstLine(list, 3));
    }

    private static SearchView search(MainActivity activity) {
        // The SearchView sits inside the RelativeLayout that serves as the search item's action
        // view.
        return ((RelativeLayout) menu(activity).findItem(R.id.menu_printers_list_search).getActionView())
                .findViewById(R.id.toolbar_search_searchview);
    }

    @Test
    public void searchFiltersByIdTypeOrName() throws Exception {
        signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        ListView list = list(activity);
        SearchView search = search(activity);

        // Submit is false, so only the text changes; filtering follows the text. The uppercase
        // query still finds p-300, so matching ignores case.
        search.setQuery("P-300", false);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("gamma - Printing", firstLine(list, 0));
        // the host is handed the printer of the row as shown
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The started intent carries p-300 from the filtered row 0 and not the printer at row 0 of
        // the full list.
        assertEquals("p-300", shadowOf(activity).getNextStartedActivity().getStringExtra("printerIdExtra"));

        // This query matches beta lab only, through a field other than its name.
        search.setQuery("fortus", false);
        await(() -> firstLine(list, 0).startsWith("beta lab"));
        assertEquals(1, list.getAdapter().getCount());

        // An uppercase query matches part of the name "Delta annex".
        search.setQuery("ANNEX", false);
        await(() -> firstLine(list, 0).startsWith("Delta annex"));

        // An empty query brings back all four printers.
        search.setQuery("", false);
        await(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void refreshShowsTheServersNewState() throws Exception {
        String token = signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        ListView list = list(activity);
        assertEquals("gamma - Printing", firstLine(list, 3));

        // Pauses p-300 on the server directly. The list keeps showing Printing until it is
        // refreshed.
        assertEquals(200, status("POST", "/accounts/100/printers/p-300/pause", token));
        shadowOf(activity).clickMenuItem(R.id.menu_printers_list_refresh);
        // gamma stays at row 3, because sorting by name does not depend on status.
        await(() -> firstLine(list, 3).equals("gamma - Paused"));
    }

    @Test
    public void refreshAfterASearchShowsTheServersNewState() throws Exception {
        String token = signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        ListView list = list(activity);
        search(activity).setQuery("gamma", false);
        await(() -> list.getAdapter().getCount() == 1);

        assertEquals(200, status("POST", "/accounts/100/printers/p-300/pause", token));
        shadowOf(activity).clickMenuItem(R.id.menu_printers_list_refresh);
        // Row 0 must be gamma after the refresh. If the reload ignored the active query, row 0
        // would be Alpha again.
        await(() -> firstLine(list, 0).equals("gamma - Paused"));
    }

    @Test
    public void failedRefreshEmptiesTheShownList() throws Exception {
        signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        ListView list = list(activity);

        session.setCompanyAccountId(999L);
        shadowOf(activity).clickMenuItem(R.id.menu_printers_list_refresh);
        // The refresh fails for account 999, and its dialog shows the server's message.
        assertEquals("Unknown account 999.", LoginTest.dialogMessage());
        // the list view was told, so its own count matches the emptied list
        assertEquals(0, list.getCount());
    }

    @Test
    public void failureArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        signIn("alice", "printer42", 100L);
        // The controller is kept so the screen can be torn down later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        list(screen.get());
        PrintersFragment printers = (PrintersFragment) screen.get().getSupportFragmentManager().findFragmentByTag("printers");

        // The screen is destroyed first, so the callback below arrives the way a late reply would.
        screen.pause().stop().destroy();
        // as GetPrintersRequest reports an error status
        printers.onLoadPrintersCompleted(false, null, null, 0, "Unknown account 999.");
        // The failure reported after destroy shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountWithoutAgentsShowsNoPrinters() throws Exception {
        // Account 200 has no printers, so the test waits on the empty view instead of on list
        // rows.
        signIn("alice", "printer42", 200L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        View noPrinters = activity.findViewById(R.id.fragment_printers_no_printers_relativelayout);

        await(() -> noPrinters.getVisibility() == View.VISIBLE);
        // The empty view and the list's swipe layout replace each other.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_printers_list_swipelayout).getVisibility());
    }

    @Test
    public void unknownAccountShowsTheServersError() throws Exception {
        // Signing in straight to the unknown account makes the first load fail.
        signIn("alice", "printer42", 999L);
        main(new Intent(context, MainActivity.class));
        assertEquals("Unknown account 999.", LoginTest.dialogMessage());
    }

    @Test
    public void tappingAPrinterOpensItsDetails() throws Exception {
        signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class));
        ListView list = list(activity);

        // Row 1 is beta lab, which is p-100. Here the row view itself is clicked, and the intent
        // is read after 600 ms of idle time.
        list.getAdapter().getView(1, null, list).performClick();
        idleFor(600);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrinterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p-100", details.getStringExtra("printerIdExtra"));
        // Each default is the opposite of the value expected, so a missing extra fails the check.
        // The printing p-100 gets true, the idle p-200 at row 0 gets false.
        assertTrue(details.getBooleanExtra("hasCurrentJob", false));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("p-200", details.getStringExtra("printerIdExtra"));
        assertFalse(details.getBooleanExtra("hasCurrentJob", true));
    }

    @Test
    public void tabsShowOneSideAndItsMenu() throws Exception {
        signIn("alice", "printer42", 100L);
        // selectSettingsTab opens the screen on tab position 1.
        MainActivity activity = main(new Intent(context, MainActivity.class).putExtra("selectSettingsTab", true));
        TabLayout tabs = activity.findViewById(R.id.activity_main_tab_layout);

        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(activity.findViewById(R.id.fragment_settings_logout_textview).isShown());
        // Each tab brings its own menu: settings has refresh but no search, and the printers tab
        // has the reverse.
        assertNull(menu(activity).findItem(R.id.menu_printers_list_search));
        assertNotNull(menu(activity).findItem(R.id.menu_basic_refresh));

        tabs.getTabAt(0).select();
        // Idle time lets the tab change and the menu rebuild take effect before they are checked.
        idleFor(100);
        assertFalse(activity.findViewById(R.id.fragment_settings_logout_textview).isShown());
        assertTrue(activity.findViewById(R.id.fragment_printers_list_listview).isShown());
        assertNotNull(menu(activity).findItem(R.id.menu_printers_list_search));
        assertNull(menu(activity).findItem(R.id.menu_basic_refresh));
    }

    @Test
    public void feedbackSuccessShowsThanks() throws Exception {
        signIn("alice", "printer42", 100L);
        MainActivity activity = main(new Intent(context, MainActivity.class).putExtra("selectSettingsTab", true));
        SettingsMainFragment settingsMain = (SettingsMainFragment) activity.getSupportFragmentManager().findFragmentByTag("settingsMain");
        // The feedback row is clicked so that a result for FeedbackActivity is expected.
        settingsMain.findPreference(context.getString(R.string.settings_key_feedback_whatsee)).performClick();

        // Delivers the success result code for the feedback intent, which the screen answers with
        // a thank-you toast.
        shadowOf(activity).receiveResult(new Intent(activity, FeedbackActivity.class),
                FeedbackActivity.RESULT_CODE_FEEDBACK_SUCCESS, null);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }
}
