/*
 * Exercises the tournaments area under Robolectric by driving the real screens from the Home
 * dashboard: the tournament list, a tournament's markets and their favourite stars, a market's
 * runners and back bets, news, fixtures and the deep link. Navigation helpers build on each other,
 * so market calls markets, which calls tournaments; each waits for a known text before returning,
 * and tapRow or drawer taps and then follows to the screen that was started. Rows are found by
 * their texts through row, which lays the list out tall enough for every row to exist as a child
 * view. Server state is set through StandIn.test and read back through StandIn.call.
 */
package com.zalmetor.tournaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.DashBoardActivity;
import com.zalmetor.MyFavouritesActivity;
import com.zalmetor.R;
import com.zalmetor.Screens;
import com.zalmetor.StandIn;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.news.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tournaments from the Home screen: list, markets and favourites, market bets, news, fixtures, the deep link. */
@RunWith(RobolectricTestRunner.class)
public class TournamentsTest {
	/**
	 * Upper bound in milliseconds for every wait in this class: 15 seconds.
	 */
	private static final long WAIT = 15000;

	// ---- jobs ----

	@Test
	public void tournamentListShowsPeriodAndStatusRefreshesAndOpensMarkets() throws Exception {
		Activity list = tournaments();
		assertTrue(Screens.texts(list).contains("National Football Cup"));
		assertTrue(Screens.texts(list).contains("Ongoing"));
		// Checks the shown period of one tournament by that row's own text view, not by the whole
		// screen.
		assertTrue(text(row(list(list, R.id.xListView_Tournament), "Coastal Premier League"), R.id.txt_tournament_period).contains("20 Apr"));

		// Tapping the refresh text climbs to the clickable view that holds it.
		clickText(list, "Pull down or tap to refresh");
		// The label must change at once to show the refresh is running, before any answer arrives.
		assertNotNull(find(list.getWindow().getDecorView(), "Refreshing..."));
		// The label comes back once the refresh is done, and the list must still hold its rows.
		assertTrue(Screens.waitForText(list, "Pull down or tap to refresh", WAIT));
		assertTrue(Screens.texts(list).contains("Coastal Premier League"));

		Activity markets = tapRow(list, list(list, R.id.xListView_Tournament), "National Football Cup");
		assertTrue(markets instanceof TournamentMarketHomeActivity);
		// Opening a tournament stores its id in the shared preferences as a String.
		assertEquals("2", ZalmeTorApplication.mPrefs.getString("tournament_id", ""));
		assertTrue(Screens.waitForText(markets, "Top Goalscorer", WAIT));
	}

	@Test
	public void tournamentMarketsShowHeaderAndRowsAndTheStarAddsAFavourite() throws Exception {
		Activity markets = markets("Coastal Premier League");
		assertTrue(Screens.texts(markets).containsAll(Arrays.asList("Coastal Premier League", "All Markets", "Winner", "Top Run Scorer")));

		ImageView star = (ImageView) row(list(markets, R.id.xListView_match_market), "Top Run Scorer").findViewById(R.id.imgstar_match_market);
		// The drawable's resource id tells the star's state: star1 before the tap, star2 after.
		assertEquals(R.drawable.star1, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.star2, shadowOf(star.getDrawable()).getCreatedFromResId());

		// A fresh Home screen opens the favourites, to see that the starred market was kept.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		home.findViewById(R.id.myfavButton).performClick();
		Activity favourites = Screens.follow(home);
		assertTrue(favourites instanceof MyFavouritesActivity);
		assertTrue(Screens.waitForText(favourites, "A. Rahman", WAIT));
		assertTrue(Screens.texts(favourites).contains("Top Run Scorer"));
	}

