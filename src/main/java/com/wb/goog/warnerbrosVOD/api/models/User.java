package com.wb.goog.warnerbrosVOD.api.models;

/**
 * The logged user. The API gives no profile, so it only marks that someone is logged in.
 */
public class User {
}
