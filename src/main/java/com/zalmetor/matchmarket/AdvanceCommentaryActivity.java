/*
 * Shows a live cricket match's odds-and-score commentary as a pull-to-refresh list. An initial
 * Volley GET loads the match object and its odds_at_scores entries, which are appended to
 * advanceCommentryBallDataList and then flattened by getCommentaryView into ballCommeantaryItems
 * rows for the adapter: a match header, an overs header whenever the overs string changes, and
 * market or session rows. While the activity is started, it subscribes to the match's MQTT topic,
 * and a broadcast receiver hands each pushed message to SetUpdateTask, which merges it into the
 * same entry list and rebuilds every row. Pull-to-refresh refetches everything, and load-more
 * fetches entries after lastId. A settings dialog stores the speech locale and turns voice
 * commentary for this match on or off through AdvanceCommentaryManager.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.MatchAdvanceCommentaryCustomAdapter;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.singleton.AdvanceCommentaryManager;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the list's refresh and load-more callbacks and the commentary checkbox in the settings
 * dialog. Fields used here but not declared here (context, filter, inflater, textToSpeech,
 * originalResponse, actionbar_title, activityName, event_type) come from MatchMarketHomeActivity.
 */
public class AdvanceCommentaryActivity extends MatchMarketHomeActivity implements XListView.IXListViewListener,CompoundButton.OnCheckedChangeListener {

    static final  int CHECK_CODE= 1;
    String match_id;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    XListView advanceCommentaryListView;
    String advanceCommenteryUrl;
    String eventSpeach = "";
    /**
     * Match object from the latest full fetch. SetUpdateTask patches its score in place, and
     * getCommentaryView reads it for the header row. It stays null until the first response
     * arrives, and while it is null score pushes do nothing.
     */
    JSONObject matchJsonObject;
    /**
     * Raw odds_at_score entries in display order, with the highest id expected first. The list
     * also serves as the lock around its iteration and mutation, because push updates run on the
     * thread-pool executor while the UI thread rebuilds rows.
     */
    ArrayList<JSONObject> advanceCommentryBallDataList;
    ArrayList<JSONObject> advanceCommentryBallDataListForLoadMore;

   BroadcastReceiver eventReceiver;
    LinearLayout advanceCommentaryListEmptyScreen;

    MatchAdvanceCommentaryCustomAdapter customAdapter;
    AdvanceCommentaryManager advanceCommentaryManager;
    /**
     * Rows shown by the adapter. getCommentaryView only appends, so each full rebuild has to clear
     * this list first, through refreshflag, scoreFlag or onRefresh; otherwise rows repeat.
     */
    List<Item> ballCommeantaryItems = new ArrayList<Item>();
    /**
     * Id of the last entry processed by getCommentaryView; onLoadMore sends it as last_id to page
     * past what is already shown.
     */
    String lastId;
  /**
   * True while a load-more request is in flight. It blocks further load-more calls and makes
   * getCommentaryView clear the rows before rebuilding.
   */
  boolean refreshflag = false;
    BroadcastReceiver commentaryUpdateBroadcastReceiver;
    String subscribedMatchId = null;
    /**
     * Only ever set to true in this class; it decides whether the empty-state screen is hidden.
     */
    boolean isArticlesAdded = false;
    /**
     * Set by SetUpdateTask when a push is parsed and cleared in addViewToAdapter. While it is set,
     * onLoadMore does nothing and the next rebuild starts from an empty row list.
     */
    boolean scoreFlag = false;
    /**
     * Last state reported by the commentary checkbox; it is copied to canspeak and stored only
     * when Save is pressed.
     */
    Boolean isCommentaryON = false;
    boolean canspeak, is_score_on, is_bhav_on, is_session_on;
    /**
     * Speech language, "english" or "hindi"; it defaults to "hindi" when no preference is stored.
     */
    String locale = null;
    private LinearLayout linadview;
    private AdView mAdView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Advance Commentary");

        // The activity's layout is inflated into the parent's cleared content_frame, so the
        // findViewById calls below resolve against it.
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        content.removeAllViewsInLayout();

        View v = getLayoutInflater().inflate(R.layout.activity_advance_commentary, content, false);
        content.addView(v);

