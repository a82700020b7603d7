/*
 * Stand-in for the Kunlun channel SDK's Kunlun class (a sign-in and billing service that can't be
 * had here): its listener types and the single-channel purchase. A purchase answers unpaid (code
 * 1) unless a test's own call to setPaidForTest made it paid (code 0).
 */
package com.kunlun.platform.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Kunlun {
    private static final String LOG_TAG = "Kunlun";
    private static boolean sPaid = false;
    private static String sPartnersOrderId;
    private static PurchaseDialogListener sPurchaseListener;

    public interface initCallback {
        void onComplete(int responseCode, Object o);
    }

    public interface LogoutListener {
        void onLogout(Object o);
    }

    public interface LoginListener {
        void onComplete(int retCode, String retMsg, KunlunEntity kunlunEntity);
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    public interface PurchaseDialogListener {
        void onComplete(int code, String msg);
    }

    /** For tests only: whether the purchases that follow are paid. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    static void completePurchase(String what, PurchaseDialogListener listener) {
        Log.d(LOG_TAG, what + " paid:" + sPaid);
        if (sPaid) {
            listener.onComplete(0, "paid");
        } else {
            listener.onComplete(1, "unpaid");
        }
    }

    public static void prepareSingleChannelPurchase(Context context, String partnersOrderId, PurchaseDialogListener listener) {
        Log.d(LOG_TAG, "prepareSingleChannelPurchase partnersOrderId:" + partnersOrderId);
        sPartnersOrderId = partnersOrderId;
        sPurchaseListener = listener;
    }

    public static void googlePlayPurchase(Activity activity, String productId) {
        PurchaseDialogListener listener = sPurchaseListener;
        sPurchaseListener = null;
        completePurchase("googlePlayPurchase productId:" + productId + " partnersOrderId:" + sPartnersOrderId, listener);
    }
}
