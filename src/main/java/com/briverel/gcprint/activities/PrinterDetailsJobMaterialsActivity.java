/*
 * Shows the materials of a printer's current job in a list and lets the user reload them. The list
 * comes in through the launching intent and is shown by an inner adapter that holds the same list
 * object as the activity. A refresh, from the menu or a swipe, sends a printer details request
 * (real or mock), and the listener callback refills that shared list in place, stores the response
 * as the activity result, and closes the screen once no current job is left.
 */
package com.briverel.gcprint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetPrinterDetailsListener;
import com.briverel.gcprint.model.data.PrinterMaterial;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;
import com.briverel.gcprint.requests.briverel.GetPrinterDetailsRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetPrinterDetailsRequest;
import com.briverel.gcprint.ui.MaterialsProgressBar;

import java.util.ArrayList;

public class PrinterDetailsJobMaterialsActivity extends BaseActivity implements OnGetPrinterDetailsListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Intent extra key under which the caller passes a serializable ArrayList of PrinterMaterial.
     */
    public static final String EXTRA_MATERIALS_LIST = "materialsList";

    /**
     * Read from the "printerIdExtra" intent extra and sent with each real details request.
     */
    private String printerId;

    protected RecyclerView materialsRecyclerView;
    protected RecyclerView.Adapter materialsListViewAdapter;
    /**
     * The adapter is given this same instance, so any later change must mutate it in place rather
     * than reassign it, or the adapter would keep showing the old list.
     */
    protected ArrayList<PrinterMaterial> materials = new ArrayList<>();

    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_details_materials);

        printerId = getIntent().getStringExtra("printerIdExtra");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_printer_details_materials_swipelayout);
        swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh works only when the shared USE_PULL_TO_REFRESH flag allows it; the
        // refresh menu item is always available.
        swipeLayout.setEnabled(USE_PULL_TO_REFRESH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getActionBarTitleResourceId());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Replaces the empty default list with the list from the intent, before setAdapter hands
        // it to the adapter.
        materials = (ArrayList<PrinterMaterial>) getIntent().getSerializableExtra(EXTRA_MATERIALS_LIST);

        materialsRecyclerView = (RecyclerView)findViewById(R.id.activity_printer_details_materials_recyclerview);
        materialsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();

        initLoadingLayout();
    }

    // Sets the recycler view adapter with the given materials data
    protected void setAdapter()
    {
        materialsListViewAdapter = new MaterialsAdapter(getApplicationContext(), materials);
        materialsRecyclerView.setAdapter(materialsListViewAdapter);
    }

    /**
     * Uses the mock request only when debug settings and the mock details endpoint are both
     * enabled; otherwise it calls the real endpoint with the company account id, printer id and
     * API token. The loading screen shown here is stopped in onGetPrinterDetailsCompleted.
     */
    private void updateMaterials()
    {
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetPrinterDetailsEnabled()) {
            new MockGetPrinterDetailsRequest(getApplicationContext(), this).execute();
        } else {
            new GetPrinterDetailsRequest(getApplicationContext(), this, sessionManager.getCompanyAccountId(), printerId, sessionManager.getApiToken()).execute();
        }

        triggerLoadingScreen();
    }

    @Override
    public void onGetPrinterDetailsCompleted(boolean success, GetPrinterDetailsResponseData responseData)
    {
        stopLoadingScreen();

        if (success) {

            // Returns the launching intent with the fresh response attached, so the caller gets
            // the updated printer details as the RESULT_OK result.
            Intent intent = getIntent();
            intent.putExtra("printerdetails_response_data", responseData);
            setResult(RESULT_OK, intent);

            // Clearing and refilling the shared list, instead of assigning a new one, keeps the
            // adapter bound to the data it shows.
            materials.clear();

            // Check to see if the currentJob is still available. If so, then get the updated materials list.
            // This could not always be the case.
            if(responseData.getCurrentJob() != null) {
                materials.addAll(responseData.getCurrentJob().getJobMaterialsData().getMaterials());

                // The adapter is notified on the UI thread because the callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        materialsListViewAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                finish();
            }
        } else if(responseData != null) {
            showErrorDialog(responseData.getError());
        } else {
            showErrorDialog(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId()) {
            case R.id.menu_basic_refresh:
                updateMaterials();
                return true;
            case android.R.id.home:
                onBackPressed();
                // Returns false after handling the back navigation itself.
                return false;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRefresh()
    {
        updateMaterials();
        // The swipe spinner is hidden at once; progress is shown through the loading screen
        // started by updateMaterials.
        swipeLayout.setRefreshing(false);
    }

    protected int getActionBarTitleResourceId()
    {
        return R.string.activity_printer_details_job_materials_header;
    }

    /**
     * Binds each PrinterMaterial to a row with its type, a colored progress bar and a
     * consumed/estimated amount line.
     */
    private class MaterialsAdapter extends RecyclerView.Adapter<MaterialsAdapter.ViewHolder>
    {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<PrinterMaterial> materials;

        public MaterialsAdapter(Context context, ArrayList<PrinterMaterial> materials)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.materials = materials;
        }

        private class ViewHolder extends RecyclerView.ViewHolder
        {
            MaterialsProgressBar materialProgressBar;
            TextView materialNameTextView;
            TextView materialAmountAvailableTextView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                materialProgressBar = itemView.findViewById(R.id.materials_progress_bar);
                materialNameTextView = (TextView)itemView.findViewById(R.id.activity_printer_details_materials_item_name_textview);
                materialAmountAvailableTextView = (TextView)itemView.findViewById(R.id.activity_printer_details_materials_item_amount_available_textview);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View mView = inflater.inflate(R.layout.activity_printer_details_materials_item, parent, false);

            View mDisclosureTriangle = mView.findViewById(R.id.activity_printer_details_materials_disclosure_triangle);
            // The disclosure triangle is hidden once, when the row view is inflated, so recycled
            // rows keep it hidden.
            mDisclosureTriangle.setVisibility(View.GONE);

            return new ViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Black is used whenever the material has no color.
            int color = Color.BLACK;
            PrinterMaterial material = materials.get(position);
            PrinterMaterial.Color materialColor = material.getColor();

            if (materialColor != null) {
                // Alpha arrives as a fraction and is scaled to 0–255, e.g. 0.5 gives
                // Math.round(127.5) = 128; red, green and blue are passed as they are.
                color = Color.argb(
                        Math.round(materialColor.getAlpha().floatValue() * 255.0F),
                        materialColor.getRed(),
                        materialColor.getGreen(),
                        materialColor.getBlue()
                );
            }

            holder.materialNameTextView.setText(materials.get(position).getType());

            Double consumed = material.getConsumedAmount();
            Double estimated = material.getEstimatedAmount();

            holder.materialProgressBar.setColor(color);
            // The progress value is consumed divided by estimated, e.g. 150 / 200 = 0.75; it stays
            // 0 when the estimate is zero or negative, which avoids dividing by zero, and it can
            // go above 1 once consumption exceeds the estimate.
            double value = 0;
            if (estimated > 0) {
                value = (double) consumed / (double) estimated;
            }

            holder.materialProgressBar.setValue(value);

            String units = PrinterMaterial.getUnitText(PrinterDetailsJobMaterialsActivity.this, material.getUnit());

            // Both amounts are rounded to whole numbers and formatted with grouping separators,
            // the consumed part in bold, e.g. 1234.6 and 2000 give "<b>1,235</b> / 2,000" followed
            // by the unit text.
            Spanned spanned = Html.fromHtml(String.format("<b>%,d</b> / %,d %s", (int) Math.round(consumed), (int) Math.round(estimated), units));

            holder.materialAmountAvailableTextView.setText(spanned);

            // The amount text turns red only when more was consumed than estimated, and is set
            // back to black otherwise so recycled rows do not keep the red color.
            holder.materialAmountAvailableTextView.setTextColor((consumed > estimated) ? Color.RED : Color.BLACK);
        }

        @Override
        public int getItemCount() {
            return materials.size();
        }

    }
}
