package com.briverel.gcprint.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Marking this class @JsonIgnoreProperties(ignoreUnknown = true) lets the JSON contain
 * more properties than the client expects; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseDataModel {

}
