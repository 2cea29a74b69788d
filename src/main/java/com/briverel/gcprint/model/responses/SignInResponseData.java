package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Answer to a sign-in: the API token for the new session.
 */
public class SignInResponseData extends BaseResponseData implements Serializable {
    @JsonProperty("token")
    private String token;

    public String getToken() {
        return token;
    }
}
