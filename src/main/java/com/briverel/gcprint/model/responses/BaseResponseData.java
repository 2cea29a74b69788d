package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.briverel.gcprint.model.data.BaseDataModel;

import java.io.Serializable;

/**
 * Parent of every response model. An error answer carries only the "error" text, so requests
 * also read this class alone from a failed response's body.
 */
public class BaseResponseData extends BaseDataModel implements Serializable {
    @JsonProperty("error")
    private String error;

    public String getError() {
        return error;
    }
}
