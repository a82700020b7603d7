/*
 * Stand-in for the cachewebviewlib CacheWebView (not served): a WebView whose setEnableCache
 * switches its own cache mode.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CacheWebView extends WebView {

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableCache(boolean enable) {
        getSettings().setCacheMode(enable ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
    }
}
