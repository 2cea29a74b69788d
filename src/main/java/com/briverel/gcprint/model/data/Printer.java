/*
 * Holds one printer's data as Jackson reads it from JSON through the @JsonProperty keys, including
 * an optional nested thumbnail and the job the printer is running. Its status text drives two
 * checks: isPrinting tells whether that text equals PRINTING, and getStatusIcon maps it to a
 * status drawable. Each check comes in an instance form that reads the stored status and a static
 * form that takes any status string, so callers without a Printer object can reuse the same
 * mapping.
 */
package com.briverel.gcprint.model.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.R;

public class Printer extends BaseDataModel
{
    /**
     * Nested object read from the thumbnail key; only its small entry is mapped.
     */
    public static class Thumbnails
    {
        @JsonProperty("small") private String small;

        public String getSmall()
        {
            return small;
        }

        public void setSmall(String small)
        {
            this.small = small;
        }
    }

    @JsonProperty("id") private String id;
    @JsonProperty("name") private String name;
    @JsonProperty("vendor") private String vendor;
    @JsonProperty("type") private String type;
    /**
     * Filled from the JSON key status, not printer_status_code; isPrinting and getStatusIcon both
     * read this text, while statusCode is only stored and returned.
     */
    @JsonProperty("status") private String humanReadableStatus;
    @JsonProperty("printer_status_code") private String statusCode;
    @JsonProperty("thumbnail") private Thumbnails thumbnail;
    /**
     * Job nested in the same JSON object; it stays null when the currentJob key is absent, so
     * callers should check before reading from it.
     */
    @JsonProperty("currentJob") private PrinterJob currentJob;
    @JsonProperty("material_precision") private String materialPrecision;

    public Printer()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVendor()
    {
        return vendor;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getHumanReadableStatus()
    {
        return humanReadableStatus;
    }

    public void setHumanReadableStatus(String humanReadableStatus)
    {
        this.humanReadableStatus = humanReadableStatus;
    }

    public String getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(String statusCode)
    {
        this.statusCode = statusCode;
    }

    public Thumbnails getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(Thumbnails thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public PrinterJob getCurrentJob()
    {
        return currentJob;
    }

    public void setCurrentJob(PrinterJob currentJob)
    {
        this.currentJob = currentJob;
    }

    public String getMaterialPrecision()
    {
        return materialPrecision;
    }

    public boolean isPrinting()
    {
        return Printer.isPrinting(getHumanReadableStatus());
    }

    /**
     * Upper-cases the text before comparing, so Printing and printing both give true; a null
     * status gives false instead of throwing.
     */
    public static boolean isPrinting(String status)
    {
        return status != null && "PRINTING".equals(status.toUpperCase());
    }

    public Drawable getStatusIcon(Context context, boolean statusTypeIsMaestro)
    {
        return Printer.getStatusIcon(context, getHumanReadableStatus(), statusTypeIsMaestro);
    }

    /**
     * Starts from the status_error drawable and keeps it for a null status or for any text that no
     * case below matches, so unknown statuses still get an icon.
     */
    public static Drawable getStatusIcon(Context context, String status, boolean statusTypeIsMaestro)
    {
        Drawable radialIndicator;
        radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_error);

        if (status != null)
        {
            // Upper-casing makes the match case-insensitive, so Print Completed matches PRINT
            // COMPLETED; PAUSED shares a drawable with MAINTENANCE, and SCHEDULED shares one with
            // PENDING START.
            switch (status.toUpperCase())
            {
                case "PRINTING":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_printing);
                    break;

                case "PAUSED":
                case "MAINTENANCE":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_paused);
                    break;

                case "IDLE":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_idle);
                    break;

                case "SCHEDULED":
                case "PENDING START":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_pending_start);
                    break;

                case "PRINT COMPLETED":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_completed);
                    break;

                case "CANCELLED":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_cancelled);
                    break;

                case "WARNING":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_warning);
                    break;

                case "OUT OF MATERIAL":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_out_of_material);
                    break;

                case "DISCONNECTED":
                    radialIndicator = ContextCompat.getDrawable(context, R.drawable.status_disconnected);
                    break;
            }
        }

        return radialIndicator;
    }
}
