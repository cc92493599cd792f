/*
 * Shows one match's pro-league ranking: the signed-in user's own rank and coins at the top, and a
 * pull-to-refresh list of all subscribers below, all read from one JSON response. Each time the
 * page becomes visible, or the user pulls the list, a new ProgressTask is started with a URL built
 * from the stored auth token and the match id. The task parses the response off the main thread
 * into its own list, then on the main thread copies those rows into the shared listItems that the
 * adapter reads. A logout broadcast, registered while the view exists, opens the login screen and
 * tells the hosting activity through FragmentListenerCallback.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LeaderBoardCustomadapter;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the XListView listener lets the list's pull gestures call onRefresh and onLoadMore
 * here.
 */
public class ProRankingFragment  extends Fragment implements XListView.IXListViewListener {
    String TAG = "LeaderBoardActivity";
    private String match_id;
    Activity context;
    TextView txtusercoins;
    TextView txtuserrank;
    LeaderBoardCustomadapter customadapter;
    String leaderboard_url;
    int current_page_no;
    int total_pages;
    String authToken;
    int total;
    /**
     * Set by onRefresh, copied into each new ProgressTask when it is made, and cleared by that
     * task's onPostExecute.
     */
    boolean refreshflag = false;
    boolean loaderflag = false;
    boolean dialogShow = true;
    RelativeLayout progressLayout;
    private XListView mList_leaderbord;
    /**
     * The adapter is given this same list on the first result, so rows change only by clearing or
     * adding to it on the main thread and then notifying the adapter.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
    /**
     * True for loads started when the page becomes visible, false for pull refreshes; onPreExecute
     * reads it to decide whether to show the full-screen progress.
     */
    boolean showProgressBar = true;

    /** For the framework, which makes the fragment again after a rotation or a restored process. */
    public ProRankingFragment() {
    }

