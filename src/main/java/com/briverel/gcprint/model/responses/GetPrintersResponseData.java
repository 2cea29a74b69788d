/*
 * Holds one page of printers, read by Jackson from the "items", "nextPage" and "totalCount" keys.
 * Unlike the other page classes here, it does not implement Serializable.
 */
package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.model.data.Printer;

import java.util.ArrayList;

public class GetPrintersResponseData extends BaseResponseData {
    @JsonProperty("items")
    private ArrayList<Printer> printers;

    /**
     * Left null when the response has no "nextPage" key.
     */
    @JsonProperty("nextPage")
    private String nextPageUrl;

    /**
     * An Integer rather than an int, so a missing count stays null rather than reading as 0.
     */
    @JsonProperty("totalCount")
    private Integer totalPrintersCount;

    public ArrayList<Printer> getPrinters() {
        return printers;
    }

    public void setPrinters(ArrayList<Printer> printers) {
        this.printers = printers;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public Integer getTotalPrintersCount() {
        return totalPrintersCount;
    }

    public void setTotalPrintersCount(Integer totalPrintersCount) {
        this.totalPrintersCount = totalPrintersCount;
    }
}
