/*
 * Builds the access-token request, posts it to the SDK server's /access_token address, reads the
 * user data out of the answer and hands the user plug-in's codes to RSDKPlatform.onUserResult.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.util.Hashtable;

/**
 * The user plug-ins' access-token exchange with the SDK server, and their results to the
 * platform.
 */
public class UserWrapper {

	public static Hashtable<String, String> getAccessTokenInfo(String sdkserver_name, String token, String refresh_token,
			String pid, String nickname, String userType, String customData, String login_time, String sign,
			String platform_sdk_data, String ext1, String ext2, String ext3) {
		// Hashtable refuses null values, so every argument must be non-null or put throws
		// NullPointerException; pass an empty string for an unused one.
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("sdkserver_name", sdkserver_name);
		info.put("token", token);
		info.put("refresh_token", refresh_token);
		info.put("pid", pid);
		info.put("nickname", nickname);
		info.put("userType", userType);
		info.put("customData", customData);
		info.put("login_time", login_time);
		info.put("sign", sign);
		info.put("platform_sdk_data", platform_sdk_data);
		info.put("ext1", ext1);
		info.put("ext2", ext2);
		info.put("ext3", ext3);
		return info;
	}

	public static void getAccessToken(Context context, Hashtable<String, String> accessTokenInfo, SdkHttpListener listener) {
		Wrapper.httpPost(Wrapper.getSDKServerUrl() + "/access_token", accessTokenInfo, listener);
	}

	/**
	 * Null unless the answer's status is ok and its data parses.
	 */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
		return Wrapper.dataFromServer(response, LoginCallbackDataInfo.class);
	}

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		// The adapter is not used; only the code and the message reach the platform.
		RSDKPlatform.getInstance().onUserResult(code, msg);
	}
}
