/*
 * Routes the game's platform calls to one user plug-in, one pay plug-in and a list of analytics
 * plug-ins, all created by init, so init must come before login, pay, setGameUserInfo, setDebug or
 * accountSwitch. A game listener is stored when its call is made and answered later, when a
 * plug-in reports a code that onUserResult or onPayResult turns into a listener call. Lifecycle
 * calls go to every callback registered with PluginWrapper, and analytics calls go to every
 * analytics plug-in. Calls outside InterfaceUser reach the user plug-in by reflection.
 */
package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetra.Util.ResourcesUtil;
import com.peltetra.framework.AnalyticsAppsflyer;
import com.peltetra.framework.AnalyticsKunlun;
import com.peltetra.framework.IAPOnlineKunlun;
import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.UserKunlun;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.BindAccountListener;
import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.GetFriendsInfoListener;
import com.peltetra.framework.controller.GetMyInfoListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.InviteListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.PushListener;
import com.peltetra.framework.controller.RSDKPlatformInterface;
import com.peltetra.framework.controller.ShareListener;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The game platform: it creates this project's plug-ins and hands them the game's calls; the
 * plug-ins' results come back through onUserResult and onPayResult.
 */
public class RSDKPlatform extends RSDKPlatformInterface {

    private static final String LOG_TAG = "RSDKPlatform";
    /**
     * Created by the first getInstance call and then kept; the plug-in wrappers reach the platform
     * only through it.
     */
    private static RSDKPlatform mInstance = null;

    /**
     * The context given to init. showExitView casts it to Activity, so it must be one for that
     * call.
     */
    private Context mContext = null;
    /**
     * Replaced by each init; the user plug-in's init codes 0 and 1 are delivered here.
     */
    private InitListener mInitListener = null;
    /**
     * Set by login, and until then onUserResult drops the login codes. A later login replaces it,
     * so only the latest listener hears results.
     */
    private LoginListener mLoginListener = null;
    /**
     * Set by pay. A later pay replaces it, so an earlier purchase's result reaches the newer
     * listener.
     */
    private PayListener mPayListener = null;
    private InterfaceUser mUser = null;
    private InterfaceIAP mIAP = null;
    /**
     * Refilled by each init; see the clear below.
     */
    private final List<InterfaceAnalytics> mAnalytics = new ArrayList<InterfaceAnalytics>();

