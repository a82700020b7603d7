/*
 * Checks pay from the page. The order is created on the SDK server, and the server's product id
 * and order id go to the billing call. The page's payCallback gets 0 on success, 1 when the
 * purchase fails, 4 when a product field is missing and 3 when there is no network. It also checks
 * payInThird, which builds its order id from the server id that loginAnalytics provides. Results
 * are read back from the page's calls and from log tags. setUp puts account 42 in place so that
 * any pay can log in.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.kunlun.platform.android.Kunlun;
import com.kunlun.platform.android.KunlunEntity;
import com.kunlun.platform.android.KunlunProxy;
import com.peltetra.framework.AnalyticsKunlun;
import com.peltetra.framework.KunlunWrapper;
import com.peltetra.framework.UserKunlun;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay from the game page, and the third-party purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Price 6.5 times count 2 gives the 13.00 amount the server reports. One test renames
	 * Role_Name to make a required field missing.
	 */
	private static final String GEMS = "{\"Product_Id\":\"gem_60\",\"Product_Name\":\"60 gems\",\"Product_Price\":\"6.5\","
			+ "\"Product_Count\":\"2\",\"Role_Id\":\"r1\",\"Role_Name\":\"Mina\",\"Server_Id\":\"7\"}";

	@Before
	public void setUp() {
		StartedApp.reset();
		KunlunProxy.getInstance().putAccount(new KunlunEntity("42", "Mina", "sso-42"));
	}

	/** The page's pay call for product, once the page has been told its result. */
	private static String pay(MainActivity activity, String product) throws Exception {
		int before = StartedApp.pageCalls(activity, "payCallback").size();
		StartedApp.bridge(activity).pay(product);
		StartedApp.waitFor(() -> StartedApp.pageCalls(activity, "payCallback").size() > before);
		// Returns the first call after those counted beforehand, which is this pay's result.
		return StartedApp.pageCalls(activity, "payCallback").get(before);
	}

	/** The data of the SDK server's last order answer. */
	private static JSONObject lastOrder() throws Exception {
		List<String> logs = StartedApp.logs("IAPOnlineKunlun");
		String answer = "";
		for (String log : logs) {
			// Scans every line and keeps the last order answer. substring(25) drops the
			// getPayOrderId onResponse: prefix, which is exactly 25 characters.
			answer = log.startsWith("getPayOrderId onResponse:") ? log.substring(25) : answer;
		}
		return new JSONObject(answer).getJSONObject("data");
	}

	/** What the billing stand-in was last asked to buy. */
	private static String lastPurchase() {
		List<String> logs = StartedApp.logs("Kunlun");
		return logs.get(logs.size() - 1);
	}

	@Test
	public void payBuysTheServersProductUnderTheServersOrder() throws Exception {
		MainActivity activity = StartedApp.start();
		LoginTest.login(activity);
		// reset leaves billing unpaid, so this first pay fails with code 1, after the order
		// already exists.
		assertTrue(pay(activity, GEMS).startsWith("'1',\"pay failed\""));
		JSONObject order = lastOrder();
		assertEquals("13.00", order.getString("amount"));
		// The billing call carries the server's product id for gem_60 and the order id with the
		// rsdkpay_ prefix.
		assertEquals("googlePlayPurchase productId:rsdk.webgame.gem60 partnersOrderId:rsdkpay_" + order.getString("orderId")
				+ " paid:false", lastPurchase());

		Kunlun.setPaidForTest(true);
		assertTrue(pay(activity, GEMS.replace("gem_60", "gem_7")).startsWith("'0',\"pay success\""));
		// Each pay gets a new order id from the server.
		assertNotEquals(order.getString("orderId"), lastOrder().getString("orderId"));
		// A product the server does not list keeps its own id.
		assertTrue(lastPurchase().startsWith("googlePlayPurchase productId:gem_7 "));
	}

	@Test
	public void payBeforeLoginLogsInFirst() throws Exception {
		MainActivity activity = StartedApp.start();
		Kunlun.setPaidForTest(true);
		// A pay with no prior login still ends in code 0 and leaves the wrapper logged in.
		assertTrue(pay(activity, GEMS).startsWith("'0',"));
		assertTrue(KunlunWrapper.getInstance().isLogined());
	}

	@Test
	public void missingValueOrNoNetworkFailsBeforeAnyOrder() throws Exception {
		MainActivity activity = StartedApp.start();
		LoginTest.login(activity);
		// Renaming Role_Name removes a field that pay requires, which gives code 4.
		assertTrue(pay(activity, GEMS.replace("\"Role_Name\"", "\"Role\"")).startsWith("'4',"));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the next pay fails with code 3. Neither failure reaches
		// billing, so the billing tag stays empty.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(pay(activity, GEMS).startsWith("'3',"));
		assertTrue(StartedApp.logs("Kunlun").isEmpty());
	}

	@Test
	public void payInThirdBuysOnTheLoginServerPaddedToThreeDigits() throws Exception {
		MainActivity activity = StartedApp.start();
		UserKunlun user = new UserKunlun(activity);
		List<String> purchases = new ArrayList<String>();
		// Server 7 is padded to three digits as 007. The results for 1000 and 999 are fixed by the
		// assertions below.
		for (String server : new String[] {"7", "1000", "999"}) {
			StartedApp.bridge(activity).loginAnalytics("{\"server_id\":\"" + server + "\",\"game_user_id\":\"r1\"}");
			// The argument does not appear in the purchase line: the first case shows an empty
			// productId, price 0 and count 20.
			user.payInThird("any");
			purchases.add(lastPurchase());
		}
		// loginAnalytics also stores game_user_id as the role id, which becomes the _r1 suffix of
		// the order id.
		assertEquals("r1", AnalyticsKunlun.getRoleId());
		assertEquals("purchase productId: price:0 count:20 partnersOrderId:007_r1 paid:false", purchases.get(0));
		assertTrue(purchases.get(1).contains("partnersOrderId:951_r1 "));
		assertTrue(purchases.get(2).contains("partnersOrderId:952_r1 "));
		// initKunlunServer passes its id straight to the channel's setKunlunServerId.
		user.initKunlunServer("951");
		assertTrue(StartedApp.logs("KunlunProxy").contains("setKunlunServerId 951"));
	}
}
