/*
 * Keeps process-wide Kunlun SDK state in a lazily created singleton shared by the user and IAP
 * adapters. initSDK records the context, plugin id and name, and pay prefix, starts the SDK init,
 * and forwards Activity lifecycle calls to the SDK. userLogin runs the SDK login on the main
 * thread and stores the token, pid and nickname in the r_ fields. getAccessToken sends those
 * fields to the server and, on success, sets isLogined, sUid, the id prefix and the user type.
 * initSDK must run first, because the other methods cast mContext to Activity or pass it to the
 * SDK.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kunlun.platform.android.Kunlun;
import com.kunlun.platform.android.KunlunEntity;
import com.kunlun.platform.android.KunlunProxy;
import com.kunlun.platform.android.KunlunToastUtil;
import com.kunlun.platform.android.KunlunUtil;
import com.kunlun.platform.android.google.GoogleSdk;
import com.peltetra.Util.SdkHttpListener;

import java.io.IOException;
import java.util.Hashtable;

public class KunlunWrapper {
	//Log tag
	private static final String LOG_TAG = "KunlunWrapper";
	//单例
	private static KunlunWrapper mInstance = null;
	
	//SDK版本号
	private final String SDK_VERSION = "v5.88.617";
	//Plugin版本号
	private final String PLUGIN_VERSION = "1_" + SDK_VERSION;
	//SDKServer的名字
	private final String SDK_SERVER_NAME = "kunlun"; 
	//测试环境
	private boolean mDebug = false;
	//上下文
	private Context mContext = null;
	//插件类名称
	private String mClassName;
	//插件Id
	private String mPluginId;	
	//插件名称
	private String mPluginName;	
	//是否已经登录
	private boolean isLogined = false;
	//是否已经初始化
	private boolean isInited = false;
	//渠道用户ID
	private String sUid = "";
	//渠道用户ID的前缀，可用来标记唯一用户(Pid=userIDPrefix+sUid)
	private String userIDPrefix = "";
	//当前用户的类型
	private String userType = "";
	//保存User和IAP的适配器
	private InterfaceUser mUserAdapter = null;
	/**
	 * initSDK sets at most one of the two adapters per call, chosen by the runtime type of the
	 * object passed in.
	 */
	private InterfaceIAP mIAPAdapter = null;


	//用于返回UserWrapper.getAccessTokenInfo函数的参数
	private String r_sdkserver_name = "";
	/**
	 * These are filled by login and read by getAccessToken. Refresh token, custom data, login
	 * time, sign, platform data, ext2 and ext3 are never set in this class and stay empty;
	 * r_userType stays "1".
	 */
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";
	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";
	
	public KunlunWrapper(){
		
	}

	//单例
	public static KunlunWrapper getInstance(){
		// Created on the first call; every later call returns the same instance.
		if(mInstance==null){
			mInstance = new KunlunWrapper();
		}
		return mInstance;
	}

	/**
	 * Static, and read by the IAP code to prefix partner order ids. It is null when the config
	 * table has no kunlun_pay_preid key.
	 */
	public static String pay_preid = "";
	public boolean initSDK(Context context,String className, Hashtable<String, String> curCPInfo,Object obj,  final ILoginCallback listener){
		// The adapter is stored before the repeat-init check, so a second caller registers its
		// adapter without starting a second init.
		if(obj instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser)obj;
		}
		else if(obj instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP)obj;
		}
		//防止 KunlunWrapper 的 initSDK 被调用两次
		if(isInited){
			return isInited;
		}
		// Set before the SDK init completes, so isInited means init was started, not that it
		// finished. A failed init clears it, so that init can run again.
		isInited = true;
		//保存Context，很多地方需要用到
		mContext = context;
		//记录运行组件类名
		mClassName = className;
		//pay_preid
		pay_preid = curCPInfo.get("kunlun_pay_preid");
		Log.d(LOG_TAG,"kunlun_pay_preid: "+ pay_preid);
		//记录运行组件ID
		mPluginId = PluginWrapper.getSuportPluginId(mClassName);
		mPluginName = PluginWrapper.getSuportPluginname(mClassName);
		r_sdkserver_name = mPluginName;

		// Casts the context to Activity; the init result arrives later in this callback.
		KunlunProxy.getInstance().init((Activity) mContext, new Kunlun.initCallback(){
			@Override
			public void onComplete(int responseCode, Object o) {
				Log.d(LOG_TAG,"init  onComplete: "+responseCode);
				// On success the Google connection starts before the listener is told. On failure
				// isInited is cleared so init can be tried again.
				if(responseCode == 0){
					connectGoogle();
					Log.d(LOG_TAG, "KunlunProxy.getInstance().init  onComplete:" + responseCode);
					listener.onSuccessed(0,"");
				}
				else{
					Log.d(LOG_TAG, "KunlunProxy.getInstance().init  onComplete:" + responseCode);
					isInited = false;
					listener.onFailed(responseCode,"");
				}
			}
		});

		KunlunProxy.getInstance().setLogoutListener(new Kunlun.LogoutListener() {
			@Override
			public void onLogout(Object o) {
				// Logging out only logs here; isLogined and the stored user fields are left as
				// they are.
				Log.d(LOG_TAG, "LogoutListener 用户已退出登录");
			}
		});



		
		//设置生命周期回调，设置之后KunlunWrapper中才会有生命周期回调
		setActivityCallback();
		
		PluginWrapper.runOnMainThread(new Runnable() {
		    @Override
		    public void run() {
		    }
		});
		// Returns true unless the failure callback has already cleared the flag.
		return isInited;
	}

	public void userLogin(final ILoginCallback listener){
		//在主线程中进行登录
		PluginWrapper.runOnMainThread(new Runnable() {
		    @Override
		    public void run() {
				Log.d(LOG_TAG,"userLogin INVOKER");
				// On success the SDK token, user id and nickname replace the r_ fields before the
				// server exchange. On failure only a toast is shown.
				KunlunProxy.getInstance().doLogin((Activity) mContext, new Kunlun.LoginListener() {
					@Override
					public void onComplete(int retCode, String retMsg, KunlunEntity kunlunEntity) {
						//ret为0表示登录成功
						if (retCode == 0) {
							//登录成功
							r_token = kunlunEntity.getKLSSO();
							r_pid = kunlunEntity.getUserId();
                            r_nickname = kunlunEntity.getUname();
							String data = kunlunEntity.getThirdPartyData();
                            Log.d(LOG_TAG,"r_token: "+r_token+"  r_pid:"+r_pid+"  r_nickname:"+r_nickname+"  thirdPartyData:"+data);
							getAccessToken(listener);
						} else {
							//登录失败
							KunlunToastUtil.showMessage(mContext, retMsg);
						}
					}
				});




        	}
		});
	}

	/**
	 * Lets login data obtained elsewhere go straight to the server exchange without the SDK login.
	 */
	public void invokeGetAccessToken(String token,String id,String nickName,final ILoginCallback listener){
		r_token = token;
		r_pid = id;
		r_nickname = nickName;
		getAccessToken(listener);
	}

	public void getAccessToken(final ILoginCallback listener){
		// The AppsFlyer id is refreshed on every exchange and travels as ext1.
		r_ext1 = AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
        LogD("kl_debug"+"   appsflyeruid: " + r_ext1);
		// Arguments are positional and must stay in the order UserWrapper.getAccessTokenInfo
		// expects.
		Hashtable<String, String> mapAccessToken = UserWrapper.getAccessTokenInfo(
				r_sdkserver_name,
				r_token,
				r_refresh_token,
				r_pid,
				r_nickname,
				r_userType,
				r_customData,
				r_login_time,
				r_sign,
				r_platform_sdk_data,
				r_ext1,
				r_ext2,
				r_ext3);
		LogD("getAccessTokenParams:" + mapAccessToken.toString());
		UserWrapper.getAccessToken(mContext, mapAccessToken, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				LoginCallbackDataInfo loginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(response);
				// Both an unparsable response and a network error clear isLogined and report code
				// 5. Success reports code 2 with the parsed data.
				if(loginCallbackDataInfo!=null) {
					isLogined = true;
					// The full user id is this prefix followed by sUid; for example, prefix "kl_"
					// and pid "42" give "kl_42" from getUserIDWithPrefix.
					userIDPrefix = loginCallbackDataInfo.pid_prefix;
					userType = loginCallbackDataInfo.user_type;
					sUid = loginCallbackDataInfo.pid;
					listener.onSuccessed(2, loginCallbackDataInfo.toString());
				}else{
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}
	
	//返回SDKServer的名字
	public String getSDKServerName(){
		return SDK_SERVER_NAME;
	}
	
	//返回Plugin版本号
	public String getPluginVersion(){
		return PLUGIN_VERSION;
	}
	
	//返回SDK版本号
	public String getSDKVersion(){
		return SDK_VERSION;
	}
	
	//返回渠道ID
	public String getPluginId(){
		return mPluginId;
	}

	public String getUserID(){
		return sUid;
	}
	
	//返回运行组件名称
	public String getPluginName(){
		return mPluginName;
	}

	//是否已经登录
	public boolean isLogined(){
		return isLogined;
	}

	//是否已经初始化
	public boolean isInited(){
		return isInited;
	}
	
	//返回完整的用户ID(带前缀)
	public String getUserIDWithPrefix(){
		LogD("getUserIDWithPrefix() invoked! return: "+ getUserIDPrefix() + getUserID());
		return getUserIDPrefix() + getUserID();
	}
	
	//返回用户ID的前缀
	public String getUserIDPrefix(){
		LogD("getUserIDPrefix() invoked! return: "+ userIDPrefix);
		return userIDPrefix;
	}
	
	/**
	 * Static, so it can be read without the instance. It returns whatever the last initSDK stored,
	 * possibly null.
	 */
	public static String getKunlunPayPreid() {
		Log.d(LOG_TAG,"getKunlunPayPreid: "+pay_preid);
		return pay_preid;
	}


	//返回用户类型
	public String getLoginUserType(){
		LogD("getLoginUserType() invoked! return: "+ userType);
		return userType;
	}
	
	//设置生命周期回调，设置之后KunlunWrapper中才会有生命周期回调
	protected void setActivityCallback(){
		// The lifecycle calls that matter to the SDK are forwarded with mContext cast to Activity.
		// The others are accepted and ignored.
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onStart() {
				KunlunProxy.getInstance().onStart((Activity) mContext);
			}
			
			@Override
			public void onRestart() {
				KunlunProxy.getInstance().onRestart((Activity) mContext);
			}
			
			@Override
			public void onResume() {
				KunlunProxy.getInstance().onResume((Activity) mContext);
			}
			
			@Override
			public void onPause() {
				KunlunProxy.getInstance().onPause((Activity) mContext);
			}
			
			@Override
			public void onStop() {
				KunlunProxy.getInstance().onStop((Activity) mContext);
			}
			
			@Override
			public void onDestroy() {
				KunlunProxy.getInstance().onDestroy((Activity) mContext);
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				KunlunProxy.getInstance().onActivityResult((Activity) mContext, requestCode, resultCode, data);
			}
			
			@Override
			public void onNewIntent(Intent intent) {
				KunlunProxy.getInstance().onNewIntent((Activity) mContext, intent);
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
			}
			
			@Override
			public void onSaveInstanceState(Bundle outState) {
			}
			
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
			}

			@Override
			public void onBackPressed() {
			}
		});
	}
	
	//联网检查
 	public boolean networkReachable(Context context) {
		// Returns false when there is no active network or the lookup throws.
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = network.isAvailable();
			}
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
		}
		return bisConnFlag;
	}
 	
	protected void LogE(String msg, Exception e) {
		if(e==null){
			Log.e(LOG_TAG, msg);
		}
		else {
			Log.e(LOG_TAG, msg, e);
		}
	}
	
	protected void LogD(String msg) {
		try{
			Log.d(LOG_TAG, msg);
		}catch (Exception e) {
			LogE(msg, e);
		}
	}

	/**
	 * Called only after a successful init; the result is only logged.
	 */
	public void connectGoogle(){
		GoogleSdk.connectGoogle(mContext, true, new GoogleSdk.Callback() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				KunlunUtil.logd("kunlun.googleSdk.connectGoogle", "retCode:" + retCode + "|retMsg:" + retMsg);
				Log.d("kl_debug","connectGoogle onComplete:"+"retCode: "+retCode+" retMsg:"+retMsg);
			}
        });
	}
	private String googleAdvertisingID = "";
	/**
	 * Runs the lookup on a new thread because fetching the advertising id blocks. The result lands
	 * in googleAdvertisingID some time after this method returns.
	 */
	public void getGoogleAdvertisingID() {
		//开启新线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String advertId = "0";
				try {
					// A null idInfo from a failed lookup throws here and falls back to "0".
					// Limited ad tracking also gives "0".
					advertId = idInfo.isLimitAdTrackingEnabled()?"0": idInfo.getId();
				} catch (NullPointerException e) {
					//未获取到idInfo
					advertId = "0";
				}
				if ("0".equals(advertId)){
					googleAdvertisingID = "0";
				}else {
					googleAdvertisingID = advertId;
				}
			}
		}).start();
	}
}
