/*
 * Forwards game analytics events to AppsFlyer. logEvent reads the game_name manifest meta-data
 * through AFApplication.mApplication. For selected event ids, it either hands the event to a
 * per-game class (GuandouKunlunVNConfig or LzjhKunlunJPConfig) or sends a standard af_ event
 * itself. Most other InterfaceAnalytics methods are empty. The constructor stores its context in a
 * static field that logEvent and the activity callback registered with PluginWrapper both use.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AnalyticsAppsflyer implements InterfaceAnalytics  {

    public static final String LOG_TAG = "APPSFLYER";
    /**
     * Returned by both getSDKVersion and getPluginVersion.
     */
    private static final String VERSION = "3.3";
    private static final String PLUGINID = "100115";

    /**
     * Holds the constructor's context. onNewIntent casts it to Activity, so the plugin must be
     * built with an Activity.
     */
    private static Context mActivity = null;

    public AnalyticsAppsflyer(Context context) {
        // The field is static, so each new instance replaces the context that logEvent and the
        // registered callback use.
        mActivity = context;
        setActivityCallback();
        Hashtable<String, String> devInfo = Wrapper.getDeveloperInfo();
        configDeveloperInfo(devInfo);
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        String _val = cpInfo.get("appsflyer_key");
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    @Override
    public String getPluginId() {
        return PLUGINID;
    }

    /**
     * Matches by name only against the public methods, including inherited ones. Overloads such as
     * logEvent therefore count once, and a name like toString also returns true.
     */
    public boolean isSupportFunction(String methodName) {
        boolean result = false;
        Class cls = AnalyticsAppsflyer.class;
        Method[] ms = cls.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(methodName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void destroy() {
    }

    @Override
    public void setDebugMode(boolean arg0) {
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
    public void logError(String arg0, String arg1) {
    }

    @Override
    public void logEvent(String arg0) {
    }

    @Override
    public void logEvent(String id, Hashtable<String, String> data) {
        Log.d(LOG_TAG, "logEvent(String, Hashtable) invoked!");
        Log.d(LOG_TAG, "eventId = " + id);
        Log.d(LOG_TAG, "events = " + data);

        // Meta-data is read through AFApplication.mApplication, so the application class must be
        // AFApplication and its onCreate must have run.
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = AFApplication.mApplication.getPackageManager().getApplicationInfo(AFApplication.mApplication.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // game_name picks the per-game branch below. When the entry is absent, the
        // GuandouKunlunVNConfig comparisons are false, the default branches run, and the custom
        // branch is skipped by TextUtils.isEmpty.
        String game_name = applicationInfo.metaData.getString("game_name");

        // Sets the AppsFlyer customer user id from the game_user_id entry of the login event.
        if (id.equals("completed_login")) {
            AppsFlyerLib.getInstance().setCustomerUserId(data.get("game_user_id"));
        }

        // Payments for the two named games are sent in their own format. The default branch sends
        // af_purchase with the price as revenue plus content_id and currency.
        if (id.equals("completed_pay")) {

            if(GuandouKunlunVNConfig.game_name.equals(game_name)){
                GuandouKunlunVNConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }else if(LzjhKunlunJPConfig.game_name.equals(game_name)){
                LzjhKunlunJPConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }else{
                Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY start");
                // A price of "4.99" becomes af_revenue 4.99. A missing or non-numeric price throws
                // from Double.parseDouble before anything is sent.
                double value = Double.parseDouble(data.get("price"));
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("af_content_id", data.get("content_id"));
                values.put("af_revenue", value);//收入
                values.put("af_currency", data.get("currency"));
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", values);
                Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY end");
            }
        }

        // The default branch sends af_tutorial_completion with no values.
        if (id.equals("completed_tutorial")) {
            if(GuandouKunlunVNConfig.game_name.equals(game_name)){
                GuandouKunlunVNConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }else{
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_tutorial_completion", null);
            }
        }

        // user_update is skipped entirely for the Guandou game. The default branch prefixes the
        // level, so level "12" is sent as af_level "level-12".
        if ("user_update".equals(id) && !GuandouKunlunVNConfig.game_name.equals(game_name)) {
            if(LzjhKunlunJPConfig.game_name.equals(game_name)){
                LzjhKunlunJPConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }else{
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("af_level", "level-" + data.get("level"));
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_achieved", values);
            }
        }

        // Registration is forwarded only to the two per-game classes; other games send nothing for
        // it.
        if ("completed_registration".equals(id)) {
            if(GuandouKunlunVNConfig.game_name.equals(game_name)){
                GuandouKunlunVNConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }else if(LzjhKunlunJPConfig.game_name.equals(game_name)){
                LzjhKunlunJPConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }
        }
        // The Guandou class receives the custom_event_name value as its id and maps it to one of
        // its own event names. The LzjhKunlunJPConfig class receives the literal id "custom".
        if ("custom".equals(id) && !TextUtils.isEmpty(game_name)) {
         Log.e(LOG_TAG, "EVENT_NAME_CUSTOM start   game_name:" + game_name + "  EVENT_PARAM_CUSTOM_EVENT_NAME:" + data.get("custom_event_name"));
            if(game_name.equals(GuandouKunlunVNConfig.game_name)){
                GuandouKunlunVNConfig.trackEvent(mActivity, data.get("custom_event_name"), data,getMapFromEvent(data));
            }else if(game_name.equals(LzjhKunlunJPConfig.game_name)){
                LzjhKunlunJPConfig.trackEvent(mActivity, id, data,getMapFromEvent(data));
            }
        }
    }

    /**
     * Parses the JSON string in the "other" entry into a map with Gson, so {"lv":3} yields lv
     * mapped to 3.0 because untyped JSON numbers become Double. On a parse error it logs and
     * returns the empty map created first. A missing entry makes Gson return null.
     */
    public Map<String, Object> getMapFromEvent(Hashtable<String, String> events){
        Map<String, Object> maps = new HashMap<String, Object>();
        String other = events.get("other");
        try{
            Gson gson = new Gson();
            maps = gson.fromJson(other, maps.getClass());
        }catch(Exception e){
            Log.d(LOG_TAG, "getMapFromEvent:  ERROR");
        }
        return maps;
    }

    @Override
    public void logTimedEventBegin(String arg0) {
    }

    @Override
    public void logTimedEventEnd(String arg0) {
    }

    /**
     * Registers one callback with PluginWrapper each time a plugin is constructed. Of its methods,
     * only onNewIntent and onStart do anything.
     */
    private static void setActivityCallback() {
        IActivityCallback callback = new IActivityCallback() {

            @Override
            public void onActivityResult(int arg0, int arg1, Intent arg2) {
            }

            @Override
            public void onDestroy() {
            }

            // setIntent makes later getIntent calls on the stored activity return the new intent.
            @Override
            public void onNewIntent(Intent intent) {
                ((Activity) mActivity).setIntent(intent);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onWindowFocusChanged(boolean arg0) {
            }

            @Override
            public void onCreate(Bundle arg0) {
            }

            public void onStart() {
                System.out.println("ongamestart");
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onSaveInstanceState(Bundle savedInstanceState) {
            }
        };
        PluginWrapper.setActivityCallback(callback);
    }
}
