/*
 * Holds the details of one printer as Jackson reads them from a response: its current job,
 * capability strings, thumbnail and nested pages of materials and jobs. The human-readable status
 * is the input for the two derived helpers, which pass it to static methods on Printer to pick an
 * icon and to decide whether the printer is printing. Either of two setters, bound to different
 * JSON keys, fills the camera placeholder. The class implements Serializable, as does its nested
 * CameraPlaceholder.
 */
package com.briverel.gcprint.model.responses;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.briverel.gcprint.model.data.Printer;
import com.briverel.gcprint.model.data.PrinterJob;

import java.io.Serializable;

public class GetPrinterDetailsResponseData extends BaseResponseData implements Serializable {
    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("vendor")
    private String vendor;

    @JsonProperty("type")
    private String type;

    @JsonProperty("genderImage")
    private String genderImage;

    /**
     * The JSON "status" key lands here. getStatusIcon and isPrinting both read it, so changing
     * this mapping changes both.
     */
    @JsonProperty("status")
    private String humanReadableStatus;

    @JsonProperty("printer_status_code")
    private String statusCode;

    @JsonProperty("currentJob")
    private PrinterJob currentJob;

    private CameraPlaceholder cameraPlaceholder;

    /**
     * Kept as raw strings; they are not converted to PrinterCapability here.
     */
    @JsonProperty("capabilities")
    private String[] capabilities;

    @JsonProperty("thumbnail")
    private Printer.Thumbnails thumbnail;

    /**
     * The nested pages reuse the paging classes, so each carries its own items, next page and
     * total count.
     */
    @JsonProperty("materials")
    private GetPrinterMaterialsResponseData materialsData;

    @JsonProperty("jobs")
    private GetPrinterJobsResponseData jobsData;

    @JsonProperty("material_precision")
    private String materialPrecision;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getType() {
        return type;
    }

    public String getGenderImage() {return genderImage;}

    public void setType(String type) {
        this.type = type;
    }

    public String getHumanReadableStatus() {
        return humanReadableStatus;
    }

    public void setHumanReadableStatus(String humanReadableStatus) {
        this.humanReadableStatus = humanReadableStatus;
    }

    public String getStatusCode() {return statusCode;}

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public PrinterJob getCurrentJob() {return currentJob;}

    public void setCurrentJob(PrinterJob currentJob) {this.currentJob = currentJob;}

    public CameraPlaceholder getCameraPlaceholder() {
        return cameraPlaceholder;
    }

    // The property is accepted as either "camera_placeholder" or "cameraPlaceholder"
    @JsonSetter("camera_placeholder")
    public void setCameraPlaceholder(CameraPlaceholder cameraPlaceholder) {this.cameraPlaceholder = cameraPlaceholder;}

    /**
     * Writes the same field as setCameraPlaceholder, so if a response carried both keys, the one
     * Jackson reads last would win.
     */
    @JsonSetter("cameraPlaceholder")
    public void setCameraPlaceholdlerAlt(CameraPlaceholder cameraPlaceholder) {this.cameraPlaceholder = cameraPlaceholder;}

    public String[] getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String[] capabilities) {
        this.capabilities = capabilities;
    }

    public Printer.Thumbnails getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Printer.Thumbnails thumbnail) {
        this.thumbnail = thumbnail;
    }

    public GetPrinterMaterialsResponseData getMaterialsData() {
        return materialsData;
    }

    public void setMaterialsData(GetPrinterMaterialsResponseData materialsData) {
        this.materialsData = materialsData;
    }

    public GetPrinterJobsResponseData getJobsData() {
        return jobsData;
    }

    public void setJobsData(GetPrinterJobsResponseData jobsData) {
        this.jobsData = jobsData;
    }

    public String getMaterialPrecision() {
        return materialPrecision;
    }

    /**
     * Delegates to Printer.getStatusIcon with the human-readable status, not the status code, and
     * passes compact through unchanged.
     */
    public Drawable getStatusIcon(Context context, boolean compact) {
        return Printer.getStatusIcon(context, getHumanReadableStatus(), compact);
    }

    /**
     * Decided by Printer.isPrinting from the human-readable status text, not from statusCode.
     */
    public boolean isPrinting() {
        return Printer.isPrinting(getHumanReadableStatus());
    }

    /**
     * Carries only the "small" variant of the camera placeholder and implements Serializable like
     * the enclosing class.
     */
    public static class CameraPlaceholder implements Serializable {
        @JsonProperty("small")
        private String small;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }
    }
}
