package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Market_Match_setting_activity extends MatchMarketHomeActivity {
    Switch swtnotification,swtfours,swtsixes,swtwickets,swt10oversscore;

    String matchid,notificationsetting_url;
    LinearLayout lnly;
    String devicetoken,devicetype="Android";
    /**
     * Last values confirmed by the server, written only from parsed replies in the two tasks; all
     * false until one succeeds.
     */
    boolean notificationflag,foursflag,sixesflag,wicketsflag,tenoversscoreflag;
    /**
     * Values the switches currently request, compared with the confirmed set in
     * updateRemoteNotification and overwritten by makelocalFlagSameAsServerFlag.
     */
    boolean notificationflag1,foursflag1,sixesflag1,wicketsflag1,tenoversscoreflag1;
    String TAG = Market_Match_setting_activity.class.getSimpleName();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView is called here, so super.onCreate must already have set a layout
        // containing this frame; its old children are replaced by this screen's layout.
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame)  ;
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.market_match_setting_layout, content, false);
        content.addView(v);


        if(getIntent()!=null) {
            try {
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    actionbar_title=getIntent().getExtras().getString("selected_title");
                    getActionBar().setTitle(actionbar_title);
                }
            } catch (NullPointerException E) {
                E.printStackTrace();
            }
        }
        setNavigationManagerDetails(activityName, "cricket", null, null, null, event_type, match_id);

        swtnotification= (Switch)findViewById(R.id.swtmatch_notification);
        swtfours= (Switch)findViewById(R.id.swtmatch_fours);
        swtsixes= (Switch)findViewById(R.id.swtmatch_sixes);
        swtwickets= (Switch)findViewById(R.id.swtmatch_wickts);
        swt10oversscore= (Switch)findViewById(R.id.swtmatch_10oversscore);
        lnly= (LinearLayout) findViewById(R.id.notification_content);


        if(ZalmeTorApplication.mPrefs.contains("registration_id")){

        }
        Log.e("SharedPreferences", "Get SharedPreferences");

        // Missing preferences become empty strings, so the request is still sent, just with an
        // empty parameter.
        devicetoken = ZalmeTorApplication.mPrefs.getString("registration_id", "");

        if(ZalmeTorApplication.mPrefs.contains("match_id")){

        }
        Log.e("SharedPreferences", "Get SharedPreferences");

        matchid = ZalmeTorApplication.mPrefs.getString("match_id", "");


        // Shows and edits one device's push-notification settings for a cricket match: a master
        // switch plus four event switches (fours, sixes, wickets, ten-over score). onCreate reads
        // the device token and match id from the app preferences, fetches the stored settings with
        // GetUpdateTask, and wires each switch to updateRemoteNotification. Two flag sets are
        // kept. The plain flags hold what the server last confirmed, and the flags ending in 1
        // hold what the switches ask for. Whenever the two differ, SetUpdateTask posts the local
        // set, then both sets take the server's reply and the switches are redrawn from it.
        notificationsetting_url = "http://staging.matchapp.example/api/v1/match_notification_settings.json?" + "match_id="+ matchid +"&" + "device_type="+ devicetype +"&" + "device_token="+devicetoken;

        Log.e(TAG, "" + notificationsetting_url);
        // Started before the listeners are attached, but onPostExecute runs on this thread only
        // after onCreate returns, so the listeners already exist when the fetched values are
        // applied with setChecked.
        new GetUpdateTask(this).execute(notificationsetting_url);

        // Turning the master off hides the event switches and clears their local flags, so a
        // single request carries all five changes; turning it on only shows them and leaves their
        // flags unchanged.
        swtnotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                notificationflag1=isChecked;
                if(isChecked)
                    lnly.setVisibility(lnly.VISIBLE);
                else
                {
                    lnly.setVisibility(lnly.INVISIBLE);
                    foursflag1=false;
                    sixesflag1=false;
                    wicketsflag1=false;
                    tenoversscoreflag1=false;
                }


                updateRemoteNotification();

            }
        });

        // Event switches only record their state and leave it to updateRemoteNotification to
        // decide whether a request is needed.
        swtfours.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                foursflag1=isChecked;
                updateRemoteNotification();
            }
        });

        swtsixes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sixesflag1=isChecked;
                updateRemoteNotification();
            }
        });

        swtwickets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                wicketsflag1=isChecked;
                updateRemoteNotification();

            }
        });

        swt10oversscore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                tenoversscoreflag1=isChecked;
                updateRemoteNotification();

            }
        });

    }



    /**
     * Example: turning fours on while foursflag is false sets foursflag1 true, so a request
     * starts. When the tasks call setChecked with a confirmed value, the listener writes that same
     * value into the local flag, so that switch adds no new difference.
     */
    void updateRemoteNotification(){
        if( (notificationflag!=notificationflag1) ||
            (foursflag!=foursflag1) ||
            (sixesflag!=sixesflag1) ||
            (wicketsflag!=wicketsflag1) ||
            (tenoversscoreflag!=tenoversscoreflag1)
                )
        {
            new SetUpdateTask(this).execute();
        }
    }

    /**
     * Discards pending choices by copying the confirmed values over them; run after each parsed
     * reply and again when SetUpdateTask finishes.
     */
    void makelocalFlagSameAsServerFlag(){

            notificationflag1=notificationflag;
            foursflag1=foursflag;
            sixesflag1=sixesflag;
            wicketsflag1=wicketsflag;
            tenoversscoreflag1=tenoversscoreflag;

    }



    /**
     * The progress dialog cannot be cancelled, so it stays up until the reply has been handled.
     */
    private class SetUpdateTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;
        private Context context;

        public SetUpdateTask(Activity activity) {
            this.context = activity;
            pDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Market_Match_setting_activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(String... args) {
            Log.e(TAG, "Inside SetUpdateTask ");
            try {
                    // Booleans come from the local flags; the body nests them under
                    // match_notification_setting.
                    JSONObject passobj = new JSONObject();
                    JSONObject matchnotficationobj = new JSONObject();
                    matchnotficationobj.put("match_id", matchid);
                    matchnotficationobj.put("sixes", sixesflag1);
                    matchnotficationobj.put("device_token",devicetoken);
                    matchnotficationobj.put("fours", foursflag1);
                    matchnotficationobj.put("device_type", devicetype);
                    matchnotficationobj.put("notifications", notificationflag1);
                    matchnotficationobj.put("wickets",wicketsflag1);
                    matchnotficationobj.put("ten_overs_score",tenoversscoreflag1);


                    passobj.put("match_notification_setting", matchnotficationobj);
                    Log.d("output", passobj.toString());

                    JSONparser objJSONParser = new JSONparser();
                    String present_url = "http://staging.matchapp.example/api/v1/match_notification_settings/register.json";

                    String result = objJSONParser.setJSONtourl(passobj,
                    present_url);

                JSONObject jsonObjectmain = new JSONObject(result);
                // getString throws JSONException if success is absent, skipping the flag updates;
                // any caught exception leaves the confirmed flags as they were.
                String isSucess = jsonObjectmain.getString("success");
                JSONObject jobject = jsonObjectmain.getJSONObject("match_notification_setting");
                notificationflag = jobject.getBoolean("notifications");
                foursflag = jobject.getBoolean("fours");
                sixesflag = jobject.getBoolean("sixes");
                wicketsflag = jobject.getBoolean("wickets");
                tenoversscoreflag=jobject.getBoolean("ten_overs_score");
                makelocalFlagSameAsServerFlag();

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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("msg", "Inside on PostExcecute()");
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Runs even after a failed request: the confirmed flags are then the old ones, so
            // local flags and switches roll back to the last server state, undoing the toggle.
            makelocalFlagSameAsServerFlag();
            swtnotification.setChecked(notificationflag);
            swtfours.setChecked(foursflag);
            swtsixes.setChecked(sixesflag);
            swtwickets.setChecked(wicketsflag);
            swt10oversscore.setChecked(tenoversscoreflag);

        }
    }




    /**
     * loaded becomes true once the reply parses without a JSONException; if it stays false the
     * switches are disabled.
     */
    private class GetUpdateTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog pDialog;
        private Context context;

        private boolean loaded;

        public GetUpdateTask(Activity activity) {
            this.context = activity;
            pDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Market_Match_setting_activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(String... args) {
            Log.e(TAG, "Inside GetUpdateTask");
            try {
                JSONparser jsoNparser = new JSONparser();
                JSONObject json = jsoNparser.getJSONFromUrl(args[0]);
                String isSuccess = json.getString("success");
                Log.e("Success: ", "" + isSuccess);
                // A success of false leaves the flags at their false defaults but still sets
                // loaded, so the switches stay enabled and show everything off.
                if (isSuccess.equalsIgnoreCase("false")) {
                    String message = json.getString("message");
                    Log.e("Message: ", "" + message);
                } else {

                    JSONObject jobject = json.getJSONObject("match_notification_setting");
                    notificationflag = jobject.getBoolean("notifications");
                    foursflag = jobject.getBoolean("fours");
                    sixesflag = jobject.getBoolean("sixes");
                    wicketsflag = jobject.getBoolean("wickets");
                    tenoversscoreflag=jobject.getBoolean("ten_overs_score");
                    makelocalFlagSameAsServerFlag();
                }
                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("msg", "Inside on PostExcecute()");
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Local flags equal the confirmed ones after a parsed reply; after a parse failure
            // they keep their defaults and the switches are disabled below.
            swtnotification.setChecked(notificationflag1);
            swtfours.setChecked(foursflag1);
            swtsixes.setChecked(sixesflag1);
            swtwickets.setChecked(wicketsflag1);
            swt10oversscore.setChecked(tenoversscoreflag1);
            if (!loaded) {
                swtnotification.setEnabled(false);
                swtfours.setEnabled(false);
                swtsixes.setEnabled(false);
                swtwickets.setEnabled(false);
                swt10oversscore.setEnabled(false);
            }

        }
    }




    /**
     * Puts the stored title back on the action bar when the activity returns from the stopped
     * state.
     */
    @Override
    protected void onRestart() {
        Log.e("msg",""+actionbar_title);
        getActionBar().setTitle(actionbar_title);
        super.onRestart();
    }
}
