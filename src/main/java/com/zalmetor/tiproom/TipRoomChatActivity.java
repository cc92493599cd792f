/*
 * Shows one tip room's chat for a match. When online, each start fetches the room's message
 * history over HTTP, turns each message into a list row, and listens for live messages that arrive
 * as broadcasts while the activity holds an MQTT subscription to the room's topic. A fetch task
 * stores the JSON in the static originalResponse, and GetUpdateTask then parses it and merges the
 * rows into listItems, which the adapter displays. Sent messages are added to the list at once and
 * posted in the background; a live copy that later arrives with the same muid replaces the local
 * row. Pull-to-refresh sends the first loaded message id as top_id and puts the results at the
 * top.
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
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.matchmarket.MatchWallChatCustomAdapter;
import com.zalmetor.matchmarket.MatchWallChatMembersListItem;
import com.zalmetor.matchmarket.MatchWallChatUserListItem;
import com.zalmetor.view.XXListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipRoomChatActivity extends MatchMarketHomeActivity implements XXListView.IXListViewListener{

	Button btnSendMsg;
	/**
	 * Hand-off between the fetch tasks, which write the parsed HTTP response here, and
	 * GetUpdateTask, which reads the tip_room_messages array from it.
	 */
	static JSONObject originalResponse;
	String match_chat_url, match_id, auth_token;
	String user_id = null;
	String TAG = "TipRoomChatActivity";
	/**
	 * Set before a refresh or re-login fetch so that GetUpdateTask puts fetched rows ahead of the
	 * existing ones instead of treating an empty list as a first load. GetUpdateTask clears it
	 * after the merge.
	 */
	boolean refreshflag = false;
	/**
	 * True until onLoad has run once with fewer than ten messages, so only that first short load
	 * scrolls to the end.
	 */
	boolean loaderflag = true;
	/**
	 * The loading dialog is shown while this is true. GetUpdateTask clears it when it dismisses
	 * its dialog, so later reloads run without one.
	 */
	boolean dialogShow = true;
	/**
	 * Number of messages in the last parsed response; onLoad uses it to choose the scroll
	 * position.
	 */
	int size = 0;
	/**
	 * Id of the first message in the last parsed response, sent as top_id when pulling to refresh.
	 */
	String M_wallchat_id;
	EditText edtChatMessage;
	private XXListView mList_Match_Chat;
	MatchWallChatCustomAdapter customadapter;
	List<Item> listItems;
	Context context;
	BroadcastReceiver chattingUpdateBroadcastReceiver, authentication;
	IntentFilter filter;
	LinearLayout lin_tips_not_found_screen;
	LayoutInflater inflater;
	/**
	 * Action of the broadcasts that carry live tip room messages to
	 * chattingUpdateBroadcastReceiver.
	 */
	String chattingIntentfilterString = "Live_Tip_Room_Updates_Br";
	int chat_id, top_id, tiproom_id;
	private GoogleApiClient client;

	private static final long YOUR_PLACEMENT_ID = Long.valueOf("1454591205815");

	BroadcastReceiver Pubnubreconnctreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The chat layout is placed inside the content_frame of the inherited screen, replacing
		// whatever that frame held.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.activity_tip_room_chat,
				content, false);
		content.addView(v);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();

				if (params != null) {
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					setTitle(actionbar_title);
					// Bundle.getInt yields 0 when the Id extra is absent, so the room id used in
					// URLs and topics would then be 0.
					tiproom_id = getIntent().getExtras().getInt("Id");

				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		btnSendMsg = (Button) findViewById(R.id.btnmatch_chatwall_send);
		edtChatMessage = (EditText) findViewById(R.id.edtmatch_chatwall);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input is ignored: no row is added and nothing is sent.
				if (edtChatMessage.getText().length() == 0) return;
				try {
					// the wall's message, plus the room it is posted in
					JSONObject jsonObjToSend = new JSONObject();
					// The timestamp is formatted in UTC whatever the device's time zone, with a
					// literal Z suffix.
					SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
					jsonObjToSend.put("created_at", outputFmt.format(new Date()));
					jsonObjToSend.put("message", edtChatMessage.getText().toString());
					// The live receiver matches rows on muid, so the server's broadcast of this
					// message replaces the local row instead of adding a second one.
					jsonObjToSend.put("muid", Helper.getNewMUID(context));
					jsonObjToSend.put("match_id", match_id);
					jsonObjToSend.put("tip_room_id", tiproom_id);
					jsonObjToSend.put("user", new JSONObject(Helper.getUserString()));
					// The box is cleared before sending. If the post fails,
					// SendMessagePostHttpAsyncTask puts the text back, but only when the box is
					// still empty.
					edtChatMessage.setText("");
					// The row is shown before the post completes, so the message appears at once.
					Item messageItem = getWallItemMessageHashMap(jsonObjToSend);
					if (messageItem != null) addItemToList(messageItem);
					sendMessage(jsonObjToSend);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// to hide keyboard on UI launch
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mList_Match_Chat = (XXListView) findViewById(R.id.xListView_Chat_wall);
		mList_Match_Chat.setPullLoadEnable(false);
		mList_Match_Chat.setPullRefreshEnable(true);
		mList_Match_Chat.setXListViewListener(this);

		lin_tips_not_found_screen = (LinearLayout) findViewById(R.id.lin_tips_not_found_screen);

		// Each of match_id, user_id and auth_token stays null when its preference is missing.
		// While user_id is null, every message renders as a member row.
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
			auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
		}

		filter = new IntentFilter("Action_Pubnub");
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Both receivers are set up here and released in onDestroy, not in onStop.
		registerBroadcastReceivers();
		
		// The client is connected in onStart and disconnected in onStop, bracketing the App
		// Indexing view that is started and ended there.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		setNavigationManagerDetails(activityName, "cricket", null, actionbar_title, String.valueOf(tiproom_id), null, match_id);

		 
	}

	/**
	 * Starts a full load: it creates a fresh listItems list, fetches the authenticated history
	 * into originalResponse, and then GetUpdateTask parses it. Nothing is fetched when offline.
	 * Because listItems is replaced, the adapter that wraps the old list must also be dropped, as
	 * onStart does.
	 */
	public void reloadChatApi() {
		listItems = new ArrayList<Item>();

		match_chat_url = "https://tiproom-api.example/api/v2/tip_room_messages.json?match_id="
				+ match_id + "&tip_room_id=" + tiproom_id + "&auth_token=" + auth_token;

		// the auth token is kept out of the log
		Log.e(TAG, "" + match_chat_url.replace("&auth_token=" + auth_token, ""));
		if (Helper.isNetworkConnected(context)) {

			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					originalResponse = jParser
							.getJSONFromUrl(match_chat_url);

					return null;
				};

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// Parsing starts only after the fetch's background step has stored
					// originalResponse.
					new GetUpdateTask(TipRoomChatActivity.this).execute();
				}
			}.execute();

		}
	}

	/**
	 * Subscribes with QoS 0 to the topic built from match_id and tiproom_id. It does this only
	 * when the shared MQTT client exists and is connected; failures are printed and ignored.
	 */
	private void subscribeToPubnubForChatWallUpdates() {

		// if connected to mqtt, subscribe to match specific topic
		if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected()) {
			try {
				ZalmeTorApplication.client.subscribe("zalmetor/match_" + match_id + "_tip_room_" + tiproom_id, 0);
			} catch (MqttSecurityException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	// register Broadcast receivers
	private void registerBroadcastReceivers() {
		// BroadcastReceiver for live tip room messages
		chattingUpdateBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// get the data to set in UI
				String wallMessage = intent.getStringExtra("tip_room_message");

				Log.e("BroadcastReceiverCalled", "" + wallMessage);

				JSONObject json;
				try {
					// The extra holds a JSON object whose tip_room_message member is the message
					// itself. Any failure here is printed and the broadcast is dropped.
					json = new JSONObject(wallMessage);
					Log.i(TAG,
							"wall_message -- "
									+ json.getString("tip_room_message"));
					Item itemtoadd = getWallItemMessageHashMap(json.getJSONObject("tip_room_message"));
					if (itemtoadd == null) return;
					// add item to Listview if not contained in it, otherwise replace it
					boolean contains = false;
					int index = 0;
					// Scans all rows for one with the same muid, and the last match wins. The new
					// item is cast to each row's class, so a row of the other class throws, is
					// logged, and is skipped. Example: a message sent locally with muid m1 and
					// later broadcast with muid m1 sets contains to true and index to that row's
					// position.
					for (int i = 0; i < listItems.size(); i++) {
						Item item = listItems.get(i);
						try {
							if (item instanceof MatchWallChatUserListItem) {
								if (((MatchWallChatUserListItem) item).map
										.get("muid")
										.equalsIgnoreCase(
												((MatchWallChatUserListItem) itemtoadd).map
														.get("muid"))) {
									contains = true;
									index = i;

								}
							} else if (item instanceof MatchWallChatMembersListItem) {
								if (((MatchWallChatMembersListItem) item).map
										.get("muid")
										.equalsIgnoreCase(
												((MatchWallChatMembersListItem) itemtoadd).map
														.get("muid"))) {
									contains = true;
									index = i;

								}
							}
						} catch (Exception e) {
							Log.i(TAG, "Exsception in For Loop   " + e);
						}
					}
					// A new muid is appended at the bottom. A known muid replaces its row in
					// place, keeping that row's position.
					if (!contains) {
						addItemToList(itemtoadd);
					} else if (contains) {

						Item itemToReplace = listItems.get(index);
						if (itemToReplace instanceof MatchWallChatUserListItem) {
							if (((MatchWallChatUserListItem) itemToReplace).map
									.get("muid")
									.equalsIgnoreCase(
											((MatchWallChatUserListItem) itemtoadd).map
													.get("muid"))) {
								listItems.set(index, itemtoadd);
							
							}

						} else if (itemToReplace instanceof MatchWallChatMembersListItem) {
							if (((MatchWallChatMembersListItem) itemToReplace).map
									.get("muid")

									.equalsIgnoreCase(
											((MatchWallChatMembersListItem) itemtoadd).map
													.get("muid"))) {
								listItems.set(index, itemtoadd);
							
							}

						}
						// After a replacement the list is redrawn and scrolled to the end, as
						// addItemToList does after an append.
						customadapter.notifyDataSetChanged();
						mList_Match_Chat.setSelection(listItems.size());

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Reacts to the Action_Login broadcast. If an auth token is now stored, it rebuilds the
		// authenticated URL and reloads the history in place of the current rows.
		authentication = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
					Log.e(TAG, "Login successfully done!!");
					auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
					match_chat_url = "https://tiproom-api.example/api/v2/tip_room_messages.json?match_id="
							+ match_id + "&tip_room_id=" + tiproom_id + "&auth_token=" + auth_token;

					// the auth token is kept out of the log
					Log.e(TAG, "" + match_chat_url.replace("&auth_token=" + auth_token, ""));
					// With listItems cleared and refreshflag set, GetUpdateTask takes its merge
					// branch with nothing to keep, so the list ends up holding only the fetched
					// rows.
					refreshflag = true;
					listItems.clear();
					new AsyncTask<String, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							Log.d(TAG, "########################################");
							JSONparser jParser = new JSONparser();
							originalResponse = jParser
									.getJSONFromUrl(match_chat_url);

							return true;
						};

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);

						}
					}.execute();
					// GetUpdateTask is started here rather than from the fetch's onPostExecute, so
					// it parses whatever originalResponse holds when its own background step runs.
					new GetUpdateTask(TipRoomChatActivity.this).execute();
				}

				
			}
		};
		// authentication is registered directly, while the chat receiver goes through the
		// inherited registerAppReceiver.
		registerReceiver(authentication, new IntentFilter("Action_Login"));
		registerAppReceiver(chattingUpdateBroadcastReceiver, new IntentFilter(chattingIntentfilterString));

	}
	
	/**
	 * Appends one row, redraws and scrolls to the end. Before GetUpdateTask has built the adapter,
	 * the notify call throws; the exception is swallowed and the row stays in listItems for the
	 * first render.
	 */
	private void addItemToList(Item itemToAdd) {
		try {
			listItems.add(itemToAdd);
			customadapter.notifyDataSetChanged();
			mList_Match_Chat.setSelection(listItems.size());
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the App Indexing view action that onStart starts and onStop ends for this screen.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("MatchMarketWall Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing on this screen.
		return false;
	}
	


	/**
	 * Posts the message JSON to the send URL that APIHelper builds from match_id.
	 */
	private void sendMessage(JSONObject jsonToSend) {
		new SendMessagePostHttpAsyncTask(TipRoomChatActivity.this, jsonToSend).execute(APIHelper.getSendMessageURL(match_id));
	}

	/**
	 * Asynchronous Http Post request for sending a chat message
	 * */

	private class SendMessagePostHttpAsyncTask extends
			AsyncTask<String, Void, String> {

		private Context context;
		private ProgressDialog dialog;
		String success = null;
		String message;
		JSONObject jsonToSend;

		public SendMessagePostHttpAsyncTask(Activity activity,
				JSONObject jsonToSend) {
			context = activity;
			dialog = new ProgressDialog(context);
			this.jsonToSend = jsonToSend;
		}

		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			dialog.setMessage("Loading...");
		};

		@Override
		protected String doInBackground(String... urls) {

			Log.e("msg", "Inside doin background()");
			// Stays empty unless one of the caught throwables occurs, in which case it becomes
			// null. The server's reply is only logged, so onPostExecute sees either an empty
			// string or null.
			String response = "";
			try {
				Log.e(TAG, jsonToSend.toString());
				JSONparser jsoNparser = new JSONparser(context, "zalmetor_chat");
				String result = jsoNparser.setJSONtourl(jsonToSend, urls[0]);
				Log.e("Result", " -- " + result);
			} catch (Error e) {
				e.printStackTrace();
				response = null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = null;
			} catch (IOException e) {
				e.printStackTrace();
				response = null;
			}

			return response;
		}

		protected void onPostExecute(String result) {
			Log.e("msg", "Inside on PostExcecute()  result-- " + result);
			if (result == null) {
				Toast.makeText(context, "Message could not be sent", Toast.LENGTH_LONG).show();
				// Restores the unsent text only into an empty box, so anything typed since the
				// send is not overwritten. The row added by the click handler stays in the list.
				if (edtChatMessage.getText().length() == 0) {
					edtChatMessage.setText(jsonToSend.optString("message"));
				}
			}
		}

	}

	/**
	 * Turns originalResponse into list rows off the main thread and merges them into listItems on
	 * the main thread. It then creates the adapter if needed and ends the pull-to-refresh state
	 * through onLoad.
	 */
	private class GetUpdateTask extends
			AsyncTask<String, Void, Void> {

		private Context context;
		private ProgressDialog pDialog;
		
		
		
		List<Item> tempListItems;
		public GetUpdateTask(Activity activity) {
			context = activity;
			pDialog = new ProgressDialog(context);
		}

		/**
		 * user_id is re-read here so rows are classed against the current login, which may have
		 * changed since onCreate.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			
			// SharedPreferences
			if (ZalmeTorApplication.mPrefs.contains("id")) {
				Log.e("GetUpdateTask", "Get SharedPreferences");
				user_id = ZalmeTorApplication.mPrefs.getString("id", "");

			}

			if (dialogShow) {
				pDialog.setMessage("Loading...");
				pDialog.show();
			}
			tempListItems = new ArrayList<Item>();
		}

		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");

			if (Helper.isNetworkConnected(context)) {

			try {

				if (originalResponse != null) {
					JSONArray jsonArray = originalResponse
							.getJSONArray("tip_room_messages");

					
					// size is recorded before the loop, so it counts the whole array even if a
					// later element fails to parse.
					size = jsonArray.length();
					Log.e("Size of list", String.valueOf(size));
					for (int i = 0; i < jsonArray.length(); i++) {
						Log.e("Size of list", String.valueOf(i));

						JSONObject jsonobject = jsonArray.getJSONObject(i);

						JSONObject jobject = Helper.getSafeObjectFromJson(
								jsonobject, "tip_room_message");
						HashMap<String, String> map = new HashMap<String, String>();

						
						String  M_wallchat_ids = Helper.getSafeStringObjectFromJson(jobject, "id");
							
						String M_wallchat_created_at = Helper.getSafeStringObjectFromJson(jobject, "created_at");
						String M_wallchat_muid = Helper.getSafeStringObjectFromJson(jobject, "muid");
						String M_wallchat_message = Helper.getSafeStringObjectFromJson(jobject, "message");
						// the first message's id is used as top_id for pull-to-refresh
						if (i == 0) {
							// The first element's id becomes the top_id that onRefresh sends.
							M_wallchat_id = M_wallchat_ids;
						}

						map.put("chat_id", M_wallchat_ids);
						map.put("created_at", M_wallchat_created_at);
						map.put("muid", M_wallchat_muid);
						map.put("message", M_wallchat_message);

						JSONObject jobu = Helper.getSafeObjectFromJson(jobject, "user");
						String M_wallchat_user_id = Helper.getSafeStringObjectFromJson(jobu, "id");
						String M_wallchat_username = Helper.getSafeStringObjectFromJson(jobu, "username");
						String M_wallchat_user_photo = Helper.getSafeStringObjectFromJson(jobu, "photo");
						
						map.put("wallchat_user_id", M_wallchat_user_id);
						map.put("username", M_wallchat_username);
						map.put("photo", M_wallchat_user_photo);

						
						// A row whose user id equals the logged-in user_id, ignoring case, becomes
						// a user row. All others become member rows, and so does every row when no
						// user id is stored.
						if (user_id != null) {
							Log.e(TAG, ""+user_id + " " + M_wallchat_user_id);
							if (user_id
									.equalsIgnoreCase(M_wallchat_user_id)) {
								Log.e(TAG, "userlist");
								// User List Item
								MatchWallChatUserListItem user = new MatchWallChatUserListItem(map, context);
								tempListItems.add(user);
							} else {
								// Members List Item
								Log.e(TAG, "MemberList");

								MatchWallChatMembersListItem members = new MatchWallChatMembersListItem(map, context);
								tempListItems.add(members);
							}
						} else {
							Log.e(TAG, "MemberList");
							// Members List Item
							MatchWallChatMembersListItem members = new MatchWallChatMembersListItem(map, context);
							tempListItems.add(members);

						}
					}

				}
			} catch (JSONException e) 
			{
				Log.e(TAG, "Exception");
				e.printStackTrace();
			}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Log.e("msg", "Inside on PostExcecute()");

			// dialogShow turns false only when this task's dialog was showing, so later tasks skip
			// the dialog.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
				dialogShow = false;
			}
			if (Helper.isNetworkConnected(context)){
			Log.e(TAG, "" + size);
			int index = mList_Match_Chat.getFirstVisiblePosition();
			Log.e(TAG,
					"index" + index
							+ mList_Match_Chat.getLastVisiblePosition());

			View v = (View) mList_Match_Chat.getChildAt(0);

			int top = 0;
			if (v == null) {
				top = 0;
			} else {
				top = v.getTop();
			}
			Log.e(TAG, "top" + top);

			List<Item> tempListItemsbuffer = new ArrayList<Item>();
			
			// fetched messages go before the ones already in the list
			if (listItems.isEmpty() && refreshflag == false) {
				// On a first load with an empty list, the fetched rows become the list as they
				// are.
				listItems.clear();
				for (int i = 0; i < tempListItems.size(); i++) {
					listItems.add(tempListItems.get(i));
				}

			} else {

				// Example: rows C, D already shown and A, B fetched end up as A, B, C, D. The
				// existing rows are copied into the buffer because listItems is cleared before it
				// is refilled.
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
				refreshflag = false;
			}

			// The adapter wraps listItems itself, so it is built once per list. onStart sets it to
			// null because reloadChatApi replaces the list.
			if (customadapter == null) {
				customadapter = new MatchWallChatCustomAdapter(
						getApplicationContext(), inflater, listItems);
				mList_Match_Chat.setAdapter(customadapter);
				
			}
			customadapter.notifyDataSetChanged();
			}else{
				// When offline, the list is left unchanged and the connection notice is shown;
				// onLoad still runs to end the refresh spinner.
				Helper.noConnection(context);
			}
			onLoad();
		}
	}

	// -----------------------Pull Refresh-----------------//
	private void onLoad() {
		// Ends both pull states, then scrolls using size from the last parse.
		mList_Match_Chat.stopRefresh();
		mList_Match_Chat.stopLoadMore();
		mList_Match_Chat.setRefreshTime("");
		// Example: a first load of 4 messages selects row 4, the end; later loads under 10 select
		// row 0, the top, where refreshed rows land. A load of 25 messages always selects row 25.
		if (size < 10) {
			if (loaderflag) {
				mList_Match_Chat.setSelection(size);
				loaderflag = false;
			} else {
				mList_Match_Chat.setSelection(0);
			}
		} else {
			mList_Match_Chat.setSelection(size);
		}
		
	}
	
	/**
	 * Builds a list row from one message JSON, filling the same map keys that GetUpdateTask uses.
	 * Both the live receiver and the send button call it, and both skip a null result.
	 */
	public Item getWallItemMessageHashMap(JSONObject wallJson) {
		Item itemtoReturn = null;
		HashMap<String, String> map = new HashMap<String, String>();
		String M_wallchat_ids = Helper.getSafeStringObjectFromJson(wallJson, "id");
		String M_wallchat_created_at = Helper.getSafeStringObjectFromJson(wallJson, "created_at");
		String M_wallchat_muid = Helper.getSafeStringObjectFromJson(wallJson, "muid");
		String M_wallchat_message = Helper.getSafeStringObjectFromJson(wallJson, "message");
		String M_id = Helper.getSafeStringObjectFromJson(wallJson, "match_id");

		map.put("chat_id", M_wallchat_ids);
		map.put("created_at", M_wallchat_created_at);
		map.put("muid", M_wallchat_muid);
		map.put("message", M_wallchat_message);
		

		JSONObject jobu = Helper.getSafeObjectFromJson(wallJson, "user");
		
		
		String M_wallchat_user_id = Helper.getSafeStringObjectFromJson(jobu, "id");
		String M_wallchat_username = Helper.getSafeStringObjectFromJson(jobu, "username");
		String M_wallchat_user_photo = Helper.getSafeStringObjectFromJson(jobu, "photo");
		
		map.put("wallchat_user_id", M_wallchat_user_id);
		map.put("username", M_wallchat_username);
		map.put("photo", M_wallchat_user_photo);

		// only messages of the current match produce an item
		if (M_id.equals(match_id)) {
			// The user's own messages are recognised the same way as in GetUpdateTask, by
			// comparing user ids while ignoring case.
			if (user_id != null) {
				Log.e(TAG, "" + user_id + " " + M_wallchat_user_id);
				if (user_id.equalsIgnoreCase(M_wallchat_user_id)) {
					MatchWallChatUserListItem user = new MatchWallChatUserListItem(map, context);
					itemtoReturn = user;
				} else {
					MatchWallChatMembersListItem members = new MatchWallChatMembersListItem(map, context);
					itemtoReturn =  members;
				}
			} else {
				
				MatchWallChatMembersListItem members = new MatchWallChatMembersListItem(map, context);
				itemtoReturn =  members;
			}
		}

		
		return itemtoReturn;
	}

	/**
	 * Pull-to-refresh passes M_wallchat_id as top_id and sets refreshflag, so the fetched rows are
	 * placed above the current ones.
	 */
	@Override
	public void onRefresh() {
		
		if(Helper.isNetworkConnected(context)){
		refreshflag = true;
		match_chat_url = "http://tiproom-api.example/api/v2/tip_room_messages.json?match_id="
				+ match_id + "&tip_room_id=" + tiproom_id + "&top_id="+M_wallchat_id;

		Log.e(TAG, "" + match_chat_url);
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				Log.d(TAG, "########################################");
				JSONparser jParser = new JSONparser();
				originalResponse = jParser
						.getJSONFromUrl(match_chat_url);
				return null;
			};

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

			}
		}.execute();
		}
		// GetUpdateTask runs even when offline, so the spinner is stopped and the no-connection
		// notice is shown.
		new GetUpdateTask(TipRoomChatActivity.this).execute();
		
	}
	
	/**
	 * Nothing to do here, since pull-to-load-more is disabled in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		// Dropping the adapter makes GetUpdateTask build a new one around the fresh list that
		// reloadChatApi creates.
		customadapter = null;
		// On start API call to fill up the messages from API call
		reloadChatApi();
		client.connect();
		// Live messages reach this screen only between this subscribe and the unsubscribe in
		// onStop. Both use the same topic, so match_id and tiproom_id must not change while the
		// screen is started.
		subscribeToPubnubForChatWallUpdates();
		
		// Chat_flag is stored as true while the screen is visible and removed in onStop.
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
		// Returning from a stopped state replaces the room title from the extras with Wall.
		setTitle("Wall");
		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceivers in onCreate.
		super.onDestroy();
		unRegisterBroadcastReceivers();
	}

	// unregister broadcast receivers
	private void unRegisterBroadcastReceivers() {
		if (chattingUpdateBroadcastReceiver != null) {
			unregisterReceiver(chattingUpdateBroadcastReceiver);
		}
		if (authentication != null)
			unregisterReceiver(authentication);

	}

	private void unsubscribeChattingPubnubChannel() {
		try {
			if(ZalmeTorApplication.client!=null){

				// The topic string must match the one subscribed in
				// subscribeToPubnubForChatWallUpdates. This call runs whenever the client exists,
				// even if it was not connected at subscribe time.
				ZalmeTorApplication.client.unsubscribe("zalmetor/match_" + match_id + "_tip_room_" + tiproom_id);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
