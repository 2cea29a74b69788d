/*
 * Holds one page of printer jobs, read by Jackson from the "items", "nextPage" and "totalCount"
 * keys. The printer details response uses the same shape for its nested "jobs" object.
 */
package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.model.data.PrinterJob;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPrinterJobsResponseData extends BaseResponseData implements Serializable {
    @JsonProperty("items")
    private ArrayList<PrinterJob> jobs;

    /**
     * Left null when the response has no "nextPage" key.
     */
    @JsonProperty("nextPage")
    private String nextPageUrl;

    /**
     * An Integer rather than an int, so an absent count stays null rather than reading as 0.
     */
    @JsonProperty("totalCount")
    private Integer totalJobCount;

    public ArrayList<PrinterJob> getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList<PrinterJob> jobs) {
        this.jobs = jobs;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public Integer getTotalJobCount() {
        return totalJobCount;
    }

    public void setTotalJobCount(Integer totalJobCount) {
        this.totalJobCount = totalJobCount;
    }
}
