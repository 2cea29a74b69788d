/*
 * Tests the material screens opened from rows of the details screen of printer p-100: the
 * printer's materials, which expand into detail rows when tapped, and the job materials screen.
 * Each screen's refresh item reloads the printer details and returns them in a result intent. A
 * refresh served by a one-answer host with the first material removed shortens the list, and a
 * refresh after the job is deleted closes the job screen.
 */
package com.briverel.gcprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briverel.gcprint.activities.PrinterDetailsActivity;
import com.briverel.gcprint.activities.PrinterDetailsJobMaterialsActivity;
import com.briverel.gcprint.activities.PrinterDetailsMaterialsActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MaterialsTest extends AppTest {

    /** Opens a materials screen the way the details screen's row does. */
    private <T extends Activity> T openFromRow(Class<T> type, int rowId) throws Exception {
        signIn("alice", "printer42", 100L);
        PrinterDetailsActivity details = PrinterDetailsTest.open("p-100");
        details.findViewById(rowId).performClick();
        idleFor(600);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.activity_printer_details_materials_recyclerview);
        // RecyclerView creates and binds view holders only during layout, so the list is measured
        // and laid out at 480×800 px before every read. The list is laid out again after a tap
        // because the expanded rows exist only after a new layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws NullPointerException if the position has no laid-out holder, for example a row
        // beyond what fits in 800 px.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void printerMaterialsExpandIntoDetailRows() throws Exception {
        PrinterDetailsMaterialsActivity activity = openFromRow(PrinterDetailsMaterialsActivity.class,
                R.id.activity_printer_details_materials_item_relativelayout);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("ABS-M30", text(list, 0, R.id.activity_printer_details_materials_item_name_textview));
        // The amount line groups thousands as "1,500", while the detail rows below show the bare
        // "1500".
        assertEquals("610 / 1,500 cm³", text(list, 0, R.id.activity_printer_details_materials_item_amount_available_textview));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = list(activity);
        // Tapping the first material inserts three detail rows after it, so 2 items become 5:
        // details at positions 1 to 3 and the second material at 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Current", text(list, 1, R.id.labelView));
        assertEquals("610 cm³", text(list, 1, R.id.valueView));
        // 240 cm³ planned, 71 of them used so far: 610 - 169 are left at the end
        assertEquals("441 cm³", text(list, 2, R.id.valueView));
        assertEquals("1500 cm³", text(list, 3, R.id.valueView));

        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> shadowOf(activity).getResultIntent() != null);
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("printerdetails_response_data"));
    }

    @Test
    public void refreshWithFewerMaterialsShowsOnlyThose() throws Exception {
        PrinterDetailsMaterialsActivity activity = openFromRow(PrinterDetailsMaterialsActivity.class,
                R.id.activity_printer_details_materials_item_relativelayout);
        // the first material is unloaded, and with it its share of the running job
        JsonNode details = new ObjectMapper().readTree(request("GET", "/accounts/100/printers/p-100", session.getApiToken()).getInputStream());
        for (JsonNode list : new JsonNode[]{details.path("materials"), details.path("currentJob").path("materials"),
                details.path("currentJob").path("materialsEstimates")}) {
            ((ArrayNode) list.path("items")).remove(0);
        }
        // The edited JSON becomes the debug server's answer, so the next refresh reads it instead
        // of the live printer details.
        settings.setDebugServer(oneAnswerServer(200, new ObjectMapper().writeValueAsBytes(details), "Content-Type", "application/json"));

        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> shadowOf(activity).getResultIntent() != null);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("SR-30", text(list, 0, R.id.activity_printer_details_materials_item_name_textview));
        // its details follow it: 120 cm³ planned, 35 used so far, 90 loaded
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = list(activity);
        // 90 loaded minus the 85 still to be used (120 − 35) leaves 5 at the end.
        assertEquals("5 cm³", text(list, 2, R.id.valueView));
    }

    @Test
    public void jobMaterialsRefreshAndCloseWhenTheJobIsGone() throws Exception {
        PrinterDetailsJobMaterialsActivity activity = openFromRow(PrinterDetailsJobMaterialsActivity.class,
                R.id.activity_printer_details_job_materials_item_relativelayout);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("SR-30", text(list, 1, R.id.activity_printer_details_materials_item_name_textview));
        assertEquals("35 / 120 cm³", text(list, 1, R.id.activity_printer_details_materials_item_amount_available_textview));

        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Once job j-101 is deleted on the server, the next refresh finds it gone and the screen
        // finishes instead of showing it.
        assertEquals(200, status("DELETE", "/accounts/100/printers/p-100/jobs/j-101", session.getApiToken()));
        shadowOf(activity).clickMenuItem(R.id.menu_basic_refresh);
        await(activity::isFinishing);
    }
}
