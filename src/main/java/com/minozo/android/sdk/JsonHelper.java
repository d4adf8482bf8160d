/*
 * Static JSON helpers: one sets a single key, the other merges any number of objects into a new
 * one, and both print and swallow JSONException rather than passing it to the caller.
 */
package com.minozo.android.sdk;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class JsonHelper {

    static void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Keys of later objects overwrite those of earlier ones.
    static JSONObject merge(JSONObject... jsonObjectList) {
        JSONObject result = new JSONObject();
        // A null element makes keys() throw NullPointerException, which is not caught.
        for (JSONObject jsonObject : jsonObjectList) {
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    result.put(key, jsonObject.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
