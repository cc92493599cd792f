/*
 * Shows the tip rooms for one match. It fetches them with Volley, appends them to a list that an
 * AddOnAdapter displays, and reacts to a response about a single room by opening either its chat
 * or a subscription offer. The match id is kept in the fragment arguments so it survives
 * recreation. onViewCreated creates the list, queues the request and then attaches the adapter. An
 * auth failure logs the user out and opens the login screen.
 */
package com.zalmetor.proleague;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;
import com.zalmetor.tiproom.TipRoomChatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOnFragment extends Fragment {
    private String match_id;
    private Context context;
    private ListView addOnListView;
    private JSONArray responseArray;
    /**
     * Backing list owned here and shared with customAdpter; onResponse appends to it.
     */
    private ArrayList<JSONObject> tipList;
    AddOnAdapter customAdpter;
    RequestQueue requestQueue;
    /**
     * Title and id passed to TipRoomChatActivity when a response reports the user as subscribed.
     */
    String tipRoomName;
    int featureId;


    /** For the framework, which makes the fragment again after a rotation or a restored process. */
    public AddOnFragment() {
    }

    /**
     * Stores the match id in the arguments as well as the field, because onCreateView reads it
     * back from the arguments.
     */
    public AddOnFragment(String match_id) {
        this.match_id = match_id;
        Bundle args = new Bundle();
        args.putString("match_id", match_id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments keeps the match id available after the framework rebuilds the
        // fragment with the no-argument constructor and restores its arguments.
        match_id = getArguments().getString("match_id");

        requestQueue = ZalmeTorApplication.getRequestQueue();
        View parentView = inflater.inflate(R.layout.fragment_add_on, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        addOnListView = (ListView) view.findViewById(R.id.addOnListView);

        tipList = new ArrayList<JSONObject>();
        // The request is queued before the adapter exists; Volley posts the response to the main
        // thread, so it runs after this method returns and customAdpter is already set.
        reloadPage();

        customAdpter = new AddOnAdapter(getActivity(), tipList);
        addOnListView.setAdapter(customAdpter);

    }


    public void reloadPage() {


        String url = null;
        // A stored token selects the https URL carrying auth_token; with no token key, the request
        // goes to the http URL with only the match id.
        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
            String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", null);
            if (auth_token != null) {
                url = "https://tips.example/api/v2/tip_rooms.json?match_id=" + match_id + "&auth_token=" + auth_token;
            }
        } else {
            url = "http://tips.example/api/v2/tip_rooms.json?match_id=" + match_id;
        }

        getTipRoomList(url, com.android.volley.Request.Method.GET, null);


    }


    public void getTipRoomList(String url, int method, JSONObject postObject) {


        // The token is masked in the log: everything after auth_token= up to the next & becomes
        // ***.
        Log.e("url", url.replaceAll("auth_token=[^&]*", "auth_token=***"));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(method, url, postObject, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {


                if (response.has("tip_rooms")) {
                    try {
                        // Rooms are appended in response order without clearing the list; if one
                        // element fails to parse, the elements before it stay and the adapter is
                        // still notified.
                        responseArray = response.getJSONArray("tip_rooms");
                        for (int i = 0; i < responseArray.length(); i++) {
                            tipList.add(responseArray.getJSONObject(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customAdpter.notifyDataSetChanged();
                }


                // A room's answer opens its screen only while the fragment is still on one.
                if (response.has("feature_packs") && response.has("is_subscribed") && isAdded()) {

                    try {

                        Boolean status = response.getBoolean("is_subscribed");
                        // True opens the chat for the room given by tipRoomName and featureId;
                        // false passes the feature packs as JSON text to the subscription screen.
                        if (status == true) {
                            Intent intent = new Intent(getActivity(), TipRoomChatActivity.class);
                            intent.putExtra("selected_title", tipRoomName);
                            intent.putExtra("Id", featureId);
                            startActivity(intent);
                        } else {
                            JSONArray featurePack = response.getJSONArray("feature_packs");
                            Intent intent = new Intent(getActivity(), SuggestSubscriptionActivity.class);
                            intent.putExtra("ListObjects", featurePack.toString());
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // Only auth failures are handled: the session is cleared, "Action_Logout" is
                // broadcast, and the login screen is started from the activity saved in
                // onViewCreated; other errors are ignored.
                if (error instanceof AuthFailureError) {
                    Helper.OnLogout();
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("Action_Logout");
                    context.sendBroadcast(refreshIntent);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }

            }
        });

        // Adding request to request queue
        int socketTimeout = 600000;
        // Timeout of 600000 ms (10 minutes), two retries and multiplier 1.0. DefaultRetryPolicy
        // adds timeout times multiplier before each retry, so the three attempts wait 10, 20 and
        // 40 minutes.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        requestQueue.add(jsonObjReq);

    }
}
