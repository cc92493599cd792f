/*
 * Collects an email, a username and two password entries, checks them, and sends them to a fixed
 * registration endpoint in a background task. When the register button is clicked, validate()
 * rejects the first blank field, then the click handler compares the two passwords before starting
 * HttpAsyncTask. onPreExecute copies the fields into the activity's Person, and doInBackground
 * builds the JSON body, sends it and stores any returned user profile through the shared
 * preferences editor. onPostExecute then decides from the parsed reply whether to broadcast a
 * login action and close, or to show the server's message. A second button opens LoginActivity
 * with the typed email and confirm-password as extras.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.zalmetor.singleton.DeviceManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterationActivity extends BaseActivity {
    EditText emailId, username, password, confirmpassword, phone;
    /**
     * Filled on the UI thread in onPreExecute and read in doInBackground. AsyncTask runs the first
     * before the second, so the background step sees the values from that click.
     */
    Person person;
    String TAG = "RegisterationActivity";
    Button registerdone, alreadyregisterd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user_layout);
        // coordinatorLayout and floatingActionButton are not declared here, so these assign fields
        // inherited from BaseActivity.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
        emailId = (EditText) findViewById(R.id.edtregister_email);
        username = (EditText) findViewById(R.id.edtregister_username);
        password = (EditText) findViewById(R.id.edtregister_password);
        confirmpassword = (EditText) findViewById(R.id.edtregister_confirm_password);
        registerdone = (Button) findViewById(R.id.btn_register_done);
        alreadyregisterd = (Button) findViewById(R.id.btn_already_register);

		/*Go to Login page if already exist login details */
        alreadyregisterd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent loginintent = new Intent(
                        getApplicationContext(),
                        LoginActivity.class);
                // The typed email and confirm-password go along as UNAME and UPWD extras. This
                // screen then finishes, so going back from login does not return here.
                if (emailId.getText().toString() != null
                        || confirmpassword.getText().toString() != null) {
                    loginintent.putExtra("UNAME",
                            emailId.getText().toString());
                    loginintent.putExtra("UPWD",
                            confirmpassword.getText().toString());
                }
                startActivity(loginintent);
                finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        /* Registeration Done button click on Register Screen */
        registerdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("msg", "Registeration Done button clicked");
                // Blank checks run first. The password match is then compared without trimming, so
                // "abc " and "abc" count as a mismatch even though both pass validate().
                if (validate()){
                    if (confirmpassword
                            .getText()
                            .toString()
                            .equals(
                                    password.getText().toString())) {
                        // A new task is made per click, because an AsyncTask instance can execute
                        // only once and each new one starts with fresh success, message and
                        // jsonObject fields.
                        new HttpAsyncTask(RegisterationActivity.this)
                                .execute("https://app.example/api/v1/users/register.json");
                    } else {
                        Toast.makeText(
                                RegisterationActivity.this,
                                "Confirm Password Mismatch", 1).show();
                    }
                }
            }
        });

        setNavigationManagerDetails(activityName, null, null,
                null, null, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home-as-up closes the activity, but the event still goes on to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics records the span while this screen is
        // started.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Checks the fields in screen order and toasts only the first blank one. Because of trim(), a
     * field holding only spaces counts as blank, though the untrimmed text is what gets sent.
     * Returns true only when all four fields have content.
     */
    private boolean validate() {
        boolean valid = false;
        if (emailId.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
        } else if (username.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter your username", Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
        } else if (confirmpassword.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please confirm your password", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Holder for the values sent to the server. In this screen only the email, username and
     * password are ever set on it.
     */
    public class Person {
        private String emailId, uname, phone, upwd;

        void setemailId(String emailId) {
            this.emailId = emailId;
        }

        void setuname(String uname) {
            this.uname = uname;
        }

        void setphone(String phone) {
            this.phone = phone;
        }

        void setupwd(String upwd) {
            this.upwd = upwd;
        }

        String getupwd() {
            return upwd;
        }

        String getphone() {
            return phone;
        }

        String getuname() {
            return uname;
        }

        String getemailId() {
            return emailId;
        }
    }

    /**
     * The String result type goes unused. doInBackground returns null on every path, and
     * onPostExecute reads the outcome from the task's own success, message and jsonObject fields
     * instead.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Context context;
        /**
         * These fields are written on the background thread and read in onPostExecute, which
         * AsyncTask runs only after doInBackground has finished.
         */
        String success = null, message;
        JSONObject jsonObject = null;

        public HttpAsyncTask(Activity activity) {
            this.context = activity;
            // Built from the activity passed in, since a dialog needs an activity context to be
            // shown.
            this.dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            Log.e("msg", "Inside on PreExcecute()");
            dialog.setMessage("Loading...");
            dialog.show();
            // The EditText values are read here on the UI thread, before the background step,
            // which must not touch views.
            person = new Person();
            person.setemailId(emailId.getText().toString());
            person.setuname(username.getText().toString());
            person.setupwd(password.getText().toString());
        }

        @Override
        protected String doInBackground(String... uri) {
            Log.e("msg", "Inside doin background()");
            // With no connection nothing is sent and jsonObject stays null. onPostExecute checks
            // the connection again to choose what to show.
            if (Helper.isNetworkConnected(context)) {
                try {
                    // The request body nests its fields under "user", e.g.
                    // {"user":{"email":…,"username":…,"password":…,"device_id":…}}, with the
                    // device id taken from the DeviceManager singleton.
                    JSONObject parent = new JSONObject();
                    JSONObject jsonObjectget = new JSONObject();

                    jsonObjectget.put("email", person.getemailId());
                    jsonObjectget.put("username", person.getuname());
                    jsonObjectget.put("password", person.getupwd());
                    jsonObjectget.put("device_id",DeviceManager.getInstance().getUnique_identifier());


                    parent.put("user", jsonObjectget);
                    JSONparser jsoNparser = new JSONparser();
                    // The string returned by JSONparser.setJSONtourl for this body and URL is
                    // parsed below. When it is null, jsonObject stays null, which onPostExecute
                    // shows as "Something went wrong".
                    String result = jsoNparser.setJSONtourl(parent, uri[0]);
                    if (result != null) {
                        // A reply that is not JSON throws JSONException here, and the catch below
                        // handles it. jsonObject then stays null, because the assignment never
                        // completes.
                        jsonObject = new JSONObject(result);
                        success = Helper.getSafeStringObjectFromJson(jsonObject, "success");
                        // A "user" object marks a completed registration. Its nine fields are
                        // copied into the shared preferences editor under the same key names,
                        // where ResetPasswordActivity later reads auth_token. Without a "user"
                        // object, the reply's "message" is kept for the toast.
                        JSONObject jsonUserObject = Helper.getSafeObjectFromJson(jsonObject, "user");
                        if (jsonUserObject != null) {
                            String u_id = Helper.getSafeStringObjectFromJson(jsonUserObject, "id");
                            String username = Helper.getSafeStringObjectFromJson(jsonUserObject, "username");
                            String auth_token = Helper.getSafeStringObjectFromJson(jsonUserObject, "auth_token");
                            String email = Helper.getSafeStringObjectFromJson(jsonUserObject, "email");
                            String coins = Helper.getSafeStringObjectFromJson(jsonUserObject, "coins");
                            String photo = Helper.getSafeStringObjectFromJson(jsonUserObject, "photo");
                            String rank = Helper.getSafeStringObjectFromJson(jsonUserObject, "rank");
                            String total_bets_count = Helper.getSafeStringObjectFromJson(jsonUserObject, "total_bets_count");
                            String won_bets_count = Helper.getSafeStringObjectFromJson(jsonUserObject, "won_bets_count");
                            ZalmeTorApplication.appEditor.putString("id", u_id);
                            ZalmeTorApplication.appEditor.putString("username", username);
                            ZalmeTorApplication.appEditor.putString("auth_token", auth_token);
                            ZalmeTorApplication.appEditor.putString("email", email);
                            ZalmeTorApplication.appEditor.putString("coins", coins);
                            ZalmeTorApplication.appEditor.putString("photo", photo);
                            ZalmeTorApplication.appEditor.putString("rank", rank);
                            ZalmeTorApplication.appEditor.putString("total_bets_count", total_bets_count);
                            ZalmeTorApplication.appEditor.putString("won_bets_count", won_bets_count);
                            // commit() writes synchronously and returns only when done. Here it
                            // runs on the background thread, not the UI thread.
                            ZalmeTorApplication.appEditor.commit();
                            Log.e(TAG, "Registration successfully done");
                        } else {
                            message = Helper.getSafeStringObjectFromJson(jsonObject, "message");
                            Log.e(TAG, "" + message);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {

            Log.e("msg", "Inside on PostExcecute()");
            // Dismissed before any toast or finish, so the dialog is not left attached to a
            // closing activity.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // There are three outcomes. With no parsed reply, a generic toast is shown. A
                // missing or empty "success" value is taken as done, so an "Action_Login"
                // broadcast is sent and the screen closes. Any other success value shows the
                // stored message instead.
                if (Helper.isNetworkConnected(context)) {
                    if (jsonObject == null) {
                        Toast.makeText(RegisterationActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    } else if (success == null || success.equals("")) {
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("Action_Login");
                        Log.e(TAG,"Send Broadcast is called");
                        RegisterationActivity.this.sendBroadcast(refreshIntent);
                        RegisterationActivity.this.finish();
                    } else {
                        Toast.makeText(RegisterationActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Helper.noConnection(context);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


}
