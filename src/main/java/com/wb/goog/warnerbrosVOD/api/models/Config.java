package com.wb.goog.warnerbrosVOD.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Technical values of the platform, from /config: the web host and the analytics id.
 */
public class Config {

    public String host;

    @SerializedName("ga_id")
    public String gaId;
}
