/*
 * Drives the tip-room screens under Robolectric: from the Home dashboard through the premium match
 * list, a match's rooms, the login and subscription gate, and a room's chat. StandIn.register and
 * subscribe set up a user and a room subscription, StandIn.call posts to or reads the server's
 * endpoints, and StandIn.publish sends pushes on a room's topic. The navigation helpers chain:
 * openChat calls openRooms on openPremium's result, and enter then taps a room and returns the
 * Intent the app started, which a test inspects or starts itself. Polling helpers such as waitFor
 * let answers arrive before each assertion.
 */
package com.zalmetor.tiproom;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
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
import com.zalmetor.matchmarket.MatchWallChatMembersListItem;
import com.zalmetor.matchmarket.MatchWallChatUserListItem;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tip rooms: premium matches, the rooms of a match, the subscription gate, and a room's chat. */
@RunWith(RobolectricTestRunner.class)
public class TipRoomTest {
	private static final int LIONS_HAWKS = 2318; // stubs/data.json: rooms 1 "Expert Tips" and 4 "Session Specialists"

	/** A user's finger puts a device in touch mode; the chat scrolls to its newest row only there (ListView.setSelection). */
	@Before
	public void touchMode() {
		new Instrumentation().setInTouchMode(true);
	}

	// ---- the jobs ----

	@Test
	public void premiumMatchesShowTheirRoomsAndATapListsTheRooms() {
		// openPremium has already waited for "2 Tip Rooms Available", so the rows are filled by
		// the time they are read.
		PremiumTipRoomsActivity premium = openPremium();
		String rows = rowTexts(premium.findViewById(R.id.xListView_baseactivity));
		assertTrue(rows, rows.contains("1 Tip Rooms Available")); // 2321's one room
		assertFalse(rows.contains("Western Eagles")); // 2319 has no rooms, 2316 is over

		TipRoomActivity rooms = openRooms(premium, LIONS_HAWKS);
		assertTrue(Screens.waitForText(rooms, "Session Specialists", 10000));
		// Both rooms of the match must be listed, and no others.
		assertEquals(2, ((ListView) rooms.findViewById(R.id.tipRoomListView)).getAdapter().getCount());
	}

	@Test
	public void enteringARoomAsksForLoginThenSubscriptionThenOpensTheChat() throws Exception {
		TipRoomActivity rooms = openRooms(openPremium(), LIONS_HAWKS);
		// No user is registered yet, so the gate sends the tap to login and the app starts nothing
		// else.
		assertEquals(LoginActivity.class.getName(), enter(rooms, 1).getComponent().getClassName());

		// register returns the new user's email, which subscribe needs later.
		String email = StandIn.register("secret12");
		// Logged in but not yet subscribed to room 1, the same tap now leads to the subscription
		// offer.
		Intent suggest = enter(rooms, 1);
		assertEquals(SuggestSubscriptionActivity.class.getName(), suggest.getComponent().getClassName());
		// The offer screen is started with the app's own Intent to check that it names the room
		// and the match.
		Activity packs = Screens.start(SuggestSubscriptionActivity.class, suggest);
		assertTrue(Screens.waitForText(packs, "Expert Tips - Northern Lions vs Southern Hawks", 5000));

		subscribe(email, LIONS_HAWKS, 1);
		Intent chat = enter(rooms, 1);
		assertEquals(TipRoomChatActivity.class.getName(), chat.getComponent().getClassName());
		// A default of 0 makes the check fail if the room id extra is missing.
		assertEquals(1, chat.getIntExtra("Id", 0));
		assertEquals("Expert Tips", chat.getStringExtra("selected_title"));
	}

