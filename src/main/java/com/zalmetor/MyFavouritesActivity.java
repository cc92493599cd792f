/*
 * Shows the user's favourite betting markets as a pull-to-refresh list, with a banner ad and
 * analytics tracking around it. SetUpdateView reads the saved market ids from a local SQLite
 * table, posts them as JSON to the server and stores the parsed reply in the static
 * originalResponse. ProgressTask then flattens that JSON into header, odds-header, title and
 * runner rows and swaps them into the adapter's list. Live "Action_Pubnub" broadcasts run
 * SetUpdateTask, which edits scores or odds inside the same JSON and then queues a new
 * ProgressTask. Both tasks lock on the class object, so rows are never built while a push is being
 * merged.
 */
package com.zalmetor;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchMarketListItemHeader;
import com.zalmetor.tournaments.TournamentMarketHeaderListItem;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list can show its pull-to-refresh header; onLoad resets
 * that header after each rebuild.
 */
public class MyFavouritesActivity extends DashBoardActivity implements XListView.IXListViewListener{
    private XListView mList_Favourites;
    private AdView mAdView;
    private LinearLayout linadview;
    /**
     * Count of entries in the response's "markets" array from the last parse; zero makes
     * onPostExecute show the not-found screen.
     */
    int arraylength;
    /**
     * Set only when the parse loop catches a NullPointerException; any non-null value also selects
     * the not-found screen.
     */
    String message;
    LayoutInflater inflater;
    LinearLayout lin_myfav_view,lin_myfavmarkets_notfound_screen;
    MyFavouritesCustomadapter customadapter;
    Context context;
    String actionbar_title;
    SQLiteDatabase Betfairmarket_fav_db;
    /**
     * Distinct favourite market ids read from the database; the set drops duplicate rows before
     * they are sent to the server.
     */
    HashSet<String> market_ids = new HashSet<String>();
    CallbackManager callbackManager;
    String TAG = "MyFavouritesActivity";
    /**
     * Backing list handed once to the adapter; it is cleared and refilled in place, never
     * replaced, so the adapter always sees the current rows.
     */
    List<Item> listItems = new ArrayList<Item>();
    /**
     * True only until the first ProgressTask closes its dialog; later rebuilds, including those
     * started by push messages, run without a progress dialog.
     */
    boolean dialogshow = true;
    Cursor cursor;
    /**
     * Set by SetUpdateTask when a pushed score or odds value changes the stored JSON; either flag
     * triggers a list rebuild.
     */
    boolean scoreflag = false;
    boolean oddsflag = false;
    boolean refreshflag = false;
    /**
     * Filter for push broadcasts; it is registered in onResume, which runs after onCreate has
     * assigned it.
     */
    IntentFilter filter;


    /**
     * Last server reply, static and so shared by every instance and every task; reads and edits in
     * both AsyncTasks lock on MyFavouritesActivity.class.
     */
    static JSONObject originalResponse;
    String favourites_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        callbackManager = CallbackManager.Factory.create();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        FrameLayout content = (FrameLayout)findViewById(R.id.content_frame);
        // Empties the parent's content frame so this screen's layout is the only child before it
        // is inflated and added.
        content.removeAllViewsInLayout();
        final View v = getLayoutInflater().inflate(R.layout.my_favourites_main_layout,content,false);
        content.addView(v);

        // The title comes from the "selected_title" extra, the same key onBackPressed sets when it
        // returns to the dashboard.
        if(getIntent() != null) {
            try {
                Bundle params = getIntent().getExtras();
                if (params != null) {
                    actionbar_title = getIntent().getExtras().getString("selected_title");
                    setTitle(actionbar_title);
                }
            }
            catch(NullPointerException e){
                e.printStackTrace();

            }
        }