        if(ZalmeTorApplication.mPrefs.contains("voice_commentary")){}
        canspeak = ZalmeTorApplication.mPrefs.getBoolean("voice_commentary", false);

        if(ZalmeTorApplication.mPrefs.contains("locale")){}
      locale = ZalmeTorApplication.mPrefs.getString("locale", "hindi");

        dialog = new ProgressDialog(this);
        try
        {
            if (this.getIntent() != null) {
                Bundle params = this.getIntent().getExtras();
                if (params != null){
                    actionbar_title = this.getIntent().getExtras().getString("selected_title");
                    setTitle("Advance Commentary");
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(ZalmeTorApplication.mPrefs.contains("match_id")){}
        // match_id comes only from preferences, not from the intent; it keys the request URL, the
        // MQTT topic and the voice-commentary check.
        match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");

        if(ZalmeTorApplication.mPrefs.contains("voice_commentary_match_id")){}
        // Match that voice commentary is bound to, or null when none has been chosen;
        // createDialogForSetting compares it with match_id.
        subscribedMatchId = ZalmeTorApplication.mPrefs.getString("voice_commentary_match_id", null);

        advanceCommentaryListEmptyScreen = (LinearLayout) findViewById(R.id.lin_advance_commentary_not_found_screen);

        requestQueue = Volley.newRequestQueue(this);

        advanceCommentaryListView = (XListView) findViewById(R.id.advanceCommentaryList);
        // Both pull gestures start enabled; getAdvanceCommentaryListView may switch load-more off
        // later.
        advanceCommentaryListView.setPullLoadEnable(true);
        advanceCommentaryListView.setPullRefreshEnable(true);
        advanceCommentaryListView.setXListViewListener(this);

        // The list must exist before the request below is sent, since its response appends to it.
        advanceCommentryBallDataList = new ArrayList<JSONObject>();
        advanceCommentryBallDataListForLoadMore = new ArrayList<JSONObject>();

        // Every fetch path rebuilds this URL from match_id; onLoadMore also appends last_id.
        advanceCommenteryUrl = "http://cricket-api.example/api/v1/matches/"+match_id+"/advance_commentary.json";
        Log.e("URL", advanceCommenteryUrl);
        getAdvanceCommentryVolley(advanceCommenteryUrl);


        // filter must be assigned here because onStart, which runs after onCreate, registers
        // scoreReceiver with it.
        filter = new IntentFilter("Action_Pubnub");
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        linadview = (LinearLayout)findViewById(R.id.lin_adview_matchmarket_commentry);
        mAdView = (AdView) findViewById(R.id.adView_matchmarket_commentry);
        mAdView.setAdListener(new ZalmeTorAdListener(context,linadview));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Registers only eventReceiver, which stays registered until onDestroy; scoreReceiver is
        // registered separately in onStart.
        registerBroadcastReceivers();

        setNavigationManagerDetails(activityName, "cricket", "", "Advance Commentary", null, event_type, match_id);
    }

    /**
     * Subscribes at QoS 0 to the match's odds_at_score topic, but only if the shared MQTT client
     * is connected; otherwise no pushes arrive until the next onStart. MQTT exceptions are logged
     * and swallowed.
     */
    private void subscribeToPubnubForCommentaryUpdates() {
        if(ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected()){
            try {
                ZalmeTorApplication.client.subscribe("zalmetor/" + match_id + "_odds_at_score", 0);
                Log.e("Match Id", match_id);
            } catch (MqttSecurityException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unsubscribes from the same topic whenever a client exists, even a disconnected one; an
     * MqttException is only logged.
     */
    private void unsubscribeCommentaryPubnubChannel() {
        try{
            if(ZalmeTorApplication.client != null){
                ZalmeTorApplication.client.unsubscribe("zalmetor/" + match_id + "_odds_at_score");
            }
        }catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcastReceivers(){

        eventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String oddsJson = intent.getStringExtra("odds");

                try {
                    JSONObject eventJsonObject = new JSONObject(oddsJson);
                    String eventType = eventJsonObject.getString("type");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(eventReceiver, new IntentFilter("Odds_Updates"));
    }

    private void unRegisterBroadcastReceivers(){
        // The call is skipped while the field is null.
        if(commentaryUpdateBroadcastReceiver != null){
            unregisterReceiver(commentaryUpdateBroadcastReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        unsubscribeCommentaryPubnubChannel();
        unregisterReceiver(scoreReceiver);
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        subscribeToPubnubForCommentaryUpdates();

        registerReceiver(scoreReceiver, filter);
        EasyTracker.getInstance().activityStart(this);
    }
    /**
     * Receives pushed MQTT payloads relayed as Action_Pubnub broadcasts. Each message gets its own
     * SetUpdateTask on the thread-pool executor, so several updates may run at once; this is why
     * the entry list is synchronized.
     */
    BroadcastReceiver scoreReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            String jsondata = intent.getStringExtra("PubnubMsg");
            Log.e("BroadcastReceiverCalled", "scoreReceiver"+jsondata);
            new SetUpdateTask(AdvanceCommentaryActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,jsondata);

        }
    };
    @Override
    protected void onDestroy() {
        // Stops the Volley queue and shuts down the inherited text-to-speech engine if it was
        // created.
        super.onDestroy();
        requestQueue.stop();
        unregisterReceiver(eventReceiver);
        unRegisterBroadcastReceivers();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Merges one pushed message into the screen's data off the UI thread, then rebuilds all rows
     * on the UI thread.
     */
    private class SetUpdateTask extends AsyncTask<String, Void, Boolean> {
        public SetUpdateTask(Activity activity1) {

            // Assigns the activity's inherited context field, not a field of the task.
            context = activity1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... jsondata) {
            String content_type;

            // Nothing is merged unless the superclass's originalResponse is set. The task still
            // returns true in that case, so onPostExecute rebuilds anyway.
            if (originalResponse != null) {

                try {
                    JSONObject jsonObject = new JSONObject(jsondata[0]);
                    content_type = Helper.getSafeStringObjectFromJson(jsonObject,"type");
                    JSONObject oddsAtScoreObject = Helper.getSafeObjectFromJson(jsonObject,"odds_at_score");
                    JSONObject scoreObject = Helper.getSafeObjectFromJson(jsonObject,"score");

                    if(jsonObject == null){
                        return false;
                    }

                    // Marks the push as pending: onPostExecute clears the rows for a full rebuild,
                    // and onLoadMore stays blocked until addViewToAdapter resets the flag.
                    scoreFlag = true;

                    //Odds_at_score
                    if (content_type.equalsIgnoreCase("odds_at_score") && jsonObject != null ) {
                        // Scanning from the top, an entry with the same id is replaced in place;
                        // otherwise the push goes to index 0 as soon as an entry with a smaller
                        // numeric id is found. Example: ids [12, 11, 10] with push 13 give [13,
                        // 12, 11, 10]; push 11 replaces the second entry; push 9 matches nothing
                        // and is dropped.
                        String pushMatchId = Helper.getSafeStringObjectFromJson(oddsAtScoreObject,"id");
                        synchronized (advanceCommentryBallDataList) {
                            for (int i = 0; i < advanceCommentryBallDataList.size(); i++) {
                                String id = Helper.getSafeStringObjectFromJson(Helper.getSafeObjectFromJson(advanceCommentryBallDataList.get(i),"odds_at_score"),"id");
                                Log.e("iDS",pushMatchId+" "+id);
                                if (pushMatchId.equalsIgnoreCase(id)){
                                    advanceCommentryBallDataList.remove(i);
                                    // The push is wrapped as {odds_at_score: ...} so it has the
                                    // same shape as fetched entries.
                                    JSONObject ballObject = new JSONObject().put("odds_at_score",oddsAtScoreObject);
                                    advanceCommentryBallDataList.add(i, ballObject);
                                    break;
                                } else if (Integer.parseInt(id) < Integer.parseInt(pushMatchId)){
                                    JSONObject ballObject = new JSONObject().put("odds_at_score",oddsAtScoreObject);
                                    advanceCommentryBallDataList.add(0,ballObject);
                                    break;
                                }
                            }
                            // An empty list never enters the loop, so the first push is appended
                            // here.
                            if (advanceCommentryBallDataList.isEmpty()) {
                                advanceCommentryBallDataList.add(new JSONObject().put("odds_at_score",oddsAtScoreObject));
                            }
                        }

                    } else if (content_type.equalsIgnoreCase("score") && matchJsonObject != null ) {
                        // A score push only patches the two score descriptions in the cached match
                        // object, and only when its match_id equals this screen's, ignoring case;
                        // the header row picks the change up on the rebuild.
                        JSONObject matchScoreObject = Helper.getSafeObjectFromJson(matchJsonObject,"score");
                        if(match_id.equalsIgnoreCase(Helper.getSafeStringObjectFromJson(scoreObject,"match_id"))){
                            matchScoreObject.put("batteamdesc", Helper.getSafeStringObjectFromJson(scoreObject,"batteamdesc"));
                            matchScoreObject.put("bwlteamdesc", Helper.getSafeStringObjectFromJson(scoreObject,"bwlteamdesc"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isOldScreenRefresh) {
            super.onPostExecute(isOldScreenRefresh);
            try {
                // Rows are cleared only for a parsed push. Because getCommentaryView appends,
                // without scoreFlag the new rows would follow the old ones unless refreshflag is
                // set.
                if(isOldScreenRefresh){
                    if(scoreFlag){
                        ballCommeantaryItems.clear();
                    }
                    getCommentaryView(advanceCommentryBallDataList, matchJsonObject);
                    addViewToAdapter();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        setTitle("Advance Commentary");
    }

    /**
     * Initial load: shows the progress dialog, fetches the match and its entries, appends the
     * entries without clearing the list, and builds the rows. The JSON-failure and network-error
     * branches dismiss the dialog themselves; on success addViewToAdapter dismisses it.
     */
    private void getAdvanceCommentryVolley(String advanceCommenteryUrl){
        // Showing ProgressBar here
        dialog.setMessage("Loading...");
        dialog.show();


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, advanceCommenteryUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("ONRESPONSE", response.toString());
                        try {
                            // getJSONObject throws if match is absent, which skips row building;
                            // the catch then only dismisses the dialog.
                            matchJsonObject = response.getJSONObject("match");

                            if(response.has("odds_at_scores")){
                                JSONArray ballJsonArray = response.getJSONArray("odds_at_scores");
                                synchronized (advanceCommentryBallDataList) {
                                for(int i=0;i<ballJsonArray.length();i++){
                                    advanceCommentryBallDataList.add(ballJsonArray.getJSONObject(i));
                                }
                                }

                            Log.e("BallList", advanceCommentryBallDataList.toString());
                            }

                            getCommentaryView(advanceCommentryBallDataList, matchJsonObject);
                            addViewToAdapter();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if(dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ONERRORResponse", error.toString());
                if(dialog.isShowing() && dialog != null)
                dialog.dismiss();
            }
        });

        //make request
        int socketTimeout = 600000;
        // Each attempt may wait 600000 ms. With 2 retries and a backoff multiplier of 1.0, Volley
        // doubles the timeout on each retry, so the three attempts get 600000, 1200000 and 2400000
        // ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                2,
                (float) 1.0);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);
    }





    /**
     * Appends rows to ballCommeantaryItems: an optional match header, then for each entry an overs
     * header when the overs string changes, followed by a market or session row. The only clearing
     * inside is under refreshflag. The parameters shadow the fields of the same names, and every
     * caller passes the fields themselves. getString throws for a missing id, score, _type or odds
     * field; that stops the build at that entry and keeps the rows already added.
     */
    public void getCommentaryView(ArrayList<JSONObject> advanceCommentryBallDataList,JSONObject matchJsonObject) throws JSONException {

        Item item = null;

        String team1;
        // Defaults to one space, so the title reads e.g. "2nd ODI,  " when no tournament is
        // present.
        String tournanemntTitle= " ";

        String team2;

        String matchTitle;
        String venue;

        String battingTeamName,battingTeamScore, bowlingTeamName, bowlingTeamScore, matchStatus;

        if(refreshflag){
            ballCommeantaryItems.clear();
        }

        //For Match Details
        if(matchJsonObject != null){
            team1 = Helper.getSafeStringObjectFromJson(matchJsonObject,"team1");
            team2 = Helper.getSafeStringObjectFromJson(matchJsonObject,"team2");
            matchTitle = Helper.getSafeStringObjectFromJson(matchJsonObject,"sequence_string");
            venue = Helper.getSafeStringObjectFromJson(matchJsonObject,"venue");

            if(matchJsonObject.has("tournament")){
                JSONObject tournamnetObject = Helper.getSafeObjectFromJson(matchJsonObject,"tournament");
                if(tournamnetObject != null){
                    tournanemntTitle = Helper.getSafeStringObjectFromJson(tournamnetObject,"title");

                }
            }

            // The header row is added only when the match carries a score key; without it there is
            // no header, even though team and venue were read.
            if(matchJsonObject.has("score")){
                JSONObject matchScoreObject = Helper.getSafeObjectFromJson(matchJsonObject,"score");
                HashMap<String, String> matchMap = new HashMap<>();

                if(matchScoreObject != null){
                    battingTeamName = Helper.getSafeStringObjectFromJson(matchScoreObject,"batteamname");
                    battingTeamScore = Helper.getSafeStringObjectFromJson(matchScoreObject,"batteamdesc");
                    bowlingTeamName = Helper.getSafeStringObjectFromJson(matchScoreObject, "bwlteamname");
                    bowlingTeamScore = Helper.getSafeStringObjectFromJson(matchScoreObject, "bwlteamdesc");
                    matchStatus = Helper.getSafeStringObjectFromJson(matchScoreObject,"status");

                    matchMap.put("BatTeamScore",  battingTeamName + " " + battingTeamScore);
                    matchMap.put("BwlTeamScore",   bowlingTeamName + " " + bowlingTeamScore);
                    matchMap.put("Status", matchStatus);
                }
                // Example: sequence_string "2nd ODI" and tournament title "Cup" give "2nd ODI,
                // Cup".
                matchMap.put("MatchTitle", matchTitle + ", " + tournanemntTitle);
                matchMap.put("Venue", venue);
                matchMap.put("Team1", team1);
                matchMap.put("Team2", team2);

                item = new AdvanceCommentaryMatchDetailsItem(this, matchMap);
                ballCommeantaryItems.add(item);
            }
        }

        //For ball to ball commentary
        String ball = null;

        // Once any entry has been seen, the flag hides the empty screen in later checks.
        if(!advanceCommentryBallDataList.isEmpty()) {
            isArticlesAdded = true;
        }

        synchronized (advanceCommentryBallDataList) {
        for(int i=0;i<advanceCommentryBallDataList.size();i++){
            JSONObject ballJsonObject = advanceCommentryBallDataList.get(i);
            JSONObject oddAtScoreObject = Helper.getSafeObjectFromJson(ballJsonObject,"odds_at_score");
            // After the loop, lastId is the id of the final entry in list order, which onLoadMore
            // uses as its paging cursor.
            lastId = oddAtScoreObject.getString("id");
            JSONObject scoreObject = oddAtScoreObject.getJSONObject("score");

            String batTeamName = Helper.getSafeStringObjectFromJson(scoreObject, "batteamname");
            String batTeamOvers = Helper.getSafeStringObjectFromJson(scoreObject, "batteamovers");
            String ball_event = Helper.getSafeStringObjectFromJson(scoreObject, "event");
            String ball_time = Helper.getSafeStringObjectFromJson(scoreObject, "created_at");

            // An overs header is added only when batteamovers differs from the previous entry's
            // value. Example: overs "12.3", "12.3", "12.4" give headers for 12.3 and 12.4, each
            // followed by its rows.
            if (ball==null || !ball.equals(scoreObject.getString("batteamovers"))){
                item = new AdvanceCommentaryBallNumberItem(this, batTeamOvers + " Overs", batTeamName, ball_event, ball_time);

                ballCommeantaryItems.add(item);
                ball = batTeamOvers;
            }

            String item_object_name = oddAtScoreObject.getString("_type");
            item = null;

            // Types other than market and session produce no row of their own, only a possible
            // overs header.
            if (item_object_name.equalsIgnoreCase("market") && oddAtScoreObject != null)
            {
                //TeamList Item
                JSONObject runnerObject = Helper.getSafeObjectFromJson(oddAtScoreObject, "runner");
                JSONObject oddObject = Helper.getSafeObjectFromJson(oddAtScoreObject, "odd");
                HashMap<String, String> ballmap = new HashMap<>();

                // The back price is stored as bet_1 and the lay price as bet2.
                ballmap.put("runner", runnerObject.getString("betfair_runner_name"));
                ballmap.put("bet_1",  oddObject.getString("back"));
                ballmap.put("bet2",  oddObject.getString("lay"));
                item =  new AdvanceCommentaryTeamListItem(ballmap, this);
            }
            else if (item_object_name.equalsIgnoreCase("session") && oddAtScoreObject != null) {
                //SessionList Item
                JSONObject sessionObject = Helper.getSafeObjectFromJson(oddAtScoreObject, "session");
                JSONObject sessionRunObject = Helper.getSafeObjectFromJson(oddAtScoreObject, "session_run");

                // A session entry missing either object adds no row. Example: innings 1 and title
                // "10 over" give "Inning 1, 10 over", with no_run as bet_1 and yes_run as bet2.
                if(sessionObject != null && sessionRunObject != null){
                    HashMap<String, String> runnerMap = new HashMap<>();
                    Log.e("Title",sessionObject.getString("innings"));
                    String inningTitle = "Inning "+sessionObject.getString("innings")+", "+sessionObject.getString("title");

                    runnerMap.put("runner", inningTitle);

                    runnerMap.put("bet_1", sessionRunObject.getString("no_run"));
                    runnerMap.put("bet2", sessionRunObject.getString("yes_run"));

                    item = new AdvanceCommentarySessionListItem(this, runnerMap);
                }

            }

            if(item != null){
                ballCommeantaryItems.add(item);
            }
        }
        }
        // Refreshes the navigation details with the tournament title, or a single space when none
        // was found.
        setNavigationManagerDetails(activityName, "cricket", tournanemntTitle, "Advance Commentary", null, event_type, match_id);
    }

    /**
     * Updates the empty-screen state, then creates the adapter over the row list on first use or
     * notifies it of changes afterwards. It also dismisses the loading dialog and clears
     * scoreFlag, which lets load-more run again after a push.
     */
    public void addViewToAdapter(){

        getAdvanceCommentaryListView();
        if (customAdapter == null) {
            Log.e("items", ballCommeantaryItems.toString());
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customAdapter = new MatchAdvanceCommentaryCustomAdapter(this, inflater, ballCommeantaryItems);
            advanceCommentaryListView.setAdapter(customAdapter);

        } else {
            customAdapter.notifyDataSetChanged();
        }

        if(dialog.isShowing() && dialog != null)
         dialog.dismiss();

        scoreFlag = false ;
    }



    @Override
    public void onRefresh() {

        if(Helper.isNetworkConnected(context)) {

            advanceCommenteryUrl = "http://cricket-api.example/api/v1/matches/"+match_id+"/advance_commentary.json";

            Log.e("Url Refresh", advanceCommenteryUrl);


            AsyncTask<String, Void, JSONArray> task = new AsyncTask<String, Void, JSONArray>() {
                @Override
                protected JSONArray doInBackground(String... params) {
                    Log.d(TAG, "########################################");

                    JSONparser jParser = new JSONparser();
                    // The fetch runs on the background thread, and matchJsonObject is replaced
                    // here, off the UI thread, before onPostExecute rebuilds from it.
                    JSONObject jsonObject = jParser.getJSONFromUrl(advanceCommenteryUrl);
                    JSONArray ballJsonArray = null;
                    try {

                        if (jsonObject.has("odds_at_scores")) {
                            ballJsonArray = jsonObject.getJSONArray("odds_at_scores");
                        }

                        matchJsonObject = jsonObject.getJSONObject("match");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ballJsonArray = null;
                    }
                    // This is null when the response has no odds_at_scores or parsing failed;
                    // onPostExecute then leaves the list empty and can rebuild only the header.
                    return ballJsonArray;
                }

                @Override
                protected void onPostExecute(JSONArray ballJsonArray) {
                    super.onPostExecute(ballJsonArray);

                    try {
                        synchronized (advanceCommentryBallDataList) {
                        // Rows are cleared here directly because onRefresh does not set
                        // refreshflag.
                        advanceCommentryBallDataList.clear();
                        ballCommeantaryItems.clear();
                        if (ballJsonArray != null) {
                            for (int i = 0; i < ballJsonArray.length(); i++) {
                                advanceCommentryBallDataList.add(ballJsonArray.getJSONObject(i));
                            }
                            Log.e("BallList", advanceCommentryBallDataList.toString());
                        }
                        }

                            getCommentaryView(advanceCommentryBallDataList, matchJsonObject);
                            addViewToAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // onLoad runs even after a JSON failure, so the pull spinner stops.
                    onLoad();
                }
            };
            task.execute();
        } else {
            onLoad();
        }

    }


    @Override
    public void onLoadMore() {

        if( refreshflag==true || scoreFlag==true)  {
        } else
        {

            refreshflag=true;
             if(Helper.isNetworkConnected(context)) {

            // Example: if the last row came from entry id 57, the request ends with
            // advance_commentary.json?last_id=57.
            advanceCommenteryUrl = "http://cricket-api.example/api/v1/matches/" + match_id + "/advance_commentary.json" + "?last_id=" + lastId;
            Log.e("LoadMore", advanceCommenteryUrl);

                AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {
                        Log.d(TAG, "########################################");


                        JSONparser jParser = new JSONparser();
                        JSONObject jsonObject = jParser.getJSONFromUrl(advanceCommenteryUrl);

                        try {
                            Helper.getSafeObjectFromJson(jsonObject,"match");
                            if (jsonObject.has("odds_at_scores")) {
                                JSONArray ballJsonArray = Helper.getSafeArrayFromJson(jsonObject,"odds_at_scores");
                                // New entries go after the existing ones, under the same lock that
                                // SetUpdateTask uses.
                                synchronized (advanceCommentryBallDataList) {
                                for(int i=0;i<ballJsonArray.length();i++){
                                    advanceCommentryBallDataList.add(ballJsonArray.getJSONObject(i));
                                }
                                }
                                Log.e("BallList", advanceCommentryBallDataList.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                        return true;
                    }


                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        try {
                            // getCommentaryView clears the rows first because refreshflag is still
                            // true here; resetting the flag before this call would duplicate every
                            // row.
                            getCommentaryView(advanceCommentryBallDataList,matchJsonObject );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        refreshflag=false;
                        // This path skips addViewToAdapter, so the empty-screen state is not
                        // re-evaluated.
                        if (customAdapter != null) {
                            customAdapter.notifyDataSetChanged();
                        }
                        onLoad();
                    }

                };

                task.execute();

            } else {
                // Without a network the flag is released at once, so a later pull can try again.
                refreshflag=false;
                onLoad();
            }
        }

    }


    /**
     * Ends both pull animations; refresh and load-more call it when they finish.
     */
    private void onLoad() {

        advanceCommentaryListView.stopRefresh();
        advanceCommentaryListView.stopLoadMore();
        advanceCommentaryListView.setRefreshTime("");
    }

    /**
     * Shows the footer only when there are more than 10 rows: 11 rows show it, 10 hide it.
     */
    public void addFooter() {
        if (ballCommeantaryItems.size()>10) {
            advanceCommentaryListView.getFooterView()
                    .setVisibility(View.VISIBLE);
        } else {
            advanceCommentaryListView.getFooterView()
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the list and the empty-state screen. The screen is hidden exactly when
     * isArticlesAdded is true; otherwise it is shown and load-more is switched off. With no rows
     * at all, load-more is switched off in either case. A match header alone counts as a row, so a
     * match with no entries yet shows the header together with the empty screen.
     */
    public void getAdvanceCommentaryListView() {
        if(ballCommeantaryItems.size() > 0){
            advanceCommentaryListEmptyScreen.setVisibility(View.VISIBLE);
            if(isArticlesAdded){
                advanceCommentaryListEmptyScreen.setVisibility(View.GONE);
            }
            else {
                advanceCommentaryListView.setPullLoadEnable(false);
                advanceCommentaryListView.setFooterDividersEnabled(false);
                advanceCommentaryListEmptyScreen.setVisibility(View.VISIBLE);
            }
        } else {
            advanceCommentaryListView.setPullLoadEnable(false);
            advanceCommentaryListView.setFooterDividersEnabled(false);

            if(isArticlesAdded){
                advanceCommentaryListEmptyScreen.setVisibility(View.GONE);
            } else {
                advanceCommentaryListEmptyScreen.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.actionSetting);
        item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.actionSetting){
            createDialogForSetting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the settings dialog: locale radio buttons that store the choice immediately, and a
     * voice-commentary checkbox whose state is applied only on Save.
     */
    public void createDialogForSetting(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Setting")
                .customView(R.layout.setting_selection_layout, true)
                .positiveText("Save");

        final MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();

        // selectionList is assigned before any checkbox state is restored, because setChecked
        // below triggers onCheckedChanged, which toggles its visibility.
        selectionList = (LinearLayout) view.findViewById(R.id.selectionList) ;
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        final RadioButton englishButton = (RadioButton) view.findViewById(R.id.englishRadioBtn);
        final RadioButton hindiButton = (RadioButton) view.findViewById(R.id.hindiRadioBtn);

        // The locale is written to preferences on every change, without waiting for Save.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.englishRadioBtn) {
                    locale = "english";
                }
                if (checkedId == R.id.hindiRadioBtn) {
                    locale = "hindi";
                }
                ZalmeTorApplication.appEditor.putString("locale",locale).commit();
            }
        });
        // The listener is already attached, so restoring the checked button fires it and writes
        // the same locale to preferences again.
        if (locale!=null){

            if (locale.equalsIgnoreCase("english"))
            {
                englishButton.setChecked(true);
            }
            if (locale.equalsIgnoreCase("hindi"))
            {
                hindiButton.setChecked(true);
            }
        }
        //Checkbox
        CheckBox commentaryCheck = (CheckBox) view.findViewById(R.id.commentaryOption);
        CheckBox scoreCheck = (CheckBox) view.findViewById(R.id.scoreCheckBox);
        CheckBox bhavCheck = (CheckBox) view.findViewById(R.id.bhavCheckBox);
        CheckBox sessionCheck = (CheckBox) view.findViewById(R.id.sessionCheckBox);

        // The activity is the listener, so isCommentaryON and the option list's visibility follow
        // this box.
        commentaryCheck.setOnCheckedChangeListener(this);

        // Pre-checked only when voice commentary is on and bound to this match; otherwise the box
        // starts unchecked and isCommentaryON keeps the value it last had.
        if(subscribedMatchId != null && match_id.equalsIgnoreCase(subscribedMatchId) && canspeak){
            commentaryCheck.setChecked(true);
        }
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When commentary is on, a binding to a different match is dropped, this match
                // becomes the stored voice-commentary match and the manager subscribes. When it is
                // off, the stored binding is cleared and the manager unsubscribes.
                canspeak = isCommentaryON;

                ZalmeTorApplication.appEditor.putBoolean("voice_commentary", isCommentaryON).commit();

                if(canspeak) {
                    AdvanceCommentaryManager.allow(true);
                    if (subscribedMatchId != null && !match_id.equalsIgnoreCase(subscribedMatchId)) {
                        AdvanceCommentaryManager.unSubscribeToChannel();
                    }

                    ZalmeTorApplication.appEditor.putString("voice_commentary_match_id", match_id).putBoolean("voice_commentary_subscribes",true).commit();

                    subscribedMatchId = match_id;
                    AdvanceCommentaryManager.subscribeToChannel();
                } else {
                    // The editor applies removals before puts on commit, so
                    // voice_commentary_match_id ends up stored as an empty string;
                    // subscribedMatchId in memory keeps its old value.
                    ZalmeTorApplication.appEditor.putString("voice_commentary_match_id", "").putBoolean("voice_commentary_subscribes",false).remove("voice_commentary_match_id").commit();
                    AdvanceCommentaryManager.unSubscribeToChannel();
                }

                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Option list inside the settings dialog; it is null until the dialog is first built.
     */
    LinearLayout selectionList = null;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.commentaryOption) {
            isCommentaryON = isChecked;
            if(isChecked)
                selectionList.setVisibility(View.VISIBLE);
            else
                selectionList.setVisibility(View.GONE);
        }

    }
}
