/*
 * Holds one page of printer materials, read by Jackson from the "items", "nextPage" and
 * "totalCount" keys. The printer details response nests this type under its "materials" key.
 */
package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.model.data.PrinterMaterial;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPrinterMaterialsResponseData extends BaseResponseData implements Serializable {
    @JsonProperty("items")
    private ArrayList<PrinterMaterial> materials;

    /**
     * Left null when the response has no "nextPage" key.
     */
    @JsonProperty("nextPage")
    private String nextPageUrl;

    /**
     * An Integer rather than an int, so a missing count stays null instead of reading as 0.
     */
    @JsonProperty("totalCount")
    private Integer totalMaterialCount;

    public ArrayList<PrinterMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<PrinterMaterial> materials) {
        this.materials = materials;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public Integer getTotalMaterialCount() {
        return totalMaterialCount;
    }

    public void setTotalMaterialCount(Integer totalMaterialCount) {
        this.totalMaterialCount = totalMaterialCount;
    }
}
