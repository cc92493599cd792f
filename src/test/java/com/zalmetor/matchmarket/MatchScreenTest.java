/*
 * Drives the match screen end to end under Robolectric, reaching it the way a user does: from a
 * home tile through a row of the match list. Tests then tap its rows, the right drawer and
 * dialogs, and check the result both on screen and in server state read back through StandIn.call.
 * Tests that publish MQTT pushes with StandIn.publish first call Screens.awaitBroker, which
 * returns the app's MQTT client. Loads and pushes arrive asynchronously, so every check polls:
 * waitFor and Screens.waitForText idle the main looper in short steps for up to WAIT. The 400x2000
 * dp configuration keeps many list rows laid out at once, which row() relies on because it scans
 * only the list's attached children.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalmetor.DashBoardActivity;
import com.zalmetor.LoginActivity;
import com.zalmetor.MatchActivity;
import com.zalmetor.R;
import com.zalmetor.Screens;
import com.zalmetor.StandIn;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.ZalmeTorStoreActivity;
import com.zalmetor.news.ArticleDetailActivity;
import com.zalmetor.view.XListView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The match screen opened from a match row of the In Play list, and the sections its right drawer switches to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MatchScreenTest {
	/**
	 * Most tests use LIONS_HAWKS. TIGERS_EAGLES gives the pull-down test a wall that only that
	 * test seeds, and gives the dedup test a push that belongs to another match.
	 */
	private static final String LIONS_HAWKS = "2318", TIGERS_EAGLES = "2319"; // stubs/data.json, in play (cricket)
	/**
	 * Upper bound in milliseconds for every poll in this class; a check still false after 10 s
	 * fails the test.
	 */
	private static final long WAIT = 10000;

	// ---- the jobs ----

	@Test
	public void overviewShowsHeaderRowsOfItsPlayStatusAndMarketsAndTheStarKeepsAFavourite() {
		// open() has already waited for "Match Odds", so the header and the market rows are loaded
		// before any texts are read.
		MatchMarketHomeActivity match = open(LIONS_HAWKS);
		// Passing the collected texts as the failure message prints everything shown when one
		// expected text is missing.
		assertTrue(Screens.texts(match).toString(), Screens.texts(match).containsAll(Arrays.asList("1 , Coastal Premier League",
				"Riverside Ground", "Northern Lions", "Southern Hawks", "Northern Lions 152/4 (17.2)", "Northern Lions batting",
				"Ball by Ball Commentary", "Session", "Tip Rooms", "All Markets", "Match Odds", "Tied Match", "Top Batsman")));
		// An in-play match is expected to show exactly one weather row;
		// playStatusDecidesTheOverviewRows covers the upcoming and concluded cases.
		assertEquals(1, rows(list(match), MatchMarketListItemWeatherForecast.class));
		// The star toggles: the first click is expected to add the Tied Match market to the app's
		// local favourites table and the second to remove it, with the row found again before each
		// click.
		row(list(match), R.id.txtbetfaire_market_type_match_market, "Tied Match").findViewById(R.id.imgstar_match_market).performClick();
		// 102 is the market id the Tied Match star is expected to store; favourites() counts its
		// rows in the app's own database.
		assertEquals(1, favourites(match, "102"));
		row(list(match), R.id.txtbetfaire_market_type_match_market, "Tied Match").findViewById(R.id.imgstar_match_market).performClick();
		assertEquals(0, favourites(match, "102"));
	}

	@Test
	public void marketShowsItsRunnersOddsAndABackBetLowersTheCoins() throws Exception {
		// Registers a fresh user; the returned email is the key coins() uses to find this user's
		// balance in the server state.
		String email = StandIn.register("secret12");
		Activity market = market(open(LIONS_HAWKS), "Match Odds");
		// Waiting for the second runner's name makes sure the runner rows have arrived before the
		// odds are checked.
		assertTrue(Screens.waitForText(market, "Southern Hawks", WAIT));
		assertTrue(Screens.texts(market).toString(), Screens.texts(market).containsAll(Arrays.asList("Northern Lions", "1.85", "1.87", "2.14", "2.18")));
		row(market.findViewById(R.id.xListView_market_details), R.id.txtbetfair_runner_name, "Northern Lions").findViewById(R.id.btn_back).performClick();
		AlertDialog stake = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) stake.findViewById(R.id.edt_back_lay_Dialog_stakes)).setText("200");
		stake.findViewById(R.id.btn_back_lay_Dialog_placebet).performClick();
		// The toast comes only after the bet has been answered, so polling for it orders the
		// balance check after the bet.
		waitFor(() -> "Bet has been placed".equals(ShadowToast.getTextOfLatestToast()));
		// 9800 is the balance expected once the 200 stake is debited in full.
		assertEquals(9800, coins(email));
	}

	@Test
	public void newsListsTheMatchArticlesPageByPageAndATapOpensOne() throws Exception {
		// Waits for the app's MQTT client before the screen opens, since this test later publishes
		// a score push.
		Screens.awaitBroker();
		// Drawer position 1 is the news section.
		Activity news = drawer(open(LIONS_HAWKS), 1);
		assertEquals("Match News", ((MatchNewsActivity) news).getSupportActionBar().getTitle());
		// Only the first page is expected at first; the second article appears only after the
		// footer loads the next page.
		assertTrue(Screens.waitForText(news, "Lions post 152 with a late charge", WAIT));
		assertFalse(Screens.texts(news).contains("Hawks bring back their left-arm spinner"));
		// a score push for this match changes the header and keeps the articles
		StandIn.publish("zalmetor/scores", new JSONObject().put("type", "score").put("match_id", LIONS_HAWKS).put("score",
				new JSONObject().put("batteamname", "Northern Lions").put("batteamdesc", "160/5 (18.1)")).toString());
		// The header is expected to join the pushed team name and description into one line.
		assertTrue(Screens.waitForText(news, "Northern Lions 160/5 (18.1)", WAIT));
		assertTrue(Screens.texts(news).contains("Lions post 152 with a late charge"));
		XListView list = news.findViewById(R.id.xListView_match_news);
		list.getFooterView().performClick();
		assertTrue(Screens.waitForText(news, "Hawks bring back their left-arm spinner", WAIT));
		// Index 1 counts from 0, so this is the second news item, the one loaded by the footer;
		// its article id is expected to be "2".
		int at = position(list, MatchNewsListItem.class, 1);
		// getView with a null convertView builds a fresh row view to pass to the click, so the row
		// need not be on screen.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Activity article = Screens.follow(news);
		assertTrue(article instanceof ArticleDetailActivity);
		assertEquals("2", article.getIntent().getStringExtra("articleId"));
	}

	@Test
	public void chatWallShowsMessagesAndBlockedReasonsAndSendsOnceWhenLoggedIn() throws Exception {
		Screens.awaitBroker();
		// Opened before any user registers, so the wall is visited logged out.
		MatchMarketWallActivity loggedOut = (MatchMarketWallActivity) drawer(open(LIONS_HAWKS), 2);
		assertTrue(Screens.waitForText(loggedOut, "Hawks will chase this down", WAIT));
		assertTrue(Screens.texts(loggedOut).containsAll(Arrays.asList("Lions look strong today", "CoverDrive", "Offensive language")));
		// A moderator-removed message is expected not to be listed at all, while a blocked one
		// still shows with its reason.
		assertFalse(Screens.texts(loggedOut).contains("Removed by a moderator"));
		// Sending while logged out is expected to start LoginActivity instead of posting anything.
		send(loggedOut, "Anyone there?");
		assertEquals(LoginActivity.class, Screens.follow(loggedOut).getClass());

		StandIn.register("secret12");
		// A new match screen is opened after registering, so the wall is built in the logged-in
		// state.
		MatchMarketWallActivity wall = (MatchMarketWallActivity) drawer(open(LIONS_HAWKS), 2);
		ListView list = wall.findViewById(R.id.xListView_Chat_wall);
		// Waits for the loaded messages before sending, so the loading rows cannot be mistaken for
		// the sent one.
		waitFor(() -> rows(list, MatchWallChatMembersListItem.class) >= 2);
		send(wall, "Lions by 20 runs");
		// The sent message is expected to show at once as the user's own row, before the server
		// answers.
		assertEquals(1, rows(list, MatchWallChatUserListItem.class));
		// chat_id stays empty until the server's answer fills it in. The count check after it
		// requires that the answer updates the same row rather than adding a second.
		waitFor(() -> !((MatchWallChatUserListItem) item(list, MatchWallChatUserListItem.class)).map.get("chat_id").isEmpty());
		assertEquals(1, rows(list, MatchWallChatUserListItem.class));
		assertTrue(Screens.waitForText(wall, "Lions by 20 runs", WAIT));
		// The message must also be the last entry in the wall stored on the server.
		JSONArray stored = StandIn.call("GET", "http://chatwall.example/api/v1/matches/" + LIONS_HAWKS + "/wall_messages.json", null)
				.getJSONArray("wall_messages");
		assertEquals("Lions by 20 runs", stored.getJSONObject(stored.length() - 1).getJSONObject("wall_message").getString("message"));
	}

	@Test
	public void notificationSwitchesRegisterTheDeviceShowTheStoredSettingsAndAChangeIsStored() throws Exception {
		// Drawer position 3 is the notification settings.
		MarketMatchSettingActivity settings = (MarketMatchSettingActivity) drawer(open(LIONS_HAWKS), 3);
		// The sixes switch turning on shows that the stored settings have been loaded into the
		// switches.
		waitFor(() -> ((Switch) settings.findViewById(R.id.swtmatch_sixes)).isChecked());
		assertTrue(settings.findViewById(R.id.swtmatch_notification).isEnabled());
		// Read only after the load, since opening the screen is what stores this registration id
		// in the preferences.
		String device = ZalmeTorApplication.mPrefs.getString("registration_id", ""); // the screen's own registration
		assertTrue(device, device.startsWith("gcm-"));
		((Switch) settings.findViewById(R.id.swtmatch_sixes)).setChecked(false);
		// The settings are read back by match id, device type and the same registration id the
		// screen used.
		String url = "http://api.scoreline.example/api/v1/match_notification_settings.json?match_id=" + LIONS_HAWKS
				+ "&device_type=Android&device_token=" + device;
		waitFor(() -> !StandIn.call("GET", url, null).getJSONObject("match_notification_setting").getBoolean("sixes"));

		// A fresh screen must show the stored change: fours and wickets still on, sixes off.
		MarketMatchSettingActivity again = (MarketMatchSettingActivity) drawer(open(LIONS_HAWKS), 3);
		waitFor(() -> ((Switch) again.findViewById(R.id.swtmatch_fours)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.swtmatch_sixes)).isChecked());
		assertTrue(((Switch) again.findViewById(R.id.swtmatch_wickts)).isChecked());
	}

	@Test
	public void liveCommentaryShowsBallsLoadsOlderOnesAndTakesAPushOnTop() throws Exception {
		Screens.awaitBroker();
		// Drawer position 4 is live commentary.
		LiveCommentryActivity live = (LiveCommentryActivity) drawer(open(LIONS_HAWKS), 4);
		assertTrue(Screens.waitForText(live, "SIX - straight over the bowler.", WAIT));
		XListView list = live.findViewById(R.id.xListView_live_commentry);
		// The first page holds 20 ball rows, and the newest ball shown is 17.2.
		assertEquals(20, rows(list, LiveCommentryListItemBall.class));
		assertTrue(Screens.texts(live).contains("17.2"));
		// The footer loads older commentary: 2 more ball rows and one non-ball row carrying the
		// toss comment.
		list.getFooterView().performClick();
		waitFor(() -> rows(list, LiveCommentryListItem.class) == 1);
		assertEquals(22, rows(list, LiveCommentryListItemBall.class));
		assertEquals("Northern Lions won the toss and chose to bat.", ((LiveCommentryListItem) item(list, LiveCommentryListItem.class)).map.get("comment"));

		// The commentary topic is per match: "zalmetor/" + match id + "_commentary".
		StandIn.publish("zalmetor/" + LIONS_HAWKS + "_commentary", new JSONObject().put("type", "commentary").put("match_id", LIONS_HAWKS)
				.put("commentary", new JSONObject().put("id", 100).put("ball_number", "17.3").put("event", "four")
						.put("comment", "<b>FOUR</b> - cut past point.")).toString());
		// 22 loaded balls plus the pushed one give 23.
		waitFor(() -> rows(list, LiveCommentryListItemBall.class) == 23);
		// The pushed ball is expected as the second item after the header views, above the older
		// balls, with the HTML tags stripped from its comment.
		LiveCommentryListItemBall top = (LiveCommentryListItemBall) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
		assertEquals("FOUR - cut past point.", top.map.get("comment"));
		assertEquals("17.3", top.map.get("ball_number"));
	}

	@Test
	public void sessionsShowPerInningsAndAYesBetLowersTheCoins() throws Exception {
		String email = StandIn.register("secret12");
		// Drawer position 5 is the session section.
		Activity sessions = drawer(open(LIONS_HAWKS), 5);
		assertTrue(sessions instanceof MatchMarketSessionActivity);
		assertTrue(Screens.waitForText(sessions, "18 Over Runs NL", WAIT));
		assertTrue(Screens.texts(sessions).toString(), Screens.texts(sessions).containsAll(Arrays.asList("Innings 1", "Innings 2", "6 Over Runs SH", "163", "165")));
		// btn_yes in the "18 Over Runs NL" row opens the same stake dialog that a market bet uses.
		row(sessions.findViewById(R.id.xListView_Session), R.id.txt_session_name, "18 Over Runs NL").findViewById(R.id.btn_yes).performClick();
		AlertDialog stake = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) stake.findViewById(R.id.edt_back_lay_Dialog_stakes)).setText("300");
		stake.findViewById(R.id.btn_back_lay_Dialog_placebet).performClick();
		waitFor(() -> "Bet has been placed".equals(ShadowToast.getTextOfLatestToast()));
		// A 300 stake taken from the balance leaves the 9700 expected.
		assertEquals(9700, coins(email));
	}

	@Test
	public void weatherRowShowsTheImageAndATapItsPageInADialog() {
		MatchMarketHomeActivity match = open(LIONS_HAWKS);
		// A null text makes row() return the first attached row that has the weather image view at
		// all.
		View weather = row(list(match), R.id.img_match_market_weather_forecast, null);
		ImageView image = weather.findViewById(R.id.img_match_market_weather_forecast);
		// Compares aspect ratios rather than sizes: 96/48 gives 2 while a square gives 1, so the
		// loop ends only once the downloaded image has replaced the placeholder.
		waitFor(() -> image.getDrawable().getIntrinsicWidth() == 2 * image.getDrawable().getIntrinsicHeight()); // the server's 96x48 image, not the square placeholder
		// The tap goes to the row's content area, which opens the dialog.
		weather.findViewById(R.id.rel_match_market_weather_forecast_content).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Weather Forecast", ((TextView) dialog.findViewById(R.id.txt_chart_header_title)).getText().toString());
		WebView page = dialog.findViewById(R.id.webview_custom_dialog_chart);
		// The dialog's WebView is expected to load the match's weather page; the shadow records
		// the last URL loaded.
		assertEquals("http://sportsfeed.example/mobile_html/matches/" + LIONS_HAWKS + "/weather", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void storeOpensFromTheMarketDrawer() {
		// The store entry is taken from the market screen's drawer, not the match screen's.
		Activity market = market(open(LIONS_HAWKS), "Match Odds");
		ListView drawer = market.findViewById(R.id.right_drawer);
		// Checks that position 6 is the Store entry before tapping it, so a reordered drawer fails
		// here rather than at the class check.
		assertEquals("Store", drawer.getAdapter().getItem(6));
		Activity store = drawer(market, 6);
		assertTrue(store instanceof ZalmeTorStoreActivity);
		// The store is expected to receive the match id as an extra.
		assertEquals(LIONS_HAWKS, store.getIntent().getStringExtra("match_id"));
		assertTrue(Screens.texts(store).contains("LK Money"));
	}

	// ---- rules and branches ----

	@Test
	public void wallPushesAreDeduplicatedByMuidAndBlockedOnesShowTheirReason() throws Exception {
		Screens.awaitBroker();
		MatchMarketWallActivity wall = (MatchMarketWallActivity) drawer(open(LIONS_HAWKS), 2);
		ListView list = wall.findViewById(R.id.xListView_Chat_wall);
		assertTrue(Screens.waitForText(wall, "Lions look strong today", WAIT));
		// Counted after the initial load, so the assertions below measure only what the pushes
		// change.
		int members = rows(list, MatchWallChatMembersListItem.class);
		String topic = "zalmetor/match_wall_" + LIONS_HAWKS;
		// Same muid as a loaded message, expected to replace that row in place rather than add
		// one.
		StandIn.publish(topic, wallPush(LIONS_HAWKS, "seed-wall-1", "Lions look strong today", false, "").toString());
		// A loaded message's muid again, now blocked with a reason, expected to move it from the
		// member rows to the blocked rows.
		StandIn.publish(topic, wallPush(LIONS_HAWKS, "seed-wall-2", "Hawks will chase this down", true, "Betting tips are not allowed").toString());
		// A new message that is blocked with a null reason.
		StandIn.publish(topic, wallPush(LIONS_HAWKS, "push-new-1", "New over, new hope", true, null).toString());
		// Published on this match's topic but carrying the other match's id, so it is expected to
		// be ignored.
		StandIn.publish(topic, wallPush(TIGERS_EAGLES, "push-other-match", "Wrong wall", false, "").toString());
		StandIn.publish(topic, wallPush(LIONS_HAWKS, "push-new-2", "Last one", false, "").toString());
		// Waits for the last push's text so that the earlier pushes have time to arrive before the
		// counts are read.
		waitFor(() -> Screens.texts(wall).contains("Last one"));
		assertEquals(members, rows(list, MatchWallChatMembersListItem.class));      // seed 1 replaced in place, seed 2 now blocked, +1
		// seed-wall-2 and push-new-1 add two blocked rows, so one blocked row was already there
		// from the load.
		assertEquals(3, rows(list, MatchWallChatMemberBlockedListItem.class));
		assertTrue(Screens.texts(wall).containsAll(Arrays.asList("Betting tips are not allowed", "This message has been blocked")));
		assertFalse(Screens.texts(wall).contains("Wrong wall"));
	}

	@Test
	public void afterTheMqttRetryTheOpenWallStillTakesItsPushes() throws Exception {
		// The returned client is the app's own; its client id is reused below.
		MqttClient app = Screens.awaitBroker();
		MatchMarketWallActivity wall = (MatchMarketWallActivity) drawer(open(LIONS_HAWKS), 2);
		assertTrue(Screens.waitForText(wall, "Lions look strong today", WAIT));
		// a client with the app's id takes its session over: the broker drops the app's connection and its topics
		MqttClient other = new MqttClient(wall.getString(R.string.mqtt_broker_url), app.getClientId(), new MemoryPersistence());
		other.connect();
		// Waits until the app's client reports itself disconnected before the other client leaves.
		waitFor(() -> !app.isConnected());
		other.disconnect();
		other.close();
		wall.findViewById(R.id.txt_mqtt_connection_msg).performClick(); // retry
		// The retry is expected to reconnect the same client object rather than make a new one.
		assertSame(app, Screens.awaitBroker());
		// Only a wall whose topic was subscribed again after the retry can show this push.
		StandIn.publish("zalmetor/match_wall_" + LIONS_HAWKS, wallPush(LIONS_HAWKS, "push-after-retry", "Back on the wall", false, "").toString());
		waitFor(() -> Screens.texts(wall).contains("Back on the wall"));
	}

	@Test
	public void pullingTheWallDownLoadsTheMessagesBeforeTheOldestShown() throws Exception {
		// Posts 22 messages to the other match's wall through the API with the seedtoken2 auth
		// token, so this wall holds more than one page.
		for (int i = 1; i <= 22; i++) {
			StandIn.call("POST", "http://chatwall.example/api/v1/matches/" + TIGERS_EAGLES + "/wall_messages.json?auth_token=seedtoken2",
					new JSONObject().put("message", "Eagles message " + i).put("muid", "eagles-" + i));
		}
		MatchMarketWallActivity wall = (MatchMarketWallActivity) drawer(open(TIGERS_EAGLES), 2);
		ListView list = wall.findViewById(R.id.xListView_Chat_wall);
		// The first load is expected to show a page of 20 member rows.
		waitFor(() -> rows(list, MatchWallChatMembersListItem.class) >= 20);
		// The first page holds the newest 20 of the 22, messages 3 to 22, so the oldest one shown
		// is message 3.
		assertEquals("Eagles message 3", firstMessage(list));
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick(); // the pull-down header
		// Loading older messages is expected to put messages 1 and 2 on top, giving all 22.
		waitFor(() -> "Eagles message 1".equals(firstMessage(list)));
		assertEquals(22, rows(list, MatchWallChatMembersListItem.class));
	}

	@Test
	public void playStatusDecidesTheOverviewRows() {
		// 2321 is reached from the Upcoming list and 2316 from Recent Results, so each screen
		// opens with that list's play status.
		Activity upcoming = fromList(R.id.upcomingButton, "2321");
		assertTrue(Screens.waitForText(upcoming, "Match Odds", WAIT));
		assertEquals(1, rows(list(upcoming), MatchMarketListItemWeatherForecast.class));
		assertEquals(0, rows(list(upcoming), MatchMarketListitemViewLiveCommentry.class));
		assertEquals(1, rows(list(upcoming), MatchMarketSessionListItem.class));

		Activity concluded = fromList(R.id.recentResultButton, "2316");
		assertTrue(Screens.waitForText(concluded, "Southern Hawks won by 11 runs", WAIT));
		assertEquals(0, rows(list(concluded), MatchMarketListItemWeatherForecast.class));
		assertEquals(1, rows(list(concluded), MatchMarketListitemViewLiveCommentry.class));
		assertEquals(0, rows(list(concluded), MatchMarketListItemsTipRoom.class));
	}

	@Test
	public void aMatchIdAloneAsThePushTapSendsOpensThatMatch() {
		// The intent carries only match_id, so the screen itself must find the event type and
		// store both in the preferences.
		Intent tap = new Intent().putExtra("match_id", "2320");
		MatchMarketHomeActivity match = Screens.start(MatchMarketHomeActivity.class, tap);
		assertTrue(Screens.waitForText(match, "City Rovers 1 - 0 Harbour United", WAIT));
		assertEquals("football", ZalmeTorApplication.mPrefs.getString("event_type", ""));
		assertEquals("2320", ZalmeTorApplication.mPrefs.getString("match_id", ""));
		assertTrue(Screens.texts(match).contains("Match by the minute"));
	}

	// ---- helpers ----

	/** Home -> In Play -> the match's row -> the match screen, loaded. */
	private static MatchMarketHomeActivity open(String matchId) {
		// Callers rely on "Match Odds" being shown, which means the market rows are loaded.
		MatchMarketHomeActivity match = fromList(R.id.inPlayButton, matchId);
		assertTrue(Screens.waitForText(match, "Match Odds", WAIT));
		return match;
	}

	private static MatchMarketHomeActivity fromList(int tile, String matchId) {
		// Each call starts from a fresh home screen opened with the main intent.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		home.findViewById(tile).performClick();
		MatchActivity matches = (MatchActivity) Screens.follow(home);
		ListView list = matches.findViewById(R.id.xListView_baseactivity);
		// Waits until the match's row is in the adapter, then looks its position up again for the
		// click.
		waitFor(() -> at(list, matchId) >= 0);
		int at = at(list, matchId);
		// Advances the paused main looper by 800 ms so that work queued by the list load runs
		// before the row is clicked.
		settle(800);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent next; // the first load may have started the hints overlay before
		// Takes the started intents one at a time until the match screen's comes up; if the queue
		// empties first, the assertion fails with its message.
		do {
			next = shadowOf(matches).getNextStartedActivity();
			assertTrue("the row opened no match screen", next != null);
		} while (!next.getComponent().getClassName().equals(MatchMarketHomeActivity.class.getName()));
		// The match screen starts from the intent the row sent, so it gets the extras the list
		// built.
		return Screens.start(MatchMarketHomeActivity.class, next);
	}

	/** The position of the match's row in the match list (its tournament text's tag names the match), or -1. */
	private static int at(ListView list, String matchId) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet ends the loop at once and gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh by the adapter, so rows off screen are checked too. A row
			// without the tournament text, or whose tag is not a HashMap, is skipped.
			View tagged = adapter.getView(i, null, list).findViewById(R.id.txt_cricc_tournament);
			if (tagged != null && tagged.getTag() instanceof HashMap && matchId.equals(((HashMap<?, ?>) tagged.getTag()).get("match_id"))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the right drawer's row at the position and opens the section it starts. */
	private static Activity drawer(Activity screen, int position) {
		ListView drawer = screen.findViewById(R.id.right_drawer);
		// The position is also passed as the row id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		return Screens.follow(screen);
	}

	private static Activity market(MatchMarketHomeActivity match, String type) {
		ListView list = list(match);
		// Scans adapter items rather than views, so the market row need not be on screen; throws
		// when no row has the type.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MatchBetfairMarketTypeListItem
					&& type.equals(((MatchBetfairMarketTypeListItem) list.getAdapter().getItem(i)).map.get("betfair_market_type"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return Screens.follow(match);
			}
		}
		throw new AssertionError("no market " + type);
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.xListView_match_market);
	}

	/** A shown row of the list whose view `id` has the text (any text when null). */
	private static View row(ListView list, int id, String text) {
		// Runs 50 ms of main-looper time so pending layout finishes. This method scans only the
		// list's attached children, unlike rows() and position(), which read adapter items.
		settle(50);
		for (int c = 0; c < list.getChildCount(); c++) {
			View v = list.getChildAt(c).findViewById(id);
			if (v != null && (text == null || v instanceof TextView && ((TextView) v).getText().toString().equals(text))) {
				return list.getChildAt(c);
			}
		}
		// The failure message lists every text on the list's screen, reached through the list's
		// context as an Activity.
		throw new AssertionError("no row " + text + " in " + Screens.texts((Activity) list.getContext()));
	}

	private static int rows(ListView list, Class<?> type) {
		int n = 0;
		// Counts adapter items of the type, header items included; gives 0 while the list has no
		// adapter.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i))) n++;
		return n;
	}

	private static Object item(ListView list, Class<?> type) {
		// The first item of the type; throws through position() when there is none.
		return list.getAdapter().getItem(position(list, type, 0));
	}

	/** The list position of the n-th (from 0) item of the type. */
	private static int position(ListView list, Class<?> type, int n) {
		// The post-decrement skips n matches: with n = 1 the first match compares 1 with 0 and
		// leaves n at 0, and the second match compares 0 with 0 and returns its position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i)) && n-- == 0) return i;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String firstMessage(ListView list) {
		return ((MatchWallChatMembersListItem) item(list, MatchWallChatMembersListItem.class)).map.get("message");
	}

	private static void send(Activity wall, String text) {
		((EditText) wall.findViewById(R.id.edtmatch_chatwall)).setText(text);
		// Types into the wall's input field and presses send, so the logged-in check is the
		// screen's own.
		wall.findViewById(R.id.btnmatch_chatwall_send).performClick();
	}

	private static JSONObject wallPush(String matchId, String muid, String text, boolean blocked, String reason) throws Exception {
		// The id is 9000 plus the muid's length, so "seed-wall-1" (11 chars) gets 9011. A null
		// reason is put as JSONObject.NULL, so the key is present with a JSON null.
		return new JSONObject().put("type", "wall").put("wall_message", new JSONObject().put("id", 9000 + muid.length()).put("match_id", matchId)
				.put("created_at", "2024-05-01T11:05:00Z").put("muid", muid).put("message", text).put("is_blocked", blocked)
				.put("is_deleted", false).put("blocking_reason", reason == null ? JSONObject.NULL : reason)
				.put("user", new JSONObject().put("id", 4).put("username", "GoalHunter").put("photo", "")));
	}

	private static long coins(String email) throws Exception {
		// Reads every user from the server's test state; optString gives "" for a user without an
		// email, which never equals a registered email.
		JSONArray users = StandIn.call("GET", "http://app.example/__test/state/users", null).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).optString("email").equals(email)) return users.getJSONObject(i).getLong("coins");
		}
		throw new AssertionError("no user " + email);
	}

	private static int favourites(Activity screen, String marketId) {
		// Opens the app's favourites database by name through the screen's context. The cursor
		// closes through try-with-resources and the database in the finally block.
		SQLiteDatabase db = screen.openOrCreateDatabase("Betfair_favouriteDBlist.db", Activity.MODE_PRIVATE, null);
		try (Cursor c = db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", new String[] {marketId})) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	/**
	 * A check may throw, so polls can make server calls; waitFor turns any exception into an
	 * AssertionError.
	 */
	private interface Check {
		boolean done() throws Exception;
	}

	private static void waitFor(Check check) {
		waitFor(check, WAIT);
	}

	private static void waitFor(Check check, long millis) {
		// The deadline is wall-clock time, while each pass idles the looper 50 ms through
		// Screens.idle.
		long end = System.currentTimeMillis() + millis;
		try {
			while (!check.done() && System.currentTimeMillis() < end) Screens.idle(50);
			// The check runs once more after the loop, so a condition that turns true just at the
			// deadline still passes.
			assertTrue("timed out", check.done());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void settle(long millis) {
		// On the paused main looper, idleFor advances its clock and runs every task due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
