/*
 * Jackson binds the keys "id", "name" and "avatarUrl" to getter-only fields; with the inherited
 * "error" field, one object carries either a profile or an error, and absent keys stay null.
 */
package com.briverel.gcprint.model.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The signed-in user's profile.
 */
public class GetUserProfileResponseData extends BaseResponseData implements Serializable {
    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("avatarUrl")
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
