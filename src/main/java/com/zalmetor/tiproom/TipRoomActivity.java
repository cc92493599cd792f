/*
 * Shows the tip rooms for the match whose id is stored under "match_id" in the shared preferences,
 * and sends a tapped room either to its chat or to a subscription offer. onCreate puts this
 * screen's layout into the parent's content frame, attaches a TipRoomAdapter that shares tipList,
 * and calls reloadPage, which builds the list URL and passes it to getTipRoomList. That one
 * request method serves both the list fetch and the subscription check sent from onItemClick, and
 * its response listener tells them apart by which keys the JSON holds. A login broadcast and a
 * swipe each clear tipList before refetching, because responses only append.
 */
package com.zalmetor.tiproom;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipRoomActivity extends MatchMarketHomeActivity implements ListView.OnItemClickListener {
    RequestQueue requestQueue;
    JSONArray responseArray = null;
    ListView tipRoomListView;
    LinearLayout linTipRoomNoDataFound;
    ArrayList<JSONObject> tipList;
    TipRoomAdapter customAdpter;
    Context context;
    SwipeRefreshLayout swipeContainer;
    /**
     * tipRoomName and featureId are set by onItemClick before the subscription check, so the
     * response listener can pass them on to TipRoomChatActivity.
     */
    String tipRoomName;
    ProgressDialog dialog;
    int featureId;
    String match_id = null;
    BroadcastReceiver authentication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        // Removes whatever the parent activity placed in content_frame, so only this screen's
        // layout is shown there.
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.activity_tip_room, content, false);
        content.addView(v);
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        if (getIntent() != null) {

            try {
                Bundle params = getIntent().getExtras();
                if (params != null) {
                    // The title comes from the "selected_title" extra, and only when the intent
                    // carries extras.
                    actionbar_title = getIntent().getExtras().getString("selected_title");
                    setTitle(actionbar_title);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The dialog is created once here, and getTipRoomList shows it only while this field
            // is non-null.
            dialog = new ProgressDialog(TipRoomActivity.this);
            dialog.setMessage("Loading...");
            // Defaults to "" when no match is stored; the list URL and the subscription check body
            // both use this value.
            match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");
            tipList = new ArrayList<>();
            tipRoomListView = (ListView) findViewById(R.id.tipRoomListView);
            tipRoomListView.setOnItemClickListener(this);
            linTipRoomNoDataFound = (LinearLayout) findViewById(R.id.lin_tip_room_no_data_found);
            // The fetch starts before the adapter is set, but Volley delivers the response later
            // on the main thread, so by then the adapter is in place to be notified.
            reloadPage();
            customAdpter = new TipRoomAdapter(this, tipList);
            tipRoomListView.setAdapter(customAdpter);

            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The list is cleared because responses append to it. Nulling the dialog
                    // leaves only the swipe spinner, and from this point on no request shows the
                    // dialog.
                    tipList.clear();
                    dialog = null;
                    reloadPage();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        // Registered whether or not an intent was present, and unregistered in onDestroy.
        registerBroadcast();
        /*
        Navigation Manager
        */
        setNavigationManagerDetails(activityName, "cricket", "Tip Rooms Activity", "Tip Rooms",null, null, match_id);

    }

    /**
     * If an "auth_token" key exists, the https URL carries the token as a query parameter. If it
     * does not, the URL carries only match_id.
     */
    public void reloadPage() {
        String url = null;
        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", null);
            if (authToken != null)
                url = "https://api.tipservice.example/api/v2/tip_rooms.json?match_id=" + match_id + "&auth_token=" + authToken;
        } else {
            url = "http://api.tipservice.example/api/v2/tip_rooms.json?match_id=" + match_id;
        }
        getTipRoomList(url, 0, null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }

    /**
     * method is a Volley method code: reloadPage passes 0 (GET) with no body, and onItemClick
     * passes 1 (POST) with Jobject as the body. When offline, no request is queued and
     * Helper.noConnection is called instead.
     */
    public void getTipRoomList(String url, int method, JSONObject Jobject) {
        if (Helper.isNetworkConnected(getApplicationContext())) {
            if(dialog!=null)
                dialog.show();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (method, url, Jobject, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // A subscription check response with no "tip_rooms" first shows the
                            // no-data view here. If it has both "feature_packs" and
                            // "is_subscribed", the next block hides that view again.
                            if (response.has("tip_rooms")) {
                                linTipRoomNoDataFound.setVisibility(View.GONE);
                                try {
                                    responseArray = response.getJSONArray("tip_rooms");
                                    // If parsing fails partway, the rooms added before the failure
                                    // stay in the list and the adapter is still notified.
                                    for (int i = 0; i < responseArray.length(); i++) {
                                        tipList.add(responseArray.getJSONObject(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                customAdpter.notifyDataSetChanged();
                            } else {
                                linTipRoomNoDataFound.setVisibility(View.VISIBLE);
                            }
                            // This handles the subscription check. When is_subscribed is true, it
                            // opens the chat with the tapped room's name and id. When it is false,
                            // it opens SuggestSubscriptionActivity with the feature_packs array
                            // passed as a JSON string.
                            if (response.has("feature_packs") && response.has("is_subscribed")) {
                                linTipRoomNoDataFound.setVisibility(View.GONE);
                                try {
                                    Boolean status = response.getBoolean("is_subscribed");
                                    if (status) {
                                        Intent intent = new Intent(TipRoomActivity.this, TipRoomChatActivity.class);
                                        intent.putExtra("selected_title", tipRoomName);
                                        intent.putExtra("Id", featureId);
                                        startActivity(intent);
                                    } else {
                                        JSONArray subscription = response.getJSONArray("feature_packs");
                                        Intent intent = new Intent(TipRoomActivity.this, SuggestSubscriptionActivity.class);
                                        intent.putExtra("ListObjects", subscription.toString());
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Both listeners dismiss the dialog and stop the swipe spinner, so the
                            // indicators clear on success and on error.
                            if(dialog!=null &&dialog.isShowing())
                                dialog.dismiss();
                            if (swipeContainer.isRefreshing()) {
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(dialog!=null && dialog.isShowing())
                                dialog.dismiss();
                            if (swipeContainer.isRefreshing()) {
                                swipeContainer.setRefreshing(false);
                            }
                            // Only an auth failure logs the user out, broadcasts "Action_Logout"
                            // and opens LoginActivity. Any other error just stops the indicators.
                            if (error instanceof AuthFailureError) {
                                Helper.OnLogout();
                                Intent refreshIntent = new Intent();
                                refreshIntent.setAction("Action_Logout");
                                context.sendBroadcast(refreshIntent);
                                context.startActivity(new Intent(context, LoginActivity.class));

                            }
                        }
                    });

            // Each attempt waits 600000 ms, which is 10 minutes. With 2 retries there are up to
            // three attempts, and a backoff multiplier of 1.0 keeps every attempt at 10 minutes,
            // so an unanswered request can run for about 30 minutes.
            int socketTimeout = 600000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);
        }
        else {
            Helper.noConnection(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not processed once the activity is
        // destroyed.
        requestQueue.stop();
        unRegisterBroadcastReceivers();
    }
    // unregister the broadcast receivers
    private void unRegisterBroadcastReceivers() {
        if (authentication != null) {
            unregisterReceiver(authentication);
        }
    }

    public void registerBroadcast() {
        authentication = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On login, the list is cleared and refetched, so reloadPage takes the branch that
                // adds the token.
                tipList.clear();
                reloadPage();
            }
        };
        registerReceiver(authentication,new IntentFilter("Action_Login"));
    }
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart the title is reset to the fixed text "Tip Rooms" instead of the
        // "selected_title" extra.
        setTitle("Tip Rooms");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The name is read from the row's text view, and the id from the row view's id, which
        // TipRoomAdapter sets to the room's "id".
        TextView t = (TextView) view.findViewById(R.id.tipRoomListText);
        tipRoomName = t.getText().toString();
        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            try {
                featureId = view.getId();
                String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                // match_id is sent as an int, so the stored value must be numeric.
                // Integer.parseInt throws NumberFormatException otherwise, and the JSONException
                // handler below does not catch it.
                JSONObject userObject = new JSONObject().put("auth_token", authToken).put("feature_identifier", "tip_room")
                        .put("feature_id", featureId).put("match_id", Integer.parseInt(match_id));
                String url = "http://api.tipservice.example/api/v2/feature_subscriptions/check_user_subscription.json";
                getTipRoomList(url, 1, userObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a token the user goes to login instead, with CLEAR_TOP and the title
            // "Login".
            Intent intent = new Intent(TipRoomActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selected_title", "Login");
            startActivity(intent);
        }
    }
}
