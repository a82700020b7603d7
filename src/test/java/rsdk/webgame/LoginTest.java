/*
 * Exercises login from the page through the bridge, against the local SDK server that
 * StartedApp.reset starts. When an account is signed in, its token is exchanged and the page gets
 * code 2 with a JSON user description. A refused token or an unreachable server gives code 5. With
 * no account signed in, a toast appears and the page is not called. An account switch reports the
 * new account through the same loginCallback. The login helper is shared with PayTest and returns
 * every loginCallback argument string so far.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kunlun.platform.android.KunlunEntity;
import com.kunlun.platform.android.KunlunProxy;
import com.peltetra.framework.KunlunWrapper;
import com.peltetra.framework.UserKunlun;
import com.peltetra.framework.Wrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Login and account switch from the game page, with the SDK server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		StartedApp.reset();
	}

	/** The page's login call, once the page has been told its result. */
	static List<String> login(MainActivity activity) throws Exception {
		// Counting first lets the wait notice a new callback even when the activity has already
		// logged in earlier in the same test.
		int before = StartedApp.pageCalls(activity, "loginCallback").size();
		StartedApp.bridge(activity).login("");
		StartedApp.waitFor(() -> StartedApp.pageCalls(activity, "loginCallback").size() > before);
		return StartedApp.pageCalls(activity, "loginCallback");
	}

	@Test
	public void pageLoginSignsInAndExchangesTheToken() throws Exception {
		KunlunProxy.getInstance().putAccount(new KunlunEntity("42", "Mina", "sso-42"));
		MainActivity activity = StartedApp.start();
		List<String> calls = login(activity);
		// The message is escaped twice. JSONObject.quote turned the user JSON into a JS string, so
		// the page gets pid 42, pid_prefix kunlun_ and user_type 1 as a string it must parse
		// again.
		assertEquals("'2',\"{\\\"pid\\\":\\\"42\\\",\\\"pid_prefix\\\":\\\"kunlun_\\\",\\\"user_type\\\":\\\"1\\\"}\"", calls.get(0));
		KunlunWrapper wrapper = KunlunWrapper.getInstance();
		assertTrue(wrapper.isLogined());
		assertEquals("42", wrapper.getUserID());
		assertEquals("1", wrapper.getLoginUserType());
		// The prefixed id is pid_prefix followed by pid: kunlun_ plus 42.
		assertEquals("kunlun_42", wrapper.getUserIDWithPrefix());
	}

	@Test
	public void failedSignInShowsItsToastAndTellsThePageNothing() throws Exception {
		MainActivity activity = StartedApp.start();
		StartedApp.bridge(activity).login("");
		// No page call is expected, so there is nothing to wait for. Idling the looper is enough
		// for the toast to appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No account signed in", ShadowToast.getTextOfLatestToast());
		assertTrue(StartedApp.pageCalls(activity, "loginCallback").isEmpty());
		assertFalse(KunlunWrapper.getInstance().isLogined());
	}

	@Test
	public void tokenRefusedOrServerUnreachableFailsWithCode5() throws Exception {
		// An account whose third value is empty makes the token exchange fail with getAccessToken
		// error.
		KunlunProxy.getInstance().putAccount(new KunlunEntity("42", "Mina", ""));
		MainActivity activity = StartedApp.start();
		assertTrue(login(activity).get(0).startsWith("'5',\"getAccessToken error\""));
		KunlunProxy.getInstance().putAccount(new KunlunEntity("42", "Mina", "sso-42"));
		// Pointing the server URL at port 1 on localhost makes the request fail to connect, which
		// gives the onError message instead.
		Wrapper.getDeveloperInfo().put("RSDKClient_SERVER_URL", "http://127.0.0.1:1");
		assertTrue(login(activity).get(1).startsWith("'5',\"getAccessToken onError\""));
		assertFalse(KunlunWrapper.getInstance().isLogined());
	}

	@Test
	public void accountSwitchLogsInTheOtherAccountAndLogoutReportsNothing() throws Exception {
		KunlunProxy.getInstance().putAccount(new KunlunEntity("42", "Mina", "sso-42"));
		MainActivity activity = StartedApp.start();
		login(activity);
		KunlunProxy.getInstance().putAccount(new KunlunEntity("43", "Jun", "sso-43"));
		StartedApp.bridge(activity).accountSwitch();
		// Waits for exactly two calls: the first login and the switch.
		StartedApp.waitFor(() -> StartedApp.pageCalls(activity, "loginCallback").size() == 2);
		assertTrue(StartedApp.pageCalls(activity, "loginCallback").get(1).contains("\\\"pid\\\":\\\"43\\\""));
		assertEquals("kunlun_43", KunlunWrapper.getInstance().getUserIDWithPrefix());

		new UserKunlun(activity).logout();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> channel = StartedApp.logs("KunlunProxy");
		// After logout, the channel's last line is still the switch's doLogin for 43, and no third
		// page call appears, so logout sends nothing to the page.
		assertEquals("doLogin userId:43", channel.get(channel.size() - 1));
		assertEquals(2, StartedApp.pageCalls(activity, "loginCallback").size());
	}
}
