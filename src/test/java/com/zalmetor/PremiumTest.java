/*
 * Robolectric tests for the paid features: the premium list's login and subscription gate, buying
 * a pack with LK money, the advance commentary list with its paging and pushed odds, voice
 * commentary spoken through TextToSpeech, and the LK money screens. Server state is set up with
 * the StandIn calls (register, test, publish, call), and screens are then driven from Home. Most
 * taps are checked through the Intent they start rather than by opening it, and drain empties the
 * queue of started activities beforehand so the next read is the tap's own. Lists are read through
 * the adapter, skipping header and footer, with rows built by getView, so no layout is needed;
 * waitFor polls with Screens.idle and fails with "timed out".
 */
package com.zalmetor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmetor.lkmoney.AddLKMoneyActivity;
import com.zalmetor.lkmoney.LKMoneyHomeActivity;
import com.zalmetor.lkmoney.LKMoneyTransactionActivity;
import com.zalmetor.matchmarket.AdvanceCommentaryActivity;
import com.zalmetor.matchmarket.AdvanceCommentarySessionListItem;
import com.zalmetor.matchmarket.AdvanceCommentaryTeamListItem;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.matchmarket.MatchMarketListItemViewAdvanceCommentary;
import com.zalmetor.matchmarket.PremiumAdvanceCommentaryActivity;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium and money: the advance-commentary gate, buying a pack, advance commentary and its voice, LK money. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private static final String MATCH = "2318"; // in play, sells advance commentary: 22 odds at score (stubs/data.json)
	private static final String PACK = "Advance commentary - Northern Lions vs Southern Hawks"; // costs 50

	// ---- the jobs ----

	@Test
	public void premiumListGatesAMatchByLoginThenSubscription() throws Exception {
		PremiumAdvanceCommentaryActivity premium = openPremium();
		// With nobody logged in, tapping the match asks for the login screen.
		assertEquals(LoginActivity.class.getName(), tapMatch(premium, MATCH).getComponent().getClassName());

		String email = StandIn.register("secret12");
		// Once logged in but without a subscription, the same tap asks for the subscription
		// screen, and the packs are handed to it in the Intent.
		Intent suggest = tapMatch(premium, MATCH);
		assertEquals(SuggestSubscriptionActivity.class.getName(), suggest.getComponent().getClassName());
		Activity packs = Screens.start(SuggestSubscriptionActivity.class, suggest);
		assertTrue(Screens.waitForText(packs, PACK, 5000));
		assertTrue(Screens.texts(packs).contains("50"));

		subscribe(email);
		// After the subscription the tap opens advance commentary and also stores the match id in
		// the preferences.
		assertEquals(AdvanceCommentaryActivity.class.getName(), tapMatch(premium, MATCH).getComponent().getClassName());
		assertEquals(MATCH, ZalmeTorApplication.mPrefs.getString("match_id", null));
	}

	@Test
	public void buyingAPackTakesLkMoneyAndOpensTheGate() throws Exception {
		String email = StandIn.register("secret12");
		PremiumAdvanceCommentaryActivity premium = openPremium();
		SuggestSubscriptionActivity packs = (SuggestSubscriptionActivity) Screens.start(SuggestSubscriptionActivity.class, tapMatch(premium, MATCH));
		ListView list = packs.findViewById(R.id.subscribeListView);
		// Builds the first row with getView and taps it, which selects the first pack for the
		// Subscribe button.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertEquals("Not enough LK Money: " + PACK + " costs 50, your balance is 0", pressSubscribe(packs));
		assertFalse(packs.isFinishing());

		// Credits 80 to the user; after the pack's price of 50 is taken, 80 − 50 = 30 remains.
		StandIn.test("credit_lk_money", new JSONObject().put("email", email).put("lk_money", 80));
		assertEquals("Subscribed: " + PACK, pressSubscribe(packs));
		assertTrue(packs.isFinishing());
		// The new balance is both written to the app's preferences and held by the server profile.
		assertEquals("30", ZalmeTorApplication.mPrefs.getString("lk_money", null));
		assertEquals(30, profile().getInt("lk_money"));
		assertEquals(AdvanceCommentaryActivity.class.getName(), tapMatch(premium, MATCH).getComponent().getClassName());
	}

	@Test
	public void advanceCommentaryShowsOddsLoadsOlderAndTakesPushes() throws Exception {
		AdvanceCommentaryActivity commentary = openCommentary();
		ListView list = commentary.findViewById(R.id.advanceCommentaryList);
		// One string holds every row's texts: a newline before each row and a "|" after each
		// non-empty text.
		String rows = rowTexts(list);
		assertTrue(rows, rows.contains("Northern Lions") && rows.contains("Southern Hawks") && rows.contains("152/4 (17.2)"));
		assertTrue(rows, rows.contains("17.2 Overs") && rows.contains("Inning 1, 20 Over Runs NL|178|180"));
		// The older overs appear only after loading more, so the first load holds the newest 20
		// odds rows.
		assertFalse(rows, rows.contains("14.2 Overs"));
		assertEquals(20, odds(list));

		commentary.onLoadMore();
		// onLoadMore fetches the remaining odds, bringing the count from 20 to 22.
		waitFor(() -> odds(list) == 22, 10000);
		assertTrue(rowTexts(list).contains("14.1 Overs"));

		// An odds_at_score message published on the match's topic is appended live, so 22 becomes
		// 23 with a row for 17.3 overs.
		StandIn.publish("zalmetor/" + MATCH + "_odds_at_score", new JSONObject().put("type", "odds_at_score").put("odds_at_score",
				new JSONObject().put("id", 25).put("_type", "market").put("score", new JSONObject().put("batteamname", "Northern Lions")
						.put("batteamovers", "17.3").put("event", "four").put("created_at", "2024-05-01T11:04:00Z"))
						.put("runner", new JSONObject().put("betfair_runner_name", "Northern Lions"))
						.put("odd", new JSONObject().put("back", 1.81).put("lay", 1.83))).toString());
		waitFor(() -> odds(list) == 23, 10000);
		assertTrue(rowTexts(list).contains("17.3 Overs"));
	}

	@Test
	public void voiceCommentaryFromTheMenuSpeaksPushedTextAndTheSpeakerReopensIt() throws Exception {
		AdvanceCommentaryActivity commentary = openCommentary();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The init callback is fired by hand with SUCCESS, so the screen takes the speech engine
		// as ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// Voice on with English chosen stores the match as the voice-commentary match and shows
		// the speaker button.
		voiceSetting(commentary, true, R.id.englishRadioBtn);
		assertEquals(MATCH, ZalmeTorApplication.mPrefs.getString("voice_commentary_match_id", null));
		assertEquals(View.VISIBLE, commentary.findViewById(R.id.speakerButton).getVisibility());
		String topic = "zalmetor/" + MATCH + "_cricket_voice_commentary";
		StandIn.publish(topic, voice("Four runs through the covers", "Chauka"));
		// With English chosen, the english field of the pushed message is spoken.
		waitFor(() -> "Four runs through the covers".equals(shadowOf(tts).getLastSpokenText()), 10000);

		// the speaker button of another screen opens this match's advance commentary
		ZalmeTorApplication.appEditor.putString("match_id", "2319").commit();
		// Home is started while match_id names another match; its speaker button still opens the
		// voice match and writes that match back into match_id.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		drain(home);
		home.findViewById(R.id.speakerButton).performClick();
		assertEquals(AdvanceCommentaryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MATCH, ZalmeTorApplication.mPrefs.getString("match_id", null));

		// off: the topic is left, nothing more is spoken
		voiceSetting(commentary, false, 0);
		// Turning voice off stores false under voice_commentary_subscribes; the default of true
		// passed here would make a missing key fail the assert.
		assertFalse(ZalmeTorApplication.mPrefs.getBoolean("voice_commentary_subscribes", true));
		StandIn.publish(topic, voice("Six over long on", "Chhakka"));
		Screens.idle(1500);
		assertEquals("Four runs through the covers", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void lkMoneyShowsBalanceAnOrderStaysUnpaidAndTransactionsPage() throws Exception {
		String email = StandIn.register("secret12");
		// Twelve credits of 10 give a balance of 120 and twelve transactions, more than fit on the
		// first page of the transaction list.
		for (int i = 1; i <= 12; i++) {
			StandIn.test("credit_lk_money", new JSONObject().put("email", email).put("lk_money", 10));
		}
		LKMoneyHomeActivity money = openMoney();
		assertTrue(Screens.waitForText(money, "120", 10000));

		AddLKMoneyActivity add = openAdd(money);
		((RadioButton) add.findViewById(R.id.rbBttn2)).setChecked(true);
		assertEquals("1000", ((EditText) add.findViewById(R.id.amountEditTxt)).getText().toString());
		// With no payment gateway the payment fails, yet the order is still recorded as pending
		// and the balance stays at 120.
		assertEquals("Payment failed: no payment gateway is available", pressAddMoney(add));
		JSONObject order = orders().getJSONObject(orders().length() - 1);
		assertEquals(1000, order.getInt("lk_money"));
		assertEquals("pending", order.getString("status"));
		assertEquals(120, profile().getInt("lk_money"));
		assertFalse(add.isFinishing());

		button(money, "Transactions").performClick();
		LKMoneyTransactionActivity transactions = (LKMoneyTransactionActivity) Screens.follow(money);
		ListView list = transactions.findViewById(R.id.transactionList);
		// The first page of transactions holds 10 rows, and onLoadMore brings the remaining 2.
		waitFor(() -> count(list) == 10, 10000);
		assertTrue(rowTexts(list).contains("LK Money added|10.0|Top-up of 10 LK Money|"));
		transactions.onLoadMore();
		waitFor(() -> count(list) == 12, 10000);
	}

	// ---- rules and branches ----

	@Test
	public void addMoneyRefusesEmptyAndOutOfRangeAmountsAndTakesATypedOne() throws Exception {
		StandIn.register("secret12");
		AddLKMoneyActivity add = openAdd(openMoney());
		int before = orders().length();
		// Each pair is an input and the exact toast it must produce, double spaces included; empty
		// and blank input share one message.
		String[][] refused = {{"", "Please enter amount to add money"}, {"  ", "Please enter amount to add money"},
				{"0", "Please enter amount more than 0 "}, {"10000", "Please enter amount below  10000"}};
		EditText amount = add.findViewById(R.id.amountEditTxt);
		for (String[] r : refused) {
			amount.setText(r[0]);
			button(add, "Add Money").performClick();
			// The input is passed as the assert message, so a failure names the case.
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		Screens.idle(300);
		// The short idle gives any late request time to arrive before checking that no refused
		// amount created an order.
		assertEquals(before, orders().length());

		// 9999 is the largest amount accepted, since 10000 is refused above.
		amount.setText("9999");
		assertEquals("Payment failed: no payment gateway is available", pressAddMoney(add));
		assertEquals(9999, orders().getJSONObject(orders().length() - 1).getInt("lk_money"));
		// Spaces around the number are trimmed, so " 500 " creates an order of 500.
		amount.setText(" 500 ");
		assertEquals("Payment failed: no payment gateway is available", pressAddMoney(add));
		assertEquals(500, orders().getJSONObject(orders().length() - 1).getInt("lk_money"));
	}

	@Test
	public void subscribeListTicksOneRowAndAsksForAChoiceFirst() throws Exception {
		StandIn.register("secret12");
		// Fetches the packs offered for tip_room directly from the server and hands them to the
		// screen in the ListObjects extra.
		JSONArray packs = StandIn.call("POST", "https://api.example/api/v2/feature_subscriptions/check_user_subscription.json",
				new JSONObject().put("auth_token", ZalmeTorApplication.mPrefs.getString("auth_token", null))
						.put("feature_identifier", "tip_room").put("match_id", 2318)).getJSONArray("feature_packs");
		assertEquals(2, packs.length());
		SuggestSubscriptionActivity suggest = Screens.start(SuggestSubscriptionActivity.class,
				new Intent().putExtra("ListObjects", packs.toString()));
		ListView list = suggest.findViewById(R.id.subscribeListView);
		assertEquals(2, list.getAdapter().getCount());

		button(suggest, "Subscribe").performClick();
		// Pressing Subscribe before choosing a row only shows this toast; no request is made.
		assertEquals(" Select anyone to subscribe", ShadowToast.getTextOfLatestToast());

		// The children exist because starting the screen laid the list out.
		View first = list.getChildAt(0), second = list.getChildAt(1);
		list.performItemClick(first, 0, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tickMark).getVisibility());
		list.performItemClick(second, 1, 1);
		// Tapping the second row clears the first row's tick, so at most one row is ticked.
		assertEquals(View.GONE, first.findViewById(R.id.tickMark).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.tickMark).getVisibility());
		String refusal = pressSubscribe(suggest); // the second row was sent
		assertTrue(refusal, refusal.startsWith("Not enough LK Money: Session Specialists") && refusal.endsWith(", your balance is 0"));
	}

	@Test
	public void voiceSpeaksHindiUnlessAnotherLanguageIsChosen() throws Exception {
		AdvanceCommentaryActivity commentary = openCommentary();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The speech language is Hindi for India before any setting is saved.
		assertEquals(new Locale("hi", "IN"), shadowOf(tts).getCurrentLanguage());
		// Voice is turned on without choosing a language, so Hindi stays and the hindi field of
		// the message is spoken.
		voiceSetting(commentary, true, 0);
		StandIn.publish("zalmetor/" + MATCH + "_cricket_voice_commentary", voice("Four runs", "Chauka"));
		waitFor(() -> "Chauka".equals(shadowOf(tts).getLastSpokenText()), 10000);
	}

	@Test
	public void logoutEndsVoiceCommentary() throws Exception {
		AdvanceCommentaryActivity commentary = openCommentary();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		voiceSetting(commentary, true, 0);
		String topic = "zalmetor/" + MATCH + "_cricket_voice_commentary";
		StandIn.publish(topic, voice("Four runs", "Chauka"));
		waitFor(() -> "Chauka".equals(shadowOf(tts).getLastSpokenText()), 10000);

		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		// Home shows the speaker button while voice commentary is on.
		assertEquals(View.VISIBLE, home.findViewById(R.id.speakerButton).getVisibility());
		drain(home);
		home.findViewById(R.id.profileButton).performClick();
		ProfileActivity profile = (ProfileActivity) Screens.follow(home);
		// On the profile screen the action_login item logs out once its confirm dialog is
		// accepted.
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(300);
		// After logout the speaker button is gone, and a later voice message is not spoken.
		assertEquals(View.GONE, home.findViewById(R.id.speakerButton).getVisibility());
		StandIn.publish(topic, voice("Six over long on", "Chhakka"));
		Screens.idle(1500);
		assertEquals("Chauka", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void matchScreenRowGatesAdvanceCommentaryAndAnExpiredLoginLogsOut() throws Exception {
		StandIn.register("secret12");
		MatchMarketHomeActivity match = openMatch(MATCH);
		Intent suggest = tapAdvanceRow(match);
		assertEquals(SuggestSubscriptionActivity.class.getName(), suggest.getComponent().getClassName());
		assertTrue(suggest.getStringExtra("ListObjects").contains(PACK));

		// A token the server does not accept makes the advance-commentary tap go to login and
		// removes auth_token from the preferences.
		ZalmeTorApplication.appEditor.putString("auth_token", "expired-token").commit();
		assertEquals(LoginActivity.class.getName(), tapAdvanceRow(match).getComponent().getClassName());
		assertFalse(ZalmeTorApplication.mPrefs.contains("auth_token"));
	}

	@Test
	public void anExpiredLoginOnTheMoneyScreenLogsOut() {
		StandIn.register("secret12");
		// The bad token is stored before the money screen opens, so its first request already
		// fails.
		ZalmeTorApplication.appEditor.putString("auth_token", "expired-token").commit();
		LKMoneyHomeActivity money = openMoney();
		waitFor(() -> !ZalmeTorApplication.mPrefs.contains("auth_token"), 10000);
		assertEquals(LoginActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers ----

	private static PremiumAdvanceCommentaryActivity openPremium() {
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		drain(home);
		home.findViewById(R.id.advanceCommentaryButton).performClick();
		PremiumAdvanceCommentaryActivity premium = (PremiumAdvanceCommentaryActivity) Screens.follow(home);
		assertTrue(Screens.waitForText(premium, "Southern Hawks", 10000));
		return premium;
	}

	/** Taps the match's row (its HashMap tag names the match); answers the screen the app asked for. */
	private static Intent tapMatch(PremiumAdvanceCommentaryActivity premium, String matchId) {
		ListView list = premium.findViewById(R.id.xListView_baseactivity);
		ListAdapter adapter = list.getAdapter();
		drain(premium);
		// Each row is built with getView; the tournament view's tag is a HashMap whose match_id
		// picks the row to tap.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View tagged = row.findViewById(R.id.txt_cricc_tournament);
			if (tagged != null && matchId.equals(((HashMap<?, ?>) tagged.getTag()).get("match_id"))) {
				list.performItemClick(row, i, adapter.getItemId(i));
				// peek leaves the Intent in the queue until it is taken on the next line.
				waitFor(() -> shadowOf(premium).peekNextStartedActivity() != null, 10000);
				return shadowOf(premium).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row of match " + matchId);
	}

	/** Home -> In Play -> the match's row -> the match screen, loaded. */
	private static MatchMarketHomeActivity openMatch(String matchId) {
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		drain(home);
		home.findViewById(R.id.inPlayButton).performClick();
		MatchActivity matches = (MatchActivity) Screens.follow(home);
		assertTrue(Screens.waitForText(matches, "Southern Hawks", 10000));
		ListView list = matches.findViewById(R.id.xListView_baseactivity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View tagged = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_cricc_tournament);
			if (tagged != null && matchId.equals(((HashMap<?, ?>) tagged.getTag()).get("match_id"))) {
				drain(matches);
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Intent next;
				// Skips started activities until the one for the match screen; the loop has no
				// body because reading the next Intent is its only work.
				while (!(next = shadowOf(matches).getNextStartedActivity()).getComponent().getClassName().equals(MatchMarketHomeActivity.class.getName())) {
				}
				MatchMarketHomeActivity match = Screens.start(MatchMarketHomeActivity.class, next);
				assertTrue(Screens.waitForText(match, "Advance Commentary", 10000));
				return match;
			}
		}
		throw new AssertionError("no row of match " + matchId);
	}

	/** Taps the match screen's advance-commentary row; answers the screen the app asked for. */
	private static Intent tapAdvanceRow(MatchMarketHomeActivity match) {
		ListView list = match.findViewById(R.id.xListView_match_market);
		for (int i = 0; i < count(list); i++) {
			// The advance-commentary row is found by the type of its adapter item, not by
			// position.
			if (rows(list).getItem(i) instanceof MatchMarketListItemViewAdvanceCommentary) {
				drain(match);
				rows(list).getView(i, null, list).findViewById(R.id.lin_match_market_view_advancecommentry_content).performClick();
				waitFor(() -> shadowOf(match).peekNextStartedActivity() != null, 10000);
				return shadowOf(match).getNextStartedActivity();
			}
		}
		throw new AssertionError("no advance commentary row");
	}

	/** A new subscribed user opens the match's advance commentary through the premium list, once the broker is up. */
	private static AdvanceCommentaryActivity openCommentary() throws Exception {
		subscribe(StandIn.register("secret12"));
		Intent next = tapMatch(openPremium(), MATCH);
		// Waits for Screens.awaitBroker before the commentary screen starts, so its topics can be
		// published to afterwards.
		Screens.awaitBroker();
		AdvanceCommentaryActivity commentary = (AdvanceCommentaryActivity) Screens.start(AdvanceCommentaryActivity.class, next);
		waitFor(() -> rowTexts(commentary.findViewById(R.id.advanceCommentaryList)).contains("17.2 Overs"), 10000);
		return commentary;
	}

	/** Opens the menu's setting dialog, sets voice on/off (and a language button unless 0), saves. */
	private static void voiceSetting(AdvanceCommentaryActivity commentary, boolean on, int language) {
		commentary.onOptionsItemSelected(new RoboMenuItem(R.id.actionSetting));
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		View view = dialog.getCustomView();
		((CheckBox) view.findViewById(R.id.commentaryOption)).setChecked(on);
		// A language of 0 leaves the radio buttons as they are, so the saved language does not
		// change.
		if (language != 0) ((RadioButton) view.findViewById(language)).setChecked(true);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		// Lets the save take effect before the caller checks preferences or publishes.
		Screens.idle(300);
	}

	private static String voice(String english, String hindi) throws Exception {
		// A voice message carries the type cricket_voice_commentary and both languages' texts
		// under text.android.
		return new JSONObject().put("type", "cricket_voice_commentary").put("text", new JSONObject().put("android",
				new JSONObject().put("english", english).put("hindi", hindi))).toString();
	}

	private static LKMoneyHomeActivity openMoney() {
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		drain(home);
		home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_money));
		return (LKMoneyHomeActivity) Screens.follow(home);
	}

	private static AddLKMoneyActivity openAdd(LKMoneyHomeActivity money) {
		drain(money);
		button(money, "Add LK Money").performClick();
		return (AddLKMoneyActivity) Screens.follow(money);
	}

	/** Presses Add Money; answers the toast that follows. */
	private static String pressAddMoney(AddLKMoneyActivity add) {
		// Clearing the toasts makes the wait end only on a toast caused by this press.
		ShadowToast.reset();
		button(add, "Add Money").performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses Subscribe; answers the toast of the server's answer. */
	private static String pressSubscribe(SuggestSubscriptionActivity packs) {
		ShadowToast.reset();
		packs.findViewById(R.id.btnSubscribe).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void subscribe(String email) throws Exception {
		// Subscribes the user to advance_commentary for match 2318, the same match as MATCH.
		StandIn.test("subscribe", new JSONObject().put("email", email).put("feature_identifier", "advance_commentary").put("match_id", 2318));
	}

	private static JSONObject profile() throws Exception {
		return StandIn.call("GET", "https://api.example/api/v1/users/profile.json?auth_token="
				+ ZalmeTorApplication.mPrefs.getString("auth_token", null), null).getJSONObject("user");
	}

	private static JSONArray orders() throws Exception {
		JSONArray a = StandIn.call("GET", "http://app.example/__test/state/lk_money_orders", null).optJSONArray("lk_money_orders");
		// Gives an empty array when there is no order list yet, so length() is 0 instead of
		// throwing.
		return a == null ? new JSONArray() : a;
	}

	/** The shown view whose text is the given one. */
	private static View button(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		if (found == null) throw new AssertionError("no " + text + " in " + Screens.texts(activity));
		return found;
	}

	private static View find(View view, String text) {
		if (!view.isShown()) return null;
		// Unlike the notebook tests' find, the text must match exactly, without trimming.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	/** The list's own rows, without the refresh header and load-more footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The list wraps its adapter in a HeaderViewListAdapter when it has a header or footer,
		// and the wrapped adapter holds only the data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as zero rows, so waitFor can poll it before the first
		// load.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static int odds(ListView list) {
		int n = 0;
		for (int i = 0; i < count(list); i++) {
			Object item = rows(list).getItem(i);
			// Only team and session items are odds rows; other item types in the list are not
			// counted.
			if (item instanceof AdvanceCommentaryTeamListItem || item instanceof AdvanceCommentarySessionListItem) n++;
		}
		return n;
	}

	/** The texts of every row of the list, rows apart by newlines, a row's texts by "|". */
	private static String rowTexts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			out.append('\n');
			collect(rows(list).getView(i, null, list), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out so they add no stray "|".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static void drain(Activity a) {
		// Empties the queue of started activities left from earlier taps.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		// The condition is checked once more after the deadline, so it may still pass on that last
		// check.
		assertTrue("timed out", done.getAsBoolean());
	}
}
