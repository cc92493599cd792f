/*
 * Drives the match screens end to end: each test reaches a screen by tapping a tile on
 * DashBoardActivity, and sets up or reads the server side through StandIn (register, call,
 * publish, test). It then checks shown texts, dialogs, toasts, started intents, the coin balance
 * from the users state endpoint and the favourites database. The helpers chain: fromHome starts
 * the dashboard and follows the tap, open also selects the first tab, and loaded then waits for
 * rows and takes the overlay intent off the started-activity queue so later started calls see only
 * intents the test caused. Bets go through stakeDialog, type and placeBet, which all work on the
 * latest AlertDialog.
 */
package com.zalmetor;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.zalmetor.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matches: the In Play / Upcoming / Recent Results lists, bets from their rows, favourites, history, pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")   // a tall screen: a list's rows are all laid out
public class MatchesTest {

	// ---- jobs ----

	@Test
	public void eachModeShowsItsMatchesPerSportTab() throws Exception {
		// open rather than loaded, so the first load's overlay intent stays queued; no test here
		// reads it.
		MatchActivity inPlay = open(R.id.inPlayButton);
		shows(inPlay, "Northern Lions 152/4 (17.2)");
		showsAll(inPlay, "Match Odds", "1.85", "2.18", "Innings 1, 18 Overs", "165");
		// The first tab lists only the cricket match; the football match appears after switching
		// to tab 1.
		assertFalse(Screens.texts(inPlay).contains("City Rovers"));
		tab(inPlay, 1);
		shows(inPlay, "City Rovers 1 - 0 Harbour United");
		tab(inPlay, 2);
		shows(inPlay, "No match is in play right now.");
		tab(inPlay, 0);
		shows(inPlay, "Eastern Tigers");
		// The pull-to-refresh header is tapped; the test needs "Refreshing..." at once, then the
		// idle header text again, with the score row still shown after the reload.
		header(inPlay).performClick();                       // pull to refresh
		showsAll(inPlay, "Refreshing...");
		shows(inPlay, "Pull down or tap to refresh");
		assertTrue(Screens.texts(inPlay).contains("Northern Lions 152/4 (17.2)"));

		MatchActivity upcoming = open(R.id.upcomingButton);
		shows(upcoming, "Eastern Tigers");
		assertTrue(Screens.texts(upcoming).contains("1.95"));
		// The upcoming list holds Eastern Tigers but not the match that is already in play.
		assertFalse(Screens.texts(upcoming).contains("Southern Hawks"));

		MatchActivity results = open(R.id.recentResultButton);
		shows(results, "Southern Hawks won by 11 runs");
		assertFalse(Screens.texts(results).contains("Back"));       // no market rows for results
	}

	@Test
	public void backBetIsPlacedCoinsFallAndHistoryShowsIt() throws Exception {
		String email = StandIn.register("secret12");
		// Length of the server log before the bet, so tokensInClear looks only at the requests
		// made after it.
		int logged = StandIn.serverLog().length();
		MatchActivity match = loaded(R.id.inPlayButton);
		AlertDialog dialog = stakeDialog(match, "Northern Lions", R.id.btn_back);
		type(dialog, "200");
		// Two taps on place must debit once: 10000 − 200 = 9800 coins.
		Screens.tapTwice(dialog.findViewById(R.id.btn_back_lay_Dialog_placebet));
		assertTrue(waitForToast("Bet has been placed"));
		shows(match, "9800 Coins");
		// Gives a second request from the double tap time to reach the server before the balance
		// is read.
		Screens.idle(300);
		assertEquals(9800, coins(email)); // one bet for the two taps

		Activity history = fromHome(R.id.myHistoryButton);
		shows(history, "Bet Placed for Match Odds");
		// 170 is the profit of a back at 1.85: 200 × (1.85 − 1) = 170; 200 is the stake.
		showsAll(history, "Backed", "Northern Lions", "1.85", "200", "170");
		assertEquals(Collections.emptyList(), StandIn.tokensInClear(logged)); // the bet and the history carry the token over https
	}

