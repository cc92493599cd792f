/*
 * Password-reset request screen. onCreate inflates the layout, which also runs BaseActivity's
 * initUI, then binds the views and wires two buttons: one validates the email and starts
 * HttpAsyncTask, the other opens LoginActivity. The task copies the typed email into a Person on
 * the UI thread and posts it as JSON on a background thread. It keeps the response's success and
 * message fields, then on the UI thread shows the message and closes the screen when success is
 * true. onStart and onStop add analytics tracking around BaseActivity's receiver handling.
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
import android.util.Patterns;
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

public class ForgetPasswordActivity extends BaseActivity {
    Button send_email,insead_login;
    EditText emaiId;
    String TAG= " ForgetPasswordActivity";
    /**
     * Written in onPreExecute and read in doInBackground; AsyncTask finishes onPreExecute before
     * doInBackground starts.
     */
    ForgetPasswordActivity.Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_passward_layout);
        send_email = (Button) findViewById(R.id.btnsend_email);
        insead_login = (Button) findViewById(R.id.btn_already_registerforget_password);
        emaiId=(EditText) findViewById(R.id.edtsend_email);
        // Assigns the static field shared by all activities, so snackbars from any of them land in
        // this layout until another activity replaces it.
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        // Must be set here, before BaseActivity.onStart changes its visibility.
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
        send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean result=validate();
                if (result) {
                    Log.e("msg", "Send password button clicked");
                    new HttpAsyncTask(ForgetPasswordActivity.this).execute("http://betting-app.example/api/v1/users/fargot_password");

                }
            }
        });
        insead_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("msg", "instead login button clicked");


                Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(loginintent);
                // Finishing removes this screen, so Back from the login screen does not return to
                // it.
                finish();

            }
        });

        // activityName was filled by initUI during setContentView; the other six navigation values
        // are passed as null.
        setNavigationManagerDetails(activityName,null, null, null,null, null, null);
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

    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean validate() {
        // Returns true only for text that is non-blank and matches the platform email pattern.
        // Blank input returns false with no toast, while a@b, which lacks a dotted domain, shows
        // the toast.
        boolean valid = false;
        if (!emaiId.getText().toString().trim().equals("")) {
            if(!isValidEmail(emaiId.getText().toString())){
                Toast.makeText(this,"Please enter valid email",Toast.LENGTH_LONG).show();
            }else {
                valid = true;
            }
        }
        return valid;

    }
    public class Person {
        private String  emailid;


        void setemailId(String emilid) {
            this.emailid = emilid;
        }

        String getemailId() {
            return emailid;
        }
    }


    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Context context;
        /**
         * Set in doInBackground and read in onPostExecute; both stay null when the request never
         * runs.
         */
        String message,success;


        public HttpAsyncTask(Activity activity) {
            this.context = activity;
            // Built from the activity because a dialog needs a window to show in.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            Log.e("msg", "Inside on PreExcecute()");
            dialog.setMessage("Loading...");
            dialog.show();
            person = new ForgetPasswordActivity.Person();
            person.setemailId(emaiId.getText().toString());
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.e("msg", "Inside doin background()");
            // Without a connection nothing is sent and the fields stay null.
            if (Helper.isNetworkConnected(context)) {
                try {
                    // getting the Post Result..............
                    JSONObject jsonObjectget = new JSONObject();
                    jsonObjectget.put("email", person.getemailId());
                    Log.e(TAG, jsonObjectget.toString());
                    JSONparser jSoNparser = new JSONparser();
                    String result = jSoNparser.setJSONtourl(jsonObjectget, urls[0]);
                    Log.e("Result", "" + result);
                    // A null result leaves success and message unset.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        success = Helper.getSafeStringObjectFromJson(jsonObject,"success");

                        // Both outcomes read message, so the server's text is shown either way.
                        if (success.equalsIgnoreCase("false")) {
                            message= jsonObject.getString("message");

                        } else
                            message=jsonObject.getString("message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The result travels through the fields, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("msg", "Inside on PostExcecute()");
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // When success is null the equals call throws and this catch ends the method, so no
            // toast appears and the screen stays open.
            try {
                // Connectivity is checked again here; if it is gone, the helper's no-connection
                // handling runs instead of the toast.
                if (Helper.isNetworkConnected(context)) {

                    // Only a success value of exactly true closes the screen; any other value just
                    // shows the message.
                    if(success.equals("true")) {
                            Toast.makeText(ForgetPasswordActivity.this, "" + message, Toast.LENGTH_LONG).show();
                            finish();

                    }
                    else
                        Toast.makeText(ForgetPasswordActivity.this, "" + message, Toast.LENGTH_LONG).show();
                } else
                    Helper.noConnection(context);
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }





}
