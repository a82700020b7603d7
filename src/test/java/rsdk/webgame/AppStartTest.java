/*
 * Checks the start-up path. This covers attribution init by the application, MainActivity building
 * its WebView and loading the game URL, and the channel init with its developer info, including
 * one retry after a failure. It also covers lifecycle calls reaching each plug-in callback and the
 * page, and queries about what the plug-ins support. Each test clears shared singletons with
 * StartedApp.reset. It then starts MainActivity through Robolectric and waits until a
 * non-javascript page has loaded. Meta-data and shared preferences are set before start so that
 * start-up sees them.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;

import com.kunlun.platform.android.KunlunProxy;
import com.peltetra.framework.AnalyticsAppsflyer;
import com.peltetra.framework.KunlunWrapper;
import com.peltetra.framework.UserKunlun;
import com.peltetra.framework.controller.BindAccountListener;
import com.peltetra.framework.controller.GetFriendsInfoListener;
import com.peltetra.framework.controller.GetMyInfoListener;
import com.peltetra.framework.controller.InviteListener;
import com.peltetra.framework.controller.PushListener;
import com.peltetra.framework.controller.ShareListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheWebView;

/**
 * The app and the game as they start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		StartedApp.reset();
	}

	@Test
	public void applicationStartsAttributionWithTheManifestKey() {
		// No activity is started in this test, yet the init line is already logged, so it comes
		// from application start-up.
		assertTrue(StartedApp.logs("AppsFlyerLib").contains("init devKey:rsdkWebgameDevKey"));
	}

	@Test
	public void gameStartLoadsTheGameUrlWithATimestamp() throws Exception {
		MainActivity activity = StartedApp.start();
		String url = StartedApp.page(activity);
		// The v value is all digits but differs from run to run, so only the pattern is checked.
		// Without the cache setting, the WebView is not a CacheWebView.
		assertTrue(url, url.matches("https://game\\.rsdk\\.test/mf_webgame/index\\.html\\?v=\\d+"));
		assertFalse(activity.webView instanceof CacheWebView);
	}

	@Test
	public void cacheLayoutAndHiddenBottomMenuFollowTheSettings() throws Exception {
		StartedApp.metaData("RSDKClient_USE_CACHE", "true");
		StartedApp.metaData("Hide_Bottom_UI_Menu", "true");
		// setDisableCache is stored as the string 1 in the setting preferences. Together with
		// RSDKClient_USE_CACHE this makes the CacheWebView use LOAD_NO_CACHE.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("setDisableCache", "1").commit();
		MainActivity activity = StartedApp.start();
		assertTrue(activity.webView instanceof CacheWebView);
		assertEquals(WebSettings.LOAD_NO_CACHE, activity.webView.getSettings().getCacheMode());
		int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		// Hide_Bottom_UI_Menu shows up as the HIDE_NAVIGATION bit in the decor view's system UI
		// flags.
		assertTrue((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void lifecycleReachesEveryPluginCallbackAndThePage() throws Exception {
		// The activity is built here rather than through StartedApp.start so that the controller
		// stays available to drive the lifecycle.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		StartedApp.waitFor(() -> StartedApp.page(activity) != null);
		Intent intent = new Intent("rsdk.webgame.PUSH");
		// One pass through every lifecycle step plus a new intent, ending in destroy.
		controller.pause().stop().restart().start().resume().newIntent(intent).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// KunlunWrapper's callback hands each call to the channel; AnalyticsAppsflyer's keeps the intent.
		List<String> channel = StartedApp.logs("KunlunProxy");
		for (String call : Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy")) {
			// Each channel line is the callback name, a space and the activity's toString, so the
			// line is matched to this exact activity.
			assertTrue(call, channel.contains(call + " " + activity));
		}
		assertTrue(channel.contains("onNewIntent " + intent));
		// The new intent replaces the activity's intent.
		assertEquals(intent, activity.getIntent());
		List<String> loaded = StartedApp.loaded(activity);
		String foreground = "javascript:if(window.RSDKClient!=undefined){RSDKClient.appForegroundStatusChangeCallback('";
		// The last two URLs the game view loaded are the foreground callback with '1' and then
		// '0'. The value is quoted as a string, as in the bridge's callbacks.
		assertEquals(foreground + "1')}", loaded.get(loaded.size() - 2));
		assertEquals(foreground + "0')}", loaded.get(loaded.size() - 1));
	}

	@Test
	public void channelInitGetsTheDeveloperInfo() throws Exception {
		StartedApp.start();
		KunlunWrapper wrapper = KunlunWrapper.getInstance();
		// The pay prefix rsdkpay read at init is the same prefix that PayTest sees in
		// partnersOrderId.
		assertTrue(wrapper.isInited());
		assertEquals("rsdkpay", KunlunWrapper.getKunlunPayPreid());
		assertEquals("100110", wrapper.getPluginId());
		assertEquals("kunlun", wrapper.getPluginName());
	}

	@Test
	public void failedChannelInitIsTriedAgainBeforeTheGameLoads() throws Exception {
		// Makes one init fail. Counting init lines then gives two: the failed init and the retry.
		KunlunProxy.getInstance().failInitsForTest(1);
		StartedApp.start();
		// The failure reaches MainActivity, which inits again; the second init loads the game.
		assertEquals(2, StartedApp.logs("KunlunProxy").stream().filter(log -> log.startsWith("init ")).count());
	}

	@Test
	public void pluginsSupportTheirFunctionsByName() throws Exception {
		MainActivity activity = StartedApp.start();
		UserKunlun user = new UserKunlun(activity);
		assertTrue(user.isSupportFunction("accountSwitch"));
		assertTrue(user.isSupportFunction("payInThird"));
		assertFalse(user.isSupportFunction("pay"));
		assertTrue(new AnalyticsAppsflyer(activity).isSupportFunction("logEvent"));
		assertEquals("100110", user.getPluginId());
		// The plugin id matches the wrapper's 100110. No login happens in this test, so isLogined
		// is false.
		assertEquals("1_v5.88.617", user.getPluginVersion());
		assertFalse(user.isLogined());
	}

	@Test
	public void callsThisChannelDoesNotBackAnswerPlainly() throws Exception {
		MainActivity activity = StartedApp.start();
		RSDKPlatform platform = RSDKPlatform.getInstance();
		// None of these calls has an assertion about callbacks, so the test passes as long as none
		// of them throws. Empty listeners are enough.
		platform.startPush(new PushListener() { });
		platform.closePush();
		platform.setAlias("alias");
		platform.delAlias("alias");
		platform.setTags(new ArrayList<String>());
		platform.delTags(new ArrayList<String>());
		platform.invite("invite", new InviteListener() { });
		platform.share(new ShareInfo(), new ShareListener() { });
		platform.getFriendsInfo(new GetFriendsInfoListener() { });
		platform.getMyInfo(new GetMyInfoListener() { });
		platform.bindAccount(new BindAccountListener() { });
		platform.antiAddictionQuery();
		platform.showCustomerService(new CustomerServiceInfo());
		platform.setGameUserInfo(new GameUserInfo());
		platform.setDebug(true);
		platform.showToolBar(1);
		platform.hideToolBar();
		// Queries that have no channel value return the empty string, not null.
		assertEquals("", platform.getChannelAppId());
		assertEquals("", platform.getSubAppId());
		assertEquals("", platform.getCurrencyInfo(activity));
		// The tool bar calls are not in InterfaceUser: they reach the user plug-in by name.
		assertTrue(StartedApp.logs("UserKunlun").containsAll(Arrays.asList("showToolBar(1) invoked!", "hideToolBar() invoked!")));
	}
}
