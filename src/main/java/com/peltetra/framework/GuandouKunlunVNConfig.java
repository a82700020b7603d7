/*
 * Holds the game_name "guandou_kunlun_vn", which AnalyticsAppsflyer compares with the manifest
 * meta-data to route events here, and maps that game's events to its own AppsFlyer event names.
 * trackEvent receives an event id, the raw event data and the values parsed from its other field.
 * completed_pay sends payment with only af_revenue. completed_tutorial sends UnlockNB and
 * completed_registration sends character. Each custom event name pairs with one event name, for
 * example reach_nine_grade with 9Grades. An id that matches none of these sends nothing.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class GuandouKunlunVNConfig {
    
    public static final String LOG_TAG = "GuandouKunlunVNConfig";
    
    public static String game_name = "guandou_kunlun_vn";  //标识
    
    /**
     * In each pair below, the first field is the AppsFlyer event name sent and the second is the
     * incoming custom event name that selects it.
     */
    public static String FirstChap = "1stChap";
    public static String unlock_first_chapter = "unlock_first_chapter";

    public static String UnlockCell = "UnlockCell";
    public static String unlock_cell = "unlock_cell";

    public static String NineGrades = "9Grades";
    public static String reach_nine_grade = "reach_nine_grade";

    public static String Vice8Grades = "Vice8Grades";
    public static String reach_vice_eight_grade = "reach_vice_eight_grade";

    public static String UnlockSearch = "UnlockSearch";
    public static String unlock_search = "unlock_search";

    public static String EightGrades = "8Grades";
    public static String reach_eight_grade = "reach_eight_grade";

    public static String FP = "FP";
    public static String first_payment = "first_payment";

    public static String Click = "Click";
    public static String click_payment = "click_payment";

    public static String character = "character";

    public static String UnlockNB = "UnlockNB";

    public static String payment = "payment";
    public static String install = "install";

    /**
     * values comes from AnalyticsAppsflyer.getMapFromEvent and is passed to AppsFlyer unchanged,
     * so it may be null or empty.
     */
    public static void trackEvent(Context mActivity, String id, Hashtable<String, String> data, Map<String, Object> values){

        if(id.equals("completed_pay")){
            // A price of "20000" is sent as af_revenue 20000.0. Content id and currency are left
            // out, unlike the default purchase branch. A missing price throws here.
            double value = Double.parseDouble(data.get("price"));
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY 官斗 昆仑 越南 充值 start: " + value);
            Map<String, Object> payvalues = new HashMap<String, Object>();
            payvalues.put("af_revenue", value);//收入
            AppsFlyerLib.getInstance().trackEvent(mActivity, payment, payvalues);
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY 官斗 昆仑 越南 充值 end");
        }

        if(id.equals("completed_tutorial")){
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_TUTORIAL 新手引导完成");
            AppsFlyerLib.getInstance().trackEvent(mActivity, UnlockNB, values);
        }

        if(id.equals("completed_registration")){
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_REGISTRATION 角色注册完成");
            AppsFlyerLib.getInstance().trackEvent(mActivity, character, values);
        }

        // custom event names are mapped to their AppsFlyer event names
        if(id.equals(unlock_first_chapter)){
            // The custom ids form an else-if chain, so at most one of them fires for each call.
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + unlock_first_chapter );
            AppsFlyerLib.getInstance().trackEvent(mActivity, FirstChap, values);
        }else if(id.equals(unlock_cell)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + unlock_cell );
            AppsFlyerLib.getInstance().trackEvent(mActivity, UnlockCell, values);
        }else if(id.equals(reach_nine_grade)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + reach_nine_grade );
            AppsFlyerLib.getInstance().trackEvent(mActivity, NineGrades, values);
        }else if(id.equals(reach_vice_eight_grade)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + reach_vice_eight_grade );
            AppsFlyerLib.getInstance().trackEvent(mActivity, Vice8Grades, values);
        }else if(id.equals(unlock_search)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + unlock_search );
            AppsFlyerLib.getInstance().trackEvent(mActivity, UnlockSearch, values);
        }else if(id.equals(reach_eight_grade)){
            Log.e(LOG_TAG, "event_up_load  game_name:" + game_name + "  " + reach_eight_grade );
            AppsFlyerLib.getInstance().trackEvent(mActivity, EightGrades, values);
        }else if(id.equals(first_payment)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + first_payment );
            AppsFlyerLib.getInstance().trackEvent(mActivity, FP, values);
        }else if(id.equals(click_payment)){
            Log.e(LOG_TAG, "event_up_load   game_name:" + game_name + "  " + click_payment + values.toString());
            // click_payment is the only custom event whose log line also includes the values sent.
            AppsFlyerLib.getInstance().trackEvent(mActivity, Click, values);
        }

    }
}