	@Test
	public void sessionYesBetIsPlacedAndNeedsALogin() throws Exception {
		// Logged out, a session Yes tap starts LoginActivity instead of opening a stake dialog.
		MatchActivity loggedOut = loaded(R.id.inPlayButton);
		button(loggedOut, "Innings 1, 18 Overs", R.id.btn_yes).performClick();
		assertEquals(LoginActivity.class.getName(), started(loggedOut, LoginActivity.class).getComponent().getClassName());

		String email = StandIn.register("secret12");
		MatchActivity match = loaded(R.id.inPlayButton);
		button(match, "Innings 1, 18 Overs", R.id.btn_yes).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is built from the session's over count, run line and innings.
		assertEquals("18 overs score will be greater than or equal to 165 in first innings",
				text(dialog, R.id.txt_change_bettting_possiblity_title));
		type(dialog, "300");
		Screens.tapTwice(dialog.findViewById(R.id.btn_back_lay_Dialog_placebet));
		assertTrue(waitForToast("Bet has been placed"));
		// 10000 − 300 = 9700, again one debit for two taps.
		shows(match, "9700 Coins");
		Screens.idle(300);
		assertEquals(9700, coins(email)); // one bet for the two taps

		Activity history = fromHome(R.id.myHistoryButton);
		shows(history, "Bet Placed for Session");
		showsAll(history, "Yes", "18 Over Runs NL", "165", "300", "Welcome bonus", "10,000");
	}

