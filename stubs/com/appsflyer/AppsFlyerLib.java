/*
 * Stand-in for AppsFlyerLib (an ad attribution service whose servers no run here may reach): it
 * logs under "AppsFlyerLib" the key it was started with and each tracked event's name and values,
 * and keeps one AppsFlyer id per install.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String LOG_TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private String mDevKey;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setDebugLog(boolean debug) {
        Log.d(LOG_TAG, "setDebugLog " + debug);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        Log.d(LOG_TAG, "init devKey:" + devKey);
    }

    public void startTracking(Application application) {
        Log.d(LOG_TAG, "startTracking devKey:" + mDevKey + " uid:" + getAppsFlyerUID(application));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String customerUserId) {
        Log.d(LOG_TAG, "setCustomerUserId " + customerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(LOG_TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
