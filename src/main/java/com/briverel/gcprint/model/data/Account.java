package com.briverel.gcprint.model.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson model of one company account the user can choose.
 */
public class Account extends BaseDataModel
{
    @JsonProperty("id") private Long id;
    @JsonProperty("name") private String name;
    @JsonProperty("avatarUrl") private String avatarUrl;

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }
}
