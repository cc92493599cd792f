/*
 * Shows a match's tip room as one scrolling list that mixes chat messages with over-by-over odds
 * commentary. Loading is a two-step chain: a background fetch stores the room's messages in the
 * static originalResponse, and only then does GetUpdateTask parse that JSON into rows and merge
 * them into listItems, which backs the list adapter. Live updates arrive as broadcasts while the
 * activity subscribes to the room's MQTT topics between onStart and onStop. A chat update replaces
 * the row with the same muid or is appended, commentary updates are appended, and pull-to-refresh
 * prepends older messages. A login broadcast clears the list and reloads it with the new auth
 * token.
 */
package com.zalmetor.tiproom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.APIHelper;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.AdvanceCommentaryBallNumberItem;
import com.zalmetor.matchmarket.AdvanceCommentarySessionListItem;
import com.zalmetor.matchmarket.AdvanceCommentaryTeamListItem;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.matchmarket.MatchWallChatCustomAdapter;
import com.zalmetor.matchmarket.MatchWallChatMembersListItem;
import com.zalmetor.matchmarket.MatchWallChatUserListItem;
import com.zalmetor.view.XXListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceTipRoomActivity extends MatchMarketHomeActivity
		implements XXListView.IXListViewListener {

	/**
	 * Stays null until the first GetUpdateTask result is merged, which is why the receivers and
	 * addItemToList guard or catch around it.
	 */
	MatchWallChatCustomAdapter customadapter;
	String TAG = "TipRoomChatActivity";

	private XXListView mList_Match_Chat;
	EditText edtChatMessage;
	Button btnSendMsg;

	/**
	 * Id of the first message in the last parsed response; onRefresh sends it as top_id.
	 */
	String M_wallchat_id;
	/**
	 * True while a refresh or a post-login reload is in flight; it sends GetUpdateTask's merge
	 * down the prepend branch, and the merge then resets it.
	 */
	boolean refreshflag = false;
	int chat_id;
	/**
	 * Lets onLoad jump to the fetched rows only once, after the first load; later short loads
	 * scroll to the top instead.
	 */
	boolean loaderflag = true;
	/**
	 * Cleared when the first progress dialog is dismissed, so later refreshes and reloads load
	 * without a blocking dialog.
	 */
	boolean dialogShow = true;

	/**
	 * Rows in display order: chat rows, over headers and odds rows, all as Item.
	 */
	List<Item> listItems = new ArrayList<Item>();

	String match_chat_url;
	String match_id;
	String auth_token;

	/**
	 * Number of entries in the last parsed JSON array, not the number of rows built from them,
	 * since one entry can yield zero, one or several rows.
	 */
	int size = 0;
	LayoutInflater inflater;
	/**
	 * Being static, this is shared by every instance of the activity and outlives it. Each fetch
	 * overwrites it and GetUpdateTask reads it, so a parse must run after the fetch it belongs to.
	 */
	static JSONObject originalResponse;
	int top_id;

	/**
	 * Read from the "Id" extra; stays 0 when the intent carries no extras.
	 */
	int tiproom_id;
	Context context;
	/**
	 * Logged-in user's id from preferences; null means every chat row is drawn as another member's
	 * message.
	 */
	String user_id = null;
	private GoogleApiClient client;

	IntentFilter filter;
	BroadcastReceiver chattingUpdateBroadcastReceiver;
	BroadcastReceiver authentication;
	BroadcastReceiver advanceCommenatryReciever;

	String advanceCommentary = "Live_Commentary_Updates_Br";

	BroadcastReceiver Pubnubreconnctreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

    private static final long YOUR_PLACEMENT_ID = Long.valueOf("0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// Inflate the screen into the navigation drawer's content frame
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(
                R.layout.activity_advance_tip_room, content, false);
		content.addView(v);
		// The title and room id come from the extras; a missing extras bundle leaves the default
		// title and a room id of 0.
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					actionbar_title = getIntent().getExtras()
							.getString("selected_title");
					setTitle(actionbar_title);
					tiproom_id = getIntent().getExtras().getInt("Id");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		btnSendMsg = (Button) findViewById(R.id.btnmatch_chatwall_send);
		edtChatMessage = (EditText) findViewById(R.id.edtmatch_chatwall);
		// Keeps the keyboard closed when the screen opens, even though the message field is
		// present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mList_Match_Chat = (XXListView) findViewById(R.id.xListView_Chat_wall);
		// Only pull-to-refresh is wired up; load-more stays off, so onLoadMore has nothing to do.
		mList_Match_Chat.setPullLoadEnable(false);
		mList_Match_Chat.setPullRefreshEnable(true);
		mList_Match_Chat.setXListViewListener(this);
		// Each value is read only if its key exists, so an absent match_id or auth_token leaves
		// the field null and the text "null" in the URL.
		if (ZalmeTorApplication.mPrefs.contains("match_id")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");
		}
		if (ZalmeTorApplication.mPrefs.contains("id")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			user_id = ZalmeTorApplication.mPrefs.getString("id", "");
		}
		if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			auth_token = ZalmeTorApplication.mPrefs
					.getString("auth_token", "");
		}
		// The first load sends the auth token, and the logged copy below is cut at the token
		// parameter.
		match_chat_url = "https://tips.example/api/v2/tip_room_messages.json"
				+ "?match_id=" + match_id + "&tip_room_id=" + tiproom_id
				+ "&auth_token=" + auth_token;
		// Logged without the auth token
		Log.e(TAG, "" + match_chat_url.substring(0,
				match_chat_url.indexOf("&auth_token=")));
		// Without a network connection nothing is fetched and GetUpdateTask is never started, so
		// the list stays empty until a refresh or a broadcast.
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					// The parsed response goes into the shared static field instead of being
					// returned; doInBackground hands null to onPostExecute.
					originalResponse = jParser.getJSONFromUrl(match_chat_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Starting the parse here, on the main thread once the fetch has finished,
					// guarantees that GetUpdateTask sees the new response.
					new GetUpdateTask(AdvanceTipRoomActivity.this).execute();
				}
			}.execute();
		}

		filter = new IntentFilter("Action_Pubnub");
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		// Receivers go up in onCreate and come down in onDestroy, so they also stay active while
		// the activity is stopped.
		registerBroadcastReceivers();

		// The app-index client is connected and disconnected in onStart and onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API)
				.build();

		setNavigationManagerDetails(activityName, "cricket", "", null, null,
				null, null);

	}

	/**
	 * Action for the chat-message broadcasts that feed chattingUpdateBroadcastReceiver.
	 */
	String chattingIntentfilterString = "Live_Tip_Room_Updates_Br";

	/**
	 * Builds and registers three receivers: chat messages, login completion and odds commentary.
	 * Each receiver updates listItems and the adapter on the thread that delivers the broadcast.
	 */
	private void registerBroadcastReceivers() {
		chattingUpdateBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The extra holds a JSON string whose "tip_room_message" object is the message
				// itself; malformed JSON throws and is only printed by the outer catch.
				String wall_message = intent
						.getStringExtra("tip_room_message");
				Log.e("BroadcastReceiverCalled", "" + wall_message);
				try {
					JSONObject json = new JSONObject(wall_message);
					Log.i(TAG,
							"wall_message -- "
									+ json.getString("tip_room_message"));

					// temp is null when the message belongs to another match, and then nothing
					// below changes the list.
					Item temp = getWallItemMessageHashMap(json
							.getJSONObject("tip_room_message"));
					int len = listItems.size();
					boolean flag = false;
					int pos = 0;

					// Look for an existing message with the same muid
					for (int i = 0; i < len; i++) {
						Item item = listItems.get(i);

						try {
							// A comparison only succeeds when the stored row and the incoming row
							// are the same class. A mismatched cast, a null temp or a missing muid
							// throws, and the inner catch moves on to the next row, so flag can
							// only come from a real match.
							if (item instanceof MatchWallChatUserListItem) {
								if (((MatchWallChatUserListItem) item).map.get("muid")
										.equalsIgnoreCase(
												((MatchWallChatUserListItem) temp).map
														.get("muid"))) {
									flag = true;
									// pos ends up at the last matching row; for example, if rows 2
									// and 5 share the muid, row 5 is the one replaced.
									pos = i;
								}
							} else if (item instanceof MatchWallChatMembersListItem) {
								if (((MatchWallChatMembersListItem) item).map.get("muid")
										.equalsIgnoreCase(
												((MatchWallChatMembersListItem) temp).map
														.get("muid"))) {
									flag = true;
									pos = i;
								}
							}
						} catch (Exception e) {
							Log.i(TAG, "Exsception in For Loop   " + e);
						}

					}
					// With no match the message is appended; with a match the row is replaced in
					// place, so an update never creates a second row for the same muid.
					if (!flag && temp != null) {
						addItemToList(temp);
					} else if (flag) {
						Item listitem = listItems.get(pos);

						if (listitem instanceof MatchWallChatUserListItem) {
							if (((MatchWallChatUserListItem) listitem).map.get("muid")
									.equalsIgnoreCase(
											((MatchWallChatUserListItem) temp).map
													.get("muid"))) {
								// The class check repeats the loop's test so that only a row of
								// the same kind is overwritten.
								listItems.set(pos, temp);
							}
						} else if (listitem instanceof MatchWallChatMembersListItem) {
							if (((MatchWallChatMembersListItem) listitem).map.get("muid")
									.equalsIgnoreCase(
											((MatchWallChatMembersListItem) temp).map
													.get("muid"))) {
								listItems.set(pos, temp);
							}
						}
						customadapter.notifyDataSetChanged();
						mList_Match_Chat.setSelection(listItems.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Runs after a login: it rebuilds the URL with the new token and reloads the room from
		// scratch.
		authentication = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent pubnubMsg) {
				if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
					Log.e(TAG, "Login successfully done!!");
					auth_token = ZalmeTorApplication.mPrefs
							.getString("auth_token", "");
					match_chat_url = "https://tips.example/api/v2/tip_room_messages.json"
							+ "?match_id="
							+ match_id + "&tip_room_id=" + tiproom_id
							+ "&auth_token=" + auth_token;
					// Logged without the auth token
					Log.e(TAG, "" + match_chat_url.substring(0,
							match_chat_url.indexOf("&auth_token=")));
					new AsyncTask<String, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							Log.d(TAG,
									"########################################");
							// Set before the fetch so that GetUpdateTask's merge takes the prepend
							// branch; because listItems has been cleared, the prepend ends up
							// replacing the list with the fresh messages.
							refreshflag = true;
							JSONparser jParser = new JSONparser();
							originalResponse = jParser
									.getJSONFromUrl(match_chat_url);

							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// Clearing once the fetch is done drops the rows built for the
							// previous user before the new ones are merged.
							listItems.clear();
							if (customadapter != null)
								customadapter.notifyDataSetChanged();
						}
					}.execute();
					// Started right away, but with execute() on AsyncTask's default serial
					// executor its background parse waits until the fetch above has finished.
					new GetUpdateTask(AdvanceTipRoomActivity.this).execute();
				}
			}
		};

		// Handles live odds updates, each one a JSON string under the "PubnubMsg" extra.
		advanceCommenatryReciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent scoreObj) {

				String jsondata = scoreObj.getStringExtra("PubnubMsg");

				Log.e(TAG, "scoreReceiver" + jsondata);
				try {
					JSONObject scoreobj = new JSONObject(jsondata);
					// getWallAdvanceCommentaryHashMap appends its rows straight to listItems, so
					// the adapter refresh below is what makes them visible.
					Item item = getWallAdvanceCommentaryHashMap(scoreobj);
					if (item!=null){
						addItemToList(item);
					}
					if (customadapter != null) {
						customadapter.notifyDataSetChanged();
						mList_Match_Chat.setSelection(listItems.size());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// The chat receiver goes through registerAppReceiver; the login and commentary receivers
		// use the platform registerReceiver.
		registerReceiver(authentication, new IntentFilter("Action_Login"));
		registerAppReceiver(chattingUpdateBroadcastReceiver, new IntentFilter(chattingIntentfilterString));
		registerReceiver(advanceCommenatryReciever, new IntentFilter("Action_Pubnub"));
	}

	/**
	 * The item is added before the adapter is touched. If a broadcast arrives before the first
	 * load has created the adapter, the add still happens and the null adapter's exception is
	 * swallowed; the first load then sees a non-empty list and places its rows in front of that
	 * item.
	 */
	private void addItemToList(Item newItem) {
		try {
			listItems.add(newItem);
			customadapter.notifyDataSetChanged();
			mList_Match_Chat.setSelection(listItems.size());
		} catch (Exception e) {
		}
	}

	/**
	 * Describes the screen as a completed view action for app indexing; onStart and onStop each
	 * build a fresh one to pass to start and end.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("MatchMarketWall Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Posts the message JSON on a background task to the send URL that APIHelper builds for the
	 * current match.
	 */
	private void sendMessage(JSONObject jsonToSend) {
		new SendMessagePostHttpAsyncTask(this, jsonToSend)
				.execute(APIHelper.getSendMessageURL(match_id));
	}

	/**
	 * Fire-and-forget send: the server's reply is only logged and nothing in the list changes, so
	 * a sent message can appear only through the chat broadcast.
	 */
	private class SendMessagePostHttpAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		private Context context;
		String success = null;
		String message;
		JSONObject jsonToSend;

		public SendMessagePostHttpAsyncTask(Activity activity,
				JSONObject jsonToSend) {

			context = activity;
			dialog = new ProgressDialog(context);

			this.jsonToSend = jsonToSend;
		}

		@Override
		protected void onPreExecute() {

			Log.e("msg", "Inside on PreExcecute()");
			dialog.setMessage("Loading...");
		}

		@Override
		protected String doInBackground(String... urls) {
			Log.e("msg", "Inside doin background()");

			// Stays empty whatever the post returns, so onPostExecute always logs an empty result.
			String response = "";
			try {
				Log.e(TAG, jsonToSend.toString());
				JSONparser jsoNparser = new JSONparser(context, "zalmetor_chat");
				// Network failures end up in the catches below and are only printed.
				String result = jsoNparser.setJSONtourl(jsonToSend, urls[0]);
				Log.e("Result", " -- " + result);

			} catch (Error e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			Log.e("msg", "Inside on PostExcecute()  result-- " + result);
		}
	}

	/**
	 * Turns originalResponse into rows off the main thread, then merges them into listItems and
	 * stops the list's refresh indicator on the main thread. Each run has its own tempListItems,
	 * so rows from an earlier run are never parsed again.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {
		List<Item> tempListItems = new ArrayList<Item>();
		private ProgressDialog pDialog;

		private Context context;

		public GetUpdateTask(Activity activity) {
			context = activity;
			pDialog = new ProgressDialog(context);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Re-reading the user id before every parse makes ownership of messages follow the
			// current login, such as after the login broadcast.
			if (ZalmeTorApplication.mPrefs.contains("id")) {
				Log.e("GetUpdateTask", "Get SharedPreferences");
				user_id = ZalmeTorApplication.mPrefs.getString("id", "");
			}
			if (dialogShow) {
				pDialog.setMessage("Loading...");
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");

			// Parsing is skipped without a network connection, which leaves tempListItems empty;
			// onPostExecute then reports no connection.
			if (Helper.isNetworkConnected(context)) {
				try {
					if (originalResponse != null) {
						JSONArray jsonArray = originalResponse
								.getJSONArray("tip_room_messages");
						size = jsonArray.length();
						Log.e("Size of list", String.valueOf(size));
						// Holds the overs value of the last header added, so consecutive entries
						// on the same over share one header.
						String ball = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							Log.e("Size of list", String.valueOf(i));
							JSONObject jsonobject = jsonArray.getJSONObject(i);

							// An entry is checked for a chat message and for odds separately, so a
							// single entry can yield a chat row, commentary rows, or both.
							if (jsonobject.has("tip_room_message")) {
								JSONObject jobject = Helper
										.getSafeObjectFromJson(jsonobject,
												"tip_room_message");
								HashMap<String, String> map = new HashMap<String, String>();
								String M_wallchat_ids = Helper
										.getSafeStringObjectFromJson(jobject,
												"id");
								String M_wallchat_created_at = Helper
										.getSafeStringObjectFromJson(jobject,
												"created_at");
								String M_wallchat_muid = Helper
										.getSafeStringObjectFromJson(jobject,
												"muid");
								String M_wallchat_message = Helper
										.getSafeStringObjectFromJson(jobject,
												"message");
								// The first message's id is the top_id for the next refresh
								if (i == 0)
									M_wallchat_id = M_wallchat_ids;
								// The map keys are the ones getWallItemMessageHashMap also fills,
								// so rows from the first load and from broadcasts have the same
								// shape.
								map.put("chat_id", M_wallchat_ids);
								map.put("created_at", M_wallchat_created_at);
								map.put("muid", M_wallchat_muid);
								map.put("message", M_wallchat_message);

								JSONObject userJson = Helper
										.getSafeObjectFromJson(jobject, "user");
								String M_wallchat_user_id = Helper
										.getSafeStringObjectFromJson(userJson,
												"id");
								String M_wallchat_user_name = Helper
										.getSafeStringObjectFromJson(userJson,
												"username");
								String M_wallchat_user_photo = Helper
										.getSafeStringObjectFromJson(userJson,
												"photo");
								map.put("wallchat_user_id", M_wallchat_user_id);
								map.put("username", M_wallchat_user_name);
								map.put("photo", M_wallchat_user_photo);

								// A message by the logged-in user becomes a user row and anything
								// else becomes a member row; the id comparison ignores case.
								if (user_id != null) {
									Log.e(TAG, user_id + " "
											+ M_wallchat_user_id);
									if (user_id
											.equalsIgnoreCase(M_wallchat_user_id)) {
										Log.e(TAG, "userlist");
										tempListItems
												.add(new MatchWallChatUserListItem(
														map, context));
									} else {
										Log.e(TAG, "MemberList");
										tempListItems
												.add(new MatchWallChatMembersListItem(
														map, context));

									}
								} else {
									Log.e(TAG, "MemberList");
									tempListItems
											.add(new MatchWallChatMembersListItem(
													map, context));
								}
							}

							// Odds entries become an over header when the over changes, then one
							// odds row chosen by the entry's _type.
							if (jsonobject.has("odds_at_score")) {

								JSONObject oddAtScoreObject = Helper
										.getSafeObjectFromJson(jsonobject,
												"odds_at_score");

								// getJSONObject throws when "score" is missing, and that
								// JSONException stops parsing the remaining entries, although rows
								// already built are kept.
								JSONObject scoreObject = oddAtScoreObject
										.getJSONObject("score");
								String batteamname = Helper
										.getSafeStringObjectFromJson(
												scoreObject, "batteamname");
								String batteamovers = Helper
										.getSafeStringObjectFromJson(
												scoreObject, "batteamovers");
								String event = Helper
										.getSafeStringObjectFromJson(
												scoreObject, "event");
								String time = Helper
										.getSafeStringObjectFromJson(
												scoreObject, "created_at");

								// For example, overs "12.3", "12.3", "12.4" in order give a header
								// before the first and third entries only.
								if (ball == null
										|| !ball.equals(scoreObject
												.getString("batteamovers"))) {

									tempListItems
											.add(new AdvanceCommentaryBallNumberItem(
													AdvanceTipRoomActivity.this,
													batteamovers + " Overs",
													batteamname, event, time));
									ball = batteamovers;
								}

								// "market" gives a runner row with back and lay prices, "session"
								// gives a session row; any other type adds only the header.
								String ballType = oddAtScoreObject
										.getString("_type");

								if (ballType
										.equalsIgnoreCase("market")
										&& oddAtScoreObject != null) {

									JSONObject runnerObject = Helper
											.getSafeObjectFromJson(
													oddAtScoreObject, "runner");
									JSONObject oddObject = Helper
											.getSafeObjectFromJson(
													oddAtScoreObject, "odd");
									HashMap<String, String> ballmap = new HashMap<>();

									// Both kinds of odds rows use the keys "runner", "bet_1" and
									// "bet2", with bet_1 holding back or no_run and bet2 holding
									// lay or yes_run.
									ballmap.put("runner",
											runnerObject
													.getString("betfair_runner_name"));
									ballmap.put("bet_1",
											oddObject.getString("back"));
									ballmap.put("bet2",
											oddObject.getString("lay"));

									tempListItems
											.add(new AdvanceCommentaryTeamListItem(
													ballmap,
													AdvanceTipRoomActivity.this));

								} else if (ballType
										.equalsIgnoreCase("session")
										&& oddAtScoreObject != null) {

									JSONObject sessionObject = Helper
											.getSafeObjectFromJson(
													oddAtScoreObject, "session");
									JSONObject sessionRunObject = Helper
											.getSafeObjectFromJson(
													oddAtScoreObject,
													"session_run");
									if (sessionObject != null
											&& sessionRunObject != null) {
										HashMap<String, String> ballmap = new HashMap<>();

										Log.e("Title",sessionObject.getString("innings"));

										// For example, innings "2" and title "Powerplay" give the
										// label "Inning 2, Powerplay".
										String inningTitle = "Inning "+sessionObject.getString("innings")+", "+sessionObject.getString("title");
										ballmap.put("runner",inningTitle);

										ballmap.put("bet_1",
												sessionRunObject.getString("no_run"));
										ballmap.put("bet2",
												sessionRunObject.getString("yes_run"));

										tempListItems
												.add(new AdvanceCommentarySessionListItem(
														AdvanceTipRoomActivity.this,
														ballmap));
									}

								}
							}
						}
					}
				} catch (JSONException e) {
					// A parse error leaves size and M_wallchat_id as far as they got and still
					// merges whatever rows were built.
					Log.e(TAG, "Exception");
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			// Only the first load shows the dialog, so dismissing it here also turns off dialogs
			// for later loads.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
				dialogShow = false;
			}

			if (Helper.isNetworkConnected(context)) {
				Log.e(TAG, "" + size);
				int index = mList_Match_Chat.getFirstVisiblePosition();
				Log.e(TAG,
						"index" + index
								+ mList_Match_Chat.getLastVisiblePosition());
				View v = mList_Match_Chat.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				Log.e(TAG, "top" + top);
				// Existing rows are copied aside so that the fetched rows can be placed in front
				// of them.
				List<Item> tempListItemsbuffer = new ArrayList<Item>();

					// This is the first load only when the list is empty and no refresh is
					// pending; in every other case the new rows go first.
					if (listItems.isEmpty() && !refreshflag) {

						listItems.clear();
						for (int i = 0; i < tempListItems.size(); i++) {
							listItems.add(tempListItems.get(i));
						}
					} else {
						// Fetched items go before the ones already shown
						for (int i = 0; i < listItems.size(); i++) {
							tempListItemsbuffer.add(listItems.get(i));
						}
						listItems.clear();
						for (int i = 0; i < tempListItems.size(); i++) {
							listItems.add(tempListItems.get(i));
						}
						for (int i = 0; i < tempListItemsbuffer.size(); i++) {
							listItems.add(tempListItemsbuffer.get(i));
						}
						// For example, shown rows [C, D] and fetched rows [A, B] give [A, B, C, D]
						// before the flag is reset.
						refreshflag = false;
					}
				// The adapter is built on the first merge, and later merges rely on
				// notifyDataSetChanged.
				if (customadapter == null) {
					customadapter = new MatchWallChatCustomAdapter(
							getApplicationContext(), inflater, listItems);
					mList_Match_Chat.setAdapter(customadapter);
				}
				customadapter.notifyDataSetChanged();
			} else {
				Helper.noConnection(context);
			}
			// Always called, even with no connection, so a pending pull-to-refresh indicator is
			// stopped.
			onLoad();
		}
	}

	/**
	 * Turns a single live chat message into a user or member row, using the same keys as the
	 * initial parse.
	 */
	public Item getWallItemMessageHashMap(JSONObject wallJson) {
		Item itemtoReturn = null;
		HashMap<String, String> map = new HashMap<String, String>();

		String M_wallchat_ids = Helper.getSafeStringObjectFromJson(wallJson,
				"id");
		String M_wallchat_created_at = Helper.getSafeStringObjectFromJson(
				wallJson, "created_at");
		String M_wallchat_muid = Helper.getSafeStringObjectFromJson(wallJson,
				"muid");
		String M_wallchat_message = Helper.getSafeStringObjectFromJson(
				wallJson, "message");
		String M_id = Helper
				.getSafeStringObjectFromJson(wallJson, "match_id");

		map.put("chat_id", M_wallchat_ids);
		map.put("created_at", M_wallchat_created_at);
		map.put("muid", M_wallchat_muid);
		map.put("message", M_wallchat_message);

		JSONObject userJson = Helper.getSafeObjectFromJson(wallJson, "user");
		String M_wallchat_user_id = Helper.getSafeStringObjectFromJson(
				userJson, "id");
		String M_wallchat_user_name = Helper.getSafeStringObjectFromJson(
				userJson, "username");
		String M_wallchat_user_photo = Helper.getSafeStringObjectFromJson(
				userJson, "photo");
		map.put("wallchat_user_id", M_wallchat_user_id);
		map.put("username", M_wallchat_user_name);
		map.put("photo", M_wallchat_user_photo);

		// Only messages of this match are shown
		if (M_id.equals(match_id)) {
			// Returns null for a message from another match, which the chat receiver treats as
			// nothing to add.
			if (user_id != null) {
				Log.e(TAG, user_id + " " + M_wallchat_user_id);
				if (user_id.equalsIgnoreCase(M_wallchat_user_id)) {

					itemtoReturn = new MatchWallChatUserListItem(map, context);
				} else {

					itemtoReturn = new MatchWallChatMembersListItem(map,
							context);

				}
			} else {

				itemtoReturn = new MatchWallChatMembersListItem(map, context);
			}
		}

		return itemtoReturn;
	}

	/**
	 * Appends an over header and at most one odds row straight into listItems; nothing is assigned
	 * to itemtoReturn, so the caller's add step does not run.
	 */
	public Item getWallAdvanceCommentaryHashMap(JSONObject wallJson) {
		Item itemtoReturn = null;
		String ballType = "";

		JSONObject oddsAtScore = Helper.getSafeObjectFromJson(wallJson,
				"odds_at_score");
		Helper.getSafeObjectFromJson(wallJson, "market");
		Helper.getSafeObjectFromJson(wallJson, "session");

		if (oddsAtScore != null) {
			// Local and null on every call, so each live odds update gets its own header, unlike
			// the initial parse, which shares headers across an over.
			String ball = null;

			try {

				JSONObject oddAtScoreObject = Helper.getSafeObjectFromJson(
						wallJson, "odds_at_score");

				JSONObject scoreObject = oddAtScoreObject
						.getJSONObject("score");
				String batteamname = Helper.getSafeStringObjectFromJson(
						scoreObject, "batteamname");
				String batteamovers = Helper.getSafeStringObjectFromJson(
						scoreObject, "batteamovers");
				String event = Helper
						.getSafeStringObjectFromJson(scoreObject, "event");
				String time = Helper.getSafeStringObjectFromJson(scoreObject,
						"created_at");

				if (ball == null
						|| !ball.equals(scoreObject.getString("batteamovers"))) {

					listItems.add(new AdvanceCommentaryBallNumberItem(this,
							batteamovers + " Overs", batteamname, event, time));
				}

				ballType = oddAtScoreObject.getString("_type");

				if (ballType.equalsIgnoreCase("market")
						&& oddAtScoreObject != null) {

					JSONObject runnerObject = Helper.getSafeObjectFromJson(
							oddAtScoreObject, "runner");
					JSONObject oddObject = Helper.getSafeObjectFromJson(
							oddAtScoreObject, "odd");
					HashMap<String, String> ballmap = new HashMap<>();

					ballmap.put("runner",
							runnerObject.getString("betfair_runner_name"));
					ballmap.put("bet_1", oddObject.getString("back"));
					ballmap.put("bet2", oddObject.getString("lay"));

					listItems.add(new AdvanceCommentaryTeamListItem(ballmap,
							this));

				} else if (ballType.equalsIgnoreCase("session")
						&& oddAtScoreObject != null) {

					JSONObject sessionObject = Helper.getSafeObjectFromJson(
							oddAtScoreObject, "session");
					JSONObject sessionRunObject = Helper.getSafeObjectFromJson(
							oddAtScoreObject, "session_run");
					if (sessionObject != null && sessionRunObject != null) {
						HashMap<String, String> ballmap = new HashMap<>();

						Log.e("Title",sessionObject.getString("innings"));

						String inningTitle = "Inning "+sessionObject.getString("innings")+", "+sessionObject.getString("title");
						ballmap.put("runner",inningTitle);

						ballmap.put("bet_1",
								sessionRunObject.getString("no_run"));
						ballmap.put("bet2",
								sessionRunObject.getString("yes_run"));

					listItems.add(new AdvanceCommentarySessionListItem(this,
							ballmap));
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return itemtoReturn;
	}

	private void onLoad() {
		mList_Match_Chat.stopRefresh();
		mList_Match_Chat.stopLoadMore();
		mList_Match_Chat.setRefreshTime("");

		// size counts the fetched entries. After the first load with, say, 4 entries the list
		// jumps to position 4; a later load of 3 scrolls to the top; 10 or more always jumps to
		// position size, near where the earlier first row now sits after the prepend.
		if (size < 10) {
			if (loaderflag) {
				mList_Match_Chat.setSelection(size);
				loaderflag = false;
			} else {
				mList_Match_Chat.setSelection(0);
			}
		} else
			mList_Match_Chat.setSelection(size);
	}

	@Override
	public void onRefresh() {
		if (Helper.isNetworkConnected(context)) {
			refreshflag = true;
			// This URL carries top_id from the last parse and does not include the auth token.
			match_chat_url = "http://tips.example/api/v2/tip_room_messages.json"
					+ "?match_id="
					+ match_id + "&tip_room_id=" + tiproom_id
					+ "&top_id=" + M_wallchat_id;
			Log.e(TAG, "" + match_chat_url);
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					originalResponse = jParser.getJSONFromUrl(match_chat_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

				}
			}.execute();
		}
		// Runs even without a network connection; its parse is then skipped, and onPostExecute
		// reports the lack of connection and stops the refresh indicator. With a connection, the
		// serial executor makes it run after the fetch.
		new GetUpdateTask(AdvanceTipRoomActivity.this).execute();

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onStart() {
		super.onStart();

		client.connect();

		subscribeToPubnubForChatWallUpdates();

		// Chat_flag stays true in preferences exactly while this screen is between onStart and
		// onStop.
		ZalmeTorApplication.appEditor.putBoolean("Chat_flag", true);
		ZalmeTorApplication.appEditor.commit();

		EasyTracker.getInstance().activityStart(this);

		AppIndex.AppIndexApi.start(client, getIndexApiAction());

	}

	@Override
	protected void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		unsubscribeChattingPubnubChannel();

		ZalmeTorApplication.appEditor.remove("Chat_flag");
		ZalmeTorApplication.appEditor.commit();

		EasyTracker.getInstance().activityStop(this);
		client.disconnect();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		setTitle(actionbar_title);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcastReceivers();
	}

	/**
	 * The null checks cover an activity destroyed before registerBroadcastReceivers ran.
	 */
	private void unRegisterBroadcastReceivers() {
		if (chattingUpdateBroadcastReceiver != null)
			unregisterReceiver(chattingUpdateBroadcastReceiver);
		if (authentication != null)
			unregisterReceiver(authentication);
		if (advanceCommenatryReciever != null)
			unregisterReceiver(advanceCommenatryReciever);
	}

	/**
	 * Uses the same two topic names as the subscribe method, built from match_id and tiproom_id;
	 * an MQTT failure is only printed.
	 */
	private void unsubscribeChattingPubnubChannel() {
		try {
			if (ZalmeTorApplication.client != null) {
				ZalmeTorApplication.client
						.unsubscribe("zalmetor/match_"
								+ match_id + "_tip_room_" + tiproom_id);
				ZalmeTorApplication.client.unsubscribe("zalmetor/" +
						match_id+"_odds_at_score");
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subscribes to the room's chat topic and the match's odds topic at QoS 0, but only when the
	 * shared client exists and is connected; otherwise no live updates arrive until the next
	 * onStart.
	 */
	private void subscribeToPubnubForChatWallUpdates() {
		if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected()) {
			try {
				ZalmeTorApplication.client.subscribe("zalmetor/match_"
						+ match_id + "_tip_room_" + tiproom_id,0);
				ZalmeTorApplication.client.subscribe("zalmetor/" +
						match_id+"_odds_at_score",0);
			} catch (MqttSecurityException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

}