        lin_myfav_view = (LinearLayout)findViewById(R.id.lin_myfav_main_layout);
        lin_myfavmarkets_notfound_screen = (LinearLayout)findViewById(R.id.lin_myfav_markets_not_found_screen);
        // Safe to call before the list view is found, because it only touches the database and
        // queues tasks; their onPostExecute runs on the main thread after onCreate returns.
        SetUpdateView();

        mList_Favourites = (XListView) findViewById(R.id.xListView_Myfavourites);
        mList_Favourites.setPullLoadEnable(false);
        mList_Favourites.setPullRefreshEnable(true);
        mList_Favourites.setXListViewListener(this);
        // On Swipe View Refresh---> make this false if want to forbid

        new ProgressTask(this).execute();

        filter = new IntentFilter("Action_Pubnub");
        IntentFilter authentication_filter = new IntentFilter("Action_Login");
        IntentFilter unauthentication_filter = new IntentFilter("Action_Logout");

        // Login and logout receivers stay registered for the activity's whole life and are
        // unregistered in onDestroy.
        registerReceiver(unauthentication, unauthentication_filter);
        registerReceiver(authentication, authentication_filter);

        //---*************** Google Play Service AdMod **************---\\

        linadview = (LinearLayout)findViewById(R.id.lin_adview_match_fav);
        mAdView = (AdView)findViewById(R.id.adView_match_fav);
        // The listener receives the ad's container layout as well as the context.
        mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //---*************** Google Play Service AdMod **************---\\

