/*
 * Renders a tappable list row that opens advance commentary only for users subscribed to that
 * feature; the row label comes from the event_type preference. A tap needs a stored auth token and
 * a network connection, then posts the token, the feature name and the match_id preference to a
 * subscription check through the shared Volley queue. The response opens either the commentary
 * screen or a subscription suggestion screen that carries the offered packs. An auth failure logs
 * the user out and opens login. The progress bar shows while the request runs and is hidden again
 * once the request finishes, fails or cannot be built.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalmetor.subscribe.SuggestSubscriptionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchMarketListItemViewAdvanceCommentary implements Item {
    String match_id;
    Context context;
    RequestQueue requestQueue;
    boolean status = false;
    /**
     * status and responseArray are written by the response callback. responseArray is replaced
     * only when a response has feature_packs, so an array from an earlier tap stays otherwise.
     */
    JSONArray responseArray = null;
    public MatchMarketListItemViewAdvanceCommentary(Context context) {
        this.context = context;
        // Every row of this kind shares the application-wide request queue.
        requestQueue = ZalmeTorApplication.getRequestQueue();
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_VIEW_ADVANCE_COMMENTRY_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_view_advance_commentary_layout, null);
            holder.linear_layout_view_coommetry_content = (LinearLayout) convertView.findViewById(R.id.lin_match_market_view_advancecommentry_content);
            holder.commentaryTxt = (TextView) convertView.findViewById(R.id.txt_match_market_view_advance_commentry);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty event_type gives an empty label. Football gets its own wording, and every other
        // value, cricket included, gets "Advance Commentary".
        String textToSet = "";
        if(!(ZalmeTorApplication.mPrefs.getString("event_type","").equals(""))){
            if(ZalmeTorApplication.mPrefs.getString("event_type","").equals("football")){
                textToSet = "Match by the minute";
            }else if(ZalmeTorApplication.mPrefs.getString("event_type","").equals("cricket")){
                textToSet  = "Advance Commentary";
            }else {
                textToSet = "Advance Commentary";
            }
        }
        holder.commentaryTxt.setText(textToSet);
        // The listener is reattached on each getView so a recycled row acts on its current holder.
        // The holder is final so the callbacks can capture it.
        holder.linear_layout_view_coommetry_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a saved auth token the tap only opens login and sends no request.
                if (ZalmeTorApplication.mPrefs.getString("auth_token", null) != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if(Helper.isNetworkConnected(context)) {
                        try {
                            String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                            // The match id comes from preferences at tap time, not from the row.
                            // parseInt throws NumberFormatException on an empty or non-numeric id,
                            // and the outer catch then hides the spinner.
                            match_id =  ZalmeTorApplication.mPrefs.getString("match_id","");

                            JSONObject userObject = new JSONObject()
                                    .put("auth_token", authToken)
                                    .put("feature_identifier","advance_commentary")
                                    .put("match_id", Integer.parseInt(match_id));

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://sportsfeed.example/api/v2/feature_subscriptions/check_user_subscription.json", userObject, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if(response.has("feature_packs")) {
                                            responseArray = Helper.getSafeArrayFromJson(response, "feature_packs");
                                        }
                                        // getBoolean throws JSONException when is_subscribed is
                                        // missing or not a boolean. The catch skips navigation,
                                        // but the spinner is still hidden after it.
                                        status =  response.getBoolean("is_subscribed");
                                        Log.e("Status", String.valueOf(status));

                                        if (status){
                                            Intent intent = new Intent(context,AdvanceCommentaryActivity.class);
                                            intent.putExtra("selected_title","Advance Commentary");
                                            // If the target activity is already in the task,
                                            // CLEAR_TOP finishes the activities above it instead
                                            // of stacking a new copy.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }else{
                                            Intent intent = new Intent(context,SuggestSubscriptionActivity.class);
                                            if(responseArray != null) {
                                                // The packs are passed as JSON text, and the extra
                                                // is left out when no array has been stored.
                                                intent.putExtra("ListObjects", responseArray.toString());
                                            }
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    match_id =  ZalmeTorApplication.mPrefs.getString("market_id","");
                                    // Volley reports 401 and 403 responses as AuthFailureError.
                                    // The token is then treated as invalid: local logout, an
                                    // Action_Logout broadcast for listeners, and the login screen.
                                    // Any other error only shows a toast.
                                    if (error instanceof AuthFailureError) {
                                        Helper.OnLogout();
                                        Intent refreshIntent = new Intent();
                                        refreshIntent.setAction("Action_Logout");
                                        context.sendBroadcast(refreshIntent);
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                    } else {
                                        Toast.makeText(context, "Unable to load, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            int socketTimeout = 600000;// 10 minutes
                            // With a multiplier of 1.0, Volley doubles the timeout on each retry,
                            // so up to three attempts wait 10, 20 and then 40 minutes.
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

                            jsonObjectRequest.setRetryPolicy(policy);
                            requestQueue.add(jsonObjectRequest);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }else{
                        Helper.noConnection(context);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        return convertView;
    }

    /**
     * The list item itself is disabled, so taps are handled only by the inner layout's listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    class ViewHolder {
        TextView commentaryTxt;
        ProgressBar progressBar;
        LinearLayout linear_layout_view_coommetry_content;

    }
}
