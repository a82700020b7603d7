/*
 * Stand-in for the Kunlun channel SDK's GoogleSdk (Google Play Games, a sign-in service that can't
 * be had here): connecting and unlocking answer 0 and log what they were given.
 */
package com.kunlun.platform.android.google;

import android.content.Context;
import android.util.Log;

public class GoogleSdk {
    private static final String LOG_TAG = "GoogleSdk";

    public interface Callback {
        void onComplete(int retCode, String retMsg);
    }

    public static void connectGoogle(Context context, boolean signIn, Callback callback) {
        Log.d(LOG_TAG, "connectGoogle signIn:" + signIn);
        callback.onComplete(0, "connected");
    }

    public static void unlockAchievements(Context context, String achievementId, Callback callback) {
        Log.d(LOG_TAG, "unlockAchievements " + achievementId);
        callback.onComplete(0, achievementId);
    }
}
