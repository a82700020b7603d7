/*
 * Initializes AppsFlyer tracking when the process starts. onCreate stores this instance in a
 * static field and builds a listener that logs install conversion data and attribution failures.
 * It then reads the dev key from the manifest meta-data entry appsflyer_key, initializes AppsFlyer
 * with that key and listener, and starts tracking. AnalyticsAppsflyer reads manifest meta-data
 * through mApplication, so it relies on this onCreate having run first.
 */
package com.peltetra.framework;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AFApplication extends MultiDexApplication {

    /**
     * Stays null until onCreate runs, and plugin classes reach the package manager through it.
     */
    public static AFApplication mApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Logs each attribute of the install conversion data as a separate name = value
                // line.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.13", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.13", "error getting conversion data: " + errorMessage);
            }

            public void onAppOpenAttribution(Map<String, String> attributionData) { }

            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.13", "error onAttributionFailure : " + errorMessage);
            }
        };

        // Assigned before the meta-data lookup below, which goes through this field.
        mApplication = this;

        ApplicationInfo applicationInfo = null;
        String DEV_KEY = null;
        try {
            applicationInfo = mApplication.getPackageManager().getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The dev key is taken from the manifest meta-data, so changing the key needs no code
        // change.
        DEV_KEY = applicationInfo.metaData.getString("appsflyer_key");

        // init must come before startTracking so that the key and listener are registered before
        // tracking begins.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init(DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