	@Test
	public void aTournamentMarketShowsRunnersOddsAndABackBetLowersTheCoins() throws Exception {
		String email = StandIn.register("secret12");
		// Reads the starting balance from the server, so the check below depends on no fixed
		// amount.
		long before = coins(email);
		Activity market = market("Coastal Premier League", "Winner");
		ListView runners = list(market, R.id.xListView_market_details);
		// The list's first row shows the tournament name above the runners.
		assertNotNull(row(runners, "Coastal Premier League"));
		// A runner's row must show its name with both of its odds.
		assertNotNull(row(runners, "Northern Lions", "3.5", "3.6"));
		assertNotNull(row(runners, "Western Eagles", "5.5", "5.8"));

		placeBack(market, "Southern Hawks", "200");
		assertTrue(waitForToast("Bet has been placed"));
		// Both the server's balance and the stored "coins" preference must drop by exactly the
		// stake.
		assertEquals(before - 200, coins(email));
		assertEquals(String.valueOf(before - 200), ZalmeTorApplication.mPrefs.getString("coins", ""));
		JSONArray slips = StandIn.call("GET", "http://app.example/__test/state/bet_slips", null).getJSONArray("bet_slips");
		JSONObject last = slips.getJSONObject(slips.length() - 1);
		// The last stored slip must be for the runner that was backed and for tournament 1.
		assertEquals(1102, last.getInt("runner_id"));
		assertEquals(1, last.getInt("tournament_id"));
	}

	@Test
	public void tournamentNewsPagesArticlesAndATapOpensTheArticle() throws Exception {
		Activity markets = markets("Coastal Premier League");
		Activity news = drawer(markets, "News");
		assertTrue(news instanceof TournamentNewsActivity);
		assertTrue(Screens.waitForText(news, "Eagles chase on a slow surface", WAIT));
		// The older article is not on the first page.
		assertFalse(Screens.texts(news).contains("League table after week three"));

		clickText(news, "Load more");
		ListView articles = list(news, R.id.xListView_match_news);
		assertNotNull(waitForRow(articles, "League table after week three"));
		assertNotNull(row(articles, "Hawks bring back their left-arm spinner"));
		// Once the last page is loaded, the "Load more" text is gone.
		assertFalse(Screens.texts(news).contains("Load more"));

		Activity article = tapRow(news, list(news, R.id.xListView_match_news), "Hawks beat Eagles by 11 runs");
		assertTrue(article instanceof ArticleDetailActivity);
		// The article id travels as a String extra.
		assertEquals("6", article.getIntent().getStringExtra("articleId"));
	}