	@Test
	public void chatShowsSidesSendsOnceTakesPushesAndLoadsOlder() throws Exception {
		// For match 2318 and room 4 this gives "zalmetor/match_2318_tip_room_4", the topic the
		// chat subscribes to.
		String roomTopic = "zalmetor/match_" + LIONS_HAWKS + "_tip_room_4";
		for (int i = 1; i <= 25; i++) { // with the 2 seeded ones: 27, more than the 20 of the first page
			// Each message is posted by user 2 and not by the registered user, so all 27 rows are
			// built as other members' rows.
			StandIn.call("POST", "http://tiproom-api.example/api/v2/tip_room_messages.json", new JSONObject()
					.put("match_id", LIONS_HAWKS).put("tip_room_id", 4).put("message", "Older tip " + i).put("user", new JSONObject().put("id", 2)));
		}
		subscribe(StandIn.register("secret12"), LIONS_HAWKS, 4);
		// Marks where the server log ends, so tokensInClear checks only the requests made from
		// here on.
		int logged = StandIn.serverLog().length();
		TipRoomChatActivity chat = openChat(4);
		ListView list = chat.findViewById(R.id.xListView_Chat_wall);
		// Only the first page of 20 is shown; the 7 oldest wait for the pull-down.
		waitFor(() -> rows(list, MatchWallChatMembersListItem.class) == 20, 10000);
		// The registered user has posted nothing yet, so no row is on the user's side.
		assertEquals(0, rows(list, MatchWallChatUserListItem.class));
		assertTrue(Screens.waitForText(chat, "SpinWizard", 2000)); // the sender's name, not the room's

		// send: shown at once on the user's side, and once only when the server's push of it comes back
		((EditText) chat.findViewById(R.id.edtmatch_chatwall)).setText("Lions to win by 20 runs");
		chat.findViewById(R.id.btnmatch_chatwall_send).performClick();
		// The sent message shows as a user-side row right after the tap, before any answer.
		assertEquals(1, rows(list, MatchWallChatUserListItem.class));
		// The row's "chat_id" is empty until the server's push of this message arrives, so this
		// waits for that echo.
		waitFor(() -> !((MatchWallChatUserListItem) item(list, MatchWallChatUserListItem.class)).map.get("chat_id").isEmpty(), 10000);
		// After the echo there must still be one user-side row; a second would mean the push was
		// added again.
		assertEquals(1, rows(list, MatchWallChatUserListItem.class));
		assertEquals(1, Collections.frequency(Screens.texts(chat), "Lions to win by 20 runs"));
		JSONArray stored = StandIn.call("GET", "http://tiproom-api.example/api/v2/tip_room_messages.json?match_id=" + LIONS_HAWKS
				+ "&tip_room_id=4", null).getJSONArray("tip_room_messages");
		// The server stored the message last in room 4's list.
		assertEquals("Lions to win by 20 runs", stored.getJSONObject(stored.length() - 1).getJSONObject("tip_room_message").getString("message"));
		// The message must go to the tip room only and not to the wall's messages.
		assertFalse(StandIn.call("GET", "http://app.example/__test/state/wall_messages", null).toString().contains("Lions to win by 20"));

		// another member's message pushed on the room's topic
		StandIn.publish(roomTopic, push(LIONS_HAWKS, "other-member-1", "Hawks collapse coming", 3, "CoverDrive").toString());
		// 20 first-page rows plus the pushed one give 21.
		waitFor(() -> rows(list, MatchWallChatMembersListItem.class) == 21, 10000);
		assertTrue(Screens.waitForText(chat, "Hawks collapse coming", 2000)); // the list keeps to the newest

		// pull down: the 7 older messages go on top
		chat.onRefresh();
		// 21 shown plus the 7 older of the 27 stored members' messages give 28.
		waitFor(() -> rows(list, MatchWallChatMembersListItem.class) == 28, 10000);
		// The first members' row is now the oldest stored message in the room.
		assertEquals("18 over line at 165: the yes side looks thin.", firstMessage(list));
		assertEquals(Collections.emptyList(), StandIn.tokensInClear(logged)); // the room's messages are read over https
	}

	// ---- rules and branches ----

	@Test
	public void premiumRowCountsTheUsersSubscribedRooms() throws Exception {
		// Subscribes the user to room 1 of match 2318, so that match's row must count one
		// subscription.
		subscribe(StandIn.register("secret12"), LIONS_HAWKS, 1);
		int logged = StandIn.serverLog().length();
		String rows = rowTexts(openPremium().findViewById(R.id.xListView_baseactivity));
		// rowTexts joins a row's texts with "|", so this needs "Subscribed 1" right after the
		// count in the same row.
		assertTrue(rows, rows.contains("2 Tip Rooms Available|Subscribed 1"));
		// The other match with rooms shows a count of zero.
		assertTrue(rows, rows.contains("Subscribed 0"));
		assertEquals(Collections.emptyList(), StandIn.tokensInClear(logged)); // the user's matches are read over https
	}

	@Test
	public void expiredLoginAtTheGateLogsOutAndOpensLogin() {
		StandIn.register("secret12");
		TipRoomActivity rooms = openRooms(openPremium(), LIONS_HAWKS);
		// Replaces the stored token after the screens have loaded, so only the room tap meets the
		// rejected login.
		ZalmeTorApplication.appEditor.putString("auth_token", "expired-token").commit();
		assertEquals(LoginActivity.class.getName(), enter(rooms, 1).getComponent().getClassName());
		// The app must have dropped the stored token when it logged out.
		assertFalse(ZalmeTorApplication.mPrefs.contains("auth_token"));
	}

	@Test
	public void pushOfAnotherMatchAddsNoRow() throws Exception {
		subscribe(StandIn.register("secret12"), LIONS_HAWKS, 1);
		// openChat registers nothing itself, so the user here is the one subscribed to room 1 just
		// above.
		TipRoomChatActivity chat = openChat(1);
		ListView list = chat.findViewById(R.id.xListView_Chat_wall);
		assertTrue(Screens.waitForText(chat, "Back the Lions below 1.9.", 10000));
		// Counts the rows once room 1's stored messages are shown, so the push below can be
		// measured against it.
		int before = list.getAdapter().getCount();

		String topic = "zalmetor/match_" + LIONS_HAWKS + "_tip_room_1";
		// Sent on the right room's topic but for match 2320, so only the match check can keep it
		// out.
		StandIn.publish(topic, push(2320, "elsewhere-1", "Wrong match tip", 3, "CoverDrive").toString());
		// Published second, so by the time it is shown the wrong-match push has had its chance to
		// be handled.
		StandIn.publish(topic, push(LIONS_HAWKS, "here-1", "Right match tip", 3, "CoverDrive").toString());
		assertTrue(Screens.waitForText(chat, "Right match tip", 10000));
		assertFalse(Screens.texts(chat).contains("Wrong match tip"));
		// Exactly one row added: the right match's push, not the other.
		assertEquals(before + 1, list.getAdapter().getCount());
	}

