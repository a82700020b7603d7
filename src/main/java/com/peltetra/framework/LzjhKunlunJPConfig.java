/*
 * Forwards game analytics events to AppsFlyer, translating the caller's generic event ids into
 * this game's AppsFlyer event names. trackEvent compares event_id with four fixed strings. A
 * payment sends the price as af_revenue, while registration and custom events pass the caller's
 * values through. A level update is sent only when its level is a key in levelmap. The static name
 * fields and levelmap are public and mutable, and every call reads them afresh.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LzjhKunlunJPConfig {

    public static final String LOG_TAG = "LzjhKunlunJPConfig";

    public static String game_name = "lzjh_kunlun_jp";

    /*AF游戏测点名字*/
    public static String character = "character";   //对应 当前游戏里的角色创建点
    public static String payment = "payment";       //对应 当前游戏里的付款点
    /**
     * Maps a role level, written as a decimal string, to the event name sent when a role reaches
     * it. For example, "3" sends HighPrestige, while "1" or "5" send nothing because they are not
     * keys.
     */
    public static HashMap<String, String> levelmap = new HashMap<String, String>();

    static {
        levelmap.put("2","MidPrestige");
        levelmap.put("3","HighPrestige");
        levelmap.put("4","SeniorPrestige");
    }

    public static void trackEvent(final Context mActivity, String event_id, Hashtable<String, String> eventValues, Map<String, Object> values) {

        /**付费点统计**/
        if (event_id.equals("completed_pay")) {
            // The price string must be numeric: "4.99" becomes 4.99, while a missing or
            // non-numeric price makes parseDouble throw before anything is sent.
            double value = Double.parseDouble(eventValues.get("price"));
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY lzjh  充值 start: " + value);
            // A fresh map is built so the payment event carries only the revenue; the caller's
            // values map is not sent for payments.
            Map<String, Object> payvalues = new HashMap<String, Object>();
            payvalues.put("af_revenue", value);
            AppsFlyerLib.getInstance().trackEvent(mActivity, payment, payvalues);
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_PAY lzjh 充值 end" );
        }

        /**角色创建点**/
        if (event_id.equals("completed_registration")) {
            Log.e(LOG_TAG, "EVENT_NAME_COMPLETED_REGISTRATION 角色注册完成");
            AppsFlyerLib.getInstance().trackEvent(mActivity, character, values);
        }

        //角色等级达到
        if (event_id .equals("user_update")) {
            String Role_Level = eventValues.get("level");

            if(levelmap.containsKey(Role_Level)) {
                String kunlun_eventname = levelmap.get(Role_Level);
                Log.e(LOG_TAG, "EVENT_NAME_USERUPDATE 角色等级统计  level:"+Role_Level+"  eventname:"+kunlun_eventname);
                AppsFlyerLib.getInstance().trackEvent(mActivity, kunlun_eventname, values );
            }
        }

        //自定义参数统计
        if(event_id.equals("custom")) {
            // The AppsFlyer event name is taken from the caller, so custom events are not limited
            // to names defined in this class.
            String custom_event = eventValues.get("custom_event_name");
            Log.e(LOG_TAG, "EVENT_NAME_CUSTOM  game_name:"+game_name+"  "+custom_event+"  "+values.toString());
            AppsFlyerLib.getInstance().trackEvent(mActivity, custom_event, values );
        }
    }
}
