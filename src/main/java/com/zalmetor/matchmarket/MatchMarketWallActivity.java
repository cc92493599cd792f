/*
 * Shows a live chat wall for one match: it loads wall messages over HTTP, turns each one into a
 * list row, posts new messages and merges messages that arrive by broadcast. A page is first
 * fetched into the shared static originalResponse and then parsed by GetUpdateTask, which places
 * the parsed rows ahead of any rows already in listItems and then positions the list through
 * onLoad. Pull-down refresh repeats this, passing the id of the first message of the last parsed
 * page as a cursor. A sent message is added to the list at once and posted in the background. When
 * the same message comes back through the chat-update receiver, its muid lets the receiver replace
 * that row instead of adding a copy. The match and user ids come from shared preferences, the MQTT
 * topic subscription follows onStart/onStop, and both receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.APIHelper;
import com.zalmetor.helper.Helper;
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

/**
 * Fills the content frame set up by MatchMarketHomeActivity and serves as the XXListView listener,
 * so a pull-down refresh on the list lands in onRefresh.
 */
public class MatchMarketWallActivity extends MatchMarketHomeActivity implements XXListView.IXListViewListener {
	
	
	private static final long YOUR_PLACEMENT_ID = Long.valueOf("0");

	Button btnSendMsg;
	EditText  edtChatMessage;
	/**
	 * user_id and match_id are read from shared preferences; M_wallchat_id is the paging cursor
	 * that GetUpdateTask sets and onRefresh sends as top_id.
	 */
	String user_id = null, match_id, M_wallchat_id;
	LayoutInflater inflater;
	String TAG = "MatchMarketWallActivity";
	/**
	 * Static, so it is shared by every instance: each fetch task writes the parsed server response
	 * here, and GetUpdateTask later reads whatever was written last.
	 */
	static JSONObject originalResponse;
	MatchWallChatCustomAdapter customadapter;
	String match_chat_url;
	Context context;
	/**
	 * Chooses how GetUpdateTask merges a new page: when true, fetched rows are put in front of the
	 * existing rows. onRefresh and the login receiver set it, and the merge clears it.
	 */
	boolean refreshflag = false;
	private XXListView mList_Match_Chat;
	/**
	 * True only until the first onLoad call with fewer than ten messages, so that the initial
	 * short page is selected at its end rather than at the top.
	 */
	boolean loaderflag = true;
	/**
	 * Cleared after the first loading dialog is dismissed, so later refreshes run without a
	 * dialog.
	 */
	boolean dialogShow = true;
	private GoogleApiClient client;
	boolean isBlocked = false;
	boolean isDeleted = false;
	/**
	 * Backing rows for the list. They are only cleared, added or set in place and never
	 * reassigned, so the reference handed to the adapter stays the same object.
	 */
	List<Item> listItems = new ArrayList<Item>();
	IntentFilter filter;
	/**
	 * Number of messages in the most recently parsed page; onLoad uses it to choose the list
	 * position.
	 */
	int size = 0;
	View goDown;
	int chat_id;
	/**
	 * Count shown in the new-message badge while the user is scrolled away from the bottom; it is
	 * reset whenever the bottom is reached or a message is sent.
	 */
	int newMessageCount;
	TextView noOfmessageText;
	View messagePopView;
	/**
	 * Intent action under which chat updates are broadcast; the chat-update receiver is registered
	 * for it.
	 */
	String chattingIntentfilterString = "Live_Chatting_Updates_Br";
	