    /**
     * match_id is fixed per instance (kept in the arguments) and goes into every request URL built here.
     */
    public ProRankingFragment(String match_id) {
        this.match_id = match_id;
        // The argument outlives the field when the framework rebuilds the fragment through the
        // no-argument constructor; onCreateView reads it back from here.
        Bundle args = new Bundle();
        args.putString("match_id", match_id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment made with the no-argument constructor gets its match_id only from this line.
        match_id = getArguments().getString("match_id");
        context = getActivity();
        // Every view creation registers once, and onDestroyView unregisters once, so the two must
        // stay paired.
        getActivity().registerReceiver(authentication, new IntentFilter("Action_Logout"));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pro_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtusercoins = (TextView) view.findViewById(R.id.txt_leaderboard_coins);
        txtuserrank = (TextView) view.findViewById(R.id.txt_leaderbord_user_rank);
        mList_leaderbord = (XListView) view.findViewById(R.id.xListView_leaderboard);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        // Pull refresh is wired up only when a token is stored, and load-more is turned off, so
        // onLoadMore is never reached through the list.
        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            mList_leaderbord.setPullLoadEnable(false);
            mList_leaderbord.setPullRefreshEnable(true);
            mList_leaderbord.setXListViewListener(this);
        }


        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
        }

    }

    public FragmentListenerCallback fragmentListenerCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        fragmentListenerCallback = (FragmentListenerCallback) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
        }
        if (isVisibleToUser) {
            leaderboard_url = "https://proleague.example/api/v2/pro_event_leaderboard.json?auth_token=" + authToken + "&match_id=" + match_id;
            Log.e(TAG, "match_id=" + match_id);
            showProgressBar = true;
            // The list is emptied before the fetch, so the appended result replaces the previous
            // page; the list view is told at once, as it may lay out before the result comes.
            if (listItems != null) {
                listItems.clear();
                if (customadapter != null) {
                    customadapter.notifyDataSetChanged();
                }
            }
            // The task picks up refreshflag as it stands now, normally false, so its rows are
            // added to the list that was just emptied.
            new ProgressTask().execute(new String[]{leaderboard_url});
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker easyTracker = EasyTracker.getInstance();
        easyTracker.activityStart(context);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker easyTracker = EasyTracker.getInstance();
        easyTracker.activityStop(context);
    }

    /**
     * Called at the end of every task, so both the header and footer animations stop whether the
     * load succeeded or not.
     */
    public void onLoad() {
        mList_leaderbord.stopRefresh();
        mList_leaderbord.stopLoadMore();
        mList_leaderbord.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // With no connection, the flag, progress setting and URL stay as they were, and the task
        // below still runs with the last URL; its onPostExecute then shows the no-connection
        // message and stops the pull animation.
        if (Helper.isNetworkConnected(context)) {

            // refreshflag makes the next task's onPostExecute clear the list before appending. The full-screen
            // progress stays hidden because the pull header already shows progress.
            refreshflag = true;
            showProgressBar = false;
            String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
            leaderboard_url = "https://proleague.example/api/v2/pro_event_leaderboard.json?auth_token=" + auth_token + "&match_id=" + match_id;
            Log.e(TAG, "match_id=" + match_id);

        }
        new ProgressTask().execute(new String[]{leaderboard_url});

    }

    /**
     * Left empty because onViewCreated turns pull-load off.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * coins, rank and tempListItems are written in doInBackground and read in onPostExecute;
     * AsyncTask runs these in that order, so no locking is needed.
     */
    public class ProgressTask extends AsyncTask<String, Void, Boolean> {
        String coins;
        String rank;
        // Whether this load is a refresh, fixed when the task is made (see WinnerRankingActivity).
        boolean refresh = refreshflag;
        /**
         * Each task has its own buffer, so two tasks running at once do not mix their rows before
         * posting.
         */
        ArrayList<HashMap<String, String>> tempListItems = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            Log.e("msg", "Inside on PreExcecute()");

            // progressLayout is still null if the page becomes visible before its view is created.
            if (showProgressBar && progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }

        }

        JSONparser jsoNparser;

        @Override
        protected Boolean doInBackground(String... args) {
            Log.e("msg", "Inside doin background()");
            try {
                jsoNparser = new JSONparser(context);
                // If the parser returns null, nothing is parsed and coins and rank stay null, so
                // the header texts are set to null.
                JSONObject originalResponse = jsoNparser.getJSONFromUrl(args[0]);
                if (originalResponse != null) {
                    JSONArray jsonArray_proEventLogedInUser = Helper.getSafeArrayFromJson(originalResponse,"pro_event_subscriptions");
                    // The first element of this array holds the signed-in user's own subscription,
                    // which fills the header.
                    JSONObject jsonObject_proEventLogedInUser = jsonArray_proEventLogedInUser.getJSONObject(0).getJSONObject("pro_event_subscription");
                    rank = Helper.getSafeStringObjectFromJson(jsonObject_proEventLogedInUser, "rank");
                    coins = Helper.getSafeStringObjectFromJson(jsonObject_proEventLogedInUser, "coins");

                    JSONArray jsonArray_usercoinshistories = Helper.getSafeArrayFromJson(originalResponse,"pro_event_subscription_users");
                    int arraysize = jsonArray_usercoinshistories.length();
                    tempListItems.clear();
                    // Each subscriber becomes one map with the keys users_id, rank, username,
                    // coins (run through coinAmountFormator) and photo, and these maps are what
                    // the adapter receives.
                    for (int i = 0; i < arraysize; i++) {
                        JSONObject jsonObject = jsonArray_usercoinshistories.getJSONObject(i);
                        JSONObject jsonObject_proEventUser = jsonObject.getJSONObject("pro_event_subscription");
                        HashMap<String, String> map = new HashMap<String, String>();
                        String users_id = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "id");
                        String users_rank = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "rank");
                        String users_coins = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "coins");

                        JSONObject jsonObject_users = Helper.getSafeObjectFromJson(jsonObject_proEventUser, "user");
                        String users_name = Helper.getSafeStringObjectFromJson(jsonObject_users, "username");
                        String users_photo = Helper.getSafeStringObjectFromJson(jsonObject_users, "photo");

                        map.put("users_id", users_id);
                        map.put("rank", users_rank);
                        map.put("username", users_name);
                        map.put("coins", Helper.coinAmountFormator(users_coins));
                        map.put("photo", users_photo);
                        tempListItems.add(map);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onPostExecute does not read this result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Log.e("msg", "Inside on PostExcecute()");

            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }

            // This checks the connection at posting time, not whether the request returned data.
            if (Helper.isNetworkConnected(context)) {
                txtusercoins.setText(coins);
                txtuserrank.setText(rank);

                // Keep the list's scroll position across the update
                int index = mList_leaderbord.getFirstVisiblePosition();
                View v = mList_leaderbord.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                // Uses the value captured when the task was made, so only the task started by the
                // pull clears the list.
                if (refresh) {
                    listItems.clear();
                    refreshflag = false;
                }
                for (int i = 0; i < tempListItems.size(); i++) {
                    listItems.add(tempListItems.get(i));
                }
                // The adapter is built once around listItems; later results change the same list
                // and are shown through notifyDataSetChanged.
                if (customadapter == null) {
                    customadapter = new LeaderBoardCustomadapter(context,R.layout.leaderboard_list_item_layout, listItems);
                    mList_leaderbord.setAdapter(customadapter);
                }
                mList_leaderbord.setSelectionFromTop(index, top);
                customadapter.notifyDataSetChanged();
            } else {
                Helper.noConnection(context);
            }
            onLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the activity is still attached at this
        // point.
        getActivity().unregisterReceiver(authentication);
    }

    /**
     * On the logout action, starts the login screen with CLEAR_TOP and then lets the host react,
     * which in the tournament activity means finishing.
     */
    BroadcastReceiver authentication = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent1 = new Intent(context, LoginActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            if (fragmentListenerCallback != null) {
                fragmentListenerCallback.onFragmentInteraction();
            }

        }
    };
}