        setNavigationManagerDetails(activityName,null,null,null,null,null,null);

    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // Home closes this screen and still passes the item to the parent class.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                super.onActivityResult(requestCode, resultCode, data);
                // Forwards results to the CallbackManager that is also handed to every runner row,
                // so flows tied to it get their results; exceptions are only logged.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }catch (Exception E){
                E.printStackTrace();
            }
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {

        }

        /**
         * Called after a non-empty rebuild to hide the pull-to-refresh and load-more indicators
         * and clear the refresh time label.
         */
        private void onLoad() {
            mList_Favourites.stopRefresh();
            mList_Favourites.stopLoadMore();
            mList_Favourites.setRefreshTime("");
        }
    /**
     * Each push broadcast carries its JSON in the "PubnubMsg" extra; the merge runs on the thread
     * pool, so several pushes can run together and the class lock serialises them.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Broadcast Receiver Called", "PubNub BootReceiver Starting");
            String jsondata = intent.getStringExtra("PubnubMsg");
            SetUpdateTask setuptask = new SetUpdateTask(MyFavouritesActivity.this);
            setuptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsondata);
        }
    };



    /**
     * Opens the private favourites database, creating the Marketfav table on first use; the handle
     * is closed again in SetUpdateView.
     */
    public void Open_CreateDB()
    {
        Log.e("msg", "Inside openorcreate DB");
        Betfairmarket_fav_db = this.openOrCreateDatabase("Betfair_favouriteDBlist.db",MODE_PRIVATE,null);
        // The table has two columns, Id at index 0 and MARKET_ID at index 1, which is why
        // SetUpdateView reads index 1.
        Betfairmarket_fav_db.execSQL("create table IF NOT EXISTS  Marketfav(Id INTEGER primary key AUTOINCREMENT,MARKET_ID TEXT);");
    }

    void SetUpdateView()
    {
        // Cleared first so ids removed from the table since the last load are not sent again.
        market_ids.clear();
        Open_CreateDB();

        // A query with no column list returns every column in table order, so each row is (Id,
        // MARKET_ID).
        cursor = Betfairmarket_fav_db.query("Marketfav",null,null,null,null,null,null);
        if( cursor != null)
        {
            if ( cursor.moveToFirst()) {
                do {
                    // Column 1 is MARKET_ID; for rows (1,"a"), (2,"b"), (3,"a") the set ends as
                    // {"a","b"}.
                    market_ids.add(cursor.getString(1));
                }
                while ( cursor.moveToNext());
            }
            Log.e("Hashset size:", ""+market_ids.size());
        }
            else
        {
            Log.e("msg","Cursor is Null");
        }
        // Cursor and database are both closed here; the next call to Open_CreateDB reopens the
        // database.
        cursor.close();
        Betfairmarket_fav_db.close();


        // The network call must run off the main thread; execute() queues this task on AsyncTask's
        // serial executor.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    Log.d(TAG, "########################################");
                    JSONObject parent = new JSONObject();
                    JSONArray jsonArray = new JSONArray();

                    // Copies the set into a JSON array in the set's iteration order, which is
                    // unspecified; ids "a" and "b" give {"market_ids":["a","b"]}.
                    Iterator<String> itr = market_ids.iterator();
                    while (itr.hasNext()) {
                        jsonArray.put(itr.next());
                        Log.e("Hashset content:","");
                    }

                    parent.put("market_ids", jsonArray);

                    Log.d("output",parent.toString(2));
                    String response = new JSONparser().setJSONtourl(parent,"http://api.example/api/v1/markets/favourite_markets.json");
                    // Replaces the shared response only when both the request and the JSON parse
                    // succeed; on any caught exception the earlier value, or null on the first
                    // load, stays.
                    originalResponse = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }.execute();
        // Queued after the fetch task on the same serial executor, so it parses the response only
        // after the fetch has finished.
        new ProgressTask(this).execute();

    }

    /**
     * Builds list rows from originalResponse on a background thread into tempListItems, then
     * copies them into listItems on the main thread.
     */
    class ProgressTask extends AsyncTask<String, Void, Void>{

        private ProgressDialog pDialog;
        private Context context;
        private TwitterSharing mTwitter;
        /**
         * A fresh list per task instance, so each run starts with no rows and the shared listItems
         * is touched only in onPostExecute.
         */
        List<Item> tempListItems = new ArrayList<Item>();
        /**
         * Runs on the main thread when the task is created, so the dialog is built there as well.
         */
        public ProgressTask(Activity activity) {

            context = activity;
            pDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                if (dialogshow) {
                    pDialog.setMessage("Loading...");
                    pDialog.show();
                }

            // One TwitterSharing instance per run, created on the main thread and shared by every
            // runner row this run builds.
            mTwitter = new TwitterSharing(MyFavouritesActivity.this, ZalmeTorConstants.TWITTER_CONSUMER_KEY, ZalmeTorConstants.TWITTER_SECRET_KEY);
        }

        @Override
        protected Void doInBackground(String... args) {


            // Holds the class lock for the whole parse so a concurrent SetUpdateTask cannot edit
            // scores or odds halfway through.
            synchronized (MyFavouritesActivity.class) {
            if(originalResponse != null) {
                JSONArray jsonarray = Helper.getSafeArrayFromJson(originalResponse, "markets");

                try {
                    // If "markets" is missing and the array is null, this call throws the
                    // NullPointerException caught below, which then reads the server's "message".
                    arraylength = jsonarray.length();

                    for (int i = 0; i < arraylength; i++) {
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = jsonarray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each array entry wraps a "market" object; a market with a nested "match"
                        // is a match market, otherwise its "tournament" object is used instead.
                        JSONObject jsonobject_market = Helper.getSafeObjectFromJson(jsonobject, "market");
                        JSONObject jsubobject = Helper.getSafeObjectFromJson(jsonobject_market, "match");


                        // A match market with two runners adds five rows: match header, odds
                        // header, odds title and one row per runner.
                        if (jsubobject != null) {

                            String M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");;
                            String M_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");
                            String M_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject, "betfair_event_id");
                            String M_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
                            String M_team1 = Helper.getSafeStringObjectFromJson(jsubobject, "team1");
                            String M_team2 = Helper.getSafeStringObjectFromJson(jsubobject, "team2");
                            String M_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
                            String M_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");
                            String M_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject, "sequence_string");
                            String M_venue = Helper.getSafeStringObjectFromJson(jsubobject, "venue");
                            String event_type = Helper.getSafeStringObjectFromJson(jsubobject, "event_type");


                            // The match fields go into one map under these keys, and that map is
                            // the only data the header row receives.
                            HashMap<String, String> map = new HashMap<String, String>();;
                            map.put("match_id", M_id);
                            map.put("title", M_title);
                            map.put("betfair_event_id",M_betfaire_event_id);
                            map.put("play_status",M_play_status);
                            map.put("team1",M_team1);
                            map.put("team2",M_team2);
                            map.put("photo",M_photo_url);
                            map.put("start_time",M_start_time);
                            map.put("sequence_string",M_sequense_string);
                            map.put("venue",M_venue);
                            map.put("event_type",event_type);

                            // Both the batting and bowling fields and the football goal, half and
                            // minute fields are read from the same score object and stored side by
                            // side in one map.
                            JSONObject jsubobject_score  = Helper.getSafeObjectFromJson(jsubobject, "score");;
                            String M_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamname");
                            String M_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamdesc");
                            String M_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamname");
                            String M_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamdesc");


                            String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1");
                            String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2");
                            String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1_goals");
                            String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2_goals");
                            String m_football_half_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "half");
                            String m_football_minutes = Helper.getSafeStringObjectFromJson(jsubobject_score, "minutes");
                            String M_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "status");



                            map.put("batteamname",M_batteam_name);
                            map.put("batteamdesc",M_batteam_desc);
                            map.put("bwlteamname",M_bwlteam_name);
                            map.put("bwlteamdesc",M_bwlteam_desc);

                            // Prefixed keys keep the score's team names apart from the match's own
                            // "team1" and "team2" entries in the same map.
                            map.put("football_team1",m_football_team1_name);
                            map.put("football_team2",m_football_team2_name);
                            map.put("team1_goals",m_football_team1_goal);
                            map.put("team2_goals",m_football_team2_goal);
                            map.put("half",m_football_half_status);
                            map.put("minutes",m_football_minutes);
                            map.put("score_status",M_score_status);

                            JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(jsubobject, "tournament");
                            String M_tournament_title = Helper.getSafeStringObjectFromJson(jsubobject_tournament, "title");
                            map.put("tournament_name",M_tournament_title);

                            tempListItems.add(new MatchMarketListItemHeader(map));


                            String Market_id = Helper.getSafeStringObjectFromJson(jsonobject_market, "id");
                            String Betfair_market_type = Helper.getSafeStringObjectFromJson(jsonobject_market, "betfair_market_type");
                            String Market_status = Helper.getSafeStringObjectFromJson(jsonobject_market, "status");

                            // The odds header receives only the market id, status and market type.
                            tempListItems.add(new MatchOddsHeader(context,Market_id,Market_status,Betfair_market_type));

                            JSONArray jsonRunnerArray = Helper.getSafeArrayFromJson(jsonobject_market, "runners");
                            // Without a "runners" array neither the odds title nor any runner rows
                            // are added for this market.
                            if (jsonRunnerArray != null) {
                                tempListItems.add(new MatchOddsTitle());
                                for (int j = 0; j < jsonRunnerArray.length(); j++) {

                                    JSONObject jobject1 = null;
                                    try {
                                        jobject1 = jsonRunnerArray.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");

                                    String Runner_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "id");
                                    String Runner_status = Helper.getSafeStringObjectFromJson(jsubsubobject, "status");
                                    String Betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");
                                    String Betfair_runner_name = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_runner_name");
                                    String B_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "back");
                                    String B_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "lay");
                                    String Can_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_back");
                                    String Can_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_lay");

                                    // Each runner map repeats the match id, title, photo, market
                                    // status and market type, so a runner row needs no other row's
                                    // data.
                                    HashMap<String, String> map1 = new HashMap<String, String>();

                                    map1.put("match_id", M_id);
                                    map1.put("runner_id", Runner_id);
                                    map1.put("runner_status", Runner_status);
                                    map1.put("betfair_selection_id", Betfair_selection_id);
                                    map1.put("betfair_runner_name", Betfair_runner_name);
                                    map1.put("back", B_back);
                                    map1.put("lay", B_lay);
                                    map1.put("can_back", Can_back);
                                    map1.put("can_lay", Can_lay);


                                    map1.put("market_status", Market_status);
                                    map1.put("title", M_title);
                                    map1.put("betfair_market_type", Betfair_market_type);
                                    map1.put("photo", M_photo_url);

                                    tempListItems.add(new MatchMarketRunnerListItem(map1,MyFavouritesActivity.this,mTwitter,callbackManager));
                                }
                            }

                    }

                        else

                        {

                            // Tournament markets take their tournament object from the market
                            // itself, not from a match; their runner maps carry "tournament_id" in
                            // place of "match_id".
                            JSONObject jsubobject1 = Helper.getSafeObjectFromJson(jsonobject_market, "tournament");;
                            String T_id = Helper.getSafeStringObjectFromJson(jsubobject1, "id");;
                            String T_title = Helper.getSafeStringObjectFromJson(jsubobject1, "title");
                            String T_play_status = Helper.getSafeStringObjectFromJson(jsubobject1, "play_status");
                            String T_start_time = Helper.getSafeStringObjectFromJson(jsubobject1, "start_time");
                            String T_end_time = Helper.getSafeStringObjectFromJson(jsubobject1, "end_time");
                            String T_photo_url = Helper.getSafeStringObjectFromJson(jsubobject1, "photo");

                            HashMap<String, String> map = new HashMap<String, String>();;
                            map.put("tournament_id", T_id);
                            map.put("title", T_title);
                            map.put("play_status",T_play_status);

                            map.put("photo",T_photo_url);

                            map.put("start_time",T_start_time);

                            map.put("end_time",T_end_time);
                            tempListItems.add(new TournamentMarketHeaderListItem(map));

                            String Market_id = Helper.getSafeStringObjectFromJson(jsonobject_market, "id");
                            String Market_status = Helper.getSafeStringObjectFromJson(jsonobject_market, "status");
                            String Betfair_market_type = Helper.getSafeStringObjectFromJson(jsonobject_market, "betfair_market_type");
                            tempListItems.add(new MatchOddsHeader(context,Market_id,Market_status,Betfair_market_type));


                            JSONArray jsonRunnerArray = Helper.getSafeArrayFromJson(jsonobject_market, "runners");
                            if (jsonRunnerArray != null) {
                                tempListItems.add(new MatchOddsTitle());
                                for (int j = 0; j < jsonRunnerArray.length(); j++) {

                                    JSONObject jobject1 = null;
                                    try {
                                        jobject1 = jsonRunnerArray.getJSONObject(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");

                                    String Runner_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "id");
                                     String Runner_status = Helper.getSafeStringObjectFromJson(jsubsubobject, "status");
                                    String Betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");
                                      String Betfair_runner_name = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_runner_name");
                                       String B_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "back");
                                    String B_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "lay");
                                     String Can_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_back");
                                     String Can_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_lay");


                                    HashMap<String, String> map1 = new HashMap<String, String>();

                                    map1.put("tournament_id", T_id);
                                    map1.put("runner_id", Runner_id);
                                    map1.put("runner_status", Runner_status);
                                    map1.put("betfair_selection_id", Betfair_selection_id);
                                    map1.put("betfair_runner_name", Betfair_runner_name);


                                    map1.put("back", B_back);
                                    map1.put("lay", B_lay);
                                    map1.put("can_back", Can_back);
                                    map1.put("can_lay", Can_lay);

                                    map1.put("market_status", Market_status);
                                    map1.put("title", T_title);
                                    map1.put("betfair_market_type", Betfair_market_type);
                                    map1.put("photo", T_photo_url);



                                        tempListItems.add(new MatchMarketRunnerListItem(map1,MyFavouritesActivity.this,mTwitter,callbackManager));

                                }

                            }

                        }
                }} catch(NullPointerException e)
                {
                    // The server's "message" string; if it is non-null, onPostExecute shows the
                    // not-found screen even when markets were counted.
                    message = Helper.getSafeStringObjectFromJson(originalResponse, "message");

                }
            }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("msg", "Inside on PostExcecute()");

            // Only a dialog that is still showing is dismissed, and that also turns off dialogs
            // for every later rebuild.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                dialogshow = false;
            }

            if(originalResponse != null) {
                // The list is shown only when at least one market was counted and no error message
                // was read; every other case shows the not-found screen.
                if (arraylength != 0 && message == null) {
                    lin_myfav_view.setVisibility(View.VISIBLE);
                    lin_myfavmarkets_notfound_screen.setVisibility(View.GONE);
                    int index = 0, top = 0;

                    // Saves the first visible position and its pixel offset, for example position
                    // 4 at top -30, so the same row returns to the same spot after the rows are
                    // replaced.
                    index = mList_Favourites.getFirstVisiblePosition();
                    View v1 = mList_Favourites.getChildAt(0);
                    top = (v1 == null) ? 0 : v1.getTop();

                    // Copied into the existing list rather than swapping references, because the
                    // adapter keeps the list it was given when it was created.
                    listItems.clear();
                    for(int i = 0; i<tempListItems.size();i++)
                    {
                        listItems.add(tempListItems.get(i));
                    }
                    // The adapter is created only on the first non-empty rebuild; later rebuilds
                    // just notify it.
                    if (customadapter == null) {

                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        customadapter = new MyFavouritesCustomadapter(context,inflater,listItems);
                        mList_Favourites.setAdapter(customadapter);
                    }
                    // Restores the saved scroll position; with no child views the offset defaults
                    // to 0.
                    mList_Favourites.setSelectionFromTop(index, top);
                    customadapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    lin_myfav_view.setVisibility(View.GONE);
                    lin_myfavmarkets_notfound_screen.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                lin_myfav_view.setVisibility(View.GONE);
                lin_myfavmarkets_notfound_screen.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restarted screen always shows a fixed title, not the one from the launch intent.
        setTitle("My Favourites");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session start and stop are paired with onStart and onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Push updates are received only while the screen is in the foreground; this pairs with
        // the unregister in onPause.
        registerReceiver(broadcastReceiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate.
        unregisterReceiver(authentication);
        unregisterReceiver(unauthentication);
    }

    BroadcastReceiver unauthentication = new BroadcastReceiver(){


        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout is only logged; the list is not changed.
            Log.e(TAG,"Logout successfully done!!");
        }

    };

    BroadcastReceiver authentication = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void onBackPressed() {
        // Ends this screen and opens the dashboard with CLEAR_TOP, which clears activities above
        // an existing dashboard; the "Home" title travels under the key onCreate reads.
        super.onBackPressed();
        Intent intent = new Intent(this,DashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_title","Home");
        startActivity(intent);
    }


    /**
     * Merges one push message into originalResponse in place, then triggers a rebuild if a score
     * or odds value was changed.
     */
    private class SetUpdateTask extends AsyncTask<String,Void,Void> {
        private Context context;

        public SetUpdateTask(Activity activity1) {
            this.context = activity1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... jsondata) {
            // Same lock as ProgressTask, so a merge never overlaps a parse or another merge.
            synchronized (MyFavouritesActivity.class) {
            // A push that arrives before the first response is stored is dropped.
            if (originalResponse != null) {
                try {
                    // Only the first argument is used: the raw string from the broadcast's extra.
                    JSONObject jsonObject = new JSONObject(jsondata[0]);
                    String content_type = Helper.getSafeStringObjectFromJson(jsonObject,"type");

                    // A "score" push replaces the score object on every favourite market whose
                    // match id matches, so two favourite markets of match "77" both get the new
                    // score.
                    if (content_type.equalsIgnoreCase("score")) {
                        if (jsonObject != null) {
                            String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");
                            JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");
                            JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "markets");

                            int length = jsonmain_array.length();
                            for (int i = 0; i < length; i++) {
                                //Identify the market Object array from the MY_Favourites ID
                                JSONObject jobject = jsonmain_array.getJSONObject(i);
                                JSONObject jobject_market = Helper.getSafeObjectFromJson(jobject, "market");
                                JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject_market, "match");

                                if (jsubobject != null) {
                                    String M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
                                    Log.e("Compare match_id :", " " + M_id + ", " + push_match_id);

                                    // Match ids are compared exactly here, while market ids in the
                                    // odds branch are compared ignoring case.
                                    if (M_id.equals(push_match_id)) {
                                        jsubobject.put("score", json_push_score);
                                        scoreflag = true;
                                    }
                                }
                            }
                        }
                    } else if (content_type.equalsIgnoreCase("odds")) {
                        if (jsonObject != null) {
                            // The push's "market" object is required; if it is absent,
                            // getJSONObject throws and the catch below drops the whole push.
                            JSONObject json_push_market = jsonObject.getJSONObject("market");
                            String Push_betfair_market_id = Helper.getSafeStringObjectFromJson(json_push_market, "betfair_market_id");
                            String Push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");
                            JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "markets");
                            int length = jsonmain_array.length();
                            for (int i = 0; i < length; i++) {
                                //Identify the market Object array from the MY_Favourites ID
                                JSONObject jsubobject = jsonmain_array.getJSONObject(i);
                                JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");

                                if (jsubobject_default_market != null) {
                                    String Marketbetfair_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market, "betfair_market_id");

                                    // Only the matching market gets the pushed status and runner
                                    // prices; all other markets are left unchanged.
                                    if (Push_betfair_market_id.equalsIgnoreCase(Marketbetfair_id)) {
                                        //Set the market status
                                        jsubobject_default_market.put("status", Push_market_status);
                                        //Find the runner Object array from the market ID
                                        //:Get all the runners that are on the market
                                        JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
                                        int size = jsonArray.length();
                                        for (int j = 0; j < size; j++) {
                                            //Selected runner jobject
                                            JSONObject jobject1 = jsonArray.getJSONObject(j);
                                            //Get the runner object
                                            JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");
                                            //Store the selection ID, which must match the SID in push message
                                            String Betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");

                                            //Get the runner array from the odd push message
                                            JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market, "runners");
                                            //Loop through all the runner in push message, looking for a matching SID
                                            for (int k = 0; k < json_push_runner_array.length(); k++) {
                                                //push message
                                                JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);
                                                // Push runners use the short keys "sid", "b" and "l"
                                                // for selection id, back and lay.
                                                String sid = Helper.getSafeStringObjectFromJson(jobjectpush, "sid");
                                                String b = Helper.getSafeStringObjectFromJson(jobjectpush, "b");
                                                String l = Helper.getSafeStringObjectFromJson(jobjectpush, "l");

                                                // For a stored selection id "12" and a pushed runner
                                                // with sid "12", b "2.5" and l "2.6", the stored
                                                // back becomes "2.5" and lay "2.6".
                                                if (Betfair_selection_id.equals(sid)) {
                                                    //Store the pushed back and lay odds; the list is rebuilt afterwards
                                                    jsubsubobject.put("back", b);
                                                    jsubsubobject.put("lay", l);
                                                    oddsflag = true;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        Log.e("Responce->","NOt required");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.e("msg", "Inside on PostExcecute()");
            // Rebuilds from the edited JSON with no progress dialog; the new ProgressTask waits on
            // the class lock and so sees all edits made so far.
            if(oddsflag || scoreflag) {
                dialogshow = false;
                new ProgressTask(MyFavouritesActivity.this).execute();
            }
        }
    }
}
