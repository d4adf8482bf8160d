/*
 * Process-wide settings that WarnerVodApp fills from the config service, plus HTTP status code
 * constants.
 */
package com.wb.goog.warnerbrosVOD.api;

/**
 * Contain base URL / path for API.
 */
public class ApiConfig {

    public static final int SC_OK = 200;
    public static final int SC_BAD_REQUEST = 400;
    public static final int SC_FORBIDDEN = 403;
    public static final int SC_NOT_FOUND = 404;


    public static String HOST = "";
    public static String GA_ID = "";
    public static String API_PICTURE_CACHE = "http://" + HOST + "/img/content";


}
