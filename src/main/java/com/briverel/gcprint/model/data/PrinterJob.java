/*
 * Holds one print job as Jackson reads it from JSON, and implements Serializable so a whole job
 * can be passed on as one object. The submit, start and end times and the two build-time counts
 * are read through SilentLongDeserializer instead of Jackson's default long handling. The
 * materials and materialsEstimates keys are both read as GetJobMaterialsResponseData, into
 * separate fields with separate getters.
 */
package com.briverel.gcprint.model.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.briverel.gcprint.model.deserializers.SilentLongDeserializer;
import com.briverel.gcprint.model.responses.GetJobMaterialsResponseData;

import java.io.Serializable;

public class PrinterJob extends BaseDataModel implements Serializable
{
    @JsonProperty("id") private String id;
    /**
     * Copied from JSON as is; nothing here clamps it or ties it to lastSliceNum and
     * totalNumSlices.
     */
    @JsonProperty("progress") private float progress;
    @JsonProperty("filename") private String filename;
    @JsonProperty("owner") private String owner;
    @JsonProperty("thumbnailId") private String thumbnailId;
    @JsonProperty("submitTime") @JsonDeserialize(using = SilentLongDeserializer.class) private long submitTime;
    @JsonProperty("startTime") @JsonDeserialize(using = SilentLongDeserializer.class) private long startTime;
    @JsonProperty("endTime") @JsonDeserialize(using = SilentLongDeserializer.class) private long endTime;
    /**
     * Primitive int, so a missing key leaves 0 rather than null; the same holds for totalNumSlices
     * and the long time fields.
     */
    @JsonProperty("lastSliceNum") private int lastSliceNum;
    @JsonProperty("totalNumSlices") private int totalNumSlices;
    @JsonProperty("estimatedBuildTimeMinutes") @JsonDeserialize(using = SilentLongDeserializer.class) private long estimatedBuildTimeMinutes;
    @JsonProperty("elapsedBuildTimeMinutes") @JsonDeserialize(using = SilentLongDeserializer.class) private long elapsedBuildTimeMinutes;
    @JsonProperty("materials") private GetJobMaterialsResponseData jobMaterialsData;
    @JsonProperty("materialsEstimates") private GetJobMaterialsResponseData jobMaterialsEstimatesData;
    @JsonProperty("capabilities") private String[] capabilities;

    public PrinterJob()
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

    public String getThumbnailId()
    {
        return thumbnailId;
    }

    public float getProgress()
    {
        return progress;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public long getSubmitTime()
    {
        return submitTime;
    }

    public void setSubmitTime(long submitTime)
    {
        this.submitTime = submitTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Stores the argument multiplied by 1000, so a value given in seconds is kept in milliseconds:
     * 90 becomes 90000, and getStartTime returns that stored value unchanged. setSubmitTime, by
     * contrast, stores its argument without scaling.
     */
    public void setStartTime(long startTimeSeconds)
    {
        this.startTime = startTimeSeconds * 1000;
    }

    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Same scaling as setStartTime: 45 seconds is stored, and returned by getEndTime, as 45000.
     */
    public void setEndTime(long endTimeSeconds)
    {
        this.endTime = endTimeSeconds * 1000;
    }

    public int getLastSliceNum()
    {
        return lastSliceNum;
    }

    public int getTotalNumSlices()
    {
        return totalNumSlices;
    }

    public long getEstimatedBuildTimeMinutes()
    {
        return estimatedBuildTimeMinutes;
    }

    public void setEstimatedBuildTimeMinutes(long estimatedBuildTimeMinutes)
    {
        this.estimatedBuildTimeMinutes = estimatedBuildTimeMinutes;
    }

    public long getElapsedBuildTimeMinutes()
    {
        return elapsedBuildTimeMinutes;
    }

    public void setElapsedBuildTimeMinutes(long elapsedBuildTimeMinutes)
    {
        this.elapsedBuildTimeMinutes = elapsedBuildTimeMinutes;
    }

    public GetJobMaterialsResponseData getJobMaterialsData()
    {
        return jobMaterialsData;
    }

    public GetJobMaterialsResponseData getJobMaterialsEstimatesData()
    {
        return jobMaterialsEstimatesData;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * job.
     */
    public String[] getCapabilities()
    {
        return capabilities;
    }
}
