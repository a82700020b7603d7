/*
 * Drives the page's analytics calls through the bridge from a started MainActivity, then reads
 * what came out of two log tags: achievement unlocks and attribution events. Each test resets
 * shared state first and may set the game_name or google_achievement meta-data before start. It
 * then compares the ordered list of tracked events. The expected event names differ by game_name,
 * so these tests fix the event mapping for each game.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Analytics from the game page to the channel and to attribution.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void setUp() {
		StartedApp.reset();
	}

	/** The events that the attribution stand-in tracked, in order. */
	private static List<String> tracked() {
		List<String> events = new ArrayList<String>();
		// Keeps only the trackEvent lines and drops their 11-character prefix (the word and its
		// space), so an entry reads like "af_purchase {...}".
		for (String log : StartedApp.logs("AppsFlyerLib")) {
			if (log.startsWith("trackEvent ")) {
				events.add(log.substring(11));
			}
		}
		return events;
	}

	@Test
	public void registrationUnlocksEachAchievementInTurn() throws Exception {
		StartedApp.metaData("google_achievement", "a+b+c");
		MainActivity activity = StartedApp.start();
		// The meta-data value a+b+c comes out as three achievements, unlocked in that order by a
		// single registration.
		StartedApp.bridge(activity).registAnalytics("{\"game_user_id\":\"r1\"}");
		// Idling the main looper lets any work posted to the main thread run before the logs are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> unlocked = StartedApp.logs("GoogleSdk");
		// Only the last three lines are compared, so earlier lines under the same tag do not
		// affect the result.
		assertEquals(Arrays.asList("unlockAchievements a", "unlockAchievements b", "unlockAchievements c"),
				unlocked.subList(unlocked.size() - 3, unlocked.size()));
	}

	@Test
	public void defaultGameSendsAttributionsOwnEvents() throws Exception {
		RSDKPlatformAppInterface page = StartedApp.bridge(StartedApp.start());
		page.loginAnalytics("{\"game_user_id\":\"r1\",\"server_id\":\"7\"}");
		page.payAnalytics("{\"price\":\"4.99\",\"currency\":\"USD\",\"content_id\":\"gem_60\"}");
		page.tutorialAnalytics("{}");
		page.updateAnalytics("{\"level\":\"12\"}");
		// Only three events are expected from these five calls, so login and registration add no
		// trackEvent line here. Login's game_user_id is used as the customer user id instead.
		page.registAnalytics("{}");
		assertTrue(StartedApp.logs("AppsFlyerLib").contains("setCustomerUserId r1"));
		List<String> events = tracked();
		assertEquals(3, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("af_purchase {"));
		// The purchase parameters are checked by containment, so the order of entries in the
		// printed map does not matter.
		assertTrue(events.get(0).contains("af_revenue=4.99") && events.get(0).contains("af_currency=USD")
				&& events.get(0).contains("af_content_id=gem_60"));
		// A tutorial completion carries no parameter map, so it prints as null.
		assertEquals("af_tutorial_completion null", events.get(1));
		// The page's level 12 is sent as af_level=level-12, with a level- prefix added.
		assertEquals("af_level_achieved {af_level=level-12}", events.get(2));

		// A manifest without game_name gets the same events.
		StartedApp.metaData("game_name", null);
		page.payAnalytics("{\"price\":\"4.99\",\"currency\":\"USD\",\"content_id\":\"gem_60\"}");
		page.tutorialAnalytics("{}");
		page.updateAnalytics("{\"level\":\"12\"}");
		page.registAnalytics("{}");
		// After game_name is removed, the same four calls produce entries 3 to 5, identical to the
		// first three. A missing name therefore maps like the default game.
		assertEquals(events, tracked().subList(3, 6));
	}

	@Test
	public void vietnamGameMapsItsEvents() throws Exception {
		StartedApp.metaData("game_name", "guandou_kunlun_vn");
		RSDKPlatformAppInterface page = StartedApp.bridge(StartedApp.start());
		page.payAnalytics("{\"price\":\"9.5\"}");
		page.customAnalytics("{\"custom_event_name\":\"unlock_cell\",\"other\":\"{\\\"lv\\\":3}\"}");
		page.registAnalytics("{\"other\":\"{}\"}");
		page.tutorialAnalytics("{\"other\":\"{}\"}");
		page.updateAnalytics("{\"level\":\"12\"}");
		// In this game, pay becomes payment with af_revenue=9.5. unlock_cell becomes UnlockCell,
		// with lv from the other JSON parsed to the double 3.0. Registration becomes character and
		// tutorial becomes UnlockNB. The level update sends nothing.
		assertEquals(Arrays.asList("payment {af_revenue=9.5}", "UnlockCell {lv=3.0}", "character {}", "UnlockNB {}"), tracked());
	}

	@Test
	public void japanGameMapsItsEvents() throws Exception {
		StartedApp.metaData("game_name", "lzjh_kunlun_jp");
		RSDKPlatformAppInterface page = StartedApp.bridge(StartedApp.start());
		page.updateAnalytics("{\"level\":\"3\",\"other\":\"{}\"}");
		page.updateAnalytics("{\"level\":\"5\",\"other\":\"{}\"}");
		page.customAnalytics("{\"custom_event_name\":\"gacha\",\"other\":\"{\\\"times\\\":10}\"}");
		page.payAnalytics("{\"price\":\"3\"}");
		page.tutorialAnalytics("{}");
		// The two level updates yield one HighPrestige entry. gacha keeps its name with
		// times=10.0, price 3 prints as 3.0, and tutorial keeps the default
		// af_tutorial_completion.
		assertEquals(Arrays.asList("HighPrestige {}", "gacha {times=10.0}", "payment {af_revenue=3.0}",
				"af_tutorial_completion null"), tracked());
	}
}
