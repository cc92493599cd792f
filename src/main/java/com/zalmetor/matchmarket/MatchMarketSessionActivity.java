/*
 * Shows the session betting markets of one match, whose id comes in the launching intent. A
 * background fetch stores the match JSON in the shared originalResponse, and ProgressTask then
 * turns it into list rows: a match header, flagged sessions, and each session grouped by innings.
 * Rows are drawn into a pull-to-refresh XListView, keeping the scroll position. Pushed messages
 * patch score or session fields inside originalResponse, then start a silent re-render. A pull to
 * refresh fetches again before rendering, and the banner ad follows the activity lifecycle.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.MatchDefaultSessionTitle;
import com.zalmetor.MatchSessionHeader;
import com.zalmetor.MatchSessionRunsListItem;
import com.zalmetor.R;
import com.zalmetor.SessionCustomAdapter;
import com.zalmetor.SessionListItem;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener: onRefresh handles the pull-down gesture, and onLoadMore is
 * never reached because load-more is switched off in onCreate.
 */
public class MatchMarketSessionActivity extends MatchMarketHomeActivity implements XListView.IXListViewListener {
	String TAG = "MatchMarketSessionActivity";
	
	/**
	 * Static, so one parsed response is shared by every instance of this class and by every task
	 * below. The fetch tasks replace it, and SetUpdateTask edits it in place.
	 */
	static JSONObject originalResponse;
	int arraylength;
	String match_id, session_url;
	LinearLayout lin_session_view;
	LinearLayout lin_sessionmarkets_notfound_screen;
	Context context;
	Cursor cursor;
	private XListView mList_Sessions;
	TextView txtactionbarusercouns;
	LayoutInflater inflater;
	SessionCustomAdapter customadapter;
	IntentFilter filter;
 	/**
 	 * Holds the rows on screen; each render clears it and refills it from a ProgressTask's
 	 * finished list.
 	 */
 	List<Item> listItems = new ArrayList<Item>();
	SQLiteDatabase Betfairmarket_fav_db;
	String message, matchTitle;
	/**
	 * Starts true so only the first render shows the Loading dialog; a dismissed dialog or a
	 * push-driven render sets it false.
	 */
	boolean dialogshow = true;
	/**
	 * scoreflag and sessionflag record that a push changed originalResponse, and SetUpdateTask
	 * checks them before re-rendering.
	 */
	boolean scoreflag = false;
	boolean oddsflag = false;
	boolean refreshflag = false;
	boolean sessionflag = false;
	private AdView mAdView;
	private LinearLayout linadview;
	/**
	 * Created once per activity and passed into every session row built by ProgressTask.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		callbackManager = CallbackManager.Factory.create();
		
		// The frame comes from the layout set up by the parent's onCreate, so super.onCreate must
		// run first; its old views are removed before the session layout is added.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.session_main_layout, content, false);
		content.addView(v);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					// When the intent has no extras, match_id stays unset and the request below is
					// built without an id.
					match_id = getIntent().getExtras().getString("match_id");
					setTitle("Session");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// The match id is the only query parameter, so a refresh or re-render always concerns the
		// same match.
		session_url = "http://sessions.example/api/v1/session_runs.json?match_id=" + match_id;
		Log.e(TAG, "-------------------" + session_url + "--------------");
		
		lin_session_view = (LinearLayout) findViewById(R.id.lin_session_main_layout);
		lin_sessionmarkets_notfound_screen = (LinearLayout) findViewById(R.id.lin_sessions_markets_not_found_screen);

		mList_Sessions = (XListView) findViewById(R.id.xListView_Session);
		// Only pull-to-refresh is used; there is no paging, which is why onLoadMore is empty.
		mList_Sessions.setPullLoadEnable(false);
		mList_Sessions.setPullRefreshEnable(true);
		mList_Sessions.setXListViewListener(this);

		// Without a connection nothing is fetched or rendered here; the user can still pull to
		// refresh later.
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					// Runs off the UI thread and overwrites the shared response that ProgressTask
					// and SetUpdateTask read.
					originalResponse = jParser.getJSONFromUrl(session_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Rendering starts only after the fetch has finished, so ProgressTask always
					// sees the newly fetched data.
					new ProgressTask(MatchMarketSessionActivity.this).execute();
				}
			}.execute();
		}

		// Registered once here and removed in onDestroy; its onReceive does nothing.
		registerAppReceiver(betplacereceiver, new IntentFilter("Action_betplace"));
		
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matches_session);
		mAdView = (AdView) findViewById(R.id.adView_match_session);
		// The listener gets the ad's container layout so it can act on that container as the ad
		// loads or fails.
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // The ad is paused, resumed and destroyed along with the activity, as the ads SDK expects.
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        // Push updates are listened for from onResume; onDestroy unregisters this receiver.
        registerAppReceiver(broadcastReceiver, new IntentFilter("Action_Pubnub"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
        unregisterReceiver(betplacereceiver);
        unregisterReceiver(broadcastReceiver);
    }

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Broadcast Receiver Called", "PubNub BootReceiver Starting");
			// The raw push JSON goes to SetUpdateTask unparsed; parsing happens off the UI thread.
			String jsondata = intent.getStringExtra("PubnubMsg");
			SetUpdateTask setuptask = new SetUpdateTask(MatchMarketSessionActivity.this);
			// Runs on the serial executor with the fetch and render tasks, so it never runs while
			// another task is reading or replacing originalResponse.
			setuptask.execute(jsondata);
		}
	};
	
	BroadcastReceiver betplacereceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Applies one push message to originalResponse and re-renders the list if anything changed; it
	 * needs a loaded response to patch.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void>{
		private Context context;
		
		public SetUpdateTask(Activity activity) {
			this.context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... jsondata) {
			// With no response loaded there is nothing to patch, so pushes that arrive before the
			// first fetch are dropped.
			if(originalResponse == null) 
				return null;
			try {
				JSONObject jsonObject = new JSONObject(jsondata[0]);
				String content_type = Helper.getSafeStringObjectFromJson(jsonObject, "type");
				
				// A score push replaces the whole score object of the match, but only when its
				// match_id equals the loaded match's id.
				if(content_type.equalsIgnoreCase("score")){
					if(jsonObject != null) {
						String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");
						JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");
											
						JSONObject jsubobject  = Helper.getSafeObjectFromJson(originalResponse, "match");		
						String	M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
						Log.e("Compare match_id :" ," "+M_id+", "+push_match_id);
						// Exact string match; for example, a push for match 42 while match 17 is
						// loaded leaves everything unchanged and sets no flag.
						if(M_id.equals(push_match_id)) {
							jsubobject.put("score", json_push_score);
							scoreflag = true;
						}
					}
				}else if(content_type.equalsIgnoreCase("session")){
					
					if(jsonObject != null) {
						// A session push carries one session; its id picks which entry of the
						// loaded sessions array gets updated.
						JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");
						
						if (jsonSessionsObject != null) {
							String update_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
							String update_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
							String update_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");
							
							JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "sessions");
							int length = jsonmain_array.length();
							for (int i = 0; i < length; i++) {
									JSONObject jobject = jsonmain_array.getJSONObject(i);
									JSONObject jsonUpdateSessionObject = Helper.getSafeObjectFromJson(jobject, "session");
									if (jsonUpdateSessionObject != null) {
										String session_id = Helper.getSafeStringObjectFromJson(jsonUpdateSessionObject, "id");
										// Ids are compared ignoring case, and every matching entry
										// is updated, not just the first.
										if (session_id.equalsIgnoreCase(update_id)) {
											jsonUpdateSessionObject.put("can_yes", update_can_yes);
											jsonUpdateSessionObject.put("can_no", update_can_no);
											
											// can_yes and can_no are copied even when the push has
											// no session_run; run values change only when it has
											// one, and only then is sessionflag set.
											JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");
											if (jsubobject_session != null) {
												String update_no_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
												String update_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");
												
												JSONObject jsubobject_update_session = Helper.getSafeObjectFromJson(jsonUpdateSessionObject, "session_run");
												jsubobject_update_session.put("no_run", update_no_run);
												jsubobject_update_session.put("yes_run", update_yes_run);
												jsonUpdateSessionObject.put("session_run", jsubobject_update_session);
												sessionflag = true;
											}
										}
									}
							}
						}
					}
				}else{
					Log.e("Responce->", "NOt required");
				}
			} catch (Exception e) {
				// Any parse or lookup failure ends the patch here; fields already written into
				// originalResponse stay changed.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			// Forces a render without the dialog, so live updates do not interrupt the user.
			if(sessionflag  || scoreflag){
				dialogshow = false;
				new ProgressTask(MatchMarketSessionActivity.this).execute();
			}
		}
	}

	/**
	 * Rebuilds every row from originalResponse in the background and shows them, or the not-found
	 * screen, on the UI thread. A new instance is made for each render, so its row lists always
	 * start empty.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private TwitterSharing mTwitter;
		JSONArray jsonArray_Sessions;
		int arraysize;

		private ProgressDialog dialog;

		/**
		 * tempitems is the final row order; tempitems1 to tempitems4 hold the rows of innings 1,
		 * 2, 3 and any other innings value until they are added at the end.
		 */
		List<Item> tempitems = new ArrayList<Item>();
		List<Item> tempitems1 = new ArrayList<Item>();
		List<Item> tempitems2 = new ArrayList<Item>();
		List<Item> tempitems3 = new ArrayList<Item>();
		List<Item> tempitems4 = new ArrayList<Item>();

		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			// The TwitterSharing instance is made here on the UI thread, because each row built in
			// doInBackground gets a reference to it.
			if (dialogshow) {
				dialog.setMessage("Loading...");
				dialog.show();
			}
			// twitter sharing
			mTwitter = new TwitterSharing(MatchMarketSessionActivity.this, ZalmeTorConstants.TWITTER_CONSUMER_KEY, ZalmeTorConstants.TWITTER_SECRET_KEY);
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Log.e("msg", "Inside doin background()");
			// Offline, no rows are built and arraysize stays 0, so onPostExecute shows the
			// not-found screen.
			if (Helper.isNetworkConnected(context)) {
				try {

					if (originalResponse != null) {
						JSONObject jsubobject  = Helper.getSafeObjectFromJson(originalResponse, "match");	
						String	M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
						String M_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");
						matchTitle = M_title;
						String M_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject, "betfair_event_id");
						String M_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
						String M_team1 = Helper.getSafeStringObjectFromJson(jsubobject, "team1");
						String M_team2 = Helper.getSafeStringObjectFromJson(jsubobject, "team2");
						final String M_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");
						String M_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
						String M_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject, "sequence_string");
						String M_venue = Helper.getSafeStringObjectFromJson(jsubobject, "venue");
						String event_type = Helper.getSafeStringObjectFromJson(jsubobject, "event_type");
						 
						// Collects the match fields for the header row; the score keys below cover
						// both the cricket and the football/tennis score layouts, so either can be
						// shown.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("match_id", M_id);
						map.put("title", M_title);
						map.put("betfair_event_id", M_betfaire_event_id);
						map.put("play_status", M_play_status);
						map.put("team1", M_team1);
						map.put("team2", M_team2);
						map.put("start_time", M_start_time);
						map.put("sequence_string", M_sequense_string);
						map.put("venue", M_venue);
						map.put("event_type", event_type);
						
						//score object.
						JSONObject jsubobject_score = Helper.getSafeObjectFromJson(jsubobject, "score");
						
						// cricket score
						String M_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamname");
						String M_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamdesc");
						String M_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamname");
						String M_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamdesc");
						
						//football & tennis score
						String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1");
						String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2");
						String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1_goals");
						String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2_goals");
						String m_football_half_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "half");
						String m_football_minutes = Helper.getSafeStringObjectFromJson(jsubobject_score, "minutes");
						String M_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "status");
						
						map.put("batteamname", M_batteam_name);
						map.put("batteamdesc", M_batteam_desc);
						map.put("bwlteamname", M_bwlteam_name);
						map.put("bwlteamdesc", M_bwlteam_desc);
						map.put("football_team1", m_football_team1_name);
						map.put("football_team2", m_football_team2_name);
						map.put("team1_goals", m_football_team1_goal);
						map.put("team2_goals", m_football_team2_goal);
						map.put("half", m_football_half_status);
						map.put("minutes", m_football_minutes);
						map.put("score_status", M_score_status);
							
						JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(jsubobject, "tournament");
						String M_tournament_title = Helper.getSafeStringObjectFromJson(jsubobject_tournament, "title");
						map.put("tournament_name", M_tournament_title);
						
						// The match header always goes first in the list.
						tempitems.add(0, new LiveCommentryListItemMatchHeader(map));
						
						// If this yields null or an empty array, arraysize stays 0 and the header
						// alone is not shown; the not-found screen appears instead.
						jsonArray_Sessions = Helper.getSafeArrayFromJson(originalResponse, "sessions");
						if (jsonArray_Sessions != null) {
							arraysize = jsonArray_Sessions.length();
							
							for (int i = 0; i < arraysize; i++) {
								

								JSONObject jsonObject = jsonArray_Sessions.getJSONObject(i);
								JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");

								if (jsonSessionsObject != null) {
									String session_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
									String session_match_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "match_id");
									int session_innings = Helper.getSafeIntObjectFromJson(jsonSessionsObject, "innings");
									String session_overs = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "overs");
									String session_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
									String session_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");
									String session_title = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "title");
									String session_type = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "type");
									// Boolean.parseBoolean is true only for the text "true" in any
									// case; any other value or an absent type gives false.
									boolean session_type_d = Boolean.parseBoolean(session_type);
									
									JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");
									String session_run_id = Helper.getSafeStringObjectFromJson(jsubobject_session, "id");
									String session_no_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
									String session_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");
									
									HashMap<String, String> mapSession = new HashMap<String, String>();
									mapSession .put("session_id", session_id);
									mapSession .put("session_run_id", session_run_id);
									mapSession .put("match_id", session_match_id);
									mapSession .put("innings", "" + session_innings);
									mapSession .put("overs", session_overs);
									mapSession .put("can_no", session_can_no);
									mapSession .put("can_yes", session_can_yes);
									mapSession .put("title", session_title);
									mapSession .put("yes_run", session_yes_run);
									mapSession .put("no_run", session_no_run);
									// Each session row also gets the match's batting team, title
									// and photo, so the row can show or share them without the
									// header.
									mapSession .put("batteamname", M_batteam_name);
									mapSession .put("match_title", M_title);
									mapSession .put("photo", M_photo_url);
																		
									// Inserting at index 1 puts flagged sessions right below the
									// header in reverse order; for example, flagged sessions A
									// then B end up as header, B, A.
									if(session_type_d) {
										 tempitems.add(1, new SessionListItem( MatchMarketSessionActivity.this,mapSession,mTwitter,callbackManager));
									}
									
									// Every session also gets a run row in its innings group,
									// whether it was flagged or not; an innings of 0 or above 3
									// goes to the fourth group.
									if (session_innings == 1) {
										tempitems1.add(new MatchSessionRunsListItem( MatchMarketSessionActivity.this, mapSession, mTwitter,callbackManager, false));
									} else if (session_innings == 2) {
										tempitems2.add(new MatchSessionRunsListItem( MatchMarketSessionActivity.this, mapSession,	mTwitter,callbackManager, false));
									} else if (session_innings == 3) {
										tempitems3.add(new MatchSessionRunsListItem( MatchMarketSessionActivity.this, mapSession,	mTwitter,callbackManager, false));
									} else {
										tempitems4.add(new MatchSessionRunsListItem( MatchMarketSessionActivity.this, mapSession,	mTwitter,callbackManager, false));
									}
								}
							}

							// later innings first, each innings' sessions in reverse order
							if (tempitems4.size() != 0) {
								// Groups go in from innings 4 down to 1, each with its header and
								// title and its rows reversed. For example, sessions A and B of
								// innings 1 and C of innings 2 come out as group 2 with C, then
								// group 1 with B and A.
								tempitems.add(new MatchSessionHeader(context, "4", "Session", "1", false));
								tempitems.add(new MatchDefaultSessionTitle());
								for (int d = tempitems4.size() - 1; d >= 0; d--) {
									tempitems.add(tempitems4.get(d));
								}
							}
							if (tempitems3.size() != 0) {
								tempitems.add(new MatchSessionHeader(context, "3", "Session", "1", false));
								tempitems.add(new MatchDefaultSessionTitle());
								for (int c = tempitems3.size() - 1; c >= 0; c--) {
									tempitems.add(tempitems3.get(c));
								}
							}
							if (tempitems2.size() != 0) {
								tempitems.add(new MatchSessionHeader(context, "2", "Session", "1", false));
								tempitems.add(new MatchDefaultSessionTitle());
								for (int b = tempitems2.size() - 1; b >= 0; b--) {
									tempitems.add(tempitems2.get(b));
								}
							}
							if (tempitems1.size() != 0) {
								tempitems.add(new MatchSessionHeader(context, "1", "Session", "1", false));
								tempitems.add(new MatchDefaultSessionTitle());
								for (int a = tempitems1.size() - 1; a >= 0; a--) {
									tempitems.add(tempitems1.get(a));
								}
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialogshow = false;
			}
			// arraysize counts array entries, so sessions without a session object still count
			// toward showing the list.
			if (originalResponse != null && arraysize != 0) {
				if (Helper.isNetworkConnected(context)) {

					lin_session_view.setVisibility(View.VISIBLE);
					mList_Sessions.setVisibility(View.VISIBLE);
					lin_sessionmarkets_notfound_screen.setVisibility(View.GONE);
					
					// Saves the first visible row and its pixel offset so the refilled list keeps
					// its place instead of jumping to the top.
					int index = mList_Sessions.getFirstVisiblePosition();
					View v = mList_Sessions.getChildAt(0);
					int top = (v == null) ? 0 : v.getTop();

					// The same listItems object is refilled each time; it is the list passed to
					// the adapter when the adapter is first built.
					listItems.clear();
					for(int i=0;i< tempitems.size();i++){
						listItems.add(tempitems.get(i));
					}
					// The adapter is made only once; later renders reuse it and only notify it of
					// the change.
					if (customadapter == null) {
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						customadapter = new SessionCustomAdapter(context, inflater, listItems);
						mList_Sessions.setAdapter(customadapter);
					}
					mList_Sessions.setSelectionFromTop(index, top);
					customadapter.notifyDataSetChanged(); 
					
				} else {
					Helper.noConnection(context);
				}
				// Passes the match title read in doInBackground and the intent's match id to the
				// parent's navigation details.
				setNavigationManagerDetails(activityName, "cricket", null, null, null, matchTitle, match_id);
				// Called in both branches, so a pull to refresh always ends its spinner whether
				// data was found or not.
				onLoad();
			} else {
				// Covers a missing response, an empty sessions array, or being offline during
				// doInBackground.
				mList_Sessions.setVisibility(View.GONE);
				lin_sessionmarkets_notfound_screen.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The fetch and the render are queued one after the other on AsyncTask's executor, so the
		// render reads the response the fetch stored.
		if (Helper.isNetworkConnected(context)) {

			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					originalResponse = jParser.getJSONFromUrl(session_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}
			}.execute();
		}
		// This runs even when offline, so the pull spinner is stopped and the list is replaced by
		// the not-found screen.
		new ProgressTask(this).execute();
	}
	
	/**
	 * Left empty because pull-to-load-more is disabled in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Ends the pull-to-refresh header state after a render.
	 */
	private void onLoad() {
		mList_Sessions.stopRefresh();
		mList_Sessions.stopLoadMore();
		mList_Sessions.setRefreshTime("");
	}
}
