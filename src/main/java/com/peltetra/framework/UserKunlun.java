/*
 * Adapts the Kunlun SDK to the framework's InterfaceUser plugin contract. Most getters delegate to
 * the KunlunWrapper singleton. SDK calls for init, relogin and account switch are posted through
 * PluginWrapper.runOnMainThread. The constructor starts SDK initialisation at once with the
 * developer info from Wrapper. Results from login, init and token exchange all go through
 * actionResult, which reports them to UserWrapper with this object as the adapter. mContext is
 * cast to Activity for purchase and relogin, so it must be an Activity when those run.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kunlun.platform.android.Kunlun;
import com.kunlun.platform.android.KunlunEntity;
import com.kunlun.platform.android.KunlunProxy;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserKunlun implements InterfaceUser {

    private static final String LOG_TAG = "UserKunlun";
    private Context mContext = null;
    private InterfaceUser mAdapter = null;

    public UserKunlun(Context pContext) {
        mContext = pContext;
        // mAdapter must be set before configDeveloperInfo runs, because the init callbacks report
        // through actionResult, which passes mAdapter to UserWrapper.
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return KunlunWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return KunlunWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return KunlunWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return KunlunWrapper.getInstance().getUserID();
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return KunlunWrapper.getInstance().isLogined();
    }

    @Override
    public boolean isSupportFunction(final String funcName) {
        LogD("isSupportFunction(" + funcName + ") invoked!");
        boolean ret = false;
        // Matches only by name against all public methods, including inherited ones, so
        // "payInThird" or "toString" both give true and parameter types are ignored.
        Method[] methods = UserKunlun.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(funcName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void login() {
        LogD("login() invoked!");
        // Both callbacks forward the SDK's code unchanged, so callers tell success from failure by
        // errorCode alone, not by which callback ran.
        KunlunWrapper.getInstance().userLogin(new ILoginCallback() {
            @Override
            public void onSuccessed(int errorCode, String msg) {
                actionResult(errorCode, msg);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                actionResult(errorCode, msg);
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    @Override
    public void setGameUserInfo(GameUserInfo info) {
    }

    public void payInThird(String gameServerId){
        // The server code and role id are read from AnalyticsKunlun at call time.
        String serverid = AnalyticsKunlun.getServerCode();

        // Pad the server code to three digits, keeping only the last three
        String temp_serverid = "000" + serverid;
        // Worked examples: "7" becomes "0007" and then "007", while "1234" becomes "234".
        String kunlunserverid = temp_serverid.substring(temp_serverid.length()-3,temp_serverid.length());
        // These two codes are mapped after padding. Otherwise "1000" would come out as "000" and
        // "999" would stay "999"; instead they become "951" and "952".
        if(serverid.equals("1000")) {
            kunlunserverid = "951";
        } else if(serverid.equals("999")) {
            kunlunserverid = "952";
        }
        String roleId = AnalyticsKunlun.getRoleId();
        Log.d("devtag", "payInThird invoke loginserverid:" + serverid +"  kunlunserverid:"+kunlunserverid+" roleId:"+roleId);
        // The purchase reference has the form server_role, e.g. "007_12345". The completion
        // listener only logs, so no purchase result reaches actionResult.
        KunlunProxy.getInstance().purchase((android.app.Activity) mContext, "", 0, 20,
                kunlunserverid+"_"+roleId, new Kunlun.PurchaseDialogListener(){
                    @Override
                    public void onComplete(int arg0, String arg1) {
                        Log.d("devtag", "purchase  onComplete: int:"+arg0+"  arg1:"+arg1);
                    }
                });

    }

    public void initKunlunServer(String KunlunServerId){
        Log.d(LOG_TAG, "initKunlunServer: invoker   KunlunServerId:" + KunlunServerId);
        KunlunProxy.getInstance().setKunlunServerId(KunlunServerId);
    }


    /**
     * Init outcomes are normalised: success reports 0 and failure reports 1, discarding the SDK's
     * own code. A false return from initSDK also reports 1 with the message "initSDK false".
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        // cpInfo is copied into a final local so the anonymous Runnable can capture it.
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int errorCode, String msg) {
                        actionResult(0, msg);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        actionResult(1, msg);
                    }
                };
                if (false == KunlunWrapper.getInstance().initSDK(mContext, LOG_TAG, curCPInfo, mAdapter, listener)) {
                    actionResult(1, "initSDK false");
                }
            }
        });
    }

    /**
     * Every login, init and account-switch outcome passes through here, and the framework always
     * receives mAdapter, which is this instance, as the source.
     */
    public void actionResult(int retCode, String msg) {
        LogD("actionResult( " + retCode + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, retCode, msg);
    }

    protected void LogE(String msg, Exception e) {
        if(null == e) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Any exception thrown while logging is caught and passed to LogE rather than propagated to
     * the caller.
     */
    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    @Override
    public String getLoginUserType() {
        return KunlunWrapper.getInstance().getLoginUserType();
    }

    @Override
    public String getUserIDPrefix(){
        return KunlunWrapper.getInstance().getUserIDPrefix();
    }

    @Override
    public String getUserIDWithPrefix(){
        return KunlunWrapper.getInstance().getUserIDWithPrefix();
    }


    /**
     * Logout is carried out as a Kunlun relogin on the main thread. Its listener ignores the
     * result, so logout never calls actionResult.
     */
    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KunlunProxy.getInstance().reLogin((Activity) mContext, new Kunlun.LoginListener() {
                    @Override
                    public void onComplete(int arg0, String arg1, KunlunEntity arg2) {

                    }
                });
            }
        });
    }

    public void showToolBar(int place) {
        LogD("showToolBar(" + place + ") invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void hideToolBar() {
        LogD("hideToolBar() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void accountSwitch() {
        LogD("accountSwitch() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only errorCode 0 goes on to the token exchange; any other code is dropped
                // without reporting to actionResult.
                KunlunProxy.getInstance().reLogin((Activity) mContext, new Kunlun.LoginListener() {
                    @Override
                    public void onComplete(int errorCode, String errorMessage, KunlunEntity logindata) {
                        if (errorCode == 0) {
                            String r_token = logindata.getKLSSO();
                            String r_pid = logindata.getUserId();
                            String r_nickname = logindata.getUname();
                            String thirdPartyData = logindata.getThirdPartyData();
                            Log.d(LOG_TAG, "r_pid:" + r_pid + "  r_nickname:" + r_nickname+"  thirdPartyData:"+thirdPartyData);

                            // The KLSSO token, user id and user name from the new login are passed
                            // on. The exchange's code reaches the framework unchanged through
                            // either callback.
                            KunlunWrapper.getInstance().invokeGetAccessToken(r_token, r_pid, r_nickname, new ILoginCallback() {
                                @Override
                                public void onSuccessed(int errorCode, String msg) {
                                    actionResult(errorCode, msg);
                                }

                                @Override
                                public void onFailed(int errorCode, String msg) {
                                    actionResult(errorCode, msg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
