/*
 * Builds the "Pro League" list row and, on tap, asks the server whether the signed-in user has
 * bought the pro_event feature for the current match. getView sets the label from the "event_type"
 * preference and a click listener that reads auth_token and match_id from preferences. The
 * listener posts them through the shared Volley queue and shows a progress bar until a reply or an
 * error arrives. A subscribed user sees an information dialog; anyone else is sent to
 * SuggestSubscriptionActivity with the offered packs. The callbacks write the status,
 * responseArray and match_id fields, so these hold values from the latest request.
 */
package com.zalmetor.matchmarket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmetor.Item;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchMarketProListItem implements Item{

    Context context;
    RequestQueue requestQueue;
    String match_id;
    /**
     * status and responseArray are written only by the response callback; responseArray is null
     * until a reply carries feature_packs.
     */
    boolean status=false;
    JSONArray responseArray=null;

    public MatchMarketProListItem(Context context){
        this.context=context;
        // All instances share the app's Volley queue, and this item's requests go through it.
        requestQueue = ZalmeTorApplication.getRequestQueue();

    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_PRO_LIST_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        ViewHolder holder = null;


        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.pro_match_list_item_layout, null);

            holder.linear_layout_view_coommetry_content=(LinearLayout)convertView.findViewById(R.id.lin_match_market_view_advancecommentry_content);
            holder.commentaryTxt=(TextView)convertView.findViewById(R.id.txt_match_market_view_advance_commentry);
            holder.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String textToSet = "";
        // Example: "football" gives "Match by the minute"; "cricket" or any other non-empty
        // event_type gives "Pro League"; an empty or missing value leaves the label blank.
        if (!ZalmeTorApplication.mPrefs.getString("event_type", "").equals("")) {
            if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("football")) {
                textToSet = "Match by the minute";
            }
            else if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("cricket")) {
                textToSet = "Pro League";
            }
            else{
                textToSet = "Pro League";

            }

        }
        holder.commentaryTxt.setText(textToSet);

        // The anonymous listener and the Volley callbacks need a final reference to the holder so
        // they can toggle its progress bar.
        final ViewHolder finalHolder = holder;


        holder.linear_layout_view_coommetry_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null auth_token means nobody is signed in, so the outer else sends the user to
                // LoginActivity without making a request.
                if (ZalmeTorApplication.mPrefs.getString("auth_token", null)!=null) {
                    // The bar is shown before the network check; the no-connection, response and
                    // error paths each hide it again.
                    finalHolder.progressBar.setVisibility(View.VISIBLE);
                    if(Helper.isNetworkConnected(context)) {
                        try {
                            String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                            match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");

                            // The server receives match_id as a JSON number, so the stored string
                            // must parse as an int for Integer.parseInt to succeed.
                            JSONObject object = new JSONObject().put("auth_token", authToken)
                                    .put("feature_identifier", "pro_event")
                                    .put("match_id", Integer.parseInt(match_id));

                            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v2/feature_subscriptions/check_user_subscription.json", object, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        // feature_packs is optional; when it is absent, the field
                                        // keeps whatever an earlier reply stored.
                                        if (response.has("feature_packs")) {
                                            responseArray = Helper.getSafeArrayFromJson(response, "feature_packs");
                                        }

                                        // getBoolean throws JSONException if is_subscribed is
                                        // missing or not a boolean, which skips both branches; the
                                        // progress bar is still hidden after the catch.
                                        status=response.getBoolean("is_subscribed");
                                        Log.e("Status",String.valueOf(status));
                                        if (status){
                                            // The positive button's handler is empty, so pressing
                                            // it only dismisses the dialog.
                                            new AlertDialog.Builder(context)
                                                    .setTitle("Pro Event Subscription")
                                                    .setMessage("You have subscribed this match for 'Pro League'. Play this match in 'Pro League' section ")
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .create().show();

                                        }else{


                                            Intent intent = new Intent(context, SuggestSubscriptionActivity.class);
                                            // The packs travel as a JSON string under
                                            // "ListObjects" and are left out when no reply has
                                            // supplied them.
                                            if (responseArray != null) {
                                                intent.putExtra("ListObjects", responseArray.toString());
                                            }
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);


                                        }



                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    finalHolder.progressBar.setVisibility(View.GONE);

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    finalHolder.progressBar.setVisibility(View.GONE);
                                    match_id = ZalmeTorApplication.mPrefs.getString("market_id", "");

                                    // Only an AuthFailureError logs the user out: Helper.OnLogout
                                    // runs, an "Action_Logout" broadcast goes to registered
                                    // receivers, and LoginActivity opens. Other errors only hide
                                    // the progress bar.
                                    if (error instanceof AuthFailureError) {
                                        Helper.OnLogout();
                                        Intent refreshIntent = new Intent();
                                        refreshIntent.setAction("Action_Logout");
                                        context.sendBroadcast(refreshIntent);
                                        context.startActivity(new Intent(context, LoginActivity.class));

                                }
                                }
                            });
                            requestQueue.add(jr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        // Without a connection no request is queued; Helper.noConnection is called
                        // and the bar is made INVISIBLE rather than GONE, so it keeps its layout
                        // space.
                        Helper.noConnection(context);
                        finalHolder.progressBar.setVisibility(View.INVISIBLE);
                    }
                    }
                else {
                    // Reached when no auth_token is stored: the user goes straight to login and
                    // the progress bar is never shown.
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        protected LinearLayout linear_layout_view_coommetry_content;
        protected TextView commentaryTxt;
        protected ProgressBar progressBar;

    }
}