	// ---- helpers ----

	private static PremiumTipRoomsActivity openPremium() {
		// Each helper starts from a fresh Home screen, so the tests share no open screens.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		// Drops the starts queued while Home opened, so follow sees the one the tip-room button
		// makes.
		drain(home);
		home.findViewById(R.id.tipRoomButton).performClick();
		PremiumTipRoomsActivity premium = (PremiumTipRoomsActivity) Screens.follow(home);
		// Waits for the match list to load before any row is read.
		assertTrue(Screens.waitForText(premium, "2 Tip Rooms Available", 10000));
		return premium;
	}

	/** Taps the match's row (its HashMap tag names the match) and opens the rooms screen. */
	private static TipRoomActivity openRooms(PremiumTipRoomsActivity premium, int matchId) {
		ListView list = premium.findViewById(R.id.xListView_baseactivity);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View tagged = row.findViewById(R.id.txt_cricc_tournament);
			// A row's tag is a HashMap whose "match_id" is a String, so the id is compared as
			// text; rows without that view are skipped.
			if (tagged != null && String.valueOf(matchId).equals(((HashMap<?, ?>) tagged.getTag()).get("match_id"))) {
				// Clears earlier starts so follow returns the rooms screen this tap opens.
				drain(premium);
				list.performItemClick(row, i, adapter.getItemId(i));
				TipRoomActivity rooms = (TipRoomActivity) Screens.follow(premium);
				assertTrue(Screens.waitForText(rooms, "Expert Tips", 10000));
				return rooms;
			}
		}
		throw new AssertionError("no row of match " + matchId);
	}

	/** Taps the room's row; answers the screen the app asked for. */
	private static Intent enter(TipRoomActivity rooms, int roomId) {
		ListView list = rooms.findViewById(R.id.tipRoomListView);
		drain(rooms);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A room's row carries the room's id as its view id, which is how the room is found.
			if (row.getId() == roomId) {
				list.performItemClick(row, i, i);
				// peek waits without taking the Intent, so getNextStartedActivity below still
				// finds it.
				waitFor(() -> shadowOf(rooms).peekNextStartedActivity() != null, 10000);
				// Taking the Intent empties the queue, so a later enter on the same screen sees
				// only its own start.
				return shadowOf(rooms).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row of room " + roomId);
	}

	/** Opens the room's chat once the app's broker connection is up (the chat subscribes its topic on start). */
	private static TipRoomChatActivity openChat(int roomId) {
		Intent chat = enter(openRooms(openPremium(), LIONS_HAWKS), roomId);
		Screens.awaitBroker();
		return Screens.start(TipRoomChatActivity.class, chat);
	}

	private static void subscribe(String email, int matchId, int roomId) throws Exception {
		// Sets the subscription through the server's test endpoint, so no payment screen is
		// driven.
		StandIn.test("subscribe", new JSONObject().put("email", email).put("feature_identifier", "tip_room")
				.put("match_id", matchId).put("feature_id", roomId));
	}

	private static JSONObject push(int matchId, String muid, String text, int userId, String username) throws Exception {
		// The push id is 90000 plus the user id, so user 3 gives 90003; callers tell pushes apart
		// by muid and text.
		return new JSONObject().put("type", "tip_room_message").put("tip_room_message", new JSONObject().put("id", 90000 + userId)
				.put("created_at", "2024-05-01T11:00:00Z").put("muid", muid).put("message", text).put("match_id", matchId)
				.put("user", new JSONObject().put("id", userId).put("username", username).put("photo", "")));
	}

	private static void drain(Activity a) {
		// The body is empty on purpose: each call takes and discards one queued start until none
		// is left.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Polls the condition, calling Screens.idle(50) between checks so answers can arrive, until it
	 * holds or millis pass.
	 */
	private static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		// Checks once more after the deadline, so a condition met at the last moment still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The texts of every row of the list, rows apart by newlines, a row's texts by "|". */
	private static String rowTexts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row begins with a newline, so the result starts with one and rows never run
			// together.
			out.append('\n');
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view and all its children add nothing.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped; each kept text is followed by "|", so a row's last text also
		// ends with one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static int rows(ListView list, Class<?> type) {
		int n = 0;
		// Rechecks the adapter each time, so a list that has none yet counts 0 instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i))) n++;
		return n;
	}

	private static Object item(ListView list, Class<?> type) {
		// Returns the first item of the class, or null when the list holds none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (type.isInstance(list.getAdapter().getItem(i))) return list.getAdapter().getItem(i);
		return null;
	}

	private static String firstMessage(ListView list) {
		// The members' row nearest the top, which after a pull-down is the oldest shown.
		return ((MatchWallChatMembersListItem) item(list, MatchWallChatMembersListItem.class)).map.get("message");
	}
}
