/*
 * Robolectric tests that drive the app's account screens by clicking views and typing into fields,
 * then check both what the screens show and what the server reports through StandIn calls. Each
 * test starts from home() or Screens.start and moves between screens with tap, which clicks a view
 * and follows the activity it started. Asynchronous work is awaited with waitUntil, which polls a
 * condition while idling Screens and the main looper for up to ten seconds. Expected values are
 * read back from the server with state(), serverUser and serverLogin, so assertions compare
 * against what the server holds rather than fixed numbers.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the Home screen against the stand-in server, then the form checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** A seeded player (stubs/data.json) with an entry in the pro event of match 2318. */
	private static final String SEEDED = "riverking@players.example";
	/**
	 * Typed into the register and login forms so that the server treats the account as an existing
	 * one.
	 */
	private static final String SEEDED_PASSWORD = "secret123";

	// ---- jobs ----

	@Test
	public void registerFromHome_userIsLoggedInAndHomeShowsProfileAndCoins() throws Exception {
		// Home starts logged out, so the profile tile reads "Login" and tapping it opens the login
		// screen rather than Profile.
		DashBoardActivity home = home();
		assertTrue(Screens.texts(home).contains("Login"));
		Activity login = tap(home, R.id.profileButton);
		Activity register = tap(login, R.id.btn_login_register);
		// The username is the email's local part, so later checks can find the user on screen by
		// name(email).
		String email = StandIn.newEmail();
		type(register, R.id.edtregister_email, email);
		type(register, R.id.edtregister_username, name(email));
		type(register, R.id.edtregister_password, "secret12");
		type(register, R.id.edtregister_confirm_password, "secret12");
		register.findViewById(R.id.btn_register_done).performClick();
		// Registration completes asynchronously, and waiting for the screen to finish keeps the
		// server lookup below from running too early.
		waitUntil(register::isFinishing);

		// The balance comes from the server record and is formatted with grouping separators, for
		// example 23456 becomes "23,456", so the test needs no fixed starting balance.
		String coins = String.format("%,d", serverUser(email).getLong("coins"));
		// Home's coin text changes only after the login work reaches it, so it is polled rather
		// than asserted at once.
		waitUntil(() -> Screens.texts(home).contains(coins + " Coins"));
		assertTrue(Screens.texts(home).contains("Profile"));
		assertEquals("Profile", drawerProfileRow(home));
		// The email saved in mPrefs shows that the session was stored on the device.
		assertEquals(email, ZalmeTorApplication.mPrefs.getString("email", ""));
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPasswordThenLogsIn_logoutFromProfile() throws Exception {
		// After StandIn.register the app counts as logged in, which is why the profile tile opens
		// ProfileActivity here and the cast holds.
		String email = StandIn.register("secret12");
		DashBoardActivity home = home();
		ProfileActivity profile = (ProfileActivity) tap(home, R.id.profileButton);
		assertTrue(Screens.waitForText(profile, name(email), 5000));
		// Logout is driven through the options-menu handler directly, and its confirmation
		// dialog's positive button carries it out.
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the logout reach Home and the drawer before their texts are read.
		Screens.idle(200);
		assertTrue(Screens.texts(home).contains("Login"));
		assertEquals("Login", drawerProfileRow(home));
		assertTrue(Screens.texts(profile).contains("Please login to see your profile"));

		Activity login = tap(home, R.id.profileButton);
		type(login, R.id.edtlogin_email, email);
		login.findViewById(R.id.btn_login).performClick();
		// An empty password is refused on the device with a toast, so the toast is read at once.
		// The wrong password below needs the server's reply and is waited for.
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtlogin_password, "secret99");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("Wrong password");
		// A refused login keeps the screen open so that the user can retry.
		assertFalse(login.isFinishing());
		type(login, R.id.edtlogin_password, "secret12");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		Screens.idle(200);
		assertTrue(Screens.texts(home).contains("Profile"));
		assertEquals("Profile", drawerProfileRow(home));
		// The stored auth_token must equal the token the server holds for this user.
		assertEquals(serverUser(email).getString("auth_token"), ZalmeTorApplication.mPrefs.getString("auth_token", ""));
	}

	@Test
	public void forgotPasswordShowsServerMessageForUnknownAndKnownEmail() throws Exception {
		Activity login = tap(home(), R.id.profileButton);
		Activity forgot = tap(login, R.id.btn_login_forget_password);
		// Prefixing "nobody." to a fresh address gives an email that no account uses.
		type(forgot, R.id.edtsend_email, "nobody." + StandIn.newEmail());
		forgot.findViewById(R.id.btnsend_email).performClick();
		waitForToast("No account is registered with this email");
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.edtsend_email, SEEDED);
		forgot.findViewById(R.id.btnsend_email).performClick();
		waitForToast("Password reset instructions were sent to " + SEEDED);
		// Success finishes the screen, unlike the refusal above.
		assertTrue(forgot.isFinishing());
		// Only checks that SEEDED appears somewhere in the server's list of reset requests.
		assertTrue(state("password_reset_requests").toString().contains(SEEDED));
	}

	@Test
	public void changePasswordFromProfile_oldNoLongerLogsInNewDoes() throws Exception {
		String email = StandIn.register("secret12");
		ProfileActivity profile = (ProfileActivity) tap(home(), R.id.profileButton);
		assertTrue(Screens.waitForText(profile, name(email), 5000));
		// The reset button on Profile opens the change-password screen.
		Activity reset = tap(profile, R.id.btnreset_password);
		type(reset, R.id.edtexisting_password, "secret12");
		type(reset, R.id.edtnew_password, "changed34");
		type(reset, R.id.edtconfirm_password, "changed34");
		reset.findViewById(R.id.btn_reset_password_submit).performClick();
		waitUntil(reset::isFinishing);

		// The check goes straight to the login endpoint rather than through the UI: the old
		// password must now be answered with "Wrong password".
		assertEquals("Wrong password", serverLogin(email, "secret12").getString("message"));
		assertEquals(email, serverLogin(email, "changed34").getJSONObject("user").getString("email"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileShowsServerDetails_andChangedPhotoIsStoredAndShown() throws Exception {
		// Native graphics give the bitmap that is created, compressed and decoded below real pixel
		// data, so the decoded width of 40 means something.
		String email = StandIn.register("secret12");
		// set_coins fixes the balance at 23456, which Profile shows as "23,456".
		StandIn.test("set_coins", new JSONObject().put("email", email).put("coins", 23456));
		ProfileActivity profile = (ProfileActivity) tap(home(), R.id.profileButton);
		assertTrue(Screens.waitForText(profile, "23,456", 5000));
		// The server's login answer supplies the username and rank that Profile must match.
		JSONObject me = serverLogin(email, "secret12").getJSONObject("user");
		assertEquals(me.getString("username"), text(profile, R.id.txt_profile_username));
		assertEquals(me.getString("rank"), text(profile, R.id.txt_profile_user_rank));
		// A new user has placed no bets, so both counters read "0".
		assertEquals("0", text(profile, R.id.txt_profile_user_totalbets));
		assertEquals("0", text(profile, R.id.txt_profile_user_betswon));

		// the user takes a photo with the camera app and crops it with the one crop app installed
		profile.findViewById(R.id.btnprofile_edit).performClick();
		// Item 0 of the edit dialog chooses the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The crop handler is registered before the camera result is delivered, since the next
		// started activity expected after that result is the CROP intent.
		ResolveInfo cropApp = new ResolveInfo();
		cropApp.activityInfo = new ActivityInfo();
		cropApp.activityInfo.packageName = "com.example.crop";
		cropApp.activityInfo.name = "com.example.crop.CropActivity";
		shadowOf(profile.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);
		// An empty result intent with RESULT_OK is enough to move on from the camera step.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cropped picture comes back as a 40 by 40 red bitmap in the "data" extra. The same
		// bitmap is reused as the gallery picture later.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		// The upload is asynchronous. serverUserQuietly returns an empty object on any failure, so
		// optString gives "" and polling continues instead of throwing.
		waitUntil(() -> serverUserQuietly(email).optString("photo").contains("/uploads/photos/"));
		String photo = serverUser(email).getString("photo");
		// The device must store the same photo URL that the server saved.
		waitUntil(() -> photo.equals(ZalmeTorApplication.mPrefs.getString("photo", "")));
		ImageView shown = (ImageView) profile.findViewById(R.id.img_profileimage);
		waitUntil(() -> shown.getDrawable() != null);
		// Only the path of the photo URL is compared, so the check does not depend on scheme or
		// host.
		assertTrue(StandIn.serverLog().contains("GET " + new java.net.URI(photo).getPath()));   // the new photo was loaded

		// picked from the gallery instead: the crop app reads a copy of it from a file, and the gallery gets none
		profile.findViewById(R.id.btnprofile_edit).performClick();
		// Item 1 of the edit dialog chooses the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://com.example.photos/picture/1");
		// The picture is compressed to JPEG and registered as the content behind the picked URI,
		// so the app can read it through the content resolver.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(profile).getNextStartedActivityForResult();
		// The crop intent's data is a file path. Decoding that file and getting width 40 shows
		// that it holds a copy of the picked picture.
		try (FileInputStream copy = new FileInputStream(crop.intent.getData().getPath())) {
			assertEquals(40, BitmapFactory.decodeStream(copy).getWidth());
		}
		// No insert statements on the content resolver means nothing was written to the gallery.
		assertEquals(0, shadowOf(profile.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void leaderboardPagesUsersByCoins_ownRankOnTop_refreshAndLoadMore() throws Exception {
		// Counts from the users already on the server and registers more directly through the API
		// until there are 13. With the user registered below there are at least 14, more than the
		// first page of 10 rows.
		for (int i = state("users").length(); i < 13; i++) {   // two pages of players
			String other = StandIn.newEmail();
			StandIn.call("POST", "https://app.example/api/v1/users/register.json", new JSONObject().put("user",
					new JSONObject().put("email", other).put("username", name(other)).put("password", "secret12")));
		}
		String email = StandIn.register("secret12");
		// A fixed balance of 16000 gives known values for the rank and the "16,000" text.
		StandIn.test("set_coins", new JSONObject().put("email", email).put("coins", 16000));
		ProfileActivity profile = (ProfileActivity) tap(home(), R.id.profileButton);
		assertTrue(Screens.waitForText(profile, "16,000", 5000));
		// While the override is in place, AsyncTask work is collected in held instead of running.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the first load is still out when the screen turns
		profile.findViewById(R.id.btnview_leaderboard).performClick();
		Activity board = Screens.follow(profile);
		// The loading dialog is the latest dialog shown once the leaderboard opens.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		board = Screens.recreate(board); // turned during the first load: that load's dialog goes with the old screen
		assertFalse(loading.isShowing());
		// The real executor is restored first, then the held runnables run. The first load
		// therefore finishes only after the screen was recreated, and the new screen must still
		// end with exactly 10 rows.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		XListView list = (XListView) board.findViewById(R.id.xListView_leaderboard);
		// The first page holds 10 rows.
		waitUntil(() -> rows(list) == 10);

		List<JSONObject> byCoins = new ArrayList<>();
		JSONArray users = state("users");
		for (int i = 0; i < users.length(); i++) byCoins.add(users.getJSONObject(i));
		// Expected order is most coins first (coins are negated for comparingLong), with ties
		// broken by lower id. For example, two users with 16000 coins and ids 3 and 5 are listed
		// 3, then 5.
		byCoins.sort(Comparator.comparingLong((JSONObject u) -> -u.optLong("coins")).thenComparingInt(u -> u.optInt("id")));
		// The rank is one more than the number of users with strictly more coins. With 4 richer
		// users it reads "5", and users tied at 16000 do not push it down.
		long richer = byCoins.stream().filter(u -> u.optLong("coins") > 16000).count();
		assertEquals(String.valueOf(richer + 1), text(board, R.id.txt_leaderbord_user_rank));
		assertEquals("16,000", text(board, R.id.txt_leaderboard_coins));
		assertTrue(row(list, 0).contains(byCoins.get(0).getString("username")));
		assertTrue(row(list, 0).contains(String.format("%,d", byCoins.get(0).getLong("coins")) + " COINS"));

		// The footer of the XListView loads the next page.
		list.getFooterView().performClick();   // "Load more"
		// The second page brings the count to 20, or to the total number of users if that is
		// smaller.
		waitUntil(() -> rows(list) == Math.min(20, byCoins.size()));
		assertTrue(row(list, 10).contains(byCoins.get(10).getString("username")));

		// Tapping the refresh header reloads from the start, so the list drops back to one page of
		// 10 rows.
		refresh(list);
		waitUntil(() -> rows(list) == 10);
	}

	@Test
	public void winnerRankingOpensFromTileAndShowsProEventBoard() throws Exception {
		DashBoardActivity home = home();
		Activity login = tap(home, R.id.profileButton);
		type(login, R.id.edtlogin_email, SEEDED);
		type(login, R.id.edtlogin_password, SEEDED_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);

		// The Ranking tile opens the board of the pro event of match 2318.
		Activity ranking = tap(home, R.id.buttonRanking);
		XListView list = (XListView) ranking.findViewById(R.id.xListView_leaderboard);
		// proEntries gives the order the board should show, most coins first.
		List<JSONObject> entries = proEntries(2318);
		waitUntil(() -> rows(list) == entries.size());
		String firstName = findById(state("users"), entries.get(0).getInt("user_id")).getString("username");
		assertTrue(row(list, 0).contains(firstName));
		// The entry with user_id 1 is taken as the logged-in player's own.
		JSONObject mine = entries.stream().filter(e -> e.optInt("user_id") == 1).findFirst().get();
		// This board shows coins without grouping separators (String.valueOf), unlike the
		// leaderboard's "16,000".
		assertEquals(String.valueOf(mine.getLong("coins")), text(ranking, R.id.txt_leaderboard_coins));
		// The rank is the entry's index in the sorted list plus one.
		assertEquals(String.valueOf(entries.indexOf(mine) + 1), text(ranking, R.id.txt_leaderbord_user_rank));

		refresh(list);
		// The header tap puts the list into its refreshing state at once, before the reload ends.
		assertTrue(list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		// After the refresh the rows are replaced rather than appended, so the count is unchanged.
		assertEquals(entries.size(), rows(list));
		assertTrue(row(list, 0).contains(firstName));
	}

	@Test
	public void winnerRankingShowsTheBoardToAPlayerWithNoEntry() throws Exception {
		// A freshly registered player has no entry in the event.
		StandIn.register("secret12");
		Activity ranking = tap(home(), R.id.buttonRanking);
		XListView list = (XListView) ranking.findViewById(R.id.xListView_leaderboard);
		int entries = proEntries(2318).size();
		waitUntil(() -> rows(list) == entries);
		// With no entry, the rank text is empty while the board still lists everyone.
		assertEquals("", text(ranking, R.id.txt_leaderbord_user_rank));
	}

	@Test
	public void giftsAndWinnersOpenFromAProLeagueRowAndShowTheServersGifts() throws Exception {
		Activity pro = tap(home(), R.id.proLeagueButton);
		XListView list = (XListView) pro.findViewById(R.id.xListView_baseactivity);
		waitUntil(() -> rows(list) > 0);
		View giftsButton = null;
		// Rows are scanned until one shows a visible gifts button. Rows without one have it
		// missing or hidden.
		for (int i = 0; i < rows(list) && giftsButton == null; i++) {
			// Passing null as convertView makes the adapter build a fresh row view to search.
			View b = adapter(list).getView(i, null, list).findViewById(R.id.showGiftsButton);
			if (b != null && b.getVisibility() == View.VISIBLE) giftsButton = b;
		}
		assertNotNull("no pro-league row offers gifts", giftsButton);
		giftsButton.performClick();
		Activity gifts = Screens.follow(pro);
		// The gifts screen receives the match id as an extra, and that id selects the expected
		// gifts.
		String matchId = gifts.getIntent().getStringExtra("match_id");

		List<JSONObject> expected = new ArrayList<>();
		JSONArray all = state("gifts");
		// Keeps the gifts whose event_id equals the match id; they are then sorted by their
		// "order" field as the screen should show them.
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("event_id").equals(matchId)) expected.add(all.getJSONObject(i));
		expected.sort(Comparator.comparingInt(g -> g.optInt("order")));
		ListView giftList = (ListView) gifts.findViewById(R.id.giftsListView);
		// The gift list is filled asynchronously, so its count is polled before each row's title
		// is checked.
		waitUntil(() -> giftList.getAdapter().getCount() == expected.size());
		for (int i = 0; i < expected.size(); i++) {
			assertTrue(texts(giftList.getAdapter().getView(i, null, giftList)).contains(expected.get(i).getString("title")));
		}
	}

	@Test
	public void inviteFacebookFriendsWithoutFacebookLoginSendsNothing() throws Exception {
		String email = StandIn.register("secret12");
		ProfileActivity profile = (ProfileActivity) tap(home(), R.id.profileButton);
		assertTrue(Screens.waitForText(profile, name(email), 5000));
		profile.findViewById(R.id.btninvite_friend).performClick();
		// A fixed idle is used because the test checks for something that must not happen, so
		// there is no condition to wait for.
		Screens.idle(1000);
		assertFalse(profile.isFinishing());
		// No invite_friends request may reach the server.
		assertFalse(StandIn.serverLog().contains("invite_friends"));
	}

	// ---- form checks and refusals ----

	@Test
	public void registrationChecksFormAndShowsServerRefusal_alreadyRegisteredGoesToLoginWithTheTypedDetails() throws Exception {
		// RegisterationActivity is started directly, without Home.
		Activity register = Screens.start(RegisterationActivity.class, new Intent());
		// An empty form is refused at its first field with a toast.
		register.findViewById(R.id.btn_register_done).performClick();
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtregister_email, SEEDED);
		type(register, R.id.edtregister_username, "someone");
		type(register, R.id.edtregister_password, SEEDED_PASSWORD);
		// The confirmation differs by one character, which is enough for a mismatch.
		type(register, R.id.edtregister_confirm_password, "secret124");
		register.findViewById(R.id.btn_register_done).performClick();
		assertEquals("Confirm Password Mismatch", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtregister_confirm_password, SEEDED_PASSWORD);
		register.findViewById(R.id.btn_register_done).performClick();
		// The server refuses an address that is already registered, and the screen stays open.
		waitForToast("This email is already registered. Please login");
		assertFalse(register.isFinishing());
		// A refused registration stores no auth_token.
		assertFalse(ZalmeTorApplication.mPrefs.contains("auth_token"));

		// The "already registered" button opens Login with the typed details. The login below is
		// clicked without typing anything and still succeeds.
		Activity login = tap(register, R.id.btn_already_register);
		assertEquals(SEEDED, text(login, R.id.edtlogin_email));
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals(SEEDED, ZalmeTorApplication.mPrefs.getString("email", ""));
	}

	@Test
	public void passwordFormsRefuseBadInputBeforeAndAfterTheServer() throws Exception {
		Activity forgot = Screens.start(ForgetPasswordActivity.class, new Intent());
		// The log length is recorded so that only requests made after this point are searched
		// below.
		int logged = StandIn.serverLog().length();
		type(forgot, R.id.edtsend_email, "not-an-email");
		forgot.findViewById(R.id.btnsend_email).performClick();
		assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
		Screens.idle(300);
		// The malformed email is refused on the device, so no fargot_password request appears in
		// the new part of the log.
		assertFalse(StandIn.serverLog().substring(logged).contains("fargot_password"));

		// The reset screen is opened with a logged-in user.
		StandIn.register("secret12");
		Activity reset = Screens.start(ResetPasswordActivity.class, new Intent());
		reset.findViewById(R.id.btn_reset_password_submit).performClick();
		// An empty form is refused at the existing-password field.
		assertEquals("Please enter existing password", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edtexisting_password, "secret99");
		type(reset, R.id.edtnew_password, "changed34");
		type(reset, R.id.edtconfirm_password, "changed35");
		reset.findViewById(R.id.btn_reset_password_submit).performClick();
		assertEquals("Confirm Password Mismatch", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edtconfirm_password, "changed34");
		reset.findViewById(R.id.btn_reset_password_submit).performClick();
		// The wrong existing password passes the local checks and is refused by the server, which
		// leaves the screen open.
		waitForToast("Existing password is wrong");
		assertFalse(reset.isFinishing());
	}

	// ---- helpers ----

	private static DashBoardActivity home() {
		// Home is opened as the launcher would open it, and a short idle lets its start-up work
		// settle.
		DashBoardActivity home = Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
		Screens.idle(200);
		return home;
	}

	/** Clicks the view and starts the screen it asked for. */
	private static Activity tap(Activity from, int id) {
		from.findViewById(id).performClick();
		Activity next = Screens.follow(from);
		// A short idle lets the new screen begin loading before the caller reads it.
		Screens.idle(100);
		return next;
	}

	/** The server's pro-event entries of the match, most coins first. */
	private static List<JSONObject> proEntries(int matchId) throws Exception {
		List<JSONObject> entries = new ArrayList<>();
		JSONArray all = state("pro_event_accounts");
		// Keeps only the entries whose match_id equals the given match.
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optInt("match_id") == matchId) entries.add(all.getJSONObject(i));
		// List.sort is stable, so entries with equal coins keep the server's order.
		entries.sort(Comparator.comparingLong((JSONObject e) -> -e.optLong("coins")));
		return entries;
	}

	/** The title of the Profile/Login row of the screen's own drawer. */
	private static String drawerProfileRow(Activity screen) {
		// Reads the drawer item's current title, which switches between "Login" and "Profile".
		return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile).getTitle().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		// Trimmed so that labels with padding spaces compare equal.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private static String name(String email) {
		return email.substring(0, email.indexOf('@'));
	}

	private static void waitUntil(BooleanSupplier condition) {
		// A ten-second budget; when it runs out the wait fails with an AssertionError "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each pass idles Screens and also advances the main looper, so posted work and layout
			// both get to run between checks.
			Screens.idle(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // lets frames (layout) run
		}
	}

	private static void waitForToast(String text) {
		// Only the most recent toast is compared.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// XListView wraps its adapter with its header and footer. Unwrapping gives data rows only,
		// so counts and positions leave those views out.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as 0 rows, so waits on rows can start before loading
		// has set an adapter.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	private static List<String> row(ListView list, int position) {
		// Builds a fresh row view for the position and collects its texts.
		return texts(adapter(list).getView(position, null, list));
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Collects depth-first with each TextView's text trimmed, so the texts come out in child
		// order.
		if (view instanceof TextView) out.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** Taps the list's "Pull down or tap to refresh" header. */
	private static void refresh(ListView list) {
		((View) viewWithText(list.getAdapter().getView(0, null, list), "Pull down or tap to refresh").getParent()).performClick();
	}

	private static View viewWithText(View view, String text) {
		// Matches the exact, untrimmed text. The first match in depth-first order wins, and null
		// is returned when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static JSONArray state(String key) throws Exception {
		// The state route answers with an object keyed by the same name. optJSONArray returns null
		// if that key is missing.
		return StandIn.call("GET", "http://app.example/__test/state/" + key, null).optJSONArray(key);
	}

	private static JSONObject findById(JSONArray list, int id) {
		// Returns the first entry with a matching id, or null when there is none.
		for (int i = 0; i < list.length(); i++) if (list.optJSONObject(i).optInt("id") == id) return list.optJSONObject(i);
		return null;
	}

	private static JSONObject serverUser(String email) throws Exception {
		JSONArray users = state("users");
		for (int i = 0; i < users.length(); i++) if (email.equals(users.getJSONObject(i).optString("email"))) return users.getJSONObject(i);
		// An unknown email fails the test with an AssertionError rather than returning null.
		throw new AssertionError("no user " + email);
	}

	private static JSONObject serverUserQuietly(String email) {
		try {
			return serverUser(email);
		} catch (Exception e) {
			// Any failure, including an unknown email, yields an empty object so that callers can
			// keep polling.
			return new JSONObject();
		}
	}

	private static JSONObject serverLogin(String email, String password) throws Exception {
		// Logs in through the API rather than the app, so the app's stored session is left
		// untouched.
		return StandIn.call("POST", "https://app.example/api/v1/users/login.json",
				new JSONObject().put("user", new JSONObject().put("email", email).put("password", password)));
	}
}