	@Test
	public void fixturesShowDatesVenuesTeamsScoresAndTheWeatherIconOpensItsPage() throws Exception {
		Activity fixtures = drawer(markets("Coastal Premier League"), "Fixtures");
		assertTrue(fixtures instanceof TournamentFixturesActivity);
		assertTrue(Screens.waitForText(fixtures, "Riverside Ground", WAIT));
		// Finds the live fixture by its score text, then checks the other fields of the same row.
		View live = row(list(fixtures, R.id.xListView_tournament_fix), "Northern Lions 152/4 (17.2)");
		assertEquals("Southern Hawks", text(live, R.id.txt_market_match_tournament_fix_opponent2));
		assertEquals("Northern Lions batting", text(live, R.id.txt_market_match_tournament_fix_team_score_status));
		assertTrue(text(live, R.id.txt_market_match_tournament_fix_date).contains("May 1, 2024"));

		live.findViewById(R.id.img_tournament_fix_matchweather).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView page = (WebView) dialog.findViewById(R.id.webview_custom_dialog_chart);
		// The weather icon opens a dialog whose web view loads that match's weather page.
		assertEquals("http://sportsfeed.example/mobile_html/matches/2318/weather", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theTournamentDeepLinkOpensItsMarkets() throws Exception {
		// A tournament link opens the markets of the tournament named at the end of its path, here
		// 2.
		DashBoardActivity home = Screens.start(DashBoardActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://sport.example/tournaments/2")));
		Activity markets = Screens.follow(home);
		assertTrue(markets instanceof TournamentMarketHomeActivity);
		// The id reaches the markets screen as a String extra.
		assertEquals("2", markets.getIntent().getStringExtra("tournament_id"));
		assertTrue(Screens.waitForText(markets, "National Football Cup", WAIT));
		assertTrue(Screens.texts(markets).contains("Top Goalscorer"));
	}

	// ---- rules and branches ----

	@Test
	public void theStarTogglesAFavouriteOnAndOff() throws Exception {
		Activity markets = markets("Coastal Premier League");
		ImageView star = (ImageView) row(list(markets, R.id.xListView_match_market), "Winner").findViewById(R.id.imgstar_match_market);
		star.performClick();
		// Each tap writes to the favourites database at once, so the count is read right after it.
		assertEquals(1, favourites("201"));
		star.performClick();
		assertEquals(0, favourites("201"));
		// After the second tap the star is back to its empty drawable.
		assertEquals(R.drawable.star1, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aBetAboveTheCoinsIsRefusedAndTheCoinsStay() throws Exception {
		String email = StandIn.register("secret12");
		// Sets the balance to 300 so that a stake of 500 goes over it.
		StandIn.test("set_coins", new JSONObject().put("email", email).put("coins", 300));
		Activity market = market("Coastal Premier League", "Winner");
		placeBack(market, "Northern Lions", "500");
		assertTrue(waitForToast("Insufficient coins"));
		// The refused bet must leave the server's balance unchanged.
		assertEquals(300, coins(email));
	}

	@Test
	public void aConcludedFixtureHasNoWeatherLinkAndAnUpcomingOneShowsItsStart() throws Exception {
		Activity fixtures = drawer(markets("Coastal Premier League"), "Fixtures");
		assertTrue(Screens.waitForText(fixtures, "Hillside Oval", WAIT));
		ListView list = list(fixtures, R.id.xListView_tournament_fix);
		// Each fixture row is found by holding both team names.
		View concluded = row(list, "Southern Hawks", "Western Eagles");
		assertEquals(View.GONE, concluded.findViewById(R.id.img_tournament_fix_matchweather).getVisibility());
		View upcoming = row(list, "Northern Lions", "Eastern Tigers");
		assertEquals(View.VISIBLE, upcoming.findViewById(R.id.img_tournament_fix_matchweather).getVisibility());
		// The upcoming fixture's status text shows its start, which falls in 2030.
		assertTrue(text(upcoming, R.id.txt_market_match_status_tournament_fix_team1).contains("2030"));
	}

	// ---- helpers ----

	private static Activity tournaments() {
		// Starts from a fresh Home screen each time, so every test opens its own screens.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		home.findViewById(R.id.tournamentButton).performClick();
		Activity list = Screens.follow(home);
		assertTrue(list instanceof TournamentActivity);
		assertTrue(Screens.waitForText(list, "Coastal Premier League", WAIT));
		return list;
	}

	private static Activity markets(String tournament) {
		Activity list = tournaments();
		Activity markets = tapRow(list, list(list, R.id.xListView_Tournament), tournament);
		// "All Markets" shows that the markets screen has loaded its header.
		assertTrue(Screens.waitForText(markets, "All Markets", WAIT));
		return markets;
	}

	private static Activity market(String tournament, String market) {
		Activity markets = markets(tournament);
		Activity details = tapRow(markets, list(markets, R.id.xListView_match_market), market);
		assertTrue(details instanceof TournamentMarketDetailsActivity);
		// A runner name shows that the market's runners have loaded.
		assertTrue(Screens.waitForText(details, "Northern Lions", WAIT));
		return details;
	}

	/** Opens the right drawer from the menu and taps an entry. */
	private static Activity drawer(Activity screen, String entry) {
		// Sends the drawer menu item straight to the screen, so no action bar has to be shown.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_drawer));
		ListView drawer = (ListView) screen.findViewById(R.id.right_drawer);
		View row = row(drawer, entry);
		// Taps the entry at its list position; the item id passed is 0.
		drawer.performItemClick(row, drawer.getPositionForView(row), 0);
		return Screens.follow(screen);
	}

	private static void placeBack(Activity market, String runner, String stake) {
		Button back = (Button) row(list(market, R.id.xListView_market_details), runner).findViewById(R.id.btn_back);
		back.performClick();
		// The back button opens the stake dialog, taken as the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edt_back_lay_Dialog_stakes)).setText(stake);
		// Places the bet without waiting; callers wait for the toast that answers it.
		dialog.findViewById(R.id.btn_back_lay_Dialog_placebet).performClick();
	}

	/**
	 * Idles 50 ms before each look, then checks whether the latest toast contains the text, up to
	 * WAIT.
	 */
	private static boolean waitForToast(String text) {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Screens.idle(50);
			CharSequence shown = ShadowToast.getTextOfLatestToast();
			if (shown != null && shown.toString().contains(text)) {
				return true;
			}
		}
		// Returns false instead of failing, so the caller asserts with its own message.
		return false;
	}

	private static long coins(String email) throws Exception {
		// Reads all users from the server's state and picks the one with the email.
		JSONArray users = StandIn.call("GET", "http://app.example/__test/state/users", null).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (email.equals(users.getJSONObject(i).optString("email"))) {
				return users.getJSONObject(i).getLong("coins");
			}
		}
		// A missing user fails the test here instead of giving a balance of zero.
		throw new AssertionError("no user " + email);
	}

	private static int favourites(String marketId) {
		// Opens the app's favourites database by file name to count one market's rows.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Betfair_favouriteDBlist.db", 0, null);
		try (Cursor c = db.rawQuery("SELECT * FROM Marketfav WHERE MARKET_ID = ?", new String[] {marketId})) {
			// Gives 1 once the market is starred and 0 once it is not; the cursor closes before
			// the database.
			return c.getCount();
		} finally {
			db.close();
		}
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The shown row of the list that holds every one of the texts (the list is laid out tall enough for all rows). */
	private static View row(ListView list, String... texts) {
		// A 720 by 6000 pixel layout makes the list build a child view for each row that fits in
		// that height, so rows off a real screen can be found too.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 6000);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> shown = new ArrayList<>();
			collect(list.getChildAt(i), shown);
			// Each text must equal a visible trimmed text in the row; a part of a text does not
			// count.
			if (shown.containsAll(Arrays.asList(texts))) {
				return list.getChildAt(i);
			}
		}
		// No row held them all, which also happens when the list has not loaded yet.
		throw new AssertionError("no row with " + Arrays.toString(texts));
	}

	/** Lets answers arrive until the list holds a row with the text (found as row finds it: all rows laid out). */
	private static View waitForRow(ListView list, String text) {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			// Idles before each try so answers can arrive, then lays the list out again through
			// row.
			Screens.idle(50);
			try {
				return row(list, text);
			} catch (AssertionError e) {
				// Keeps trying until the deadline, then rethrows the last miss.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	private static Activity tapRow(Activity screen, ListView list, String text) {
		View row = row(list, text);
		// The position comes from the row's place in the list, and the item id from the adapter at
		// that position.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return Screens.follow(screen);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	private static void clickText(Activity screen, String text) {
		// Finds the first shown text view whose trimmed text equals the given text.
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		// Climbs to the nearest view with a click listener; at the top of the tree it clicks
		// whatever view it reached.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// isShown is false when the view or any parent is hidden, so hidden parts of the tree are
		// skipped.
		if (!view.isShown()) {
			return null;
		}
		// Matches whole texts after trimming, searching depth first, so the first match in layout
		// order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the search above, this keeps empty texts too, and skips hidden views with all their
	 * children.
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
