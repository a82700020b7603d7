/*
 * Stand-in for the Kunlun channel SDK's KunlunUtil: logging and JSON parsing.
 */
package com.kunlun.platform.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class KunlunUtil {

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }
}
