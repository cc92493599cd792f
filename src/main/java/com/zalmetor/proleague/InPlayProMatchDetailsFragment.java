/*
 * Shows one in-play match as a pull-to-refresh list and keeps it current from live broadcasts.
 * getMatch fetches the match over Volley and fills raw JSON lists (markets, sessions, session bet
 * slips) plus the match object. getViewFromData turns that shared state into list items. The two
 * broadcast receivers patch the same JSON in place through updateScore, updateSession,
 * updateMarket and updateEvent, then rebuild the list the same way. Receivers are registered in
 * onCreateView and released in onDestroyView, and the first load starts in onViewCreated, so the
 * lists and the adapter exist before any rebuild.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmetor.Item;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.singleton.NavigationManager;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InPlayProMatchDetailsFragment extends Fragment implements XListView.IXListViewListener {

    LayoutInflater inflater;
    Activity context;
    /**
     * Restored from the arguments bundle in onCreateView, so it survives the fragment being
     * re-created; also compared against incoming commentary events.
     */
    private String match_id;
    private String auth_token;
    private FragmentListenerCallback fragmentListenerCallback;
    /**
     * Static, so every instance shares the one queue; it is taken from the application in
     * onViewCreated.
     */
    public static RequestQueue requestQueue;
    XListView inPlayDetailsListView;
    ArrayList<Item> matchItemList;
    InPlayMatchDetailsAdapter inPlayMatchAdapter;
    ProgressDialog dialog;
    JSONObject matchJsonObject;
    /**
     * Holds each element of the response's "markets" array whole, still wrapped, so readers must
     * unwrap the inner "market" object first.
     */
    ArrayList<JSONObject> marketJsonArray;
    /**
     * Holds the unwrapped "session" objects; updateSession edits these in place and isAnyBetOpen
     * reads them.
     */
    ArrayList<JSONObject> sessionJsonArray;
    /**
     * Bet slips flattened from every session's "user_session_bet_slips", in session order.
     */
    ArrayList<JSONObject> sessionBetsJsonArray;
    /**
     * Runner id to runner name, filled while market rows are built and read later when bet rows
     * are built; it is never cleared, so entries from earlier loads stay and a repeated id is
     * overwritten.
     */
    Map<String, String> runnerNameMap;
    /**
     * Session id to session title, filled and used the same way as runnerNameMap for session bet
     * rows.
     */
    Map<String, String> sessionNameMap;
    BroadcastReceiver oddsReciever;
    BroadcastReceiver scoreUpdate;
    RelativeLayout progressLayout;
    /**
     * Label of the last commentary event; placed in the status row only while eventOccured is
     * true.
     */
    String event;
    String proEventCoins;
    /**
     * Set by updateEvent, cleared by updateMarket and by the delayed clear in updateEvent.
     */
    boolean eventOccured = false;
    /**
     * Counts accepted commentary events so a delayed clear can tell whether a newer event has
     * arrived since it was scheduled.
     */
    private int eventSerial;
    /**
     * showProgressBar picks whether getMatch shows the full progress layout; pull-to-refresh turns
     * it off because the list shows its own indicator.
     */
    Button onclick;    boolean showProgressBar = true;
    /**
     * True while a refresh request is in flight; onRefresh ignores pulls while it is set, and
     * onLoad clears it on every outcome.
     */
    boolean refreshFlag = false;
    /**
     * Host activity; getViewFromData calls its updateCoins after every rebuild.
     */
    private TournamentProDetailActivity activity;
    NavigationManager navigationManager=NavigationManager.getInstance();

    /** For the framework, which makes the fragment again after a rotation or a restored process. */
    public InPlayProMatchDetailsFragment() {
    }

    /**
     * Puts match_id into the arguments as well as the field, since only the arguments are kept
     * when the framework re-creates the fragment through the empty constructor.
     */
    public InPlayProMatchDetailsFragment(String match_id, TournamentProDetailActivity activity) {
        this.match_id = match_id;
        this.activity=activity;
        Bundle args = new Bundle();
        args.putString("match_id", match_id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than the field, so a re-created instance still knows its
        // match.
        match_id = getArguments().getString("match_id");
        // The host must be a TournamentProDetailActivity, or this cast throws.
        activity = (TournamentProDetailActivity) getActivity();
        // Registering here pairs with unregistering in onDestroyView, so each created view has
        // exactly one pair of receivers.
        registerReciever();
        return inflater.inflate(R.layout.fragment_in_play_pro_match_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The ProgressDialog is built but loading is shown through progressLayout instead.
        dialog = new ProgressDialog(getActivity());
        requestQueue = ZalmeTorApplication.getRequestQueue();
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        matchItemList = new ArrayList<>();
        // Name maps are made once per view, so a refresh keeps their old entries.
        runnerNameMap = new TreeMap<>();
        sessionNameMap = new TreeMap<>();
        marketJsonArray = new ArrayList<>();
        sessionJsonArray = new ArrayList<>();
        sessionBetsJsonArray = new ArrayList<>();

        inPlayDetailsListView = (XListView) view.findViewById(R.id.inPlayDetailsListView);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        // The preferences are read with an empty default, so auth_token ends up holding an empty
        // string, not null, when no token is stored.
        if (ZalmeTorApplication.mPrefs.getString("auth_token", "") != null) {
            auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
        }

        String url = "https://server.example/api/v2/pro_event_subscription_matches/" + match_id + ".json?auth_token=" + auth_token;
        // The request is queued before the adapter exists, but Volley delivers the response on the
        // main thread after this method returns, so the adapter is set by then.
        getMatch(url);

        inPlayMatchAdapter = new InPlayMatchDetailsAdapter(context, matchItemList, inflater);
        inPlayDetailsListView.setAdapter(inPlayMatchAdapter);

        inPlayDetailsListView.setPullRefreshEnable(true);
        inPlayDetailsListView.setPullLoadEnable(false);
        // Pulling down calls onRefresh on this fragment.
        inPlayDetailsListView.setXListViewListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible again, the next load shows the full progress layout
        // once more.
        if (isVisibleToUser) {
            showProgressBar = true;
        }
    }

    public void getMatch(String url) {
        // The auth token is masked so it never reaches the log
        Log.e("url", url.replaceAll("auth_token=[^&]*", "auth_token=***"));

        // With no network, onLoad still runs so a pull-to-refresh spinner does not keep spinning.
        if (!Helper.isNetworkConnected(context)) {
            Helper.noConnection(context);
            onLoad();
        } else {
            // Only first loads and loads after the page became visible show the full layout;
            // pull-to-refresh loads leave it hidden.
            if (showProgressBar && progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("response", response.toString());

                            try {
                                // Each section is read only when its key is present; the lists are
                                // appended to, not replaced, so onRefresh must call clearList
                                // before fetching again.
                                if (response.has("match"))
                                    matchJsonObject = Helper.getSafeObjectFromJson(response, "match");

                                if (response.has("markets")) {
                                    JSONArray marketArray = Helper.getSafeArrayFromJson(response, "markets");
                                    for (int i = 0; i < marketArray.length(); i++) {
                                        JSONObject marketJsonObject = marketArray.getJSONObject(i);
                                        marketJsonArray.add(marketJsonObject);
                                    }
                                }
                                if (response.has("sessions")) {
                                    JSONArray sessionArray = Helper.getSafeArrayFromJson(response, "sessions");
                                    for (int i = 0; i < sessionArray.length(); i++) {
                                        // Each element is a wrapper whose "session" object is
                                        // stored unwrapped; its bet slips are copied out right
                                        // away so getViewFromData can list them after all session
                                        // rows.
                                        JSONObject sessionObject = Helper.getSafeObjectFromJson(sessionArray.getJSONObject(i), "session");
                                        sessionJsonArray.add(sessionObject);
                                        JSONArray sessionBetsArray = Helper.getSafeArrayFromJson(sessionObject, "user_session_bet_slips");
                                        for (int j = 0; j < sessionBetsArray.length(); j++) {
                                            sessionBetsJsonArray.add(sessionBetsArray.getJSONObject(j));
                                        }
                                    }
                                }

                                // Runs only when parsing got through every section; a
                                // JSONException part way leaves the lists partly filled and the
                                // screen not rebuilt.
                                getViewFromData();
                                inPlayMatchAdapter.notifyDataSetChanged();
                                if (progressLayout != null)
                                    progressLayout.setVisibility(View.GONE);
                                if (refreshFlag)
                                    refreshFlag = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success and after a parse failure, so the pull-to-refresh
                            // state is always reset.
                            onLoad();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);
                    // Only an auth failure takes the user out: stored login data is dropped, other
                    // screens are told with an "Action_Logout" broadcast, the host closes and the
                    // login screen opens. Other errors just hide the progress layout.
                    if (error instanceof AuthFailureError) {
                        Helper.OnLogout();
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("Action_Logout");
                        InPlayProMatchDetailsFragment.this.context.sendBroadcast(refreshIntent);
                        context.finish();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        // Lets the host react too; the callback is set in onAttach.
                        if (fragmentListenerCallback != null) {
                            fragmentListenerCallback.onFragmentInteraction();
                        }
                    }
                    onLoad();
                }
            });

            // 600000 ms is ten minutes for the first attempt.
            int socketTimeout = 600000;
            // Two retries with multiplier 1.0: Volley grows the timeout by timeout × 1.0 before
            // each retry, so attempts wait 600000, 1200000 and 2400000 ms, three attempts in all.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListenerCallback, or attaching throws
        // ClassCastException.
        fragmentListenerCallback = (FragmentListenerCallback) context;
    }

    /**
     * Rebuilds the whole list from the stored JSON in a fixed order: each market's header and
     * runner rows, the session header and rows, each market's bet-slip header and rows, the
     * session-bet header and rows, and finally the status row inserted at index 0. Runner and
     * session rows must come before bet rows because they fill the name maps the bet rows look up.
     * Every caller follows it with notifyDataSetChanged.
     */
    public void getViewFromData() {

        // The item list is rebuilt from nothing each call, so repeated calls never duplicate rows.
        if (!matchItemList.isEmpty())
            matchItemList.clear();

        proEventCoins = Helper.getSafeStringObjectFromJson(matchJsonObject, "pro_event_subscription_coins");
        // commit writes synchronously, so the stored coin value is current before updateCoins runs
        // at the end.
        ZalmeTorApplication.appEditor.putString("pro_event_subscription_coins", proEventCoins);
        ZalmeTorApplication.appEditor.commit();

        // Team names and score strings come from the "score" object, which updateScore may have
        // swapped for a newer one.
        JSONObject scoreJsonObject = Helper.getSafeObjectFromJson(matchJsonObject, "score");
        Map<String, String> betStatusMap = new HashMap<>();

        String team1 = Helper.getSafeStringObjectFromJson(scoreJsonObject, "batteamname");
        String team1Score = Helper.getSafeStringObjectFromJson(scoreJsonObject, "batteamdesc");
        String team2 = Helper.getSafeStringObjectFromJson(scoreJsonObject, "bwlteamname");
        String team2Score = Helper.getSafeStringObjectFromJson(scoreJsonObject, "bwlteamdesc");
        String matchStatus = Helper.getSafeStringObjectFromJson(scoreJsonObject, "status");

        betStatusMap.put("team1_name", team1);
        betStatusMap.put("team2_name", team2);
        betStatusMap.put("team1_score", team1Score);
        betStatusMap.put("team2_score", team2Score);

        betStatusMap.put("match_status", matchStatus);

        // The navigation title becomes the two team names joined, for example "Team A vs Team B".
        navigationManager.setEvent(team1 + " vs " + team2);

        // The event label goes into the status row only while an event is being shown; the status
        // flag is written in both cases.
        if (eventOccured) {
            betStatusMap.put("event_occured_status", String.valueOf(eventOccured));
            betStatusMap.put("event_occured", event);
        } else {
            betStatusMap.put("event_occured_status", String.valueOf(eventOccured));
        }
        for (int i = 0; i < marketJsonArray.size(); i++) {

            JSONObject marketJsonObject = marketJsonArray.get(i);
            JSONObject marketObject = Helper.getSafeObjectFromJson(marketJsonObject, "market");

            String marketType = Helper.getSafeStringObjectFromJson(marketObject, "betfair_market_type");
            // One header per market, followed by one row per runner of that market.
            matchItemList.add(new MatchMarketWinnerHeaderProListItem(context, marketType));

            JSONArray runnerArray = Helper.getSafeArrayFromJson(marketObject, "runners");
            for (int j = 0; j < runnerArray.length(); j++) {

                Map<String, String> marketWnner = new HashMap<>();
                JSONObject runnerJsonObject = null;
                try {
                    // If an element can't be read, runnerJsonObject stays null and the row is
                    // still built from it.
                    runnerJsonObject = runnerArray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject runnerObject = Helper.getSafeObjectFromJson(runnerJsonObject, "runner");

                marketWnner.put("runner", Helper.getSafeStringObjectFromJson(runnerObject, "betfair_runner_name"));
                // Prices go in under both "lagai"/"khai" and "back"/"lay".
                marketWnner.put("lagai", Helper.getSafeStringObjectFromJson(runnerObject, "back"));
                marketWnner.put("khai", Helper.getSafeStringObjectFromJson(runnerObject, "lay"));

                marketWnner.put("can_back", String.valueOf(Helper.getSafeBooleanObjectFromJson(runnerObject, "can_back")));
                marketWnner.put("can_lay", String.valueOf(Helper.getSafeBooleanObjectFromJson(runnerObject, "can_lay")));

                marketWnner.put("position", Helper.getSafeStringObjectFromJson(runnerObject, "user_runner_position"));
                // Every runner row also carries its market's status, so a row can reflect a
                // suspended market.
                marketWnner.put("status", String.valueOf(Helper.getSafeStringObjectFromJson(marketObject, "status")));
                String market_id = Helper.getSafeStringObjectFromJson(marketObject, "id");
                String betfair_market_type = Helper.getSafeStringObjectFromJson(marketObject, "betfair_market_type");
                String market_status = Helper.getSafeStringObjectFromJson(marketObject, "status");
                String runner_id = Helper.getSafeStringObjectFromJson(runnerObject, "id");
                String runner_status = Helper.getSafeStringObjectFromJson(runnerObject, "status");
                String betfair_selection_id = Helper.getSafeStringObjectFromJson(runnerObject, "betfair_selection_id");
                String betfair_runner_name = Helper.getSafeStringObjectFromJson(runnerObject, "betfair_runner_name");
                String b_back = Helper.getSafeStringObjectFromJson(runnerObject, "back");
                String b_lay = Helper.getSafeStringObjectFromJson(runnerObject, "lay");
                String can_back = Helper.getSafeStringObjectFromJson(runnerObject, "can_back");
                String can_lay = Helper.getSafeStringObjectFromJson(runnerObject, "can_lay");

                marketWnner.put("match_id", match_id);
                marketWnner.put("runner_id", runner_id);
                marketWnner.put("runner_status", runner_status);
                marketWnner.put("betfair_selection_id", betfair_selection_id);
                marketWnner.put("betfair_runner_name", betfair_runner_name);
                marketWnner.put("back", b_back);
                marketWnner.put("lay", b_lay);
                marketWnner.put("can_back", can_back);
                marketWnner.put("can_lay", can_lay);
                marketWnner.put("market_status", market_status);
                marketWnner.put("betfair_market_type", betfair_market_type);


                // Filled here so the market bet-slip rows built further down can show runner names
                // instead of ids.
                runnerNameMap.put(runner_id, betfair_runner_name);

                // Passing this gives each row a link back to the fragment.
                matchItemList.add(new MatchMarketWinnerProListItem(context, marketWnner, this));
            }
        }

        // One session header is always added, even when the match has no sessions.
        matchItemList.add(new MatchMarketSessionHeaderProListItem(context));

        for (int i = 0; i < sessionJsonArray.size(); i++) {
            JSONObject sessionObjec = sessionJsonArray.get(i);

            String session_id = Helper.getSafeStringObjectFromJson(sessionObjec, "id");
            String session_match_id = Helper.getSafeStringObjectFromJson(sessionObjec, "match_id");
            String session_innings = Helper.getSafeStringObjectFromJson(sessionObjec, "innings");
            String session_overs = Helper.getSafeStringObjectFromJson(sessionObjec, "overs");
            String session_can_yes = Helper.getSafeStringObjectFromJson(sessionObjec, "can_yes");
            String session_can_no = Helper.getSafeStringObjectFromJson(sessionObjec, "can_no");
            String session_title = Helper.getSafeStringObjectFromJson(sessionObjec, "title");

            // Run and rate values come from the nested "session_run" object, which updateSession
            // patches in place.
            JSONObject sessionRunObject = Helper.getSafeObjectFromJson(sessionObjec, "session_run");
            Map<String, String> sessionBet = new HashMap<String, String>();
            sessionBet.put("session", Helper.getSafeStringObjectFromJson(sessionObjec, "title"));
            sessionBet.put("yes_run", Helper.getSafeStringObjectFromJson(sessionRunObject, "yes_run"));
            sessionBet.put("no_run", Helper.getSafeStringObjectFromJson(sessionRunObject, "no_run"));
            sessionBet.put("yes_rate", Helper.getSafeStringObjectFromJson(sessionRunObject, "yes_rate"));
            sessionBet.put("no_rate", Helper.getSafeStringObjectFromJson(sessionRunObject, "no_rate"));

            sessionBet.put("session_market_status", String.valueOf(Helper.getSafeStringObjectFromJson(sessionObjec, "status")));
            sessionBet.put("can_yes", String.valueOf(Helper.getSafeBooleanObjectFromJson(sessionObjec, "can_yes")));
            sessionBet.put("can_no", String.valueOf(Helper.getSafeBooleanObjectFromJson(sessionObjec, "can_no")));

            String session_run_id = Helper.getSafeStringObjectFromJson(sessionRunObject, "id");
            String session_no_run = Helper.getSafeStringObjectFromJson(sessionRunObject, "no_run");
            String session_yes_run = Helper.getSafeStringObjectFromJson(sessionRunObject, "yes_run");
            sessionBet.put("session_id", session_id);
            sessionBet.put("session_run_id", session_run_id);
            sessionBet.put("match_id", session_match_id);
            sessionBet.put("innings", session_innings);
            sessionBet.put("overs", session_overs);

            sessionBet.put("can_no", session_can_no);
            sessionBet.put("can_yes", session_can_yes);
            sessionBet.put("title", session_title);
            sessionBet.put("yes_run", session_yes_run);
            sessionBet.put("no_run", session_no_run);

            // Lets session bet rows built below show the session title for a slip's session_id.
            sessionNameMap.put(session_id, session_title);
            matchItemList.add(new MatchMarketSessionProListItem(context, sessionBet, this));
        }


        for (int i = 0; i < marketJsonArray.size(); i++) {
            try {
                // Walks the markets a second time, now for the user's own bet slips, so all bet
                // sections come after all price sections.
                JSONObject marketJsonObject = Helper.getSafeObjectFromJson(marketJsonArray.get(i), "market");
                JSONArray marketBetsJsonArray = Helper.getSafeArrayFromJson(marketJsonObject, "user_market_bet_slips");

                String marketType = Helper.getSafeStringObjectFromJson(marketJsonObject, "betfair_market_type");
                matchItemList.add(new MatchMarketMatchBetsHeaderProListItem(context, marketType));

                for (int j = 0; j < marketBetsJsonArray.length(); j++) {
                    Map<String, String> marketBetsMap = new HashMap<>();
                    JSONObject marketBetsObjects = marketBetsJsonArray.getJSONObject(j);

                    String runnerId = Helper.getSafeStringObjectFromJson(marketBetsObjects, "runner_id");
                    String runnerStake = Helper.getSafeStringObjectFromJson(marketBetsObjects, "stake");
                    String runnerOdds = Helper.getSafeStringObjectFromJson(marketBetsObjects, "odds");
                    String runnerMode = Helper.getSafeStringObjectFromJson(marketBetsObjects, "actions");
                    // Looked up in runnerNameMap, which the runner loop above filled; an unknown
                    // runner id gives a null name.
                    String runnerName = runnerNameMap.get(runnerId);

                    marketBetsMap.put("runner", runnerName);
                    marketBetsMap.put("stake", runnerStake);
                    marketBetsMap.put("odds", runnerOdds);
                    marketBetsMap.put("mode", runnerMode);
                    matchItemList.add(new MatchMarketProMarketBetsListItems(context, marketBetsMap));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        matchItemList.add(new MatchMarketSessionBetsHeaderProListItem(context, null));

        for (int i = 0; i < sessionBetsJsonArray.size(); i++) {
            Map<String, String> sessionBetsListMap = new HashMap<>();
            JSONObject sessionBetsObjects = sessionBetsJsonArray.get(i);
            String sessionId = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "session_id");
            String sessionRuns = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "runs");
            String sessionRate = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "id");
            String sessionAmount = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "coins_debited");
            String sessionSettledAmount = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "coins_credited");
            String sessionMode = Helper.getSafeStringObjectFromJson(sessionBetsObjects, "action");
            // A slip whose session_id is not in sessionNameMap gets a null name.
            String sessionName = sessionNameMap.get(sessionId);
            sessionBetsListMap.put("id", sessionName);
            sessionBetsListMap.put("runs", sessionRuns);
            sessionBetsListMap.put("rate", sessionRate);
            sessionBetsListMap.put("amount", sessionAmount);
            sessionBetsListMap.put("settleAmount", sessionSettledAmount);
            sessionBetsListMap.put("mode", sessionMode);

            matchItemList.add(new MatchMarketSessionProBetsListItems(context, sessionBetsListMap));
        }

        // The status row reads "OPEN" if any session or runner can take a bet, otherwise "CLOSE".
        if (isAnyBetOpen())
            betStatusMap.put("bet_status", "OPEN");
        else
            betStatusMap.put("bet_status", "CLOSE");

        // Inserted last but at index 0, so it is the first row even though its open state depends
        // on everything read above.
        matchItemList.add(0, new MatchBetOpenCloseProListItem(context, betStatusMap));
        activity.updateCoins();
    }

    /**
     * Sessions are checked first, then markets; the first open one with a usable side returns
     * true. For example, a session with status "open", can_yes false and can_no true gives true
     * without reading any market. A market only counts if its status is "OPEN" (any case) and one
     * runner has can_lay or can_back true.
     */
    public boolean isAnyBetOpen() {

        JSONObject sessionJsonObject;
        boolean betOpen = false;
        try {

            for (int i = 0; i < sessionJsonArray.size(); i++) {
                sessionJsonObject = sessionJsonArray.get(i);
                if (Helper.getSafeStringObjectFromJson(sessionJsonObject, "status").equalsIgnoreCase("OPEN")) {
                    // org.json getBoolean throws when the key is missing, which jumps to the catch
                    // and returns what was found so far.
                    if (sessionJsonObject.getBoolean("can_yes") || sessionJsonObject.getBoolean("can_no")) {
                        betOpen = true;
                        break;
                    }
                }
            }

            if (!betOpen) {
                for (int i = 0; i < marketJsonArray.size(); i++) {

                    JSONObject marketObject = marketJsonArray.get(i).getJSONObject("market");

                    if (marketObject.getString("status").equalsIgnoreCase("OPEN")) {
                        JSONArray runnerJsonArray = marketObject.getJSONArray("runners");

                        for (int j = 0; j < runnerJsonArray.length(); j++) {
                            JSONObject runnerObject = runnerJsonArray.getJSONObject(j).getJSONObject("runner");
                            // updateMarket stores these flags as the strings "true" and "false";
                            // org.json getBoolean accepts those strings as well as real booleans.
                            if (runnerObject.getBoolean("can_lay") || runnerObject.getBoolean("can_back")) {
                                betOpen = true;
                                break;
                            }
                        }
                    }

                    // Stops the outer market loop too once an inner runner was found open.
                    if (betOpen) {
                        break;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("exception", e.toString());
        }
        return betOpen;
    }

    public void registerReciever() {

        // Receives "Odds_Updates" broadcasts; only "cricket_running_commentary" messages change
        // state, but every message, even one that fails to parse, still rebuilds the list.
        oddsReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String oddsJson = intent.getStringExtra("odds");
                JSONObject oddJsonObject;
                try {
                    // A null or malformed extra throws JSONException here and skips straight to
                    // the rebuild.
                    oddJsonObject = new JSONObject(oddsJson);
                    if (oddJsonObject.getString("type").equalsIgnoreCase("cricket_running_commentary")) {
                        updateEvent(oddJsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            }
        };

        // Receives "Action_Pubnub" broadcasts and passes each message to the updater for its type:
        // score, session or odds. Other types change nothing, but the list is still rebuilt.
        scoreUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String oddsJson = intent.getStringExtra("PubnubMsg");
                JSONObject oddJsonObject;
                try {
                    oddJsonObject = new JSONObject(oddsJson);

                    String type = oddJsonObject.getString("type");
                    if (type.equalsIgnoreCase("score")) {
                        updateScore(oddJsonObject);
                    }
                    if (type.equalsIgnoreCase("session")) {
                        updateSession(oddJsonObject);
                    }
                    if (type.equalsIgnoreCase("odds")) {
                        updateMarket(oddJsonObject);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            }
        };

        // Registered on the activity, so it must be given back through getActivity in
        // onDestroyView while the fragment is still attached.
        getActivity().registerReceiver(scoreUpdate, new IntentFilter("Action_Pubnub"));
        getActivity().registerReceiver(oddsReciever, new IntentFilter("Odds_Updates"));

    }

    /**
     * Patches the stored session whose id and match_id both equal the update's: status and the
     * can_yes/can_no flags are replaced, then the run and rate values too when the two
     * "session_run" objects carry the same session_id. Nothing is added when no stored session
     * matches.
     */
    public void updateSession(JSONObject sessionUpdateJsonObject) {

        JSONObject sessionOriginalJsonObject = null;

        try {
            for (int i = 0; i < sessionJsonArray.size(); i++) {

                sessionOriginalJsonObject = sessionJsonArray.get(i);
                JSONObject sessionUpdateObject = Helper.getSafeObjectFromJson(sessionUpdateJsonObject, "session");

                int originalMatch_id = Helper.getSafeIntObjectFromJson(sessionOriginalJsonObject, "match_id");
                int updateMatch_id = Helper.getSafeIntObjectFromJson(sessionUpdateObject, "match_id");

                int originalSession_id = Helper.getSafeIntObjectFromJson(sessionOriginalJsonObject, "id");
                int updateSession_id = Helper.getSafeIntObjectFromJson(sessionUpdateObject, "id");

                if (originalSession_id == updateSession_id && originalMatch_id == updateMatch_id) {
                    String updateStatus = Helper.getSafeStringObjectFromJson(sessionUpdateObject, "status");
                    boolean canYesStatus = Helper.getSafeBooleanObjectFromJson(sessionUpdateObject, "can_yes");
                    boolean canNoStatus = Helper.getSafeBooleanObjectFromJson(sessionUpdateObject, "can_no");

                    // Written into the stored object itself, so isAnyBetOpen and the next rebuild
                    // see the new values with no copying.
                    sessionOriginalJsonObject.put("status", updateStatus);
                    sessionOriginalJsonObject.put("can_yes", canYesStatus);
                    sessionOriginalJsonObject.put("can_no", canNoStatus);
                    JSONObject originalSessionRunObject = Helper.getSafeObjectFromJson(sessionOriginalJsonObject, "session_run");
                    JSONObject updateSessionRunObjetc = Helper.getSafeObjectFromJson(sessionUpdateObject, "session_run");

                    if (originalSessionRunObject != null && sessionUpdateJsonObject != null) {
                        int originalSesionRun_id = Helper.getSafeIntObjectFromJson(originalSessionRunObject, "session_id");
                        int updateSessionRun_id = Helper.getSafeIntObjectFromJson(updateSessionRunObjetc, "session_id");

                        if (originalSesionRun_id == updateSessionRun_id) {
                            String noRun = Helper.getSafeStringObjectFromJson(updateSessionRunObjetc, "no_run");
                            String yesRun = Helper.getSafeStringObjectFromJson(updateSessionRunObjetc, "yes_run");

                            String noRate = Helper.getSafeStringObjectFromJson(updateSessionRunObjetc, "no_rate");
                            String yesRate = Helper.getSafeStringObjectFromJson(updateSessionRunObjetc, "yes_rate");

                            originalSessionRunObject.put("no_run", noRun);
                            originalSessionRunObject.put("yes_run", yesRun);
                            originalSessionRunObject.put("no_rate", noRate);
                            originalSessionRunObject.put("yes_rate", yesRate);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Patches the stored market whose id equals the update's market id: status is replaced, then
     * each runner is paired with the update runner at the same position and changed only if its
     * selection id equals the update's "sid". For example, a stored runner with selection id 47
     * and an update runner at the same index with sid 47 gets can_back, can_lay, back from "b" and
     * lay from "l".
     */
    public void updateMarket(JSONObject oddJsonObject) {
        JSONObject marketJsonObject;
        // Any odds message hides the current event banner, even one for another market.
        eventOccured = false;

        try {
            for (int i = 0; i < marketJsonArray.size(); i++) {

                marketJsonObject = marketJsonArray.get(i);
                JSONObject marketObject = Helper.getSafeObjectFromJson(marketJsonObject, "market");

                JSONObject updateMarketObject = Helper.getSafeObjectFromJson(oddJsonObject, "market");

                int originalMatch_id = Helper.getSafeIntObjectFromJson(marketObject, "id");
                int updateMatch_id = Helper.getSafeIntObjectFromJson(updateMarketObject, "id");
                // Read with getString, so an update without "status" throws and stops the loop;
                // markets changed earlier in the loop keep their changes.
                String updatedStatus = updateMarketObject.getString("status");

                if (originalMatch_id == updateMatch_id) {
                    marketObject.put("status", updatedStatus);

                    JSONArray runnerOriginalJsonArray = Helper.getSafeArrayFromJson(marketObject, "runners");
                    JSONArray runnerUpdateArray = Helper.getSafeArrayFromJson(updateMarketObject, "runners");

                    for (int j = 0; j < runnerOriginalJsonArray.length(); j++) {
                        JSONObject runnerOriginalJsonObject = runnerOriginalJsonArray.getJSONObject(j);
                        JSONObject runnerOriginalObject = runnerOriginalJsonObject.getJSONObject("runner");

                        // Read by index, so an update with fewer runners than the stored market
                        // throws and ends the update there.
                        JSONObject runnerUdateObject = runnerUpdateArray.getJSONObject(j);

                        String originamRunner_id = Helper.getSafeStringObjectFromJson(runnerOriginalObject, "betfair_selection_id");
                        String updateRunner_id = Helper.getSafeStringObjectFromJson(runnerUdateObject, "sid");

                        if (originamRunner_id.equalsIgnoreCase(updateRunner_id)) {
                            boolean canBackStatus = Helper.getSafeBooleanObjectFromJson(runnerUdateObject, "can_back");
                            boolean canLayStatus = Helper.getSafeBooleanObjectFromJson(runnerUdateObject, "can_lay");
                            String back = Helper.getSafeStringObjectFromJson(runnerUdateObject, "b");
                            String lay = Helper.getSafeStringObjectFromJson(runnerUdateObject, "l");

                            // Stored as strings; isAnyBetOpen's getBoolean still reads them.
                            runnerOriginalObject.put("can_back", String.valueOf(canBackStatus));
                            runnerOriginalObject.put("can_lay", String.valueOf(canLayStatus));
                            runnerOriginalObject.put("back", back);
                            runnerOriginalObject.put("lay", lay);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole stored "score" object when the update's match_id equals the stored match
     * id, so the next rebuild shows the new team names, scores and status; updates for other
     * matches are dropped.
     */
    public void updateScore(JSONObject scoreUpdateJsonObject) {

        try {
            JSONObject scoreUpdateObject = Helper.getSafeObjectFromJson(scoreUpdateJsonObject, "score");
            if (matchJsonObject != null) {
                int originalMatch_id = Helper.getSafeIntObjectFromJson(matchJsonObject, "id");
                int updateMatch_id = Helper.getSafeIntObjectFromJson(scoreUpdateObject, "match_id");


                if (originalMatch_id == updateMatch_id) {
                    matchJsonObject.put("score", scoreUpdateObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a commentary event for this match: stores its label, marks an event as shown and
     * bumps eventSerial. Five known events get a readable label and stay until an odds message
     * clears them. Any other event is shown with its raw name and cleared after 3000 ms unless a
     * newer event arrived meanwhile.
     */
    public void updateEvent(JSONObject updateEventObject) {
        Log.e("update Event", updateEventObject.toString());
        JSONObject eventObject = Helper.getSafeObjectFromJson(updateEventObject, "cricket_running_commentary");
        String newMatchId = Helper.getSafeStringObjectFromJson(eventObject, "match_id");

        // Matches on the match id as text, ignoring case; events for other matches change nothing.
        if (match_id.equalsIgnoreCase(newMatchId)) {
            event = Helper.getSafeStringObjectFromJson(eventObject, "event");
            eventOccured = true;
            eventSerial++;
            // The first rebuild shows the raw event name; for known events the branches below
            // rebuild again with the readable label.
            getViewFromData();
            inPlayMatchAdapter.notifyDataSetChanged();
            Log.e("Event", event);
            if (event.equalsIgnoreCase("wicket")) {
                event = "Wicket";
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            } else if (event.equalsIgnoreCase("ball_start")) {
                event = "Ball Start";
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            } else if (event.equalsIgnoreCase("third_umpire")) {
                event = "Third Umpire";
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            } else if (event.equalsIgnoreCase("free_hit")) {
                event = "Free Hit";
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            } else if (event.equalsIgnoreCase("not_out")) {
                event = "Not Out";
                getViewFromData();
                inPlayMatchAdapter.notifyDataSetChanged();
            } else {
                // Clear the event banner after a short delay
                final int serial = eventSerial;
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            // Sleeps on a background thread so the UI thread is not blocked; the
                            // change itself is posted back because views and shared state are
                            // touched only on the UI thread.
                            Thread.sleep(3000);

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (serial == eventSerial) {
                                        eventOccured = false;
                                        getViewFromData();
                                        inPlayMatchAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t.start();
            }
        }
    }

    private void unRegisterBroadcastReceivers() {
        // Both receivers are made together in registerReciever, so checking one is enough to know
        // both are registered.
        if (oddsReciever != null) {
            getActivity().unregisterReceiver(oddsReciever);
            getActivity().unregisterReceiver(scoreUpdate);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration done in onCreateView, so a re-created view does not receive
        // broadcasts twice.
        unRegisterBroadcastReceivers();
    }

    @Override
    public void onRefresh() {
        // A pull while a refresh is running is ignored; onLoad clears the flag once the request
        // finishes or fails.
        if (!refreshFlag) {
            refreshFlag = true;
            // Clears the raw lists first because getMatch appends to them; the name maps and the
            // item list are kept, and getViewFromData rebuilds the items.
            clearList();
            String url = "https://server.example/api/v2/pro_event_subscription_matches/" + match_id + ".json?auth_token=" + auth_token;
            Log.e("Refrese", url.replaceAll("auth_token=[^&]*", "auth_token=***"));
            // The pull-down header already shows progress, so the full layout stays hidden for
            // this load.
            showProgressBar = false;
            getMatch(url);
        }
    }

    /**
     * Clears only the parsed JSON lists; match data and the name maps stay until the next response
     * overwrites them.
     */
    public void clearList() {
        marketJsonArray.clear();
        sessionJsonArray.clear();
        sessionBetsJsonArray.clear();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Called after every load outcome, including no network: releases the refresh guard and stops
     * both list animations.
     */
    private void onLoad() {
        refreshFlag = false;
        inPlayDetailsListView.stopRefresh();
        inPlayDetailsListView.stopLoadMore();
        inPlayDetailsListView.setRefreshTime("");
    }
}
