/*
 * Lets a signed-in user change their password. The three form fields are checked and the new and
 * confirm entries compared, then a background task sends the existing and new password to a reset
 * endpoint that carries the stored auth token. onPreExecute clears the activity-level success and
 * message fields and copies the entries into Person. doInBackground parses the reply and either
 * records a failure message or saves the returned user profile to shared preferences.
 * onPostExecute then shows the message or closes the screen.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.helper.Helper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    EditText edtexitingpwd, edtnewpwd, edtconfirmpwd;
    Person person;
    /**
     * resetpwd_url is built once in onCreate. success and message carry each attempt's outcome
     * from doInBackground to onPostExecute, and they live on the activity, so they outlast a
     * single task.
     */
    String resetpwd_url, success, message;
    String TAG = "ResetPasswordActivity";
    Button btnsubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.reset_user_password);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
        edtexitingpwd = (EditText) findViewById(R.id.edtexisting_password);
        edtnewpwd = (EditText) findViewById(R.id.edtnew_password);
        edtconfirmpwd = (EditText) findViewById(R.id.edtconfirm_password);
        btnsubmit = (Button) findViewById(R.id.btn_reset_password_submit);
        // The URL is built only when an auth_token is stored; e.g. token T gives
        // …/resetpassword?auth_token=T. Otherwise resetpwd_url stays null, and that null is what
        // the submit button passes to the task.
        if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
             resetpwd_url = "https://app.example/api/v1/users/resetpassword?auth_token=" + ZalmeTorApplication.mPrefs.getString("auth_token", "");
        }

        /*User submit button clicked */
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("msg", "Submit button clicked");
                if (validate()) {
                    // Confirm must equal new exactly, untrimmed. Only then is a task started, a
                    // fresh one per click, since an AsyncTask instance runs once.
                    if (edtconfirmpwd.getText().toString().equals(edtnewpwd.getText().toString())) {
                        new HttpAsyncTask(ResetPasswordActivity.this)
                                .execute(resetpwd_url);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, "Confirm Password Mismatch", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        setNavigationManagerDetails(activityName, null, null,
                null, null, null, null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the item still goes to super for its return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop for this screen's analytics span.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Toasts only the first blank field, in the order existing, new, confirm. Input made only of
     * whitespace counts as blank because of trim().
     */
    private boolean validate() {
        boolean valid = false;
        if (edtexitingpwd.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter existing password", Toast.LENGTH_SHORT).show();
        } else if (edtnewpwd.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter new password", Toast.LENGTH_SHORT).show();
        } else if (edtconfirmpwd.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please confirm your password", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Snapshot of the three entries taken on the UI thread. doInBackground reads the existing and
     * confirm values from it.
     */
    public class Person {
        private String exitstingpwd, newpwd, confirmpwd;

        void setexitstingpwd(String exitstingpwd) {
            this.exitstingpwd = exitstingpwd;
        }

        void setnewpwd(String newpwd) {
            this.newpwd = newpwd;
        }

        void setconfirmpwd(String confirmpwd) {
            this.confirmpwd = confirmpwd;
        }

        String getexitstingpwd() {
            return exitstingpwd;
        }

        String getnewpwd() {
            return newpwd;
        }

        String getconfirmpwd() {
            return confirmpwd;
        }
    }

    /**
     * doInBackground returns null on every path. The outcome travels through the activity's
     * success and message fields instead.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Context context;

        public HttpAsyncTask(Activity activity) {
            this.context = activity;
            // Needs the activity as its context so the dialog can be shown over it.
            this.dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            Log.e("msg", "Inside on PreExcecute()");
            dialog.setMessage("Loading...");
            dialog.show();
            // Clear the outcome of any earlier attempt
            success = null;
            message = null;
            // The views are read here on the UI thread. AsyncTask runs onPreExecute before
            // doInBackground, so the background step sees this click's values.
            person = new Person();
            person.setexitstingpwd(edtexitingpwd.getText().toString());
            person.setnewpwd(edtnewpwd.getText().toString());
            person.setconfirmpwd(edtconfirmpwd.getText().toString());
        }

        @Override
        protected String doInBackground(String... uri) {
            Log.e("msg", "Inside doin background()");
            // When offline, nothing is sent and success stays null from onPreExecute, so
            // onPostExecute's own connection check decides what follows.
            if (Helper.isNetworkConnected(context)) {
                try {
                    // The body is flat, e.g. {"password":"old","new_password":"new"}. The confirm
                    // entry is sent as new_password; after the click check it equals the new
                    // entry.
                    JSONObject jsonObjectget = new JSONObject();
                    jsonObjectget.put("password", person.getexitstingpwd());
                    jsonObjectget.put("new_password", person.getconfirmpwd());
                    JSONparser jsoNparser = new JSONparser();
                    String result = jsoNparser.setJSONtourl(jsonObjectget, uri[0]);
                    // A null or non-JSON result throws JSONException here. The outer catch handles
                    // it and marks the attempt as failed.
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        // getString throws when "success" is absent, which routes control to the
                        // user branch below. When "success" is present, a "false" value in any
                        // letter case also reads "message".
                        success = jsonObject.getString("success");
                        if (success.equalsIgnoreCase("false")) {
                            // A missing "message" throws inside the same inner try, so control
                            // falls into the user branch. If there is no "user" either, the outer
                            // catch records the generic failure.
                            message = jsonObject.getString("message");
                            Log.e(TAG, "" + message);
                        }
                    } catch (JSONException e) {
                        // No "success" key: the response carries the updated user
                        JSONObject jsonsubObject = jsonObject.getJSONObject("user");
                        String u_id = jsonsubObject.getString("id");
                        String username = jsonsubObject.getString("username");
                        String auth_token = jsonsubObject.getString("auth_token");
                        String email = jsonsubObject.getString("email");
                        String coins = jsonsubObject.getString("coins");
                        String photo = jsonsubObject.getString("photo");
                        String rank = jsonsubObject.getString("rank");
                        String total_bets_count = jsonsubObject.getString("total_bets_count");
                        String won_bets_count = jsonsubObject.getString("won_bets_count");
                        ZalmeTorApplication.appEditor.putString("id", u_id);
                        ZalmeTorApplication.appEditor.putString("username", username);
                        ZalmeTorApplication.appEditor.putString("auth_token", auth_token);
                        ZalmeTorApplication.appEditor.putString("email", email);
                        ZalmeTorApplication.appEditor.putString("coins", coins);
                        ZalmeTorApplication.appEditor.putString("photo", photo);
                        ZalmeTorApplication.appEditor.putString("rank", rank);
                        ZalmeTorApplication.appEditor.putString("total_bets_count", total_bets_count);
                        ZalmeTorApplication.appEditor.putString("won_bets_count", won_bets_count);
                        // The stored auth_token is replaced, but resetpwd_url in this activity
                        // keeps the old token until onCreate runs again.
                        ZalmeTorApplication.appEditor.commit();
                        Log.e(TAG, "Password Changed successfully ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Each failure path sets this same pair, so onPostExecute shows "Password
                    // change failed" and keeps the screen open for another try.
                    success = "false";
                    message = "Password change failed";
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    success = "false";
                    message = "Password change failed";
                } catch (IOException e) {
                    e.printStackTrace();
                    success = "false";
                    message = "Password change failed";
                }

            }
            return null;
        }

        @Override

        protected void onPostExecute(String result) {
            Log.e("msg", "Inside on PostExcecute()");
            // Dismissed first so the dialog does not outlive the screen when finish() follows.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (Helper.isNetworkConnected(context)) {
                // Any "success" value shows the message, including a failed request. A null
                // success means the "user" branch ran, and the screen closes.
                if (success != null) {
                    Toast.makeText(ResetPasswordActivity.this, "" + message, Toast.LENGTH_LONG).show();
                } else {
                    finish();
                }
            } else {
                // Offline at completion, only the connection notice is shown, whatever
                // doInBackground recorded.
                Helper.noConnection(context);
            }
        }
    }
}
