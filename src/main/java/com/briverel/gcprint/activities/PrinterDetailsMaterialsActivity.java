/*
 * Shows a printer's materials as an expandable list, one group per material, with details beneath
 * it. setAdapter first reads three material lists from the launching intent, then builds one
 * MaterialGroup per entry of the inherited materials list and hands them to MaterialsAdapter. Each
 * group row shows a tinted fill bar, a name and an amount-over-capacity label.
 * onGetPrinterDetailsCompleted refills materials in place, stores the response as the activity
 * result, and rebuilds the groups on the UI thread.
 */
package com.briverel.gcprint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.briverel.gcprint.R;
import com.briverel.gcprint.model.data.PrinterJob;
import com.briverel.gcprint.model.data.PrinterMaterial;
import com.briverel.gcprint.model.data.PrinterMaterialDetail;
import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;
import com.briverel.gcprint.ui.MaterialsProgressBar;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PrinterDetailsMaterialsActivity extends PrinterDetailsJobMaterialsActivity {

    public static final String EXTRA_PRINTER_MATERIALS_LIST = "printerMaterialsList";
    public static final String EXTRA_JOB_MATERIALS_LIST = "jobMaterialsList";
    public static final String EXTRA_JOB_MATERIALS_ESTIMATES_LIST = "jobMaterialsEstimatesList";

    private ArrayList<PrinterMaterial> printerMaterials;
    private ArrayList<PrinterMaterial> jobMaterials;
    private ArrayList<PrinterMaterial> jobMaterialsEstimates;

    /**
     * One expandable row per material. Its title is that material's type, and its children are the
     * detail rows PrinterMaterial.getDetails builds from printerMaterials and
     * jobMaterialsEstimates. Because of that, both fields must already be filled when a group is
     * constructed.
     */
    private class MaterialGroup extends ExpandableGroup<PrinterMaterialDetail> {
        public MaterialGroup(Context context, int materialIndex) {
            super (printerMaterials.get(materialIndex).getType(),
                    PrinterMaterial.getDetails(context, materialIndex, printerMaterials, jobMaterialsEstimates));
        }
    }

    /**
     * Holds the views of one group row. It swaps the disclosure arrow between down and right as
     * the library expands or collapses the group.
     */
    private class MaterialGroupViewHolder extends GroupViewHolder {
        MaterialsProgressBar materialProgressBar;
        TextView materialNameTextView;
        TextView materialAmountAvailableTextView;
        ImageView disclosureTriangleImageView;

        public MaterialGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            materialProgressBar = (MaterialsProgressBar)itemView.findViewById(R.id.materials_progress_bar);
            materialNameTextView = (TextView)itemView.findViewById(R.id.activity_printer_details_materials_item_name_textview);
            materialAmountAvailableTextView = (TextView)itemView.findViewById(R.id.activity_printer_details_materials_item_amount_available_textview);
            disclosureTriangleImageView = (ImageView)itemView.findViewById(R.id.activity_printer_details_materials_disclosure_triangle);
        }

        @Override
        public void expand() {
            // The superclass call comes first, so the library's own expand handling runs before
            // the icon changes.
            super.expand();
            Drawable triangle = ContextCompat.getDrawable(PrinterDetailsMaterialsActivity.this, R.drawable.ic_disclosure_arrow_down);
            disclosureTriangleImageView.setImageDrawable(triangle);
        }

        @Override
        public void collapse() {
            super.collapse();
            Drawable triangle = ContextCompat.getDrawable(PrinterDetailsMaterialsActivity.this, R.drawable.ic_disclosure_arrow_right);
            disclosureTriangleImageView.setImageDrawable(triangle);
        }
    }

    /**
     * Holds the views of one detail row, a label and a value, where the value carries its own text
     * color.
     */
    private class MaterialDetailViewHolder extends ChildViewHolder {
        TextView labelView;
        TextView valueView;

        public MaterialDetailViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.labelView);
            valueView = (TextView) itemView.findViewById(R.id.valueView);
        }

        public void onBind(PrinterMaterialDetail materialDetail) {
            labelView.setText(materialDetail.labelText);
            valueView.setText(materialDetail.getValueText());
            valueView.setTextColor(materialDetail.getValueColor());
        }
    }

    /**
     * Creates group and child rows from their two layouts and binds them. Group rows are filled
     * from the inherited materials list rather than from the group objects.
     */
    private class MaterialsAdapter extends ExpandableRecyclerViewAdapter<MaterialGroupViewHolder, MaterialDetailViewHolder> {

        private LayoutInflater inflater = LayoutInflater.from(PrinterDetailsMaterialsActivity.this);

        public MaterialsAdapter(List<? extends ExpandableGroup> groups) {
            super(groups);
        }

        @Override
        public MaterialGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            View printerMaterialsItemView = inflater.inflate(R.layout.activity_printer_details_materials_item, parent, false);
            return new MaterialGroupViewHolder(printerMaterialsItemView);
        }

        @Override
        public MaterialDetailViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_printer_details_materials_detail_item, parent, false);
            return new MaterialDetailViewHolder(view);
        }

        @Override
        public void onBindChildViewHolder(MaterialDetailViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
            // Children are read from the group object built in setAdapter, so they reflect the
            // lists as they were when that method ran.
            PrinterMaterialDetail materialDetail = (PrinterMaterialDetail)((MaterialGroup)group).getItems().get(childIndex);
            holder.onBind(materialDetail);
        }

        @Override
        public void onBindGroupViewHolder(MaterialGroupViewHolder holder, int flatPosition, ExpandableGroup group) {

            // The library reports a flat position that counts expanded children too. Unflattening
            // it gives the group index, which is then used as the index into materials.
            ExpandableListPosition unflattedPosition = expandableList.getUnflattenedPosition(flatPosition);
            int materialIndex = unflattedPosition.groupPos;
            PrinterMaterial material = materials.get(materialIndex);
            int numberOfItems = getJobMaterialDetails(PrinterDetailsMaterialsActivity.this, materialIndex).size();

            // INVISIBLE rather than GONE keeps the arrow's space, so names stay aligned whether or
            // not a row has details.
            holder.disclosureTriangleImageView.setVisibility(numberOfItems == 0 ? View.INVISIBLE : View.VISIBLE);

            int progressBarColor = Color.BLACK;
            PrinterMaterial.Color printerMaterialColor = material.getColor();
            if (printerMaterialColor != null) {
                // The material's alpha is a fraction scaled to 0–255, while red, green and blue
                // are passed through unchanged; for example, alpha 0.5 becomes round(127.5) = 128.
                progressBarColor = Color.argb(
                        Math.round(printerMaterialColor.getAlpha().floatValue()*255),
                        printerMaterialColor.getRed(),
                        printerMaterialColor.getGreen(),
                        printerMaterialColor.getBlue());
            }

            String materialName = materials.get(materialIndex).getType();

            // A null or whitespace-only type falls back to the "no material loaded" string.
            if (materialName == null || materialName.trim().length() == 0) {
                materialName = getString(R.string.no_material_loaded);
            }

            holder.materialNameTextView.setText(materialName);

            Double materialAmount = material.getAmount();
            Double materialMaxAmount = material.getMaxAmount();

            holder.materialProgressBar.setColor(progressBarColor);

            // The bar stays empty when capacity is zero or negative, which avoids dividing by it.
            // For example, 300 of 1200 gives 0.25.
            double progressBarFraction = 0;

            if (materialMaxAmount.doubleValue() > 0) {
                progressBarFraction = materialAmount.doubleValue() / materialMaxAmount.doubleValue();
            }
            holder.materialProgressBar.setValue(progressBarFraction);

            String unitString = PrinterMaterial.getUnitText(PrinterDetailsMaterialsActivity.this, material.getUnit());
            // Both amounts are rounded to whole numbers and printed with grouping separators, the
            // current amount in bold. For example, 1234.6 of 2000 in some unit renders as "1,235 /
            // 2,000" followed by the unit text.
            Spanned htmlFormattedString = Html.fromHtml(String.format("<b>%,d</b> / %,d %s",
                    (int) Math.round(materialAmount),
                    (int) Math.round(materialMaxAmount),
                    unitString));
            holder.materialAmountAvailableTextView.setText(htmlFormattedString);
            int statusColor = Color.BLACK;
            // The amount label turns red only when the amount is strictly greater than capacity;
            // being exactly full stays black.
            if (materialAmount > materialMaxAmount) {
                statusColor = Color.RED;
            }
            holder.materialAmountAvailableTextView.setTextColor(statusColor);
        }
    }

    /**
     * Returns an empty list when jobMaterials or printerMaterials is missing, so the caller sees
     * zero details and hides the arrow. Otherwise it returns the same details a MaterialGroup is
     * built with.
     */
    private List<PrinterMaterialDetail> getJobMaterialDetails(Context context, int materialIndex) {
        if (jobMaterials == null || printerMaterials == null) {
            return new ArrayList<>();
        }

        return PrinterMaterial.getDetails(context, materialIndex, printerMaterials, jobMaterialsEstimates);
    }

    @Override
    protected void setAdapter() {

        // The extras are read before any group is built, because the MaterialGroup constructor
        // reads these fields.
        printerMaterials = (ArrayList<PrinterMaterial>)getIntent().getSerializableExtra(EXTRA_PRINTER_MATERIALS_LIST);
        jobMaterials = (ArrayList<PrinterMaterial>)getIntent().getSerializableExtra(EXTRA_JOB_MATERIALS_LIST);
        jobMaterialsEstimates = (ArrayList<PrinterMaterial>)getIntent().getSerializableExtra(EXTRA_JOB_MATERIALS_ESTIMATES_LIST);

        List<MaterialGroup> groups = new ArrayList<MaterialGroup>();

        // The number of groups follows materials, but each group looks up its title in
        // printerMaterials by the same index.
        for (int i = 0; i < materials.size(); i++) {
            groups.add(new MaterialGroup(this, i));
        }

        materialsListViewAdapter = new PrinterDetailsMaterialsActivity.MaterialsAdapter(groups);
        materialsRecyclerView.setAdapter(materialsListViewAdapter);
    }

    @Override
    public void onGetPrinterDetailsCompleted(boolean success, GetPrinterDetailsResponseData responseData) {

        // The loading screen is dismissed whatever the outcome.
        stopLoadingScreen();

        if (success) {

            // The response is attached to the launching intent under
            // "printerdetails_response_data" and returned with RESULT_OK, so the caller can
            // receive the refreshed details.
            Intent data = getIntent();
            data.putExtra("printerdetails_response_data", responseData);
            setResult(RESULT_OK, data);

            // The list is refilled and the extras replaced the way the details screen fills them,
            // so setAdapter builds the groups and their child lists from the new data.
            materials.clear();
            materials.addAll(responseData.getMaterialsData().getMaterials());
            PrinterJob job = responseData.getCurrentJob();
            data.putExtra(EXTRA_PRINTER_MATERIALS_LIST, responseData.getMaterialsData().getMaterials());
            data.putExtra(EXTRA_JOB_MATERIALS_LIST, job != null && job.getJobMaterialsData() != null ? job.getJobMaterialsData().getMaterials() : null);
            data.putExtra(EXTRA_JOB_MATERIALS_ESTIMATES_LIST, job != null && job.getJobMaterialsEstimatesData() != null ? job.getJobMaterialsEstimatesData().getMaterials() : null);

            // The redraw is posted to the UI thread because this callback is not assumed to arrive
            // on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdapter();
                }
            });

        } else if (responseData != null) {
            // Shows the response's own error when there is a response, and otherwise an error
            // dialog with no message.
            showErrorDialog(responseData.getError());
        } else {
            showErrorDialog(null);
        }
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.activity_printer_details_materials_header;
    }
}
