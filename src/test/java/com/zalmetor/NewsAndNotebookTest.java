/*
 * Robolectric tests that drive the app from the Home dashboard through news paging and refresh,
 * the About pages, the notebook of books and bets, push notifications and Firebase token
 * registration. Each test taps a view, then picks up the Intent that tap started, through
 * Screens.follow or through next. next keeps the ActivityController, so back can later run the
 * earlier screen's restart and resume and the test can read its list again. List contents are read
 * by laying the ListView out at a fixed size and collecting the visible TextView texts of each
 * child row. Server-side effects are read back with StandIn.call, and anything asynchronous is
 * polled by waitFor, which calls Screens.idle between checks for up to WAIT milliseconds.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmetor.fcm.LaiKhaiFirebaseInstanceIDService;
import com.zalmetor.gcm.GCMIntentService;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.news.ArticleDetailActivity;
import com.zalmetor.news.NewsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and articles, About Us, the notebook, push notifications and the Firebase token. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndNotebookTest {
	/**
	 * Upper bound in milliseconds for every waitFor and Screens.waitForText in this class; waitFor
	 * throws an AssertionError naming what it waited for once this passes.
	 */
	private static final long WAIT = 15000;

	// ---- jobs ----

	@Test
	public void newsPagesArticlesRefreshesAndATapShowsTheArticle() throws Exception {
		DashBoardActivity home = home();
		home.findViewById(R.id.newsButton).performClick();
		Activity news = Screens.follow(home);
		assertTrue(news instanceof NewsActivity);
		assertTrue(Screens.waitForText(news, "Eagles chase on a slow surface", WAIT));   // newest first
		ListView list = news.findViewById(R.id.xListView_match_news);
		// The first page shows five article rows, read from the laid-out list through the article
		// title view.
		assertEquals(5, articles(list).size());

		clickText(news, "Load more");
		// Load more appends the second page rather than replacing the first; eight rows means
		// three more arrived, and since the footer then disappears, no further page is offered.
		waitFor(() -> articles(list).size() == 8, "page 2");
		assertEquals("Eagles chase on a slow surface", articles(list).get(0));       // page 1's first stays
		assertEquals("League table after week three", articles(list).get(7));
		assertFalse(Screens.texts(news).contains("Load more"));

		// Tapping the refresh header reloads only the first page, so the count drops back from 8
		// to 5 and the Load more footer returns.
		clickText(news, "Pull down or tap to refresh");
		waitFor(() -> articles(list).size() == 5, "refresh");
		assertTrue(Screens.texts(news).contains("Load more"));

		Activity article = tapRow(news, list, "Rovers lead at the break");
		assertTrue(article instanceof ArticleDetailActivity);
		WebView page = article.findViewById(R.id.article_detail_webView);
		// The detail screen fills its WebView through loadDataWithBaseURL, which the shadow
		// records; the value stays null until the article has been fetched, so it is polled.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, "article");
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Rovers lead at the break") && html.contains("An early header puts City Rovers ahead of Harbour United."));
	}

	@Test
	public void aboutUsOpensTheAppsPages() throws Exception {
		DashBoardActivity home = home();
		home.findViewById(R.id.aboutUsButton).performClick();
		Activity about = Screens.follow(home);
		assertTrue(about instanceof ZalmetorInfoActitvity);
		assertTrue(Screens.texts(about).containsAll(Arrays.asList("About Us", "How To Play", "Privacy Policy", "Terms of Service")));

		// Each pair is a link's label on the About screen and the asset file the detail screen
		// must load for it; the label also has to be the screen title.
		String[][] pages = {{"How To Play", "how_to_play.htm"}, {"Privacy Policy", "privacy_policy.htm"}, {"Terms of Service", "terms_of_service.htm"}};
		for (String[] p : pages) {
			clickText(about, p[0]);
			Activity page = Screens.follow(about);
			assertTrue(page instanceof ArticleDetailActivity);
			assertEquals(p[0], page.getTitle().toString());
			assertEquals("file:///android_asset/" + p[1], shadowOf((WebView) page.findViewById(R.id.article_detail_webView)).getLastLoadedUrl());
			// Reads the asset itself to check that the file behind each link mentions its own
			// label, so a label is never paired with the wrong page.
			assertTrue(new String(page.getAssets().open(p[1]).readAllBytes(), "UTF-8").contains(p[0]));
		}
	}

	@Test
	public void notebookAddsBooksNewestFirstAndDeletesThemAll() {
		ActivityController<Activity> notebook = notebook();
		assertTrue(Screens.texts(notebook.get()).contains("My Book"));
		addBook(notebook, "Lions", "Hawks", "Coastal League");
		addBook(notebook, "Rovers", "United", "Football Cup");
		ListView list = notebook.get().findViewById(R.id.xListView_Notebook);
		// Rovers was added second but is listed first, so books are shown newest first.
		assertEquals(Arrays.asList("Rovers", "Lions"), column(list, R.id.txt_note_team1));
		assertTrue(rowTexts(row(list, "Lions")).containsAll(Arrays.asList("Hawks", "Coastal League")));

		deleteBook(notebook.get(), list, "Rovers");
		assertEquals(Collections.singletonList("Lions"), column(list, R.id.txt_note_team1));
		deleteBook(notebook.get(), list, "Lions");
		assertEquals(Collections.emptyList(), column(list, R.id.txt_note_team1));
		// After the screen is brought back, the list is rebuilt and is still empty, so the deletes
		// were stored and not only removed from the view.
		back(notebook);
		assertEquals(Collections.emptyList(), column(list, R.id.txt_note_team1));
	}

	@Test
	public void aBookTakesBackAndLayBetsShowsPlusMinusAndTotals_editAndDelete() {
		ActivityController<Activity> bets = book("Lions", "Hawks");
		ListView list = bets.get().findViewById(R.id.xListView_Notebookbet);
		addBet(bets, 0, false, "2.5", "100");
		addBet(bets, 1, true, "3", "50");
		// Back Lions at 2.5 for 100 wins 100 × (2.5 − 1) = 150 if Lions win and loses the stake of
		// 100 if Hawks win; lay Hawks at 3 for 50 keeps the stake of 50 if Lions win and pays 50 ×
		// (3 − 1) = 100 if Hawks win.
		assertEquals(Arrays.asList("150.0", "-100.0"), amounts(row(list, "Backed Lions at 2.5")));
		assertEquals(Arrays.asList("50.0", "-100.0"), amounts(row(list, "Layed Hawks at 3")));
		// Totals add each team's column over all bets: 150 + 50 = 200 and −100 + −100 = −200.
		assertEquals(Arrays.asList("200.0", "-200.0"), totals(list));

		// edit: the form shows the bet; a new stake only
		betDialog(bets.get(), list, "Layed Hawks at 3").findViewById(R.id.txt_notebook_bet_add_edit).performClick();
		// The edit form opens as its own screen; only the stake is changed below, while odds and
		// team stay as the form shows them.
		Activity edit = next(bets.get()).get();
		assertTrue(Screens.texts(edit).containsAll(Arrays.asList("Edit Existing Bet", "3", "50")));
		assertEquals("Hawks", ((Spinner) edit.findViewById(R.id.spr_add_team)).getSelectedItem());
		type(edit, R.id.edtadd_betstake, "100");
		edit.findViewById(R.id.btnadd_notebookbet).performClick();
		assertTrue(edit.isFinishing());
		back(bets);
		// With the stake at 100 the lay bet gives +100 for Lions and −100 × (3 − 1) = −200 for
		// Hawks, so the totals become 150 + 100 = 250 and −100 + −200 = −300.
		assertEquals(Arrays.asList("100.0", "-200.0"), amounts(row(list, "Layed Hawks at 3")));
		assertEquals(Arrays.asList("250.0", "-300.0"), totals(list));

		// Deleting from the row's dialog takes effect without any back; the remaining totals are
		// the lay bet's own 100 and −200.
		betDialog(bets.get(), list, "Backed Lions at 2.5").findViewById(R.id.txt_notebook_bet_add_delete).performClick();
		assertFalse(rowTexts(list).toString().contains("Backed Lions"));
		assertEquals(Arrays.asList("100.0", "-200.0"), totals(list));
	}

	@Test
	public void pushWithMatchIdNotifiesAndItsTapOpensTheMatch() throws Exception {
		home();
		// A push that carries a match_id makes a notification whose title and text come straight
		// from the extras.
		Notification n = push(extras("Lions v Hawks", "Toss won by Lions", "2318"));
		assertEquals("Lions v Hawks", shadowOf(n).getContentTitle().toString());
		assertEquals("Toss won by Lions", shadowOf(n).getContentText().toString());

		// Sending the PendingIntent records the started activity on the application's shadow, not
		// on any screen's shadow, so it is read from there.
		n.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MatchMarketHomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2318", opened.getStringExtra("match_id"));
		// The recorded Intent is started by hand, since Robolectric only records starts; the match
		// screen then stores the match_id it was given.
		Activity match = Screens.start(MatchMarketHomeActivity.class, opened);
		assertTrue(Screens.texts(match).toString(), Screens.waitForText(match, "Match Odds", WAIT));
		assertEquals("2318", ZalmeTorApplication.mPrefs.getString("match_id", ""));
	}

	@Test
	public void pushWithoutMatchIdOpensHome() throws Exception {
		home();
		// Without a match_id the notification's tap goes to Home instead of the match screen.
		Notification n = push(extras("Zalmetor", "New tournaments are open", null));
		assertEquals("New tournaments are open", shadowOf(n).getContentText().toString());

		n.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DashBoardActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(Screens.texts(Screens.start(DashBoardActivity.class, opened)).contains("My Book"));
	}

	@Test
	public void newFirebaseTokenIsStoredAndSentWithTheDeviceId() throws Exception {
		home();
		// nanoTime makes the token differ from any token stored by an earlier refresh, so
		// device(token) can only find this refresh's record.
		String token = "fcm-" + System.nanoTime();
		JSONObject device = refreshToken(token);
		assertEquals(token, ZalmeTorApplication.mPrefs.getString("fcm_token", ""));
		assertEquals(HostDevice.ANDROID_ID, device.getString("unique_identifier"));
		assertEquals("Android", device.getString("platform"));
		assertEquals("FCM", device.getString("push_token_type"));
		// No user is logged in here, so the server record has a null user_id.
		assertTrue(device.isNull("user_id"));
	}

	// ---- rules and branches ----

	@Test
	public void emptyFieldsAreRefused() {
		ActivityController<Activity> notebook = notebook();
		// The same action_addmatch menu id opens the add form on both the notebook screen and the
		// bets screen.
		notebook.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_addmatch));
		Activity add = next(notebook.get()).get();
		type(add, R.id.edtadd_first_team, "Lions");
		type(add, R.id.edtadd_second_team, "Hawks");
		// A tournament of spaces alone is refused like an empty field, so the form trims before it
		// checks.
		type(add, R.id.edtadd_tournament, "   ");
		add.findViewById(R.id.btnadd_notebookmatch).performClick();
		assertEquals("Please Enter all values", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		back(notebook);
		// The refused form stored nothing, so the notebook is still empty when it comes back.
		assertEquals(Collections.emptyList(), column(notebook.get().findViewById(R.id.xListView_Notebook), R.id.txt_note_team1));

		ActivityController<Activity> bets = book("Lions", "Hawks");
		bets.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_addmatch));
		Activity bet = next(bets.get()).get();
		// Odds alone, with the stake left empty, is refused the same way.
		type(bet, R.id.edtadd_bet_odds, "2");
		bet.findViewById(R.id.btnadd_notebookbet).performClick();
		assertEquals("Please Enter all values", ShadowToast.getTextOfLatestToast());
		assertFalse(bet.isFinishing());
	}

	@Test
	public void equalBackAndLayCancelOut_andAmountsKeepTwoDecimals() {
		ActivityController<Activity> bets = book("Lions", "Hawks");
		ListView list = bets.get().findViewById(R.id.xListView_Notebookbet);
		addBet(bets, 0, false, "2", "100");
		addBet(bets, 0, true, "2", "100");
		// Backing and laying Lions at 2 for 100 each give +100 and −100 for Lions and −100 and
		// +100 for Hawks, so both totals are exactly zero.
		assertEquals(Arrays.asList("0.0", "0.0"), totals(list));
		View total = row(list, "Total");
		// When a total is zero, neither its credited nor its debited icon is shown.
		assertEquals(View.INVISIBLE, total.findViewById(R.id.img_notebook_bet_total_credited).getVisibility());
		assertEquals(View.INVISIBLE, total.findViewById(R.id.img_notebook_bet_total_debited).getVisibility());

		addBet(bets, 1, false, "1.333", "10");   // profit 3.33
		// Backing Hawks at 1.333 for 10 loses the stake of 10 if Lions win and wins 10 × 0.333 =
		// 3.33 if Hawks win, so the amount is cut to two decimals.
		assertEquals(Arrays.asList("-10.0", "3.33"), amounts(row(list, "Backed Hawks at 1.333")));
		assertEquals(Arrays.asList("-10.0", "3.33"), totals(list));
		total = row(list, "Total");
		assertEquals(View.VISIBLE, total.findViewById(R.id.img_notebook_bet_total_credited).getVisibility());

		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);   // a decimal comma
		try {
			addBet(bets, 0, false, "1.5", "3");   // profit 1.5
			// Even under a locale that writes decimals with a comma, odds of "1.5" are read and
			// the amounts are shown with a dot: 3 × (1.5 − 1) = 1.5 and −3.
			assertEquals(Arrays.asList("1.5", "-3.0"), amounts(row(list, "Backed Lions at 1.5")));
		} finally {
			// The default locale is put back even if an assert fails, so later tests do not run
			// under the German locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void pushSoundAndMessageTypes() throws Exception {
		home();
		Bundle withSound = extras("Lions v Hawks", "Wicket!", "2318");
		withSound.putString("sound", "whistle");
		Notification n = push(withSound);
		// The sound extra names a raw resource, and the notification's sound URI is built from the
		// package name and that name.
		assertEquals("android.resource://com.zalmetor/raw/whistle", String.valueOf(n.sound));
		// With a custom sound only vibration is left to the defaults, while FLAG_AUTO_CANCEL
		// removes the notification when it is tapped.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		Bundle deleted = extras("Zalmetor", "Some messages were deleted", null);
		deleted.putString("message_type", "deleted_messages");
		n = push(deleted);
		assertEquals("Some messages were deleted", shadowOf(n).getContentText().toString());
		// With no sound extra, the notification uses both the default sound and the default
		// vibration.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

		Bundle error = extras("Zalmetor", "not for the user", null);
		error.putString("message_type", "send_error");
		// A send_error message still reaches the service, but no notification is posted for it.
		deliver(error);
		Screens.idle(1000);
		// Notification id 1 still holds the deleted-messages notice, so the send_error message
		// replaced nothing.
		assertEquals("Some messages were deleted", shadowOf(notifications().getNotification(1)).getContentText().toString());
	}

	@Test
	public void tokenOfALoggedInUserIsSentWithTheUserAndReplacesTheDevicesOldToken() throws Exception {
		// A user is registered before Home starts, so the token refresh runs while logged in and
		// the stored device carries that user's id.
		StandIn.register("secret12");
		home();
		refreshToken("fcm-old-" + System.nanoTime());
		String token = "fcm-new-" + System.nanoTime();
		JSONObject device = refreshToken(token);
		assertEquals(ZalmeTorApplication.mPrefs.getString("id", ""), device.getString("user_id"));
		// The device list is fetched again after two refreshes; exactly one record has this
		// device's unique_identifier, so the new token replaced the old one.
		JSONArray all = StandIn.call("GET", "http://app.example/__test/state/devices", null).getJSONArray("devices");
		int same = 0;
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("unique_identifier").equals(device.getString("unique_identifier"))) same++;
		}
		assertEquals(1, same);
	}

	// ---- helpers ----

	private static DashBoardActivity home() {
		// ACTION_MAIN starts the dashboard as the launcher would.
		return Screens.start(DashBoardActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/** As Screens.follow, but keeps the controller, so that the screen can be brought back later. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> next(Activity from) {
		// Takes and removes the next started Intent, so a second call moves on to the start after
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		Context app = RuntimeEnvironment.getApplication();
		// The ActivityManager shadow is told that the new screen is the top and base activity of
		// the only running task, so anything the app reads from the task list sees that screen in
		// front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, intent.getComponent().getClassName());
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs the new screen through create, start and resume; the unchecked cast only
			// widens the controller's type for the callers.
			return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen comes back after the one it started has closed. */
	private static void back(ActivityController<Activity> screen) {
		// These are the callbacks a screen gets when the screen it started finishes, so anything
		// it reloads in onRestart or onResume runs again before its list is read.
		screen.pause().stop().restart().resume();
	}

	private static ActivityController<Activity> notebook() {
		DashBoardActivity home = home();
		home.findViewById(R.id.myBookButton).performClick();
		ActivityController<Activity> notebook = next(home);
		assertTrue(notebook.get() instanceof NotebookActivity);
		return notebook;
	}

	private static void addBook(ActivityController<Activity> notebook, String team1, String team2, String tournament) {
		notebook.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_addmatch));
		Activity add = next(notebook.get()).get();
		type(add, R.id.edtadd_first_team, team1);
		type(add, R.id.edtadd_second_team, team2);
		type(add, R.id.edtadd_tournament, tournament);
		add.findViewById(R.id.btnadd_notebookmatch).performClick();
		assertTrue(add.isFinishing());
		back(notebook);
	}

	private static void deleteBook(Activity notebook, ListView list, String team1) {
		View row = row(list, team1);
		int position = list.getPositionForView(row);
		// The row's long press is produced by calling the list's long-click listener with the
		// row's position and id; the delete button is then taken from the newest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_notebook_custom_dialog_delete_book).performClick();
	}

	/** A new book from Home, opened: its bets screen. */
	private static ActivityController<Activity> book(String team1, String team2) {
		ActivityController<Activity> notebook = notebook();
		addBook(notebook, team1, team2, "Cup");
		ListView list = notebook.get().findViewById(R.id.xListView_Notebook);
		View row = row(list, team1);
		int position = list.getPositionForView(row);
		// Tapping a book's row opens its bets screen, which shows both team names and a Total row.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		ActivityController<Activity> bets = next(notebook.get());
		assertTrue(bets.get() instanceof NotebookBetActivity);
		assertTrue(Screens.texts(bets.get()).containsAll(Arrays.asList(team1, team2, "Total")));
		return bets;
	}

	private static void addBet(ActivityController<Activity> bets, int team, boolean lay, String odds, String stake) {
		bets.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_addmatch));
		Activity add = next(bets.get()).get();
		((Spinner) add.findViewById(R.id.spr_add_team)).setSelection(team);
		add.findViewById(lay ? R.id.btnnotebook_lay : R.id.btnnotebook_back).performClick();
		type(add, R.id.edtadd_bet_odds, odds);
		type(add, R.id.edtadd_betstake, stake);
		add.findViewById(R.id.btnadd_notebookbet).performClick();
		assertTrue(add.isFinishing());
		back(bets);
	}

	private static Dialog betDialog(Activity bets, ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The tap on a bet row opens a dialog, and the newest dialog recorded by Robolectric is
		// that one.
		return ShadowDialog.getLatestDialog();
	}

	/** A bet row's amounts under team 1 and team 2. */
	private static List<String> amounts(View row) {
		// Credited is the team 1 column and debited the team 2 column, as the worked bets above
		// show.
		return Arrays.asList(text(row, R.id.txt_notebook_bet_credited_amount), text(row, R.id.txt_notebook_bet_debited_amount));
	}

	private static List<String> totals(ListView list) {
		View row = row(list, "Total");
		return Arrays.asList(text(row, R.id.txt_notebook_bet_total_credited_amount), text(row, R.id.txt_notebook_bet_total_debited_amount));
	}

	private static Bundle extras(String title, String message, String matchId) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("message", message);
		// match_id is left out entirely when null, which is the case where the notification opens
		// Home.
		if (matchId != null) b.putString("match_id", matchId);
		return b;
	}

	/** Sends the message as the push service does; the manifest's receiver hands it to the service, which runs. */
	private static void deliver(Bundle extras) {
		Application app = RuntimeEnvironment.getApplication();
		// Empties the queue of recorded service starts, so the read after the broadcast sees only
		// the start caused by this message.
		while (shadowOf(app).getNextStartedService() != null) {
			// Home's own service
		}
		// The broadcast has the RECEIVE action, the app's package as category and package, and the
		// message as extras, so it reaches the receiver the manifest registers for that action.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtras(extras));
		// The receiver runs on the main looper, so the looper is idled before its service start is
		// read.
		Screens.idle(100);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", started);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records service starts, so the service is built from the recorded
		// Intent and its command is run here.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	private static Notification push(Bundle extras) {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		ShadowNotificationManager shown = notifications();
		deliver(extras);
		waitFor(() -> shown.size() > 0, "notification");
		// Reads the notification posted with id 1, the id these tests find the app's push
		// notifications under.
		return shown.getNotification(1);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The token event as Firebase sends it, to the service the manifest names; answers the device the server stored. */
	private static JSONObject refreshToken(String token) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()).putExtra("token", token);
		// Checks that the manifest resolves the token event to this service before running it
		// directly.
		assertEquals(LaiKhaiFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		Robolectric.buildService(LaiKhaiFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
		JSONObject[] found = new JSONObject[1];
		// A one-element array lets the lambda hand the matching record out to the caller.
		waitFor(() -> (found[0] = device(token)) != null, "device with " + token);
		return found[0];
	}

	private static JSONObject device(String token) {
		try {
			// optJSONArray gives null when there is no devices key, which the loop treats as no
			// match.
			JSONArray all = StandIn.call("GET", "http://app.example/__test/state/devices", null).optJSONArray("devices");
			for (int i = 0; all != null && i < all.length(); i++) {
				if (token.equals(all.getJSONObject(i).optString("push_token"))) return all.getJSONObject(i);
			}
			// Null tells waitFor to keep polling until the server has the record.
			return null;
		} catch (Exception e) {
			// BooleanSupplier cannot throw checked exceptions, so any failure of the call is
			// rethrown as an AssertionError.
			throw new AssertionError(e);
		}
	}

	private static void waitFor(BooleanSupplier done, String what) {
		long end = System.currentTimeMillis() + WAIT;
		while (!done.getAsBoolean()) {
			// The deadline is checked only after a failed check, so a condition that is already
			// true passes even once WAIT has run out.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
			Screens.idle(50);
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The news titles the list shows, in order. */
	private static List<String> articles(ListView list) {
		return column(list, R.id.txt_match_news_article);
	}

	/** The text of one view of each row, in list order. */
	private static List<String> column(ListView list, int id) {
		// Lays the list out first, since its children are created only during layout.
		layout(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// Rows without a TextView of that id, such as a refresh header or a load-more footer,
			// add nothing.
			if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static List<List<String>> rowTexts(ListView list) {
		layout(list);
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) out.add(rowTexts(list.getChildAt(i)));
		return out;
	}

	private static View row(ListView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (rowTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		// The error lists every row's texts, so a failure shows what the list held instead.
		throw new AssertionError("no row with " + text + " in " + rowTexts(list));
	}

	private static void layout(ListView list) {
		// An exact 720 by 6000 size gives the list enough height to create child views for every
		// row these tests add, and getChildAt only sees rows that have child views.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 6000);
	}

	private static Activity tapRow(Activity screen, ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return Screens.follow(screen);
	}

	private static void clickText(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		// The label that matched may sit inside a clickable container, so the click goes to the
		// nearest ancestor that has a listener, or to the root if none has one.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// isShown is false when the view or any ancestor is not visible, so hidden parts of the
		// screen are never matched.
		if (!view.isShown()) return null;
		// Texts are trimmed before comparing, so padding spaces in a label do not stop a match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static List<String> rowTexts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) out.add(((TextView) view).getText().toString().trim());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