	BroadcastReceiver Pubnubreconnctreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
		}
	};

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The wall layout replaces whatever the parent activity put in its content frame.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.wall_match_chat_main_layout, content, false);
		content.addView(v);
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					// The title passed in the extras is reused as the screen title; onRestart
					// later overrides it.
					actionbar_title = getIntent().getExtras().getString("selected_title");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		goDown = v.findViewById(R.id.downView);
		messagePopView = v.findViewById(R.id.messagePopView);
		noOfmessageText = (TextView) v.findViewById(R.id.noOfmessageText);
		btnSendMsg = (Button) findViewById(R.id.btnmatch_chatwall_send);
		edtChatMessage = (EditText) findViewById(R.id.edtmatch_chatwall);
		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mList_Match_Chat = (XXListView) findViewById(R.id.xListView_Chat_wall);
		// Only pull-down refresh is enabled, and it reaches onRefresh through the listener set on
		// the next line.
		mList_Match_Chat.setPullLoadEnable(false);
		mList_Match_Chat.setPullRefreshEnable(true);
		mList_Match_Chat.setXListViewListener(this);
		mList_Match_Chat.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastVisibleItemCount;
			private int firstHeight;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Holds the last visible position, not a height; the gap between the item total
				// and this position decides whether the user is at the bottom.
				firstHeight = view.getLastVisiblePosition();
				// For example, with 12 items and last visible position 10 the gap is 2, which
				// counts as the bottom: the arrow and badge are hidden and the unread count is
				// reset. With last visible position 9 the gap is 3 and the arrow appears.
				if ((totalItemCount - firstHeight) == 2) {
					goDown.setVisibility(View.GONE);
					messagePopView.setVisibility(View.GONE);
					noOfmessageText.setVisibility(View.GONE);
					newMessageCount = 0;
				} else if ((totalItemCount - firstHeight) == 3) {
					goDown.setVisibility(View.VISIBLE);
				}
				Log.e("last item", String.valueOf(firstHeight));
				Log.e("total item", String.valueOf(totalItemCount));
			}
		});
		goDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollListViewToBottom();
			}
		});

		if (ZalmeTorApplication.mPrefs.contains("match_id")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");
		}
		if (ZalmeTorApplication.mPrefs.contains("id")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			user_id = ZalmeTorApplication.mPrefs.getString("id", "");

		}

		mList_Match_Chat.onScrollStateChanged(mList_Match_Chat, 1);
		// The first request carries no top_id, so it asks for the latest page.
		match_chat_url = "http://chatwall.example/api/v1/matches/" + match_id + "/wall_messages.json";

		Log.e(TAG, "" + match_chat_url);

		/** Check Network connection, If its present load data in listbiew */
		if (Helper.isNetworkConnected(context)){

			// The fetch runs off the UI thread, and GetUpdateTask starts only from onPostExecute,
			// so parsing always sees the response this fetch just stored. Without network nothing
			// is loaded and no adapter is created here.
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

					new GetUpdateTask(MatchMarketWallActivity.this).execute();
				}

			}.execute();

		}
		Helper.hideKeybord(context, edtChatMessage);

		// Starts disabled; the watcher below enables it as soon as the field holds text.
		btnSendMsg.setEnabled(false);

		edtChatMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
				// Keeps the send button in step with the field: enabled with one or more
				// characters, disabled when empty, including after the field is cleared on send.
				if (s.length() > 0)
					btnSendMsg.setEnabled(true);
				else if (s.length() == 0)
					btnSendMsg.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}


		});
		/** Posting the matchwall messages on click of send button */
		btnSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Hide Down Arrow on Send Click
				goDown.setVisibility(View.GONE);
				messagePopView.setVisibility(View.GONE);
				noOfmessageText.setVisibility(View.GONE);
				newMessageCount = 0;

				btnSendMsg.requestFocus();

				// Offline sends are dropped with a notice, and the typed text stays in the field.
				if (Helper.isNetworkConnected(context)) {

					// A send needs a stored auth token; without one the login screen opens, and
					// the authentication receiver reloads the wall after a login broadcast.
					if (ZalmeTorApplication.mPrefs.getString("auth_token", null) != null) {
						try {

							// Creating JsonObject to post for chatwall message
							JSONObject jsonObjToSend = new JSONObject();
							// current time formatted as UTC
							Date currenttime = new Date(System.currentTimeMillis());
							// Formats the send time in UTC as year-month-day, a literal T,
							// hours:minutes:seconds and a literal Z; setting the UTC zone is what
							// makes the trailing Z true.
							SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
							outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
							String formattedDateInString = outputFmt.format(currenttime);
							jsonObjToSend.put("created_at", formattedDateInString);
							jsonObjToSend.put("message", edtChatMessage.getText().toString());
							// A fresh muid for each message is the key the chat-update receiver
							// uses to recognise this message when the server echoes it back.
							jsonObjToSend.put("muid", Helper.getNewMUID(context));
							jsonObjToSend.put("match_id", match_id);
							jsonObjToSend.put("user", new JSONObject(Helper.getUserString()));
							JSONObject wallJson = new JSONObject();
							wallJson.put("wall_message", jsonObjToSend);

							// Clearing the field also fires onTextChanged with length 0, which
							// disables the send button again.
							edtChatMessage.setText("");

							mList_Match_Chat.requestFocus();
							try {
								// The local row is built from the same object that will be posted.
								// Because it has no blocking_reason or is_blocked keys, those
								// lookups throw inside getWallItemMessageHashMap and are caught
								// there, so both flags stay false and a normal row is produced.
								Item messageItem = getWallItemMessageHashMap(wallJson.getJSONObject("wall_message"));
								addItemToList(messageItem);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The post starts after the row is already shown, so a failed send
							// leaves the row in the list and only shows a toast.
							sendMessage(jsonObjToSend);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						startActivity(new Intent(MatchMarketWallActivity.this,
								LoginActivity.class));
					}
				} else {
					Helper.noConnection(context);
				}
			}
		});


		filter = new IntentFilter("Action_Pubnub");
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Receivers are registered once per creation and released in onDestroy.
		registerBroadcastReceivers();
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		setNavigationManagerDetails(activityName, "cricket", "Chat_Activity", null, null, event_type, match_id);

	}

	/**
	 * Posting to the list's queue delays the jump until pending layout has run. It selects the
	 * adapter's last position, for example 19 when the adapter holds 20 rows, and clears the
	 * arrow, badge and unread count.
	 */
	private void scrollListViewToBottom() {
		mList_Match_Chat.post(new Runnable() {
			@Override
			public void run() {
				noOfmessageText.setVisibility(View.GONE);
				messagePopView.setVisibility(View.GONE);
				goDown.setVisibility(View.GONE);
				newMessageCount = 0;
				mList_Match_Chat.setSelection(customadapter.getCount() - 1);
			}
		});
	}

	private void subscribeToPubnubForChatWallUpdates() {
		// Subscribes only while the shared MQTT client is connected, using one topic per match at
		// QoS 0; onStop unsubscribes from the same topic.
		if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected()) {
			try {
				ZalmeTorApplication.client.subscribe("zalmetor/match_wall_" + match_id, 0);
			} catch (MqttSecurityException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	private void registerBroadcastReceivers(){
		//register broadcast receiver for Pubnub Chat Updation
		chattingUpdateBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The extra is a JSON string whose wall_message object has the same shape as one
				// message in a fetched page.
				String wallMessage = intent.getStringExtra("wall_message");

				Log.e("BroadcastReceiverCalled", ""+wallMessage);
				try {
					JSONObject json = new JSONObject(wallMessage);
					Log.i(TAG, "wall_message -- " + json.getString("wall_message"));
					// Returns null for a message belonging to another match; such a message is
					// neither added nor used to replace anything.
					Item parsedItem = getWallItemMessageHashMap(json.getJSONObject("wall_message"));
					boolean isItemExistsInList = false;
					int itemPosition = 0;

					// Searches for an existing row with the same muid within the same family (own
					// rows or other members' rows), matching a normal row against a blocked update
					// and the other way round. When several rows match, itemPosition ends at the
					// last one.
					int listSize =  listItems.size();
					for(int i = 0; i < listSize; i++){
						Item listItem = listItems.get(i);

						// A listed row whose map has no muid makes equalsIgnoreCase throw; the
						// catch logs it and the loop continues with the next row.
						try {
							if(parsedItem instanceof MatchWallChatUserBlockedListItem && listItem instanceof MatchWallChatUserBlockedListItem){
								if(((MatchWallChatUserBlockedListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatUserBlockedListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}
							if(parsedItem instanceof MatchWallChatMemberBlockedListItem && listItem instanceof MatchWallChatMemberBlockedListItem){
								if(((MatchWallChatMemberBlockedListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatMemberBlockedListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(parsedItem instanceof MatchWallChatUserBlockedListItem && listItem instanceof MatchWallChatUserListItem){
								if(((MatchWallChatUserListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatUserBlockedListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(parsedItem instanceof MatchWallChatMemberBlockedListItem && listItem instanceof MatchWallChatMembersListItem){
								if(((MatchWallChatMembersListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatMemberBlockedListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(parsedItem instanceof MatchWallChatUserListItem && listItem instanceof MatchWallChatUserListItem){
								if(((MatchWallChatUserListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatUserListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(parsedItem instanceof MatchWallChatMembersListItem && listItem instanceof MatchWallChatMembersListItem){
								if(((MatchWallChatMembersListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatMembersListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(listItem instanceof MatchWallChatUserListItem && parsedItem instanceof MatchWallChatUserListItem){
								if(((MatchWallChatUserListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatUserListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(listItem instanceof MatchWallChatMembersListItem && parsedItem instanceof MatchWallChatMembersListItem){
								if(((MatchWallChatMembersListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatMembersListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(listItem instanceof MatchWallChatUserBlockedListItem && parsedItem instanceof MatchWallChatUserListItem){
								if(((MatchWallChatUserBlockedListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatUserListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}

							if(listItem instanceof MatchWallChatMemberBlockedListItem && parsedItem instanceof MatchWallChatMembersListItem){
								if(((MatchWallChatMemberBlockedListItem)listItem).map.get("muid").equalsIgnoreCase(((MatchWallChatMembersListItem)parsedItem).map.get("muid"))){
									isItemExistsInList = true;
									itemPosition = i;
								}
							}
						}catch (Exception e){
							Log.i(TAG, "Exsception in For Loop   "+e);
						}
					}

					// A new message is appended. If the arrow is showing, meaning the user has
					// scrolled up, the badge count grows instead of the list jumping; for example,
					// two arrivals show 2.
					if(!isItemExistsInList && parsedItem != null){

						addItemToList(parsedItem);

						if(goDown.getVisibility() == View.VISIBLE){
							newMessageCount++;


							noOfmessageText.setText(String.valueOf(newMessageCount));

							noOfmessageText.setVisibility(View.VISIBLE);
							messagePopView.setVisibility(View.VISIBLE);
						}

					}else if(isItemExistsInList){


						// The matched row is replaced by the incoming version, which is how the
						// locally added copy of a sent message, or a row that has since been
						// blocked or deleted, gets updated.
						Item item = listItems.get(itemPosition);
						if(parsedItem instanceof MatchWallChatUserBlockedListItem && item instanceof MatchWallChatUserListItem){
							if(((MatchWallChatUserListItem)item).map.get("muid").equalsIgnoreCase(((MatchWallChatUserBlockedListItem)parsedItem).map.get("muid"))){
								listItems.set(itemPosition, parsedItem);
							}
						}else
						if(parsedItem instanceof MatchWallChatMemberBlockedListItem && item instanceof MatchWallChatMembersListItem){
							if(((MatchWallChatMembersListItem)item).map.get("muid").equalsIgnoreCase(((MatchWallChatMemberBlockedListItem)parsedItem).map.get("muid"))){
								listItems.set(itemPosition, parsedItem);
							}
						}else
						if(item instanceof MatchWallChatUserListItem && parsedItem instanceof MatchWallChatUserListItem){
							if(((MatchWallChatUserListItem)item).map.get("muid").equalsIgnoreCase(((MatchWallChatUserListItem)parsedItem).map.get("muid"))){
								listItems.set(itemPosition, parsedItem);
							}
						}else
						if(item instanceof MatchWallChatMembersListItem && parsedItem instanceof MatchWallChatMembersListItem){
							if(((MatchWallChatMembersListItem)item).map.get("muid").equalsIgnoreCase(((MatchWallChatMembersListItem)parsedItem).map.get("muid"))){
								listItems.set(itemPosition, parsedItem);
							}
						}else
						{
							// Any other matched pairing, for example a blocked row receiving
							// another blocked or a normal update, is replaced unconditionally.
							listItems.set(itemPosition, parsedItem);
						}



						Log.e("list", listItems.toString());
						// Assumes the adapter already exists; it is created by the first
						// GetUpdateTask run.
						customadapter.notifyDataSetChanged();
						mList_Match_Chat.setSelection(listItems.size());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};


		// On a login broadcast with a token stored, the wall is rebuilt from scratch: the list is
		// emptied, the latest page is fetched, and GetUpdateTask reparses it with the newly stored
		// user id.
		authentication = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
					Log.e(TAG, "Login successfully done!!");
					// Reload the wall messages after login
					match_chat_url = "http://chatwall.example/api/v1/matches/" + match_id
							+ "/wall_messages.json";
					Log.e(TAG, "" + match_chat_url);

					// With the list emptied and refreshflag true, the merge in GetUpdateTask goes
					// through its prepend branch with an empty buffer, so the result is just the
					// fetched rows.
					refreshflag = true;
					listItems.clear();
					if (customadapter != null) {
						customadapter.notifyDataSetChanged();
					}

					new AsyncTask<String, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							Log.d(TAG,
							"########################################");
							JSONparser jParser = new JSONparser();
							originalResponse = jParser.getJSONFromUrl(match_chat_url);

							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);


						}
					}.execute();

					// Queued right after the fetch rather than from its onPostExecute. Under
					// AsyncTask's default serial executor the background steps run in submission
					// order, so the parse reads the new response.
					new GetUpdateTask(MatchMarketWallActivity.this).execute();
				}
			}
		};
		// The login receiver is registered directly for the login action, while chat updates go
		// through the parent's registerAppReceiver; both are removed in
		// unRegisterBroadcastReceivers.
		registerReceiver(authentication, new IntentFilter("Action_Login"));
		registerAppReceiver(chattingUpdateBroadcastReceiver, new IntentFilter(chattingIntentfilterString));

	}

	private void addItemToList(Item itemToAdd)
	{
		try{

			// The row is added immediately, and the adapter refresh is posted to the UI thread.
			listItems.add(itemToAdd);

			runOnUiThread(new Runnable() {


				@Override
				public void run() {

					customadapter.notifyDataSetChanged();

					// Jumps to the new row only when the down arrow is hidden, so a user reading
					// older messages keeps their place.
					if (goDown.getVisibility() == View.GONE)
						mList_Match_Chat.setSelection(listItems.size());
					}


			});

		}
		catch (Exception e){
			Log.e(TAG, "Failed to add item to list", e);
		}
	}


	/**
	 * Builds a completed VIEW action that onStart passes to AppIndex start and onStop passes to
	 * AppIndex end.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("MatchMarketWall Page") // TODO: Define a title for the content shown.
				// TODO: Make sure this auto-generated URL is correct.
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	private void sendMessage(JSONObject jsonToSend)
	{

		// Posts the message JSON to the send URL that APIHelper builds for the current match.
		new MatchMarketWallActivity.SendMessagePostHttpAsyncTask(
				MatchMarketWallActivity.this, jsonToSend).execute(APIHelper
				.getSendMessageURL(match_id));
	}

	/** Creating hash map for every element in list view */
	public Item getWallItemMessageHashMap(JSONObject wallJson) {
		// Builds one row from a single wall_message object. It fills a string map, then chooses
		// the row class by sender and flags, and returns null when the message is for another
		// match.
		Item itemtoReturn = null;
		boolean isBlocked=false;
		boolean isDeleted=false;

		HashMap<String, String> map = new HashMap<String, String>();
		String M_wallchat_ids = Helper.getSafeStringObjectFromJson(wallJson, "id");
		String M_wallchat_created_at = Helper.getSafeStringObjectFromJson(wallJson, "created_at");
		String M_wallchat_muid = Helper.getSafeStringObjectFromJson(wallJson, "muid");
		String M_wallchat_message = Helper.getSafeStringObjectFromJson(wallJson, "message");
		String M_id = Helper.getSafeStringObjectFromJson(wallJson, "match_id");
		String blockingReason = null;
		try {
			// If blocking_reason is missing, the JSONException is caught and the map stores null
			// under that key.
			blockingReason = wallJson.getString("blocking_reason");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		map.put("blocking_reason",blockingReason);
		map.put("chat_id", M_wallchat_ids);
		map.put("created_at", M_wallchat_created_at);
		map.put("muid", M_wallchat_muid);
		map.put("message", M_wallchat_message);


		JSONObject userJson = Helper.getSafeObjectFromJson(wallJson, "user");
		String M_wallchat_user_id = Helper.getSafeStringObjectFromJson(userJson, "id");
		String M_wallchat_user_name = Helper.getSafeStringObjectFromJson(
				userJson, "username");
		String M_wallchat_user_photo = Helper.getSafeStringObjectFromJson(userJson, "photo");


		try {
			// Both flags default to false. If is_blocked is missing, is_deleted is not read
			// either, because the exception skips the next line.
			isBlocked = wallJson.getBoolean("is_blocked");
			isDeleted = wallJson.getBoolean("is_deleted");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("is_deleted", String.valueOf(isDeleted));
		map.put("is_blocked",String.valueOf(isBlocked));
		map.put("wallchat_user_id", M_wallchat_user_id);
		map.put("username", M_wallchat_user_name);
		map.put("photo", M_wallchat_user_photo);



		// Messages whose match_id differs from this screen's match fall through and return null.
		if (M_id.equals(match_id)) {
			/** Check if wall message is of logged in user, than change the UI */
			if (user_id != null) {
				Log.e(TAG, "" + user_id + " " + M_wallchat_user_id+"");
				// A sender id equal to the stored user id, ignoring case, gives an own-message
				// row; any other sender gives a member row.
				if (user_id.equalsIgnoreCase(M_wallchat_user_id)) {
					// If either flag is set, the three branches all create the blocked variant;
					// only when neither is set is a normal own row created.
					if (isBlocked && (!isDeleted)){
						itemtoReturn = new MatchWallChatUserBlockedListItem(map,
								context);
					}else if(isDeleted && (!isBlocked)){
						itemtoReturn = new MatchWallChatUserBlockedListItem(map,
								context);
					}else if(isDeleted && isBlocked){
						itemtoReturn = new MatchWallChatUserBlockedListItem(map,
								context);
					} else {
						itemtoReturn = new MatchWallChatUserListItem(map,
								context);
					}

				} else {
					if (isBlocked && (!isDeleted)){
						itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
								context);
					}else if(isDeleted && (!isBlocked)){
						itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
								context);
					}else if(isDeleted && isBlocked){
						itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
								context);
					} else {
						itemtoReturn = new MatchWallChatMembersListItem(map,
								context);
					}
				}

			} else {
				// With no stored user id, every message is shown as another member's message.
				if (isBlocked && (!isDeleted)){
					itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
							context);
				}else if(isDeleted && (!isBlocked)){
					itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
							context);
				}else if(isDeleted && isBlocked){
					itemtoReturn = new MatchWallChatMemberBlockedListItem(map,
							context);
				}else{
					itemtoReturn = new MatchWallChatMembersListItem(map,
							context);
				}

			}
		}


		return itemtoReturn;
	}

	/**
	 * Ends the pull-refresh animation and chooses where the list rests after a load, based on the
	 * size of the page just parsed.
	 */
	private void onLoad() {
		mList_Match_Chat.stopRefresh();
		mList_Match_Chat.stopLoadMore();
		mList_Match_Chat.setRefreshTime("");

		// For example, a first load of 6 messages selects position 6, near the newest; a later
		// refresh returning 4 selects 0, the top; any page of 10 or more selects position size,
		// such as 10, which is where the previously first row now sits after prepending.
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

	@Override
	public void onRefresh() {
		if (Helper.isNetworkConnected(context)) {
			refreshflag = true;
			// top_id carries the id of the first message of the last parsed page, so each refresh
			// requests the page before it.
			match_chat_url = "http://chatwall.example/api/v1/matches/" + match_id
					+ "/wall_messages.json?top_id=" + M_wallchat_id;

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
		// Runs even when offline; GetUpdateTask then parses nothing and reports no connection, and
		// onLoad still stops the refresh animation.
		new GetUpdateTask(this).execute();
	}

	BroadcastReceiver authentication;
	BroadcastReceiver chattingUpdateBroadcastReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		// The API client is connected before AppIndex start uses it, and onStop disconnects it
		// only after AppIndex end.
		client.connect();

		// Live updates are received only while the screen is started; onStop unsubscribes.
		subscribeToPubnubForChatWallUpdates();

		// Chat_flag is true while this screen is visible, and onStop removes it.
		ZalmeTorApplication.appEditor.putBoolean("Chat_flag", true);
		ZalmeTorApplication.appEditor.commit();

		EasyTracker.getInstance().activityStart(this);
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	protected void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		// The topic is dropped before the flag is cleared and the API client disconnects.
		unsubscribeChattingPubnubChannel();
		ZalmeTorApplication.appEditor.remove("Chat_flag");
		ZalmeTorApplication.appEditor.commit();

		EasyTracker.getInstance().activityStop(this);
		client.disconnect();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When coming back to the screen, this fixed title replaces the title taken from the
		// intent extras.
		setTitle("Wall");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerBroadcastReceivers in onCreate; each receiver is unregistered only if
		// it was created.
		unRegisterBroadcastReceivers();
	}

	private void unRegisterBroadcastReceivers(){
		if(chattingUpdateBroadcastReceiver!=null){
			unregisterReceiver(chattingUpdateBroadcastReceiver);
		}

		if(authentication!=null){

			unregisterReceiver(authentication);
		}
	}

	private void unsubscribeChattingPubnubChannel(){
		try {
			//unsubscribe from previous subscription

			if(ZalmeTorApplication.client!=null) {
				// Uses the same per-match topic as subscribeToPubnubForChatWallUpdates, and only
				// requires the client to exist.
				ZalmeTorApplication.client.unsubscribe("zalmetor/match_wall_" + match_id);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Async task class to get json by making HTTP POST call to send message
	 * */

	private class SendMessagePostHttpAsyncTask extends
			AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Context context;
		JSONObject jsonToSend;
		String message;
		String success = null;

		public SendMessagePostHttpAsyncTask(Activity activity,
											JSONObject jsonToSend) {
			this.context = activity;
			dialog = new ProgressDialog(this.context);
			this.jsonToSend = jsonToSend;
		}

		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			dialog.setMessage("Loading...");

		}

		protected String doInBackground(final String... urls) {
			Log.e("msg", "Inside doin background()");

			// Stays an empty string on success and becomes null on any caught failure; the server
			// result is only logged, so onPostExecute can only tell success from failure.
			String response = "";

			try {
				Log.e(TAG, jsonToSend.toString());

				JSONparser jsoNparser = new JSONparser(context,
						"zalmetor_chat");

				String result = jsoNparser.setJSONtourl(
						jsonToSend, urls[0]);

				Log.e("Result", " -- " + result);

			} catch (Error e) {
				// Error is caught as well, so a failure of that kind while posting also ends in
				// the failure toast.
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
			// Only a null result shows the toast; the locally shown row stays in the list.
			if (result == null) {
				Toast.makeText(context, "Message could not be sent", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns the static originalResponse into rows in the background, then merges them into
	 * listItems on the UI thread, creates the adapter on first use and positions the list.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog pDialog;
		private Context context;
		/**
		 * Rows parsed by this run only; they reach listItems in onPostExecute.
		 */
		List<Item> tempListItems = new ArrayList<Item>();

		public GetUpdateTask(Activity activity) {
			this.context = activity;
			pDialog = new ProgressDialog(this.context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (ZalmeTorApplication.mPrefs.contains("id")) {
				Log.e("GetUpdateTask", "Get SharedPreferences");
				// Re-reads the user id before each parse so that, after a login, the user's own
				// messages are classified as their own.
				user_id = ZalmeTorApplication.mPrefs.getString("id", "");

			}

			// Shows the loading dialog only until the first successful dismissal clears
			// dialogShow.
			if (dialogShow) {
				pDialog.setMessage("Loading...");
				pDialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... arg0) {

			Log.e(TAG, "Inside GetUpdateTask");

			if (Helper.isNetworkConnected(context)) {
				try {

					// A null response, for example after a failed fetch, leaves tempListItems
					// empty and only resets nothing.
					if (originalResponse != null) {
						JSONArray jsonArray = originalResponse
								.getJSONArray("wall_messages");

						// The page size drives list positioning in onLoad.
						size = jsonArray.length();
						Log.e("Size of list", String.valueOf(size));

						for (int i = 0; i < jsonArray.length(); i++) {
							Log.e("Size of list", String.valueOf(i));
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							JSONObject jobject = Helper.getSafeObjectFromJson(
									jsonobject, "wall_message");

							HashMap<String, String> map = new HashMap<String, String>();

							// getBoolean and getString throw if a key is missing; the catch below
							// then ends parsing for the whole page, keeping only the rows already
							// added.
							isBlocked=jobject.getBoolean("is_blocked");
							isDeleted=jobject.getBoolean("is_deleted");

							String blockingReason = jobject.getString("blocking_reason");

							String M_wallchat_ids = Helper.getSafeStringObjectFromJson(jobject, "id");
							String M_wallchat_created_at = Helper.getSafeStringObjectFromJson(jobject, "created_at");
							String M_wallchat_muid = Helper.getSafeStringObjectFromJson(jobject, "muid");
							String M_wallchat_message = Helper.getSafeStringObjectFromJson(jobject, "message");



							// The first element's id becomes the cursor for the next refresh.
							if (i == 0) {
								M_wallchat_id = M_wallchat_ids;
							}
							map.put("blocking_reason",blockingReason);
							map.put("is_deleted", String.valueOf(isDeleted));
							map.put("is_blocked",String.valueOf(isBlocked));
							map.put("chat_id", M_wallchat_ids);
							map.put("created_at", M_wallchat_created_at);
							map.put("muid", M_wallchat_muid);
							map.put("message", M_wallchat_message);


							JSONObject userJson = Helper.getSafeObjectFromJson(jobject, "user");
							String M_wallchat_user_id = Helper.getSafeStringObjectFromJson(userJson, "id");
							String M_wallchat_user_name = Helper.getSafeStringObjectFromJson(userJson, "username");
							String M_wallchat_user_photo = Helper.getSafeStringObjectFromJson(userJson, "photo");


							map.put("wallchat_user_id", M_wallchat_user_id);
							map.put("username", M_wallchat_user_name);
							map.put("photo", M_wallchat_user_photo);



							// Same sender and flag rules as getWallItemMessageHashMap, but without
							// the match_id check, so every row in the page is kept.
							if (user_id != null) {
								Log.e(TAG, "" + user_id + " " + M_wallchat_user_id+"");
								if (user_id
										.equalsIgnoreCase(M_wallchat_user_id)) {
									if (isBlocked){
										tempListItems.add(new MatchWallChatUserBlockedListItem(
												map, context));
									}else if(isDeleted){
										tempListItems.add(new MatchWallChatUserBlockedListItem(
												map, context));
									} else {
										tempListItems.add(new MatchWallChatUserListItem(
												map, context));
									}

								} else {
									if (isBlocked){
										tempListItems.add(new MatchWallChatMemberBlockedListItem(
												map, context));
									}else if(isDeleted){
										tempListItems.add(new MatchWallChatMemberBlockedListItem(
												map, context));
									} else {
										tempListItems
												.add(new MatchWallChatMembersListItem(
														map, context));
									}
								}

							} else {
								if (isBlocked){
									tempListItems.add(new MatchWallChatMemberBlockedListItem(
											map, context));
								}else if(isDeleted){
									tempListItems.add(new MatchWallChatMemberBlockedListItem(
											map, context));
								}else{
									tempListItems.add(new MatchWallChatMembersListItem(
											map, context));
								}
							}
						}
					}

				} catch (JSONException e) {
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

			if (pDialog.isShowing()) {
				pDialog.dismiss();
				// dialogShow is cleared only when a dialog was actually showing, so later runs
				// skip it.
				dialogShow = false;
			}

			if (Helper.isNetworkConnected(context)) {
				Log.e(TAG, "" + size);

				// index and top are only logged; the final list position comes from size in
				// onLoad.
				int index = mList_Match_Chat.getFirstVisiblePosition();

				Log.e(TAG, "index" + index
						+ mList_Match_Chat.getLastVisiblePosition());

				View v = mList_Match_Chat.getChildAt(0);

				int top;
				if (v == null)
					top = 0;
				else
					top = v.getTop();

				Log.e(TAG, "top" + top);

				List<Item> tempListItemsbuffer = new ArrayList<Item>();

				// The first load, with an empty list and no refresh, copies the parsed rows in.
				// Otherwise parsed rows go in front of the existing ones; for example, existing C,
				// D plus fetched A, B gives A, B, C, D.
				if(listItems.isEmpty()&& !refreshflag){
					listItems.clear();
					for (int i = 0; i < tempListItems.size(); i++)
						listItems.add(tempListItems.get(i));
				}else{

					for (int i = 0; i < listItems.size(); i++)
						tempListItemsbuffer.add(listItems.get(i));

					listItems.clear();
					for (int i = 0; i < tempListItems.size(); i++)
						listItems.add(tempListItems.get(i));

					for (int i = 0; i < tempListItemsbuffer.size(); i++)
						listItems.add(tempListItemsbuffer.get(i));

					refreshflag = false;
				}

				// The adapter is created once, on the first run that finds the network, and is
				// bound to listItems; later runs only notify it.
				if (customadapter == null) {
					customadapter = new MatchWallChatCustomAdapter(
							getApplicationContext(), inflater, listItems);
					mList_Match_Chat.setAdapter(customadapter);
				}

				customadapter.notifyDataSetChanged();

			} else {
				Helper.noConnection(context);
			}

			// Called whether or not the network is present, so the refresh header is always
			// stopped.
			onLoad();
		}
	}
}
