/*
 * Declares the contract a channel SDK adapter implements so the framework can drive any channel
 * the same way. It covers Activity lifecycle hooks, login, pay, exit, account flows, push, social
 * features and analytics. Long-running operations report back through the listener passed into
 * each call. getChannelAppId, getSubAppId and getCurrencyInfo return their result directly. Every
 * analytics method takes an AnalyticsInfo and returns nothing, so none of them can report success.
 */
package com.peltetra.framework.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class RSDKPlatformInterface {


    /**
     * The outcome of initialisation is reported through initListener rather than a return value.
     */
    public abstract void init(@NotNull Context context, @NotNull String cpAppIdKey, @NotNull String cpAppkey, @NotNull String serverAppIdKey, @NotNull InitListener initListener);

    public abstract void login(String userExten, @NotNull LoginListener loginListener);

    public abstract void exit(ExitListener exitListener);

    /**
     * The payment result is delivered to payListener, and productInfo describes the item being
     * bought.
     */
    public abstract void pay(@NotNull ProductInfo productInfo, @NotNull PayListener payListener);

    public abstract void accountSwitch();

    public abstract void setGameUserInfo(@NotNull GameUserInfo gameUserInfo);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onStart();

    public abstract void onWindowFocusChanged(boolean hasFocus);

    /**
     * Implementations must override this exact spelling, onDestory, for the framework to call
     * them.
     */
    public abstract void onDestory();

    public abstract void setAlias(String alias);

    public abstract void setTags(ArrayList<String> tagsArray);

    public abstract void delTags(ArrayList<String> tagsArray);

    public abstract void delAlias(String alias);

    /**
     * Takes the same three arguments as Activity.onActivityResult, so the host can pass them
     * through unchanged.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void closePush();

    /**
     * The analytics methods from here on differ only in which game event they record.
     */
    public abstract void registAnalytics(@NotNull AnalyticsInfo registInfo);

    public abstract void payAnalytics(@NotNull  AnalyticsInfo payInfo);

    public abstract void loginAnalytics(@NotNull AnalyticsInfo loginInfo);

    public abstract void tutorialStepAnalytics(@NotNull AnalyticsInfo tutorialStepInfo);

    public abstract void tutorialAnalytics(@NotNull AnalyticsInfo tutorialInfo);

    public abstract void onlineAnalytics(@NotNull AnalyticsInfo onlineInfo);

    public abstract void showToolBar(int place);

    public abstract void hideToolBar();

    public abstract void setDebug(boolean debug);

    public abstract void onNewIntent(Intent intent);

    public abstract void onRestart();

    /**
     * Returns a value directly instead of through a listener, so implementations must have it
     * ready when called.
     */
    public abstract String getChannelAppId();

    public abstract String getSubAppId();

    public abstract void startPush(@NotNull PushListener pushListener);

    public abstract void invite(String inviteExten, @NotNull InviteListener listener);

    public abstract void share(@NotNull ShareInfo shareInfo, @NotNull ShareListener shareListener);

    public abstract void getFriendsInfo(@NotNull GetFriendsInfoListener getFriendsInfoListener);

    public abstract void getMyInfo(@NotNull GetMyInfoListener getMyInfoListener);

    /**
     * Unlike most methods here, this takes an Activity instead of a Context and returns a String
     * directly.
     */
    public abstract String getCurrencyInfo(@NotNull Activity currencyActivity);

    public abstract void customAnalytics(@NotNull AnalyticsInfo customAnalyticsInfo);

    public abstract void updateAnalytics(@NotNull AnalyticsInfo updateAnalyticsInfo);

    /**
     * The outcome of binding is reported through bindAccountListener.
     */
    public abstract void bindAccount(@NotNull BindAccountListener bindAccountListener);

    public abstract void antiAddictionQuery();

    public abstract void showCustomerService(@NotNull CustomerServiceInfo customerServiceInfo);
}
