/*
 * Robolectric tests of Home (DashBoardActivity): how the launcher resolves to it, the intents its
 * tiles and drawer items start, the MQTT connection bar against the broker, deep links, badge
 * counts compared with server state, the broadcasts that switch Login and Profile, and
 * MqttCallbackHandler's routing of payloads. Started screens are checked with assertStarted, which
 * takes the next intent recorded by the shadow activity and compares its component and its
 * "selected_title" and "MODE" extras. Polling goes through waitFor, which returns false on timeout
 * so that each caller asserts with its own message.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetor.helper.Helper;
import com.zalmetor.lkmoney.LKMoneyHomeActivity;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.matchmarket.PremiumAdvanceCommentaryActivity;
import com.zalmetor.mqttp.MqttCallbackHandler;
import com.zalmetor.proleague.PremiumProLeagueActivity;
import com.zalmetor.proleague.TournamentProActivity;
import com.zalmetor.tiproom.PremiumTipRoomsActivity;
import com.zalmetor.tournaments.TournamentActivity;
import com.zalmetor.tournaments.TournamentMarketHomeActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start, Home's tiles, drawer, MQTT bar, deep links and badges, and login refusals. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static DashBoardActivity home() {
		// Home is started with a plain ACTION_MAIN intent and no data, so no deep link is
		// followed.
		return Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	// ---- jobs ----

	/** Start: the LAUNCHER intent opens Home with its tiles; the drawer lists its items with "Login". */
	@Test
	@Config(qualifiers = "w360dp-h1000dp") // a screen tall enough for every drawer row
	public void startOpensHomeWithTilesAndDrawer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first activity that answers MAIN with LAUNCHER inside the app's package, and
		// loads its class by name so the test follows the manifest.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity home = Screens.start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
		Screens.idle(500);

		assertTrue(home instanceof DashBoardActivity);
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("Home", "In Play", "Upcoming", "Tournaments",
				"Recent Results", "Pro League", "Advance Commentary", "Tip Rooms", "Winner Ranking", "News",
				"My Favourites", "My History", "My Book", "Login", "About Us")));

		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// The drawer opens without animation, and the idle lets its rows lay out before they are
		// collected.
		Screens.idle(500);
		List<String> drawer = new ArrayList<>();
		// collect keeps only shown TextViews, which is why the test's screen is made tall enough
		// for every row.
		collect(home.findViewById(R.id.nav_view), drawer);
		assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Home", "In Play", "Upcoming", "Tournaments",
				"Pro League", "Recent Result", "News", "My Favourites", "My History", "My Book", "LK Money", "Login")));
	}

	/** Each tile and drawer item starts the screen displayview builds for it, with its title and mode. */
	@Test
	public void tilesAndDrawerItemsOpenTheirScreens() {
		DashBoardActivity home = home();
		// Each row gives the view id, the expected activity, the expected "selected_title" extra
		// and the expected "MODE" extra. A null means that extra must be absent.
		Object[][] tiles = {
				{R.id.inPlayButton, MatchActivity.class, "In Play", "in_play"},
				{R.id.upcomingButton, MatchActivity.class, "Upcoming", "upcoming"},
				{R.id.tournamentButton, TournamentActivity.class, "Tournaments", null},
				{R.id.recentResultButton, MatchActivity.class, "Recent Result", "concluded"},
				{R.id.newsButton, com.zalmetor.news.NewsActivity.class, "News", null},
				{R.id.myfavButton, MyFavouritesActivity.class, "My Favourites", null},
				{R.id.myHistoryButton, MyHistoryActivity.class, "My History", null},
				{R.id.myBookButton, NotebookActivity.class, "My Book", null},
				{R.id.profileButton, LoginActivity.class, "Login", null},
				{R.id.aboutUsButton, ZalmetorInfoActitvity.class, "About Us", null},
				{R.id.proLeagueButton, PremiumProLeagueActivity.class, null, null},
				{R.id.advanceCommentaryButton, PremiumAdvanceCommentaryActivity.class, null, null},
				{R.id.tipRoomButton, PremiumTipRoomsActivity.class, null, null},
				{R.id.buttonRanking, WinnerRankingActivity.class, null, null},
		};
		// Each click records one started intent and assertStarted consumes it, so every row sees
		// only its own intent.
		for (Object[] t : tiles) {
			home.findViewById((Integer) t[0]).performClick();
			assertStarted(home, (Class<?>) t[1], (String) t[2], (String) t[3]);
		}
		Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
		// The drawer differs from the tiles: Pro League opens TournamentProActivity, and LK Money
		// opens Login while the user is logged out.
		Object[][] items = {
				{R.id.nav_inPlay, MatchActivity.class, "In Play", "in_play"},
				{R.id.nav_upcoming, MatchActivity.class, "Upcoming", "upcoming"},
				{R.id.nav_tournament, TournamentActivity.class, "Tournaments", null},
				{R.id.nav_pro_league, TournamentProActivity.class, null, null},
				{R.id.nav_recent_result, MatchActivity.class, "Recent Result", "concluded"},
				{R.id.nav_news, com.zalmetor.news.NewsActivity.class, "News", null},
				{R.id.nav_favourites, MyFavouritesActivity.class, "My Favourites", null},
				{R.id.nav_history, MyHistoryActivity.class, "My History", null},
				{R.id.nav_my_book, NotebookActivity.class, "My Book", null},
				{R.id.nav_money, LoginActivity.class, "LK Money", null},
				{R.id.nav_profile, LoginActivity.class, "Login", null},
		};
		for (Object[] t : items) {
			drawer.performIdentifierAction((Integer) t[0], 0);
			assertStarted(home, (Class<?>) t[1], (String) t[2], (String) t[3]);
		}
		// Home on Home only closes the drawer
		drawer.performIdentifierAction(R.id.nav_home, 0);
		// A null next intent means no activity was started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** MQTT bar: green while connected; red with a retry text when the connection is lost; a tap reconnects. */
	@Test
	public void mqttBarShowsConnectionAndRetryReconnects() throws Exception {
		DashBoardActivity home = home();
		View bar = home.findViewById(R.id.layout_mqtt_connection_msg);
		TextView retry = (TextView) home.findViewById(R.id.txt_mqtt_connection_msg);
		// The client that Screens.awaitBroker returns is the app's own, and its client id is
		// reused below.
		MqttClient app = Screens.awaitBroker();
		// Allows up to 30 seconds for the first connection to turn the bar green.
		assertTrue("bar not green", waitFor(() -> colorOf(bar) == Color.GREEN, 30000));
		assertFalse(retry.isShown());

		// a client with the app's id takes its session over: the broker drops the app's connection
		MqttClient other = new MqttClient(home.getString(R.string.mqtt_broker_url), app.getClientId(), new MemoryPersistence());
		// Connecting with the same client id makes the broker end the app's session.
		other.connect();
		// The retry text is waited for first, and the red colour is checked once it is there.
		assertTrue(Screens.waitForText(home, home.getString(R.string.home_mqtt_retry), 15000));
		assertEquals(Color.RED, colorOf(bar));
		other.disconnect();
		// The other client is disconnected and closed so that it no longer holds the id when the
		// app reconnects.
		other.close();

		retry.performClick();
		assertTrue("bar not green again", waitFor(() -> colorOf(bar) == Color.GREEN, 30000));
		assertFalse(retry.isShown());
		// Green alone is not taken as proof: the app's own client must report a connection.
		assertTrue(app.isConnected());
	}

	/** Deep links: the manifest gives them to Home, which opens the match or the tournament screen with its id. */
	@Test
	public void deepLinksOpenMatchAndTournament() {
		Application app = RuntimeEnvironment.getApplication();
		Intent match = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sport.example/matches/123"));
		// resolveActivity checks that the manifest sends this link to Home.
		assertEquals(DashBoardActivity.class.getName(), app.getPackageManager().resolveActivity(match, 0).activityInfo.name);
		// Home is started with the link, and the next started activity is where Home sent it.
		Intent next = shadowOf(Screens.start(DashBoardActivity.class, match)).getNextStartedActivity();
		assertEquals(MatchMarketHomeActivity.class.getName(), next.getComponent().getClassName());
		// The last path segment becomes the match_id extra.
		assertEquals("123", next.getStringExtra("match_id"));

		Intent tournament = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sport.example/tournaments/45"));
		assertEquals(DashBoardActivity.class.getName(), app.getPackageManager().resolveActivity(tournament, 0).activityInfo.name);
		next = shadowOf(Screens.start(DashBoardActivity.class, tournament)).getNextStartedActivity();
		assertEquals(TournamentMarketHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("45", next.getStringExtra("tournament_id"));
	}

	/** Badges: each shows the count the server computes from its matches (as its dashboard route does). */
	@Test
	public void badgesShowServerCounts() throws Exception {
		JSONArray matches = StandIn.call("GET", "http://app.example/__test/state/matches", null).getJSONArray("matches");
		int inPlay = 0, pro = 0, advance = 0, tipRooms = 0;
		for (int i = 0; i < matches.length(); i++) {
			JSONObject m = matches.getJSONObject(i);
			String status = m.optString("play_status");
			// A match is open unless it is concluded or abandoned. In Play counts only play_status
			// "in_play" and does not use this flag.
			boolean open = !status.equals("concluded") && !status.equals("abandoned");
			JSONArray rooms = m.optJSONArray("tip_rooms");
			if (status.equals("in_play")) inPlay++;
			if (open && m.optBoolean("pro_event")) pro++;
			if (open && m.optBoolean("advance_commentary")) advance++;
			// Tip rooms count only when the array exists and is not empty.
			if (open && rooms != null && rooms.length() > 0) tipRooms++;
		}
		// Every count must be positive, so that no badge is checked with nothing to show.
		assertTrue(inPlay > 0 && pro > 0 && advance > 0 && tipRooms > 0);

		DashBoardActivity home = home();
		// Each triple holds the badge layout, its count text and the expected count.
		int[][] badges = {{R.id.inPlayCountLayout, R.id.inPlayCount, inPlay}, {R.id.proLeagueCountLayout, R.id.proLeagueCount, pro},
				{R.id.advanceCommentaryCountLayout, R.id.advanceCommentaryCount, advance},
				{R.id.tipRoomCountLayout, R.id.tipRoomCount, tipRooms}};
		// Waits until all four badge layouts are shown before any count is compared.
		assertTrue(waitFor(() -> Arrays.stream(badges).allMatch(b -> home.findViewById(b[0]).isShown()), 15000));
		for (int[] b : badges) {
			assertEquals(String.valueOf(b[2]), ((TextView) home.findViewById(b[1])).getText().toString());
		}
	}

	// ---- rules and branches ----

	/** The Ranking tile's board pulled down while its first load still runs: each row shows once. */
	@Test
	public void rankingPulledWhileItsFirstLoadRunsShowsEachRowOnce() {
		StandIn.register("secret12");
		WinnerRankingActivity ranking = Screens.start(WinnerRankingActivity.class, new Intent());
		// onRefresh is called straight after start, while the first load is still running.
		ranking.onRefresh();
		assertTrue(waitFor(() -> !ranking.listItems.isEmpty(), 15000));
		// An extra idle lets both loads finish before duplicates are counted.
		Screens.idle(1500);
		// A set of the items is the same size as the list only when no item appears twice, judged
		// by the items' equals. The list itself is printed on failure.
		assertEquals(ranking.listItems.toString(), new HashSet<>(ranking.listItems).size(), ranking.listItems.size());
	}

	/** A link's id ends at its query; a request_ids link goes to Login (logged out) before any match link. */
	@Test
	public void deepLinkIdsStopAtQueryAndRequestIdsGoToLogin() {
		Intent next = shadowOf(Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://sport.example/matches/2318?ref=share")))).getNextStartedActivity();
		// The query part is dropped from the id, so "2318?ref=share" gives "2318".
		assertEquals("2318", next.getStringExtra("match_id"));
		next = shadowOf(Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://sport.example/tournaments/7?ref=share")))).getNextStartedActivity();
		assertEquals("7", next.getStringExtra("tournament_id"));

		next = shadowOf(Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://sport.example/matches/2318?request_ids=11,22")))).getNextStartedActivity();
		// A request_ids query sends the logged-out user to Login even on a match link.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The comma-separated value is split into the array {"11", "22"}.
		assertArrayEquals(new String[]{"11", "22"}, next.getStringArrayExtra("FBrequestIds"));
	}

	/** Action_Login turns the Login entries into Profile (tile and drawer then open Profile and LK Money); Action_Logout back. */
	@Test
	public void loginAndLogoutBroadcastsSwitchProfileEntries() {
		DashBoardActivity home = home();
		Screens.idle(300);
		TextView tile = (TextView) home.findViewById(R.id.profileText);
		Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
		assertEquals("Login", tile.getText().toString());
		assertEquals("Login", drawer.findItem(R.id.nav_profile).getTitle().toString());

		StandIn.register("secret12"); // sends Action_Login
		Screens.idle(300);
		assertEquals("Profile", tile.getText().toString());
		assertEquals("Profile", drawer.findItem(R.id.nav_profile).getTitle().toString());
		// The coin text ends in "Coins " with a trailing space.
		assertTrue(home.txtactionbarusercouns.getText().toString().endsWith("Coins "));
		home.findViewById(R.id.profileButton).performClick();
		assertStarted(home, ProfileActivity.class, "Profile", null);
		// Once the user is logged in, the LK Money item opens LKMoneyHomeActivity instead of
		// Login.
		drawer.performIdentifierAction(R.id.nav_money, 0);
		assertStarted(home, LKMoneyHomeActivity.class, "LK Money", null);

		Helper.OnLogout(); // as Profile's logout does, then its broadcast
		home.sendBroadcast(new Intent("Action_Logout"));
		Screens.idle(300);
		assertEquals("Login", tile.getText().toString());
		assertEquals("Login", drawer.findItem(R.id.nav_profile).getTitle().toString());
		// Logging out clears the coin text completely.
		assertEquals("", home.txtactionbarusercouns.getText().toString());
		home.findViewById(R.id.profileButton).performClick();
		assertStarted(home, LoginActivity.class, "Login", null);
	}

	/** MqttCallbackHandler sends each payload "type" (any case) as its broadcast with the raw text; non-JSON throws. */
	@Test
	public void mqttPayloadTypeChoosesBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The handler is built with the application as context, so its broadcasts show up in the
		// application's shadow.
		MqttCallbackHandler handler = new MqttCallbackHandler(app, "test");
		// Each row gives the payload, the expected action and the extra that must carry the raw
		// payload. TIP_ROOM_MESSAGE shows that type matching ignores case; both cricket types go
		// to Odds_Updates; an unknown type and a missing type both fall through to Action_Pubnub.
		String[][] routes = {
				{"{\"type\":\"commentary\"}", "Live_Commentary_Updates_Br", "commentary"},
				{"{\"type\":\"TIP_ROOM_MESSAGE\",\"message\":\"hi\"}", "Live_Tip_Room_Updates_Br", "tip_room_message"},
				{"{\"type\":\"wall\"}", "Live_Chatting_Updates_Br", "wall_message"},
				{"{\"type\":\"cricket_running_commentary\"}", "Odds_Updates", "odds"},
				{"{\"type\":\"cricket_voice_commentary\",\"text\":{\"android\":{\"hindi\":\"chauka\"}}}", "Odds_Updates", "odds"},
				{"{\"type\":\"score\"}", "Action_Pubnub", "PubnubMsg"},
				{"{}", "Action_Pubnub", "PubnubMsg"},
		};
		for (String[] r : routes) {
			handler.messageArrived("zalmetor/scores", new MqttMessage(r[0].getBytes(StandardCharsets.UTF_8)));
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Only the most recent broadcast is checked for each payload.
			Intent last = sent.get(sent.size() - 1);
			assertEquals(r[0], r[1], last.getAction());
			assertEquals(r[0], last.getStringExtra(r[2]));
		}
		// The count is taken before the bad payload, and an unchanged count after the exception
		// shows that nothing was sent.
		int count = shadowOf(app).getBroadcastIntents().size();
		try {
			handler.messageArrived("zalmetor/scores", new MqttMessage("not json".getBytes(StandardCharsets.UTF_8)));
			fail("non-JSON payload accepted");
		} catch (JSONException expected) {
			assertEquals(count, shadowOf(app).getBroadcastIntents().size());
		}
	}

	// ---- small helpers ----

	private static void assertStarted(Activity from, Class<?> target, String title, String mode) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A null intent is compared as a null name, so the failure names the expected class rather
		// than throwing NullPointerException.
		assertEquals(target.getName(), next == null ? null : next.getComponent().getClassName());
		// The target's simple name is the assertion message, so a failure shows which row broke.
		assertEquals(target.getSimpleName(), title, next.getStringExtra("selected_title"));
		assertEquals(target.getSimpleName(), mode, next.getStringExtra("MODE"));
		// In-play screens also need both the cricket and the football extras.
		if ("in_play".equals(mode)) {
			assertTrue(next.hasExtra("cricket") && next.hasExtra("football"));
		}
	}

	private static int colorOf(View view) {
		// A background that is not a ColorDrawable counts as 0, which never equals GREEN or RED.
		return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
	}

	/**
	 * Unlike waitUntil in the account tests, returns false on timeout and idles only through
	 * Screens.
	 */
	private static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Screens.idle(50);
		}
		return true;
	}

	private static void collect(View view, List<String> out) {
		// Only shown TextViews are collected, so drawer rows off screen or hidden are left out.
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
