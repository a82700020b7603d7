/*
 * Stand-in for the Kunlun channel SDK's KunlunProxy (a sign-in and billing service that can't be
 * had here). Sign-in answers with the account that a caller put on it and fails with none; init
 * answers 0 on the main thread after its caller returns, as the SDK does after its network round,
 * or -1 where a test asked for failures; purchases answer as Kunlun's; the lifecycle and server-id
 * calls log what they got.
 */
package com.kunlun.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class KunlunProxy {
    private static final String LOG_TAG = "KunlunProxy";
    private static KunlunProxy sInstance;
    private KunlunEntity mAccount;
    private Kunlun.LogoutListener mLogoutListener;
    private int mInitFailures = 0;

    public static KunlunProxy getInstance() {
        if (sInstance == null) {
            sInstance = new KunlunProxy();
        }
        return sInstance;
    }

    /** The account that the next sign-ins answer with; null makes them fail. */
    public void putAccount(KunlunEntity account) {
        mAccount = account;
    }

    /** For tests only: how many of the next inits answer -1. */
    public void failInitsForTest(int count) {
        mInitFailures = count;
    }

    public void init(Activity activity, final Kunlun.initCallback callback) {
        Log.d(LOG_TAG, "init " + activity);
        final int responseCode = mInitFailures > 0 ? -1 : 0;
        if (mInitFailures > 0) {
            mInitFailures--;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(responseCode, null));
    }

    public void setLogoutListener(Kunlun.LogoutListener listener) {
        mLogoutListener = listener;
    }

    public void doLogin(Activity activity, Kunlun.LoginListener listener) {
        if (mAccount == null) {
            listener.onComplete(-1, "No account signed in", null);
        } else {
            Log.d(LOG_TAG, "doLogin userId:" + mAccount.getUserId());
            listener.onComplete(0, "ok", mAccount);
        }
    }

    /** Signs the current account out, then in again. */
    public void reLogin(Activity activity, Kunlun.LoginListener listener) {
        if (mLogoutListener != null) {
            mLogoutListener.onLogout(null);
        }
        doLogin(activity, listener);
    }

    public void purchase(Activity activity, String productId, int price, int count, String partnersOrderId, Kunlun.PurchaseDialogListener listener) {
        Kunlun.completePurchase("purchase productId:" + productId + " price:" + price + " count:" + count
                + " partnersOrderId:" + partnersOrderId, listener);
    }

    public void setKunlunServerId(String serverId) {
        Log.d(LOG_TAG, "setKunlunServerId " + serverId);
    }

    public void setPurchaseSuccessListener(Kunlun.PurchaseListener listener) {
        Log.d(LOG_TAG, "setPurchaseSuccessListener " + listener);
    }

    public void onStart(Activity activity) {
        Log.d(LOG_TAG, "onStart " + activity);
    }

    public void onRestart(Activity activity) {
        Log.d(LOG_TAG, "onRestart " + activity);
    }

    public void onResume(Activity activity) {
        Log.d(LOG_TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.d(LOG_TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.d(LOG_TAG, "onStop " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(LOG_TAG, "onDestroy " + activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(LOG_TAG, "onNewIntent " + intent);
    }
}