	@Test
	public void placedBetIsSharedOnTwitterAndFacebook() throws Exception {
		StandIn.register("secret12");
		MatchActivity match = loaded(R.id.inPlayButton);
		placeBet(match, "Southern Hawks", R.id.btn_lay, "300");
		match = (MatchActivity) Screens.recreate(match); // turned while the share dialog shows: it comes back
		shareDialog().findViewById(R.id.share_on_twitter).performClick();
		// type null picks the intent with no component, here the implicit ACTION_VIEW tweet link.
		Intent tweet = started(match, null);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		String text = tweet.getData().getQueryParameter("text");
		// A lay's potential profit equals its stake, so 300 for a stake of 300.
		assertTrue(text, text.startsWith("#ZalmeTor ") && text.contains("Northern Lions vs Southern Hawks,Layed Southern Hawks in Match Odds Market at 2.18 for 300 stake. Potential profit 300"));

		// INTERNET is granted at install on a device; the SDK's init provider then starts with it
		shadowOf(match.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Creates the init provider by hand after the grant, since it needs the permission when it
		// starts.
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		placeBet(match, "Northern Lions", R.id.btn_back, "100");
		shareDialog().findViewById(R.id.share_on_facebook).performClick();
		Intent facebook = started(match, FacebookActivity.class);
		assertEquals("share_open_graph", facebook.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
		assertTrue(facebook.getExtras().toString().contains("Backed Northern Lions in Match Odds Market at 1.85 Odds"));

		placeBet(match, "Innings 1, 18 Overs", R.id.btn_yes, "100"); // a session bet is shared in its own words
		shareDialog().findViewById(R.id.share_on_facebook).performClick();
		facebook = started(match, FacebookActivity.class);
		assertTrue(facebook.getExtras().toString(), facebook.getExtras().toString().contains("will score greater than or equal to 165 in 18 overs"));
	}

	@Test
	public void runnerChartOpensItsPage() throws Exception {
		MatchActivity match = loaded(R.id.inPlayButton);
		View row = row(match, R.id.txtbetfair_runner_name, "Southern Hawks");
		row.findViewById(R.id.img_chart_runner).performClick();
		AlertDialog chart = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chart.isShowing());
		assertEquals("Southern Hawks Analysis", text(chart, R.id.txt_chart_header_title));
		WebView page = chart.findViewById(R.id.webview_custom_dialog_chart);
		// The chart page is loaded with the runner id of Southern Hawks, 1002.
		assertEquals("http://app.example/graphs?runner_id=1002", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void starKeepsAMarketInMyFavourites() throws Exception {
		MatchActivity match = loaded(R.id.inPlayButton);
		// Starring the Match Odds row adds one Marketfav row for market 101.
		row(match, R.id.txt_cricc_betfairmarkettype, "Match Odds").findViewById(R.id.imgstar_cricc).performClick();
		assertEquals(1, favourites(match, "101"));

		Activity favs = fromHome(R.id.myfavButton);
		shows(favs, "Southern Hawks");
		showsAll(favs, "Match Odds", "Northern Lions", "1.85", "2.14");
		row(favs, R.id.txt_cricc_betfairmarkettype, "Match Odds").findViewById(R.id.imgstar_cricc).performClick();
		// Unstarring from the favourites screen deletes that row again, leaving the empty-list
		// text.
		assertEquals(0, favourites(favs, "101"));
		shows(fromHome(R.id.myfavButton), "No favourite market yet. Tap the star of a market to add it.");
	}

	@Test
	public void myHistoryPagesBetsSessionBetsAndBonusesAndAsksForALogin() throws Exception {
		Activity loggedOut = fromHome(R.id.myHistoryButton);
		// Logged out, the history screen shows its login panel and keeps the list hidden.
		assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.rel_my_history_please_login_screen).getVisibility());
		assertFalse(loggedOut.findViewById(R.id.xListView_my_history).isShown());

		StandIn.register("secret12");
		// register leaves the token under auth_token in the app's preferences; the calls below
		// reuse it.
		String token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
		StandIn.call("POST", "https://betting.example/api/v1/session_bet_slips.json?auth_token=" + token,
				new JSONObject().put("coins_debited", 100).put("session_id", 504).put("actions", "no"));
		// Twenty back bets plus the session bet and the welcome bonus make 22 history rows.
		for (int i = 0; i < 20; i++) {
			StandIn.call("POST", "http://app.example/api/v1/bet_slips?auth_token=" + token, new JSONObject().put("stake", 100)
					.put("runner", new JSONObject().put("id", 1007)).put("actions", "back"));
		}
		Activity history = fromHome(R.id.myHistoryButton);
		shows(history, "Eastern Tigers");
		ListView list = history.findViewById(R.id.xListView_my_history);
		// The first page holds 20 of the 22 rows.
		assertEquals(20, rows(list));
		((XListView) list).getFooterView().performClick();              // "Load more": page 2
		long end = System.currentTimeMillis() + 10000;
		// Polls up to 10 seconds for page 2 to add the last two rows.
		while (rows(list) < 22 && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		assertEquals(22, rows(list));
		// Positions 21 and 22 are taken as the last two data rows, which holds when one header
		// view precedes them in the adapter.
		List<String> lastPage = texts(list.getAdapter().getView(21, null, list));
		lastPage.addAll(texts(list.getAdapter().getView(22, null, list)));
		assertTrue(lastPage.toString(), lastPage.containsAll(Arrays.asList("Bet Placed for Session", "15 Over Runs WE", "No", "Welcome bonus", "10,000")));
	}

	@Test
	public void pushedScoreOddsAndSessionChangeTheOpenList() throws Exception {
		MatchActivity match = loaded(R.id.inPlayButton);
		// A score push for match 2318 replaces the score line of the open list.
		publish("zalmetor/scores", new JSONObject().put("type", "score").put("match_id", 2318).put("score",
				new JSONObject().put("batteamname", "Northern Lions").put("batteamdesc", "160/5 (18.1)")
						.put("bwlteamname", "Southern Hawks").put("status", "Northern Lions batting")));
		shows(match, "Northern Lions 160/5 (18.1)");
		// Odds for runner 40001 in market 1.130001 with back 1.91 replace the shown back price.
		publish("zalmetor/odds", odds("open", "1.91"));
		shows(match, "1.91");
		// Session 501 gets yes_run 173, which the session row then shows.
		publish("zalmetor/session", new JSONObject().put("type", "session").put("session", new JSONObject().put("id", 501)
				.put("can_yes", "true").put("can_no", "true").put("session_run", new JSONObject().put("no_run", 171).put("yes_run", 173))));
		shows(match, "173");
	}

	@Test
	public void overlayHintsShowOnTheFirstLoadOfInPlay() throws Exception {
		MatchActivity match = open(R.id.inPlayButton);
		shows(match, "Match Odds");
		// The overlay starts after a delay, so the clock is moved 800 ms before following it.
		settle(800);
		Activity overlay = Screens.follow(match);
		assertEquals(OvrelayActivity.class, overlay.getClass());
		assertTrue(Screens.texts(overlay).contains("Tap the menu to see every market of a match"));
		View next = overlay.findViewById(R.id.btn_close);
		// The overlay has four hints, and each tap on the same button moves on: menu, chart, a
		// third, then the lay hint with Close; the fourth tap finishes the overlay.
		next.performClick();
		assertTrue(Screens.texts(overlay).contains("Tap the chart to see how a runner's odds moved"));
		next.performClick();
		next.performClick();
		showsAll(overlay, "Lay a runner: you win if it loses", "Close");
		next.performClick();
		assertTrue(overlay.isFinishing());
		tab(match, 1);
		shows(match, "City Rovers");
		settle(800);
		// Switching tabs loads again but starts no overlay.
		assertEquals(null, shadowOf(match).getNextStartedActivity());   // only on the first load
	}

	// ---- rules the jobs rest on ----

	@Test
	public void stakeMustHaveThreeDigitsAndBeAMultipleOf100() throws Exception {
		String email = StandIn.register("secret12");
		MatchActivity match = loaded(R.id.inPlayButton);
		AlertDialog dialog = stakeDialog(match, "Northern Lions", R.id.btn_back);
		View place = dialog.findViewById(R.id.btn_back_lay_Dialog_placebet);
		type(dialog, "50");
		// A two-digit stake keeps place disabled.
		assertFalse(place.isEnabled());
		type(dialog, "150");
		// 150 has three digits but is not a multiple of 100: typing gives one toast, tapping place
		// another, the dialog stays open and the balance stays at 10000.
		assertEquals("Please Enter the Stake multiple of 100", ShadowToast.getTextOfLatestToast());
		place.performClick();
		assertEquals("Please enter the Stake multiples of 100", ShadowToast.getTextOfLatestToast());
		Screens.idle(500);
		assertTrue(dialog.isShowing());
		assertEquals(10000, coins(email));
	}

	@Test
	public void profitAndLiabilityFollowTheOddsForBackAndLay() throws Exception {
		StandIn.register("secret12");
		MatchActivity match = loaded(R.id.inPlayButton);
		AlertDialog back = stakeDialog(match, "Northern Lions", R.id.btn_back);   // back 1.85: risk the stake
		type(back, "200");
		// Back at 1.85 with 200: liability is the stake, 200; profit 200 × 0.85 = 170.
		assertEquals("200", text(back, R.id.txt_back_lay_Dialog_liability));
		assertEquals("170", text(back, R.id.txt_back_lay_Dialog_profit));
		back.dismiss();
		AlertDialog lay = stakeDialog(match, "Southern Hawks", R.id.btn_lay);      // lay 2.18: risk stake * 1.18
		type(lay, "300");
		// Lay at 2.18 with 300: liability 300 × (2.18 − 1) = 354; profit is the stake, 300.
		assertEquals("354", text(lay, R.id.txt_back_lay_Dialog_liability));
		assertEquals("300", text(lay, R.id.txt_back_lay_Dialog_profit));
	}

	@Test
	public void betAboveTheBalanceIsRefused() throws Exception {
		String email = StandIn.register("secret12");
		// Lowers the new user's balance to 250 before the match screen loads.
		StandIn.test("set_coins", new JSONObject().put("email", email).put("coins", 250));
		MatchActivity match = loaded(R.id.inPlayButton);
		placeBet(match, "Southern Hawks", R.id.btn_lay, "300");
		// The lay needs 354 coins against 250, so it is refused and nothing is debited.
		assertEquals("Insufficient coins: this bet needs 354 and you have 250", ShadowToast.getTextOfLatestToast());
		assertEquals(250, coins(email));
	}

	@Test
	public void suspendedMarketTakesNoBet() throws Exception {
		StandIn.register("secret12");
		MatchActivity match = loaded(R.id.inPlayButton);
		publish("zalmetor/odds", odds("suspend", "1.85"));
		// The market status text from the push is shown in the list.
		shows(match, "suspend");
		View row = row(match, R.id.txtbetfair_runner_name, "Northern Lions");
		// A suspended runner row gets its half-transparent cover.
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_layout_runner_score_semitranseparent).getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row.findViewById(R.id.btn_back).performClick();
		// The same latest dialog before and after the tap shows that Back opened no stake dialog.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- helpers ----

	/** Publishes once the app's broker connection (made when the app starts) is up. */
	private static void publish(String topic, JSONObject message) throws Exception {
		Screens.awaitBroker();
		StandIn.publish(topic, message.toString());
	}

	/**
	 * One runner, 40001, with the given back price and a fixed lay of 1.93; status is "open" or
	 * "suspend".
	 */
	private static JSONObject odds(String status, String back) throws Exception {
		JSONArray runners = new JSONArray().put(new JSONObject().put("sid", "40001").put("b", back).put("l", "1.93")
				.put("can_back", "true").put("can_lay", "true"));
		return new JSONObject().put("type", "odds").put("market", new JSONObject().put("betfair_market_id", "1.130001")
				.put("status", status).put("runners", runners));
	}

	private static Activity fromHome(int tile) {
		// Each call starts a new dashboard, so every screen is reached fresh.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		home.findViewById(tile).performClick();
		return Screens.follow(home);
	}

	/** Opens a match list. Android's TabHost selects its first tab when it is added, calling the screen's
	 * listener; Robolectric's TabHost shadow does not, so that selection is made here as Android makes it. */
	private static MatchActivity open(int tile) {
		MatchActivity match = (MatchActivity) fromHome(tile);
		((TabHost) match.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		return match;
	}

	/** Opens a match list and waits for its rows; the first load's overlay intent is taken off. */
	private static MatchActivity loaded(int tile) {
		// Rows exist only after the first load, so the wait is on a market name.
		MatchActivity match = open(tile);
		shows(match, "Match Odds");
		settle(800);
		// Throws if no overlay intent was started; otherwise removes it and any intents before it
		// from the queue.
		started(match, OvrelayActivity.class);
		return match;
	}

	private static void showsAll(Activity screen, String... texts) {
		// Checks the texts once, without waiting, unlike shows.
		assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).containsAll(Arrays.asList(texts)));
	}

	private static void shows(Activity screen, String text) {
		// Waits up to 10 seconds for the text and lists what is shown when it never appears.
		assertTrue(text + " not in " + Screens.texts(screen), Screens.waitForText(screen, text, 10000));
	}

	/** Runs the main looper with its clock moving, so layouts and delayed posts happen. */
	private static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next started intent (of the given activity class, skipping others). */
	private static Intent started(Activity from, Class<?> type) {
		// Each getNextStartedActivity call removes an intent, so skipped intents are gone for
		// later calls.
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			// With type null only an intent with no component matches; otherwise the component
			// class name must equal the type's name.
			if (type == null ? next.getComponent() == null : next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
		}
		// Reached when the queue empties without a match.
		throw new AssertionError("not started: " + type);
	}

	private static void tab(MatchActivity match, int index) {
		((TabHost) match.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Lets the tab's list load before the caller checks it.
		Screens.idle(100);
	}

	private static View header(Activity screen) {
		ListView list = screen.findViewById(R.id.xListView_baseactivity);
		// The first child of the list's first shown child, which the refresh test uses as the
		// header's tappable view.
		return ((ViewGroup) list.getChildAt(0)).getChildAt(0);
	}

	/** The shown list row whose view `id` has the text. */
	private static View row(Activity screen, int id, String text) {
		// Lays out the list first, since only rows present as children are searched; the tall
		// screen qualifier keeps every row among them.
		settle(50);
		// findList returns the first shown ListView in depth-first order, so with several shown
		// lists only the first is searched.
		ListView list = findList(screen.getWindow().getDecorView());
		for (int c = 0; c < list.getChildCount(); c++) {
			View v = list.getChildAt(c).findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				return list.getChildAt(c);
			}
		}
		throw new AssertionError("no row " + text + " in " + Screens.texts(screen));
	}

	private static ListView findList(View view) {
		// A hidden ListView is passed over, but its children are still searched.
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown texts of a row view. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Views that are not VISIBLE add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty TextViews are skipped; others are trimmed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	private static int rows(ListView list) {
		// Counts data rows only, leaving out header and footer views, such as the XListView
		// footer.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View button(Activity screen, String rowText, int buttonId) {
		// Yes and No buttons sit in session rows found by session name; every other button is
		// looked up by runner name.
		int textId = buttonId == R.id.btn_yes || buttonId == R.id.btn_no ? R.id.txt_session_name : R.id.txtbetfair_runner_name;
		return row(screen, textId, rowText).findViewById(buttonId);
	}

	private static AlertDialog stakeDialog(Activity screen, String runner, int buttonId) {
		// Fails with the row's AssertionError if no row holds the text.
		button(screen, runner, buttonId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void placeBet(Activity screen, String runner, int buttonId, String stake) {
		AlertDialog dialog = stakeDialog(screen, runner, buttonId);
		type(dialog, stake);
		// One tap; then up to 10 seconds for the dialog to close. A refused bet can leave it open,
		// and the loop then ends at the limit.
		dialog.findViewById(R.id.btn_back_lay_Dialog_placebet).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		// Lets the share dialog or toast that follows the bet appear.
		settle(100);
	}

	private static AlertDialog shareDialog() {
		settle(100);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// Only the share dialog has the Twitter view, which tells it apart from a still-open stake
		// dialog.
		assertNotNull(share.findViewById(R.id.share_on_twitter));
		assertTrue(share.isShowing());
		return share;
	}

	private static void type(AlertDialog dialog, String stake) {
		((EditText) dialog.findViewById(R.id.edt_back_lay_Dialog_stakes)).setText(stake);
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean waitForToast(String text) {
		long end = System.currentTimeMillis() + 10000;
		// Polls until the latest toast has the text or 10 seconds pass; the final compare makes a
		// timeout return false.
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static long coins(String email) throws Exception {
		// Reads every user from the server's state endpoint and matches by email.
		JSONArray users = StandIn.call("GET", "http://app.example/__test/state/users", null).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).optString("email").equals(email)) {
				return users.getJSONObject(i).getLong("coins");
			}
		}
		// A missing email is a test failure rather than a zero balance.
		throw new AssertionError("no user " + email);
	}

	private static int favourites(Activity screen, String marketId) {
		// Opens the app's favourites database by name and counts the Marketfav rows of the market;
		// both cursor and database are closed.
		SQLiteDatabase db = screen.openOrCreateDatabase("Betfair_favouriteDBlist.db", Activity.MODE_PRIVATE, null);
		try (Cursor c = db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", new String[] { marketId })) {
			return c.getCount();
		} finally {
			db.close();
		}
	}
}