    public static RSDKPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKPlatform();
        }
        return mInstance;
    }

    /**
     * Keeps the app's meta-data as the developer info, then creates the plug-ins, whose
     * constructors start the channel init.
     */
    @Override
    public void init(Context context, String cpAppIdKey, String cpAppkey, String serverAppIdKey, InitListener initListener) {
        LogD("init(" + cpAppIdKey + ", " + serverAppIdKey + ") invoked!");
        mContext = context;
        mInitListener = initListener;
        Hashtable<String, String> developerInfo = new Hashtable<String, String>();
        try {
            // Reads the application's meta-data. String.valueOf turns each value into text, so an
            // integer 100 is stored as "100" and a boolean as "true".
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : metaData.keySet()) {
                developerInfo.put(key, String.valueOf(metaData.get(key)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package info the settings stay empty, but the plug-ins are still
            // created.
            Log.e(LOG_TAG, "init: no meta-data", e);
        }
        // Set before the plug-ins are created, so the settings are in place when their
        // constructors run.
        Wrapper.setDeveloperInfo(developerInfo);
        mUser = new UserKunlun(context);
        mIAP = new IAPOnlineKunlun(context);
        // Without this clear, each further init would add two more plug-ins, and every event would
        // be logged once more by each kind.
        mAnalytics.clear();
        mAnalytics.add(new AnalyticsKunlun(context));
        mAnalytics.add(new AnalyticsAppsflyer(context));
    }

    /**
     * User plug-in codes: 0 init done, 1 init failed, 2 logged in, 5 login failed.
     */
    public void onUserResult(int code, String msg) {
        LogD("onUserResult(" + code + ", " + msg + ")");
        // Init codes are checked before the login listener, so an init result is delivered even
        // before any login. A code 2 that comes before login has been called finds mLoginListener
        // null and is only logged, while a code 3 or 4 with a listener matches no branch and is
        // dropped.
        if (code == 0) {
            mInitListener.onInitSuccess(msg);
        } else if (code == 1) {
            mInitListener.onInitFail(msg);
        } else if (mLoginListener == null) {
            LogD("no login listener");
        } else if (code == 2) {
            mLoginListener.onLoginSuccess(msg);
        } else if (code == 5) {
            mLoginListener.onLoginFail(msg);
        }
    }

    /**
     * Pay plug-in codes: 0 paid, 1 failed, 3 no network, 4 a value missing; 5 and 6 are its init
     * results.
     */
    public void onPayResult(int code, String msg) {
        LogD("onPayResult(" + code + ", " + msg + ")");
        // Codes 5 and 6 match neither branch and are dropped, so the pay plug-in's init results
        // never reach the game's pay listener.
        if (code == 0) {
            mPayListener.onPaySuccess(msg);
        } else if (code == 1 || code == 3 || code == 4) {
            mPayListener.onPayFail(code, msg);
        }
    }

    @Override
    public void login(String userExten, LoginListener loginListener) {
        LogD("login(" + userExten + ") invoked!");
        // Stored before login is started, so a result that the plug-in reports at once still finds
        // this listener.
        mLoginListener = loginListener;
        mUser.login();
    }

    /**
     * This channel has no exit screen of its own, so the game shows its own.
     */
    @Override
    public void exit(ExitListener exitListener) {
        exitListener.onGameExit();
    }

    /**
     * A confirm dialog whose texts are string resources looked up by name. Its positive button
     * finishes the activity, and the negative one, having a null listener, only closes the dialog.
     */
    public void showExitView() {
        // The cast needs init to have been given an Activity; any other Context throws
        // ClassCastException here.
        final Activity activity = (Activity) mContext;
        new AlertDialog.Builder(activity)
                .setTitle(ResourcesUtil.getStringId(activity, "RSDK_TEXT_PROMPT"))
                .setMessage(ResourcesUtil.getStringId(activity, "RSDK_TEXT_EXIT"))
                .setNegativeButton(ResourcesUtil.getStringId(activity, "RSDK_TEXT_CANCEL"), null)
                .setPositiveButton(ResourcesUtil.getStringId(activity, "RSDK_TEXT_SURE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    @Override
    public void pay(ProductInfo productInfo, PayListener payListener) {
        // Stored before payForProduct, so a result that comes at once still finds it.
        mPayListener = payListener;
        // The plug-in gets the product's non-null fields keyed by field name, such as Product_Id
        // and Product_Price; a null Coin_Num is absent from the table, not null in it.
        mIAP.payForProduct(toTable(productInfo));
    }

    /**
     * accountSwitch is not in InterfaceUser: it is reached by name, as the plug-in supports it.
     */
    @Override
    public void accountSwitch() {
        callUserFunction("accountSwitch");
    }

    @Override
    public void setGameUserInfo(GameUserInfo gameUserInfo) {
        // The game's info type extends the framework's GameUserInfo, so it is passed on as it is.
        mUser.setGameUserInfo(gameUserInfo);
    }

    @Override
    public void onResume() {
        // getActivityCallbacks returns a copy, so a callback that registers another during this
        // loop causes no ConcurrentModificationException; the new one is first called on the next
        // lifecycle call.
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onPause();
        }
    }

    @Override
    public void onStop() {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onStop();
        }
    }

    @Override
    public void onStart() {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onStart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onDestory() {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            // Forwards to each callback's onDestroy.
            callback.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onNewIntent(intent);
        }
    }

    @Override
    public void onRestart() {
        for (IActivityCallback callback : PluginWrapper.getActivityCallbacks()) {
            callback.onRestart();
        }
    }

    @Override
    public void registAnalytics(AnalyticsInfo registInfo) {
        // Each analytics call maps to one fixed event id, and the AnalyticsInfo's non-null fields
        // become the event's values.
        logEvent("completed_registration", registInfo);
    }

    @Override
    public void payAnalytics(AnalyticsInfo payInfo) {
        logEvent("completed_pay", payInfo);
    }

    @Override
    public void loginAnalytics(AnalyticsInfo loginInfo) {
        logEvent("completed_login", loginInfo);
    }

    @Override
    public void tutorialStepAnalytics(AnalyticsInfo tutorialStepInfo) {
        logEvent("tutorial_step", tutorialStepInfo);
    }

    @Override
    public void tutorialAnalytics(AnalyticsInfo tutorialInfo) {
        logEvent("completed_tutorial", tutorialInfo);
    }

    @Override
    public void onlineAnalytics(AnalyticsInfo onlineInfo) {
        logEvent("online", onlineInfo);
    }

    @Override
    public void customAnalytics(AnalyticsInfo customAnalyticsInfo) {
        logEvent("custom", customAnalyticsInfo);
    }

    @Override
    public void updateAnalytics(AnalyticsInfo updateAnalyticsInfo) {
        logEvent("user_update", updateAnalyticsInfo);
    }

    @Override
    public void showToolBar(int place) {
        // place is boxed to an Integer here, and Method.invoke unboxes it when the plug-in's
        // showToolBar takes an int.
        callUserFunction("showToolBar", place);
    }

    @Override
    public void hideToolBar() {
        callUserFunction("hideToolBar");
    }

    @Override
    public void setDebug(boolean debug) {
        // Only the user and pay plug-ins get the flag; the analytics plug-ins are not told.
        mUser.setDebugMode(debug);
        mIAP.setDebugMode(debug);
    }

    // The calls below are not backed by this channel: they log and answer nothing.

    @Override
    public void setAlias(String alias) {
        LogD("setAlias(" + alias + ") is not supported");
    }

    @Override
    public void setTags(ArrayList<String> tagsArray) {
        LogD("setTags(" + tagsArray + ") is not supported");
    }

    @Override
    public void delTags(ArrayList<String> tagsArray) {
        LogD("delTags(" + tagsArray + ") is not supported");
    }

    @Override
    public void delAlias(String alias) {
        LogD("delAlias(" + alias + ") is not supported");
    }

    @Override
    public void closePush() {
        LogD("closePush() is not supported");
    }

    @Override
    public String getChannelAppId() {
        return "";
    }

    @Override
    public String getSubAppId() {
        return "";
    }

    @Override
    public void startPush(PushListener pushListener) {
        LogD("startPush() is not supported");
    }

    @Override
    public void invite(String inviteExten, InviteListener listener) {
        LogD("invite(" + inviteExten + ") is not supported");
    }

    @Override
    public void share(ShareInfo shareInfo, ShareListener shareListener) {
        LogD("share() is not supported");
    }

    @Override
    public void getFriendsInfo(GetFriendsInfoListener getFriendsInfoListener) {
        LogD("getFriendsInfo() is not supported");
    }

    @Override
    public void getMyInfo(GetMyInfoListener getMyInfoListener) {
        LogD("getMyInfo() is not supported");
    }

    @Override
    public String getCurrencyInfo(Activity currencyActivity) {
        return "";
    }

    @Override
    public void bindAccount(BindAccountListener bindAccountListener) {
        LogD("bindAccount() is not supported");
    }

    @Override
    public void antiAddictionQuery() {
        LogD("antiAddictionQuery() is not supported");
    }

    @Override
    public void showCustomerService(CustomerServiceInfo customerServiceInfo) {
        LogD("showCustomerService() is not supported");
    }

    private void logEvent(String eventId, AnalyticsInfo info) {
        for (InterfaceAnalytics analytics : mAnalytics) {
            // toTable runs once per plug-in, so each gets its own table, and one plug-in changing
            // it leaves the others' values as they were.
            analytics.logEvent(eventId, toTable(info));
        }
    }

    /**
     * Calls a user plug-in function outside InterfaceUser, by name and argument count.
     */
    private void callUserFunction(String funcName, Object... args) {
        // isSupportFunction is asked first; an unsupported name is logged and nothing is invoked.
        if (!mUser.isSupportFunction(funcName)) {
            LogD(funcName + " is not supported by the user plug-in");
            return;
        }
        // getMethods lists public methods, inherited ones included. The first one with this name
        // and argument count is invoked without its argument types being compared, and the loop
        // stops after it, so at most one method runs. When none matches, nothing happens and
        // nothing is logged.
        for (Method method : mUser.getClass().getMethods()) {
            if (method.getName().equals(funcName) && method.getParameterTypes().length == args.length) {
                try {
                    method.invoke(mUser, args);
                } catch (Exception e) {
                    // Failures of the call, including an InvocationTargetException wrapping what
                    // the plug-in threw, are logged and not passed on.
                    Log.e(LOG_TAG, "callUserFunction " + funcName, e);
                }
                return;
            }
        }
    }

    /**
     * The info's non-null fields by name, as the plug-ins read them.
     */
    private static Hashtable<String, String> toTable(Object info) {
        Gson gson = new Gson();
        // Round-trips through JSON: Gson writes only the non-null fields, then reads them back as
        // a table of strings. A ProductInfo with Product_Id "7", Product_Price "0.99" and the rest
        // null yields {Product_Id=7, Product_Price=0.99}.
        return gson.fromJson(gson.toJson(info), new TypeToken<Hashtable<String, String>>() { }.getType());
    }

    private void LogD(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
