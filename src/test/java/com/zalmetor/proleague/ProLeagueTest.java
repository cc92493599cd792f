/*
 * Exercises the pro league through the UI under Robolectric: the home tile and navigation lists,
 * the subscription gate on tapping a match, and the pro match screen's In Play, Ledger and Ranking
 * tabs. Users come from StandIn.register or a seeded login and get a subscription through
 * StandIn.test("subscribe"). Coins, bets and rankings are then read back with StandIn.call, so
 * each check compares the screen with what the server stored. tapMatch first empties the
 * Robolectric queue of started activities; started() then waits for the next start without
 * consuming it, so openProMatch can still open it with Screens.follow.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.DashBoardActivity;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.Screens;
import com.zalmetor.StandIn;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.matchmarket.AdvanceCommentaryActivity;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro league: lists and their subscription gate, the pro match screen's In Play, Ledger and Ranking tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProLeagueTest {
	/**
	 * One match serves every test; each test registers or logs in its own user and subscribes that
	 * user to it.
	 */
	private static final String MATCH = "2318"; // in play, pro event, open markets and sessions (stubs/data.json)

	// ---- jobs ----

	@Test
	public void proLeagueTileListsProMatchesAndSendsALoggedOutTapToLogin() {
		PremiumProLeagueActivity list = openTile();
		// rowTexts builds every row through the adapter, so matches further down the list count
		// too.
		List<String> shown = rowTexts((ListView) list.findViewById(R.id.xListView_baseactivity));
		assertTrue(shown.toString(), shown.contains("Eastern Tigers")); // upcoming pro match 2321
		assertFalse(shown.toString(), shown.contains("Valley Athletic")); // 2322 has no pro event

		// No user is logged in here, so the tap is expected to start LoginActivity.
		tapMatch(list, MATCH);
		assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
	}

	@Test
	public void drawerTabsGateAProMatchBySubscription() throws Exception {
		String email = "spinwizard@players.example"; // a seeded player, who holds no subscription until one is made
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		// Logs in through the profile tile's login screen, so the seeded player's own account is
		// used rather than a new one.
		home.findViewById(R.id.profileButton).performClick();
		Activity login = Screens.follow(home);
		((EditText) login.findViewById(R.id.edtlogin_email)).setText(email);
		((EditText) login.findViewById(R.id.edtlogin_password)).setText("secret123");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is taken as a successful login; it is polled for up to 15 s.
		for (long end = System.currentTimeMillis() + 15000; !login.isFinishing() && System.currentTimeMillis() < end; ) Screens.idle(50);
		assertTrue("not logged in", login.isFinishing());
		// Opens the pro league from the navigation drawer, which leads to the tabbed
		// TournamentProActivity rather than the tile's list.
		home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_pro_league));
		TournamentProActivity tabs = (TournamentProActivity) Screens.follow(home);
		assertTrue(Screens.waitForText(tabs, "Southern Hawks", 15000));
		assertTrue(Screens.texts(tabs).contains("In Play"));

		tapMatch(tabs, MATCH);
		// Without a subscription, the tap is expected to start SuggestSubscriptionActivity, whose
		// ListObjects extra names the "Pro League entry" offer.
		Intent suggest = started(tabs);
		assertEquals(SuggestSubscriptionActivity.class.getName(), suggest.getComponent().getClassName());
		assertTrue(suggest.getStringExtra("ListObjects"), suggest.getStringExtra("ListObjects").contains("Pro League entry"));

		subscribe(email, MATCH);
		// The same screen is tapped again without being reopened, so the subscription is looked up
		// at tap time.
		tapMatch(tabs, MATCH);
		Intent detail = started(tabs);
		assertEquals(TournamentProDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(MATCH, detail.getStringExtra("match_id"));
	}

	@Test
	public void inPlayTabPlacesProBetsOnProCoins() throws Exception {
		String email = StandIn.register("secret12");
		subscribe(email, MATCH);
		// The server log length before this test's calls; tokensInClear(logged) then checks only
		// the requests made after it.
		int logged = StandIn.serverLog().length();
		// The ordinary coin balance is read before the pro bets and must be unchanged at the end,
		// because pro bets use pro coins.
		long userCoins = profile().getJSONObject("user").getLong("coins");
		TournamentProDetailActivity pro = openProMatch();
		ListView inPlay = (ListView) pro.findViewById(R.id.inPlayDetailsListView);
		// A new subscription is expected to start with 10000 pro coins.
		assertTrue(Screens.waitForText(pro, "10000 Coins", 15000));
		List<String> rows = rowTexts(inPlay);
		assertTrue(rows.toString(), rows.contains("OPEN"));
		assertTrue(rows.toString(), rows.contains("Northern Lions batting"));
		assertTrue(rows.toString(), rows.contains("1.85") && rows.contains("1.87")); // back / lay of Northern Lions
		assertTrue(rows.toString(), rows.contains("18 Over Runs NL") && rows.contains("165") && rows.contains("163"));

		// The Northern Lions lagaiButton is expected to place a back bet (the ledger row later
		// reads "back"): 200 taken from 10000 leaves 9800.
		placeBet(row(inPlay, R.id.runnerTextView, "Northern Lions", R.id.lagaiButton).findViewById(R.id.lagaiButton), "200");
		assertTrue(Screens.waitForText(pro, "9800 Coins", 15000));
		assertEquals("Bet has been placed", ShadowToast.getTextOfLatestToast());
		// A 100 yes bet on the session leaves 9800 - 100 = 9700.
		placeBet(row(inPlay, R.id.sessionTextView, "18 Over Runs NL", R.id.yesButton).findViewById(R.id.yesButton), "100");
		assertTrue(Screens.waitForText(pro, "9700 Coins", 15000));

		rows = rowTexts(inPlay);
		assertTrue(rows.toString(), rows.contains("back") && rows.contains("200")); // the market bet
		assertTrue(rows.toString(), rows.contains("yes") && rows.contains("100")); // the session bet
		// The server's pro coin balance must agree with the screen.
		assertEquals("9700", proMatch().getJSONObject("match").getString("pro_event_subscription_coins"));
		assertEquals(userCoins, profile().getJSONObject("user").getLong("coins"));
		assertEquals(Collections.emptyList(), StandIn.tokensInClear(logged)); // the match and the bets carry the token over https

		pro = (TournamentProDetailActivity) Screens.recreate(pro); // turned while the session bet's share dialog shows
		ListView again = (ListView) pro.findViewById(R.id.inPlayDetailsListView);
		// After recreation the In Play rows must load again, session row included.
		assertTrue(Screens.waitForText(pro, "Northern Lions batting", 15000) && rowTexts(again).contains("18 Over Runs NL"));
		// The dialog left over after recreation must still work; its share button starts an intent
		// whose data URI carries the tweet in its text query parameter.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_on_twitter).performClick();
		String tweet = started(pro).getData().getQueryParameter("text");
		// The tweet restates the session bet: at least 165 runs in 18 overs, stake 100.
		assertTrue(tweet, tweet.contains("will score greater than or equal to 165 in 18 overs for 100 stake"));
	}

	@Test
	public void ledgerTabShowsNotFoundThenTheBetsWithTheirStatus() throws Exception {
		String email = StandIn.register("secret12");
		subscribe(email, MATCH);
		TournamentProDetailActivity pro = openProMatch();
		((TabLayout) pro.findViewById(R.id.tab_layout)).getTabAt(1).select();
		assertTrue(Screens.waitForText(pro, "No bets placed on this match yet", 15000));
		assertEquals("Ledger", ((TextView) pro.findViewById(R.id.actionBarTitle)).getText().toString().trim());

		// The two bets are placed straight on the server at separate market and session bet
		// endpoints, bypassing the screen; bet() fails unless the answer has a balance.
		bet("http://betting.example/api/v2/pro_event_bet_slips", new JSONObject().put("stake", 300).put("match_id", MATCH)
				.put("runner", new JSONObject().put("id", 1002)).put("actions", "lay"));
		bet("http://bets.example/api/v2/pro_event_session_bet_slips", new JSONObject().put("coins_debited", 200)
				.put("match_id", MATCH).put("session_id", "502").put("session_run_id", "5002").put("runs", 178).put("actions", "no"));
		// The screen did not place these bets, so the ledger fragment is refreshed by hand to load
		// them.
		ProLedgreFragment ledger = fragment(pro, ProLedgreFragment.class);
		ledger.onRefresh();
		assertTrue(Screens.waitForText(pro, "Inning 1, 20 Over Runs NL", 15000));
		List<String> rows = rowTexts((ListView) ledger.getView().findViewById(R.id.ledgerListView));
		assertTrue(rows.toString(), rows.contains("Match Odds") && rows.contains("Southern Hawks") && rows.contains("lay"));
		assertTrue(rows.toString(), rows.contains("no") && rows.contains("178") && rows.contains("200"));
		// Each bet is expected to be followed by one status row reading OPEN, giving exactly 2.
		assertEquals(rows.toString(), 2, rows.stream().filter("OPEN"::equals).count()); // one status row each

		// After recreation the Ledger tab is expected to be shown again, with its bets loaded
		// anew.
		pro = (TournamentProDetailActivity) Screens.recreate(pro); // turned on the Ledger tab: its bets show again
		assertTrue(Screens.waitForText(pro, "Inning 1, 20 Over Runs NL", 15000));
	}

	@Test
	public void rankingTabShowsOwnRankAndCoinsThenTheBoard() throws Exception {
		String email = StandIn.register("secret12");
		subscribe(email, MATCH);
		TournamentProDetailActivity pro = openProMatch();
		((TabLayout) pro.findViewById(R.id.tab_layout)).getTabAt(2).select();
		assertTrue(Screens.waitForText(pro, "RiverKing", 15000));
		// The user's own entry is the first subscription in the leaderboard answer for this token;
		// its rank must equal the one shown.
		JSONObject own = StandIn.call("GET", "http://proleague.example/api/v2/pro_event_leaderboard.json?auth_token=" + token()
				+ "&match_id=" + MATCH, null).getJSONArray("pro_event_subscriptions").getJSONObject(0).getJSONObject("pro_event_subscription");
		assertEquals(own.getString("rank"), ((TextView) pro.findViewById(R.id.txt_leaderbord_user_rank)).getText().toString());
		// No bets were placed, so the pro coins shown are still 10000.
		assertEquals("10000", ((TextView) pro.findViewById(R.id.txt_leaderboard_coins)).getText().toString());
		assertEquals("Ranking", ((TextView) pro.findViewById(R.id.actionBarTitle)).getText().toString().trim());

		((TabLayout) pro.findViewById(R.id.tab_layout)).getTabAt(1).select();
		((TabLayout) pro.findViewById(R.id.tab_layout)).getTabAt(2).select(); // back on Ranking, which loads again
		// the window tells the list of a touch after keys were used, which lays out its rows before the new answer comes
		((ListView) pro.findViewById(R.id.xListView_leaderboard)).onTouchModeChanged(true);
		// The board must still fill in after that early layout.
		assertTrue(Screens.waitForText(pro, "RiverKing", 15000));

		pro.findViewById(R.id.speakerButton).performClick(); // shown while voice commentary is on
		// getNextStartedActivity consumes the start the speaker button made.
		assertEquals(AdvanceCommentaryActivity.class.getName(), shadowOf(pro).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- rules and branches ----

	@Test
	public void proBetRulesRefuseBadStakesSuspendedMarketsAndWhatTheServerRefuses() throws Exception {
		String email = StandIn.register("secret12");
		subscribe(email, MATCH);
		TournamentProDetailActivity pro = openProMatch();
		ListView inPlay = (ListView) pro.findViewById(R.id.inPlayDetailsListView);
		assertTrue(Screens.waitForText(pro, "10000 Coins", 15000));

		// 150 is not a multiple of 100, so the bet is refused on the device; the dialog stays open
		// and is dismissed by hand before the next bet.
		placeBet(row(inPlay, R.id.runnerTextView, "Southern Hawks", R.id.lagaiButton).findViewById(R.id.lagaiButton), "150");
		assertEquals("Please enter the Stake multiples of 100", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();

		// 20000 is more than the 10000 pro coins, so the bet is expected to be refused, and the
		// server balance must stay at 10000.
		placeBet(row(inPlay, R.id.runnerTextView, "Southern Hawks", R.id.khaiButtton).findViewById(R.id.khaiButtton), "20000");
		assertTrue(ShadowToast.getTextOfLatestToast(), toastStarting("Insufficient coins"));
		assertEquals("10000", proMatch().getJSONObject("match").getString("pro_event_subscription_coins"));

		// The latest dialog is kept, so the click on the suspended market can be shown to open no
		// new one.
		Dialog last = ShadowDialog.getLatestDialog();
		row(inPlay, R.id.runnerTextView, "A. Rahman", R.id.lagaiButton).findViewById(R.id.lagaiButton).performClick(); // Top Batsman: suspend
		assertTrue(last == ShadowDialog.getLatestDialog());
	}

	@Test
	public void anExpiredTokenOnTheGateLogsOutToLogin() {
		StandIn.register("secret12");
		// Replaces the token with one the server does not know; the gate's refusal is expected to
		// log out, remove the token and start LoginActivity.
		ZalmeTorApplication.appEditor.putString("auth_token", "expired0token").commit();
		PremiumProLeagueActivity list = openTile();
		tapMatch(list, MATCH);
		assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
		assertFalse(ZalmeTorApplication.mPrefs.contains("auth_token"));
	}

	@Test
	public void ledgerStatusRowTellsWinLossOrStatus() {
		// A bare Activity is enough to inflate the status row outside any list.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A positive amount on a settled bet reads as a win.
		assertEquals(" YOU WON 150 COINS", text(statusRow(a, "settled", "150"), R.id.txt_status_bets));
		// The status is matched ignoring case, and a negative amount reads as a loss without its
		// sign.
		assertEquals(" YOU LOST 300 COINS", text(statusRow(a, "Settled", "-300"), R.id.txt_status_bets));
		// The status text is shown upper-cased.
		assertEquals("SETTLED", text(statusRow(a, "settled", "-300"), R.id.statusText));
		// An empty status with no amount shows the no-bets text.
		assertEquals(" No Bets Placed", text(statusRow(a, "", null), R.id.statusText));
		// An open bet with 0 coins shows no win or loss text.
		assertEquals("", text(statusRow(a, "open", "0"), R.id.txt_status_bets));
	}

	// ---- helpers ----

	private static PremiumProLeagueActivity openTile() {
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		// The tile list is reached from a fresh home screen and is ready once "Southern Hawks"
		// shows.
		home.findViewById(R.id.proLeagueButton).performClick();
		PremiumProLeagueActivity list = (PremiumProLeagueActivity) Screens.follow(home);
		assertTrue(Screens.waitForText(list, "Southern Hawks", 15000));
		return list;
	}

	/** Home tile, the subscribed user's tap on the match, then the pro match screen. */
	private static TournamentProDetailActivity openProMatch() {
		// Relies on the current user already being subscribed; otherwise the tap starts the
		// subscription offer.
		PremiumProLeagueActivity list = openTile();
		tapMatch(list, MATCH);
		// Waits for the start without consuming it, so Screens.follow can open the pro match
		// screen from it.
		started(list);
		return (TournamentProDetailActivity) Screens.follow(list);
	}

	@SuppressWarnings("unchecked")
	private static void tapMatch(Activity screen, String matchId) {
		// Consumes every earlier start, so the next start seen comes from this tap.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// forget earlier starts
		}
		ListView list = (ListView) screen.findViewById(R.id.xListView_baseactivity);
		// Only the list's attached children are scanned. getPositionForView maps the row to its
		// adapter position, headers included, for the click.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tag = (TextView) row.findViewById(R.id.txt_cricc_tournament);
			if (tag != null && matchId.equals(((HashMap<String, String>) tag.getTag()).get("match_id"))) {
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no row of match " + matchId + " in " + Screens.texts(screen));
	}

	/** The activity started last, after waiting for it. */
	private static Intent started(Activity from) {
		// Waits up to 15 s; peek leaves the intent in the queue for later callers.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		assertNotNull("nothing was started from " + from.getClass().getSimpleName(), shadowOf(from).peekNextStartedActivity());
		return shadowOf(from).peekNextStartedActivity();
	}

	private static void subscribe(String email, String matchId) throws Exception {
		// The match id is sent as a JSON number, not as a string.
		StandIn.test("subscribe", new JSONObject().put("email", email).put("feature_identifier", "pro_event").put("match_id", Integer.parseInt(matchId)));
	}

	private static String token() {
		// Gives "" when no user is logged in.
		return ZalmeTorApplication.mPrefs.getString("auth_token", "");
	}

	private static JSONObject profile() throws Exception {
		return StandIn.call("GET", "https://sportsapp.example/api/v1/users/profile.json?auth_token=" + token(), null);
	}

	private static JSONObject proMatch() throws Exception {
		return StandIn.call("GET", "https://server.example/api/v2/pro_event_subscription_matches/" + MATCH + ".json?auth_token=" + token(), null);
	}

	private static void bet(String url, JSONObject body) throws Exception {
		// The body is posted with the current user's token in the query string.
		JSONObject answer = StandIn.call("POST", url + "?auth_token=" + token(), body);
		assertTrue(answer.toString(), answer.has("balance"));
	}

	private static <T> T fragment(TournamentProDetailActivity pro, Class<T> type) {
		// Returns the first fragment of the type on the pro screen, or throws when there is none.
		for (Object f : pro.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Opens a bet dialog with the given button and places the stake. */
	private static void placeBet(View button, String stake) {
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button must have opened a new showing dialog before the stake is typed.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edt_back_lay_Dialog_stakes)).setText(stake);
		// The place-bet button is tapped twice through Screens.tapTwice, then the looper idles 100
		// ms so the result can show.
		Screens.tapTwice(dialog.findViewById(R.id.btn_back_lay_Dialog_placebet));
		Screens.idle(100);
	}

	private static boolean toastStarting(String text) {
		long end = System.currentTimeMillis() + 15000;
		// String.valueOf turns "no toast yet" into "null", so startsWith simply fails and polling
		// goes on.
		while (!String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text) && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text);
	}

	/** A row of the list (built by its adapter) with the text under textId and a view buttonId. */
	private static View row(ListView list, int textId, String text, int buttonId) {
		ListAdapter adapter = list.getAdapter();
		// Each row is built fresh through the adapter, so off-screen rows are found. A row counts
		// only if it also has the wanted button, e.g. a session row with yesButton.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			TextView t = (TextView) v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString()) && v.findViewById(buttonId) != null) {
				return v;
			}
		}
		throw new AssertionError("no row " + text + " in " + rowTexts(list));
	}

	/** The shown texts of every row of a list, as its adapter builds them. */
	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// GONE and INVISIBLE views are skipped together with everything inside them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are trimmed, and blank ones are left out.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View statusRow(Activity a, String status, String coins) {
		// Builds the status list item directly, without any adapter or list, and inflates its row.
		return new MatchProLedgerStatusListItem(a, status, coins).getView(a.getLayoutInflater(), null);
	}

	private static String text(View row, int id) {
		// Throws when the row has no TextView under the id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
