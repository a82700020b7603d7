/*
 * Records the server and role ids from a login event in static fields, which other code reads
 * through getServerCode and getRoleId. On a registration event it unlocks the Google achievements
 * listed in developer info. The achievement ids come from the google_achievement entry, split on
 * '+', and are unlocked one at a time. A main-thread Handler starts each unlock, and every
 * successful completion advances achievementsIndex and calls the handler again until the list is
 * done. The remaining InterfaceAnalytics methods are empty or return null.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.kunlun.platform.android.google.GoogleSdk;

import java.util.Arrays;
import java.util.Hashtable;

public class AnalyticsKunlun implements InterfaceAnalytics {
    
    private static final String TAG = "AnalyticsKunlun";
    public static String deal_Role_Level;
    private static String roleLevel;
    private static Activity mActivity = null;
    private static InterfaceAnalytics mAnalyticsInterface = null;
    private static Context mContext;

    public static String Role_Name="";   //角色名
    public static String Server_Name="";   //游戏区服名
    public static String Role_Level="";   //角色等级
    public static String Vip_Lv="";    //角色VIP
    public static String Server_Id="";   // 游戏区服id
    public static String Role_Id="";   // 角色id
    private String[] achievementsArray;
    private int achievementsIndex = 0;
    
    /**
     * Returns "" until a completed_login event sets it, and null if that event lacked server_id.
     */
    public static String getServerCode() {
        Log.d(TAG,"getServerCode---" + Server_Id);
        return Server_Id;
    }

    public static String getRoleId() {
        return Role_Id;
    }
    
    public AnalyticsKunlun(Context context) {
        // The cast throws if the context is not an Activity. Both static fields are replaced by
        // each new instance.
        mContext = (Activity)context;
        mAnalyticsInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
        Hashtable<String, String> devInfo = Wrapper.getDeveloperInfo();
        String achievements = devInfo.get("google_achievement");
        Log.d("AchvDebug", "achievements: " + achievements);
        if(!TextUtils.isEmpty(achievements)){
            // split takes a regex, so the plus is escaped. "a+b+c" becomes three ids, "a++b"
            // yields an empty middle id, and trailing empty ids are dropped.
            achievementsArray = achievements.split("\\+");
            Log.d("AchvDebug", "achievementsArray: " + Arrays.toString(achievementsArray));
        }

    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    
    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getPluginId() {
        return null;
    }

    @Override
    public void startSession() { 
    }

    
    @Override
    public void stopSession() {
    }

    @Override
    public void setSessionContinueMillis(int arg0) {
    }

    @Override
    public void setCaptureUncaughtException(boolean arg0) {
    }

    @Override
    public void setDebugMode(boolean arg0) {
    }

    @Override
    public void logError(String arg0, String arg1) {
    }

    @Override
    public void logEvent(String arg0) {
    }


    @Override
    public void logEvent(String id, Hashtable<String, String> data) {
        Log.d(TAG, "logEvent(String, Hashtable) invoked!");
        Log.d(TAG, "eventId = " + id);
        Log.d(TAG, "events = " + data);
        
        // Each registration event resumes the chain from the current index, not from zero, so ids
        // that were already unlocked are not sent again.
        if(id.equals("completed_registration")){
            // start unlocking the configured Google achievements on the main thread
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.handleMessage(Message.obtain());
                }
            });
        } else if(id.equals("completed_login")) {
            // A key missing from data stores null here.
            Server_Id = data.get("server_id");
            Role_Id = data.get("game_user_id");

            Log.d(TAG, "server_id: " + Server_Id);
        } 
    }
    
    /**
     * handleMessage is called directly rather than through the message queue, so it runs on the
     * caller's thread and not necessarily on the main looper.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("AchvDebug", "AnalyticsKunlun handleMessage: achievementsArray:" + achievementsArray);

            // Stops the chain when no ids were configured or once the index reaches the array
            // length, for example after three unlocks of "a+b+c".
            if( achievementsArray!=null &&
                    achievementsIndex < achievementsArray.length){
                unlockAchievements();
            }
        }
    };
    
    public void unlockAchievements() {
        GoogleSdk.unlockAchievements(mContext, achievementsArray[achievementsIndex], new GoogleSdk.Callback() {
            @Override
            public void onComplete(int arg0, String arg1) {
                Log.d("AchvDebug", "unlockAchievements onComplete:" + achievementsArray[achievementsIndex] + " retcode:" + arg0 + " retMsg:" + arg1);
                // Only return code 0 advances. Any other code ends the chain with the index
                // unchanged, so a later registration event retries the same achievement.
                if (arg0 == 0) {
                    achievementsIndex++;
                    handler.handleMessage(Message.obtain());
                    Log.d("AchvDebug", "unlockAchievements onComplete: ");
                }
            }
        });
    }
    
    private void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    @Override
    public void logTimedEventBegin(String arg0) {
    }

    @Override
    public void logTimedEventEnd(String arg0) {
    }
 
}
