/*
 * Shows one match's bet ledger in a pull-to-refresh list of market bets and session bets, each
 * group with a header, its bet rows and a result row. Loading starts either when the pager makes
 * the fragment visible with its view in place, or when the user pulls to refresh; both build the
 * same summary URL and call getMatch. getMatch sends a GET through the shared Volley queue and
 * copies the response's markets and sessions into fields. getViewFromData then turns those into
 * the item list behind the adapter, and updateView chooses between the list and the empty screen.
 * An auth failure logs the user out and opens the login screen.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * A simple {@link Fragment} subclass.
 */
public class ProLedgreFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Static, and set to the application's shared queue on each onViewCreated, so every instance
     * uses the same queue.
     */
    public static RequestQueue requestQueue;
    Activity context;
    ProgressDialog dialog;
    LayoutInflater inflater;
    LinearLayout lin_ledgers_not_found_screen;
    JSONObject matchJsonObject;
    /**
     * Markets are kept as received, each still wrapped in a "market" object. Sessions are stored
     * already unwrapped from their "session" object.
     */
    ArrayList<JSONObject> marketJsonArray, sessionJsonArray, marketBetsJsonArray, sessionBetsJsonArray;
    /**
     * Runner names keyed by runner id. The map is filled while building rows and never cleared, so
     * names from earlier markets and earlier loads stay in it.
     */
    Map<String, String> runnerNameMap, sessionNameMap;
    RelativeLayout progressLayout;
    /**
     * True for loads caused by the page becoming visible, which show the progress overlay; a pull
     * refresh sets it false.
     */
    boolean showProgressBar = true;
    InPlayMatchDetailsAdapter ledgerAdapter;
    ArrayList<Item> matchItemList;
    XListView ledgerListView;
    private String auth_token;
    private FragmentListenerCallback fragmentListenerCallback;
    private String match_id;

    /** For the framework, which makes the fragment again after a rotation or a restored process. */
    public ProLedgreFragment() {
    }

    /**
     * The match id is also put in the arguments bundle because onCreateView reads it from there.
     * That value survives the framework recreating the fragment through the empty constructor.
     */
    public ProLedgreFragment(String match_id) {
        this.match_id = match_id;
        Bundle args = new Bundle();
        args.putString("match_id", match_id);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        match_id = getArguments().getString("match_id");

        View rootView = inflater.inflate(R.layout.fragment_ledgre, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        dialog = new ProgressDialog(getActivity());
        requestQueue = ZalmeTorApplication.getRequestQueue();
        ledgerListView = (XListView) view.findViewById(R.id.ledgerListView);

        runnerNameMap = new TreeMap<String, String>();
        sessionNameMap = new TreeMap<String, String>();
        marketJsonArray = new ArrayList<JSONObject>();

        sessionJsonArray = new ArrayList<JSONObject>();
        marketBetsJsonArray = new ArrayList<JSONObject>();
        sessionBetsJsonArray = new ArrayList<JSONObject>();
        lin_ledgers_not_found_screen = (LinearLayout) view.findViewById(R.id.lin_ledgers_not_found_screen);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        matchItemList = new ArrayList<>();
        if (ZalmeTorApplication.mPrefs.getString("auth_token", "") != null) {
            // The token is read once per view creation, so a later change in preferences is only
            // picked up when the view is made again.
            auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
        }


        // The adapter holds matchItemList itself, so getViewFromData edits that list in place and
        // only a notify is needed to redraw.
        ledgerAdapter = new InPlayMatchDetailsAdapter(context, matchItemList, inflater);
        ledgerListView.setAdapter(ledgerAdapter);
        ledgerListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; loading more is turned off, which is why onLoadMore is
        // empty.
        ledgerListView.setPullLoadEnable(false);
        ledgerListView.setXListViewListener(this);
        // The pager may have shown this page before its view was made: its load runs now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onViewCreated, when no list or progress view exists yet; the
        // call from onViewCreated covers that case. Each time the page becomes visible, the ledger
        // is fetched again.
        if (isVisibleToUser && getView() != null) {
            showProgressBar = true;

            String url = "https://betting.example/api/v2/" + "match_pro_event_bet_summary.json?" + "auth_token=" + auth_token + "&" + "match_id=" + match_id;
            getMatch(url);

        }
    }


    public void getMatch(String url) {
        // Keep the auth token out of the log
        Log.e("url", url.replaceAll("auth_token=[^&]*", "auth_token=***"));
        // Without a connection, only the helper's no-connection notice runs and no request is
        // sent.
        if (!Helper.isNetworkConnected(context)) {
            Helper.noConnection(context);
        } else {

            // progressLayout is set in onViewCreated.
            if (showProgressBar && progressLayout != null)
                progressLayout.setVisibility(View.VISIBLE);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("response", response.toString());

                    try {
                        // Each key is replaced only when present, so a response missing "markets"
                        // or "sessions" keeps the previously loaded list for that part.
                        if (response.has("match")) {
                            matchJsonObject = null;
                            matchJsonObject = Helper.getSafeObjectFromJson(response, "match");
                        }
                        if (response.has("markets")) {
                            JSONArray marketArray = Helper.getSafeArrayFromJson(response, "markets");
                            marketJsonArray.clear();
                            for (int i = 0; i < marketArray.length(); i++) {
                                JSONObject marketJsonObject = marketArray.getJSONObject(i);
                                marketJsonArray.add(marketJsonObject);
                            }
                        }
                        if (response.has("sessions")) {
                            sessionJsonArray.clear();
                            JSONArray sessionArray = Helper.getSafeArrayFromJson(response, "sessions");
                            for (int k = 0; k < sessionArray.length(); k++) {
                                // Each session entry is wrapped, and only its inner "session"
                                // object is kept, so getViewFromData reads session fields
                                // directly.
                                JSONObject sessionJsonObject = Helper.getSafeObjectFromJson( sessionArray.getJSONObject(k),"session");

                                sessionJsonArray.add(sessionJsonObject);
                            }
                        }




                        // Rows are rebuilt and the overlay hidden only when parsing completes;
                        // onLoad after the try runs either way.
                        getViewFromData();
                        if (progressLayout != null)
                            progressLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onLoad();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);

                  // Only an auth failure is acted on: local login state is cleared, an
                  // "Action_Logout" broadcast goes out, the login screen opens and the host
                  // activity is told through its callback. Other errors just end the refresh.
                  if (error instanceof AuthFailureError) {

                        Helper.OnLogout();
                        Intent refreshIntent=new Intent();
                        refreshIntent.setAction("Action_Logout");
                        context.sendBroadcast(refreshIntent);
                        context.startActivity(new Intent(context, LoginActivity.class));

                        if (fragmentListenerCallback != null) {
                            fragmentListenerCallback.onFragmentInteraction();
                        }
                    }
                    onLoad();
                }
            });

            // 600000 ms is ten minutes per attempt, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 600000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);
        }

    }

    /**
     * Rebuilds the whole item list from the stored markets and sessions, then refreshes the view.
     * Markets come first. Only a market carrying a "user_pro_event_market_bet_slips" key gets
     * rows: a header with its type, one row per bet and a status row. After that, every session
     * adds a header, its bet rows and a status row.
     */
    public void getViewFromData() {
        if (!matchItemList.isEmpty())
            matchItemList.clear();
        try {
            for (int i = 0; i < marketJsonArray.size(); i++) {
                JSONObject marketJsonObject = marketJsonArray.get(i);
                JSONObject marketObject = Helper.getSafeObjectFromJson(marketJsonObject, "market");
                String marketType = Helper.getSafeStringObjectFromJson(marketObject, "betfair_market_type");
                if (marketObject.has("user_pro_event_market_bet_slips")) {
                    JSONArray marketBetsArray = Helper.getSafeArrayFromJson(marketObject, "user_pro_event_market_bet_slips");
                    matchItemList.add(new MatchMarketMatchBetsHeaderProListItem(context, marketType));


                    //  market Runners
                    JSONArray runnerArray = Helper.getSafeArrayFromJson(marketObject, "runners");
                    // The value under "matket_bet_status" goes into the status item's betStatus
                    // slot, and the value under "user_market_win_or_loss_coins" goes into its
                    // coins slot, matching the constructor's order of context, betStatus, coins.
                    String winLossCoins = Helper.getSafeStringObjectFromJson(marketObject, "matket_bet_status");
                    String marketBetStatus = Helper.getSafeStringObjectFromJson(marketObject, "user_market_win_or_loss_coins");
                    for (int l = 0; l < runnerArray.length(); l++) {
                        JSONObject runnerJsonObject = runnerArray.getJSONObject(l);
                        JSONObject runnerObject = Helper.getSafeObjectFromJson(runnerJsonObject, "runner");
                        String runner_id = Helper.getSafeStringObjectFromJson(runnerObject, "id");
                        String betfair_runner_name = Helper.getSafeStringObjectFromJson(runnerObject, "betfair_runner_name");
                        // Runner ids are filled in before the bets loop so each bet can look up
                        // its runner name; a bet whose runner id is not in the map gets a null
                        // name.
                        runnerNameMap.put(runner_id, betfair_runner_name);

                    }

                    for (int m = 0; m < marketBetsArray.length(); m++) {

                        JSONObject marketbetObject = marketBetsArray.getJSONObject(m);
                        Map<String, String> marketBetsMap = new HashMap<>();


                        String runnerId = Helper.getSafeStringObjectFromJson(marketbetObject, "runner_id");
                        String runnerStake = Helper.getSafeStringObjectFromJson(marketbetObject, "stake");
                        String runnerOdds = Helper.getSafeStringObjectFromJson(marketbetObject, "odds");
                        String runnerMode = Helper.getSafeStringObjectFromJson(marketbetObject, "actions");

                        String runnerName = runnerNameMap.get(runnerId);
                        marketBetsMap.put("runner", runnerName);
                        marketBetsMap.put("stake", runnerStake);
                        marketBetsMap.put("odds", runnerOdds);
                        marketBetsMap.put("mode", runnerMode);
                        matchItemList.add(new MatchMarketProMarketBetsListItems(context, marketBetsMap));
                    }

                    matchItemList.add(new MatchProLedgerStatusListItem(context, winLossCoins, marketBetStatus));


                }
            }

            for (int j = 0; j < sessionJsonArray.size(); j++) {
                JSONObject sessionObject = sessionJsonArray.get(j);
                JSONArray sessionbetArray = Helper.getSafeArrayFromJson(sessionObject, "user_pro_event_session_bet_slips");
                String innings = Helper.getSafeStringObjectFromJson(sessionObject, "innings");
                String sessionType = Helper.getSafeStringObjectFromJson(sessionObject, "title");
                // Example: innings "1" and title "10 Overs" give "Inning 1, 10 Overs".
                String title = "Inning " + innings + ", " + sessionType;

                matchItemList.add(new MatchMarketSessionBetsHeaderProListItem(context, title));


                for (int k = 0; k < sessionbetArray.length(); k++) {
                    JSONObject sessionBetObject = sessionbetArray.getJSONObject(k);
                    Map<String, String> sessionBetsListMap = new HashMap<>();
                    // In each bet's map, "id" carries the session's title and "rate" carries the
                    // bet's own "id" value. "amount" is the coins debited, and "settelAmount" is
                    // the coins credited.
                    String session_title = Helper.getSafeStringObjectFromJson(sessionObject, "title");
                    String sessionRuns = Helper.getSafeStringObjectFromJson(sessionBetObject, "runs");
                    String sessionRate = Helper.getSafeStringObjectFromJson(sessionBetObject, "id");
                    String sessionAmount = Helper.getSafeStringObjectFromJson(sessionBetObject, "coins_debited");
                    String sessionSettledAmount = Helper.getSafeStringObjectFromJson(sessionBetObject, "coins_credited");
                    String sessionMode = Helper.getSafeStringObjectFromJson(sessionBetObject, "action");
                    sessionBetsListMap.put("id", session_title);
                    sessionBetsListMap.put("runs", sessionRuns);
                    sessionBetsListMap.put("rate", sessionRate);
                    sessionBetsListMap.put("amount", sessionAmount);
                    sessionBetsListMap.put("settelAmount", sessionSettledAmount);
                    sessionBetsListMap.put("mode", sessionMode);

                    matchItemList.add(new MatchMarketSessionProBetsListItems(context, sessionBetsListMap));

                }
                String sessionBetStatus = Helper.getSafeStringObjectFromJson(sessionObject, "session_bet_status");
                String sessionBetCoin = Helper.getSafeStringObjectFromJson(sessionObject, "user_win_or_loss_coins");
                // The session status row takes its arguments in constructor order: status first,
                // then the win or loss coins.
                matchItemList.add(new MatchProLedgerStatusListItem(context, sessionBetStatus, sessionBetCoin));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateView();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentListenerCallback, or this cast throws when the
        // fragment attaches.
        fragmentListenerCallback = (FragmentListenerCallback) context;
    }

    /**
     * The adapter is notified only when items exist. With an empty list, the list view is hidden
     * and the not-found screen is shown instead.
     */
    public void updateView() {

        if (!matchItemList.isEmpty()) {
            ledgerAdapter.notifyDataSetChanged();
            ledgerListView.setVisibility(View.VISIBLE);
            lin_ledgers_not_found_screen.setVisibility(View.GONE);
        } else {
            lin_ledgers_not_found_screen.setVisibility(View.VISIBLE);
            ledgerListView.setVisibility(View.GONE);

        }

    }

    @Override
    public void onRefresh() {
        // Same summary URL as a visibility load, but without the progress overlay.
        String url = "https://betting.example/api/v2/" + "match_pro_event_bet_summary.json?" + "auth_token=" + auth_token + "&" + "match_id=" + match_id;
        showProgressBar = false;
        getMatch(url);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Ends the list's pull-refresh state; called after both a response and an error.
     */
    private void onLoad() {
        ledgerListView.stopRefresh();
        ledgerListView.setRefreshTime("");
    }
}
