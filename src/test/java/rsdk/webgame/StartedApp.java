package rsdk.webgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.kunlun.platform.android.Kunlun;
import com.kunlun.platform.android.KunlunProxy;
import com.peltetra.framework.KunlunWrapper;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/**
 * Test helper: the app started as Android starts it, with the SDK server up.
 */
final class StartedApp {

	/**
	 * The SDK server up; the singletons that outlive a test in Robolectric's sandbox and the
	 * stand-ins' state cleared, as in a new process.
	 */
	static void reset() {
		SdkServer.start();
		ReflectionHelpers.setStaticField(KunlunWrapper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(RSDKPlatform.class, "mInstance", null);
		ReflectionHelpers.<List<?>>getStaticField(PluginWrapper.class, "mActivityCallbacks").clear();
		KunlunProxy.getInstance().putAccount(null);
		Kunlun.setPaidForTest(false);
	}

	/** Sets the app's meta-data entry name, as the manifest would. */
	static void metaData(String name, String value) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("rsdk.webgame").applicationInfo.metaData.putString(name, value);
	}

	/** MainActivity created, started and resumed, once the page has been loaded. */
	static MainActivity start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(activity) != null;
			}
		});
		return activity;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The last page (not a javascript: call) that the game's WebView loaded. */
	static String page(MainActivity activity) {
		String page = null;
		for (String url : loaded(activity)) {
			page = url.startsWith("javascript:") ? page : url;
		}
		return page;
	}

	/** Every URL that the game's WebView loaded, in order. */
	static List<String> loaded(MainActivity activity) {
		return ((RecordingWebView) Shadow.extract(activity.webView)).loaded;
	}

	/** A WebView that keeps every URL it loads (robolectric.properties names it). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	/** The arguments of each call of the page's RSDKClient.callback, in order. */
	static List<String> pageCalls(MainActivity activity, String callback) {
		String call = "javascript:if(window.RSDKClient!=undefined){RSDKClient." + callback + "(";
		List<String> calls = new ArrayList<String>();
		for (String url : loaded(activity)) {
			if (url.startsWith(call)) {
				calls.add(url.substring(call.length(), url.length() - 2));
			}
		}
		return calls;
	}

	static RSDKPlatformAppInterface bridge(MainActivity activity) {
		return (RSDKPlatformAppInterface) shadowOf(activity.webView).getJavascriptInterface("RSDKPlatform");
	}

	/** The messages logged under tag, in order. */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
