package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plug-ins share with the platform: the main thread, the lifecycle callbacks that they
 * register, and the id and name of the channel behind a plug-in class.
 */
public class PluginWrapper {
	//昆仑渠道的插件ID与名称
	private static final String KUNLUN_PLUGIN_ID = "100110";
	private static final String KUNLUN_PLUGIN_NAME = "kunlun";
	//插件注册的生命周期回调，每个都会被调用
	private static final List<IActivityCallback> mActivityCallbacks = new ArrayList<IActivityCallback>();

	/**
	 * Always posts to the main looper, even on the main thread, so the runnable runs after the
	 * caller has finished.
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		mActivityCallbacks.add(callback);
	}

	public static List<IActivityCallback> getActivityCallbacks() {
		return new ArrayList<IActivityCallback>(mActivityCallbacks);
	}

	public static String getSuportPluginId(String className) {
		return isKunlunPlugin(className) ? KUNLUN_PLUGIN_ID : "";
	}

	public static String getSuportPluginname(String className) {
		return isKunlunPlugin(className) ? KUNLUN_PLUGIN_NAME : "";
	}

	private static boolean isKunlunPlugin(String className) {
		return "UserKunlun".equals(className) || "IAPOnlineKunlun".equals(className);
	}
}
