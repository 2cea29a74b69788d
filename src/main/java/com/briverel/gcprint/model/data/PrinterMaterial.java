/*
 * Holds one material entry of a job as read from JSON: a type, an RGBA color, a unit and several
 * amounts kept as boxed Doubles so that absent keys stay null. Its static helpers turn raw data
 * into display values: getUnitText maps a unit code to a localized label, and getDetails builds
 * PrinterMaterialDetail rows for one material by reading the same index from two lists, taking the
 * amounts from one and the after-completion estimate from the other. Color adds a brightness test
 * on its red, green and blue channels.
 */
package com.briverel.gcprint.model.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrinterMaterial extends BaseDataModel implements Serializable
{
    @JsonProperty("type") private String type;
    @JsonProperty("color") private Color color;
    @JsonProperty("amount") private Double amount;
    @JsonProperty("maxAmount") private Double maxAmount;
    @JsonProperty("unit") private String unit;
    @JsonProperty("estimatedAmount") private Double estimatedAmount;
    /**
     * Has no getter here; getDetails reads the field directly, and a null value there means no
     * detail rows are built.
     */
    @JsonProperty("estimatedAmountAfterCompletion") private Double estimatedAmountAfterCompletion;
    @JsonProperty("consumedAmount") private Double consumedAmount;
    @JsonProperty("remainingAmount") private Double remainingAmount;

    public static class Color implements Serializable
    {
        @JsonProperty("red") private Integer red;
        @JsonProperty("green") private Integer green;
        @JsonProperty("blue") private Integer blue;
        @JsonProperty("alpha") private Float alpha;

        public Color()
        {
        }

        public Integer getRed()
        {
            return red;
        }

        public void setRed(Integer red)
        {
            this.red = red;
        }

        public Integer getGreen()
        {
            return green;
        }

        public void setGreen(Integer green)
        {
            this.green = green;
        }

        public Integer getBlue()
        {
            return blue;
        }

        public void setBlue(Integer blue)
        {
            this.blue = blue;
        }

        public Float getAlpha()
        {
            return alpha;
        }

        public void setAlpha(Float alpha)
        {
            this.alpha = alpha;
        }

        /**
         * Computes luma as 0.299 R + 0.587 G + 0.114 B divided by 255, and calls the color light
         * when darkness, 1 minus that luma, is under 0.5. Pure red 255,0,0 gives darkness 0.701
         * and counts as dark; white gives 0 and counts as light. Alpha is not used, and all three
         * channels must be non-null because they are unboxed to int.
         */
        public boolean isLightColor()
        {
            int color = android.graphics.Color.rgb(getRed(), getGreen(), getBlue());
            double darkness = 1 - (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color) + 0.114 * android.graphics.Color.blue(color))/255;
            return darkness < 0.5;
        }
    }

    public PrinterMaterial()
    {

    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Double getAmount()
    {
        return amount;
    }

    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    public Double getMaxAmount()
    {
        return maxAmount;
    }

    public void setMaxAmount(Double maxAmount)
    {
        this.maxAmount = maxAmount;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public Double getEstimatedAmount()
    {
        return estimatedAmount;
    }

    public void setEstimatedAmount(Double estimatedAmount)
    {
        this.estimatedAmount = estimatedAmount;
    }

    public Double getConsumedAmount()
    {
        return consumedAmount;
    }

    public void setConosumedAmount(Double consumedAmount)
    {
        this.consumedAmount = consumedAmount;
    }

    public Double getRemainingAmount()
    {
        return remainingAmount;
    }

    public void setRemainingAmount(Double remainingAmount)
    {
        this.remainingAmount = remainingAmount;
    }

    /**
     * Returns a localized label for the codes cm3, in3 and g; any other code, null included, comes
     * back unchanged, so callers may receive null.
     */
    public static String getUnitText(Context context, String unit)
    {
        String unitText = unit;

        if("cm3".equals(unit))
        {
            unitText = context.getString(R.string.activity_printer_details_materials_units_cm3);
        }
        else if("in3".equals(unit))
        {
            unitText = context.getString(R.string.activity_printer_details_materials_units_in3);
        }
        else if("g".equals(unit))
        {
            unitText = context.getString(R.string.activity_printer_details_materials_units_g);
        }

        return unitText;
    }

    /**
     * Returns an empty list when the estimates list is null or its entry has no
     * estimatedAmountAfterCompletion. Otherwise it returns three rows in the order current,
     * estimated at completion and total, all using the unit text of the jobMaterials entry.
     */
    public static List<PrinterMaterialDetail> getDetails(Context context, int materialIndex, List<PrinterMaterial> jobMaterials, List<PrinterMaterial> jobMaterialsEstimates)
    {
        List<PrinterMaterialDetail> details = new ArrayList<>();

        // materialIndex must be valid in both lists, and jobMaterials must be non-null with amount
        // and maxAmount set, since those values are unboxed for Math.round.
        if(jobMaterialsEstimates != null && jobMaterialsEstimates.get(materialIndex).estimatedAmountAfterCompletion != null)
        {
            // Each amount is rounded to the nearest whole number before the int cast: 12.5 becomes
            // 13 and 12.4 becomes 12.
            int currentAmount = (int)Math.round(jobMaterials.get(materialIndex).getAmount());
            int estimatedAmountAfterCompletion = (int)Math.round(jobMaterialsEstimates.get(materialIndex).estimatedAmountAfterCompletion);
            int totalAmount = (int)Math.round(jobMaterials.get(materialIndex).getMaxAmount());
            String unitText = PrinterMaterial.getUnitText(context, jobMaterials.get(materialIndex).getUnit());

            details.add(new PrinterMaterialDetail(context, R.string.activity_printer_details_materials_current, unitText, currentAmount));
            details.add(new PrinterMaterialDetail(context, R.string.activity_printer_details_materials_estimated_at_completion, unitText, estimatedAmountAfterCompletion));
            details.add(new PrinterMaterialDetail(context, R.string.activity_printer_details_materials_total, unitText, totalAmount));
        }

        return details;
    }
}
