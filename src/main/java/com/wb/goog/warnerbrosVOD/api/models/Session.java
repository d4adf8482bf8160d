package com.wb.goog.warnerbrosVOD.api.models;

/**
 * Answer of the log-in call. sessionId is replaced by the "api=..." pair of the Set-Cookie header,
 * which is what the app sends back as its Cookie.
 */
public class Session {

    public int code;
    public String sessionId;
}
