/*
 * Lets the user top up an in-app balance: an amount that is typed or picked from preset radio
 * buttons is checked and sent to the backend as an order, and the order parameters the backend
 * returns go to the Paytm payment SDK. Control runs from addMoney to getOderId, which validates
 * the amount and posts the order. Its Volley success listener stores the returned parameters in
 * paytmParamsJsonObject and then calls addMoneyFromPaytm, which builds the gateway order and
 * starts the transaction. An authentication failure on the order request logs the user out and
 * opens the login screen, and a successful payment closes the activity.
 */
package com.zalmetor.lkmoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalmetor.BaseActivity;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLKMoneyActivity extends BaseActivity{
    String orderId, custId, email, txnAmount, mobileNo;
    EditText amountEditTxt;
    RadioGroup radioGroup;
    /**
     * Set only by the order response and read by addMoneyFromPaytm, so that method must not run
     * before a response carrying "order_creation_params" has arrived.
     */
    JSONObject paytmParamsJsonObject;
    RequestQueue requestQueue;
    ProgressDialog dialog;
    /**
     * Kept so that the Volley error listener can send the logout broadcast and start the login
     * screen from this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lkmoney);
        getSupportActionBar().setTitle("Add LK Money");
        // One queue per activity instance, stopped again in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        coordinatorLayout= (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton= (FloatingActionButton) findViewById(R.id.speakerButton);
        // Shown while the order request is in flight and dismissed by both the success listener
        // and the error listener.
        dialog=new ProgressDialog(this);
        dialog.setMessage("Loading...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        amountEditTxt = (EditText) findViewById(R.id.amountEditTxt);
        radioGroup = (RadioGroup) findViewById(R.id.moneyGroup);
        // Each preset button writes its amount into the field, so validate and getOderId treat it
        // exactly like typed text, and the user can still edit it afterwards.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rbBttn1) {
                    amountEditTxt.setText("500");
                }
                if(checkedId == R.id.rbBttn2) {
                    amountEditTxt.setText("1000");
                }
                if(checkedId == R.id.rbBttn3) {
                    amountEditTxt.setText("2000");
                }
            }
        });
        // This only captures the field's text at creation; getOderId reads the field again, and
        // addMoneyFromPaytm replaces the value with the server's amount.
        txnAmount = amountEditTxt.getText().toString();
        setNavigationManagerDetails(activityName, "LK Money", null, null, null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no further requests from this activity are
        // processed once it is gone.
        requestQueue.stop();
    }

    /**
     * Accepts only whole amounts from 1 to 9999 and otherwise shows a toast naming the problem.
     * For example, "" gives the enter-amount toast and "0" or "-5" gives the more-than-0 toast.
     * "10000" or "12.5" gives the below-10000 toast, because parsedAmount maps unparsable text to
     * Long.MAX_VALUE.
     */
    public boolean validate(){
        boolean isValidate = false;
        if(amountEditTxt.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(), "Please enter amount to add money", Toast.LENGTH_SHORT).show();
        } else if(parsedAmount() > 0) {
            if(parsedAmount() < 10000) {
                isValidate = true;
            } else
                Toast.makeText(getApplicationContext(), "Please enter amount below  10000", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), "Please enter amount more than 0 ", Toast.LENGTH_SHORT).show();
        return isValidate;
    }

    /**
     * Returns Long.MAX_VALUE for text that is not a whole number, which steers it into validate's
     * upper-limit branch rather than the more-than-0 branch. A value beyond long range, such as
     * twenty digits, goes the same way.
     */
    private long parsedAmount() {
        try {
            return Long.parseLong(amountEditTxt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Builds and posts the order only when validate passes; otherwise orderJsonObject stays null
     * and nothing is sent.
     */
    public void getOderId(String url) {

        JSONObject orderJsonObject = null;
        if(validate()) {
            txnAmount = amountEditTxt.getText().toString().trim();
            try {
                // Integer.parseInt cannot fail here because validate has already limited the
                // trimmed text to 1–9999. For an amount of 500 the body becomes {"auth_token":
                // token, "lk_money_order": {"lk_money": 500}}.
                JSONObject amountJsonObject= new JSONObject().put("lk_money", Integer.parseInt(txnAmount));
                // Token saved in shared preferences, or an empty string if none is stored.
                String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                orderJsonObject = new JSONObject().put("auth_token", authToken).put("lk_money_order", amountJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (orderJsonObject != null) {
            dialog.setMessage("Loading...");
            dialog.show();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, orderJsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // When "lk_money_order" is absent or unreadable, paytmParamsJsonObject stays
                    // null and addMoneyFromPaytm is not run below.
                    paytmParamsJsonObject = null;
                    if (response.has("lk_money_order")) {
                        try {
                            JSONObject lkMoneyJsonObject = response.getJSONObject("lk_money_order");
                            paytmParamsJsonObject = lkMoneyJsonObject.getJSONObject("order_creation_params");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The dialog is dismissed before the payment screen is launched, and is
                    // dismissed even when the response held no usable parameters.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (paytmParamsJsonObject != null) {
                        addMoneyFromPaytm();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only authentication failures get handling beyond closing the dialog;
                    // timeouts and other errors end silently.
                    if (error instanceof AuthFailureError) {
                        Helper.OnLogout();
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("Action_Logout");
                        context.sendBroadcast(refreshIntent);
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
            // Volley waits up to 600000 ms (ten minutes) for the first attempt and retries twice
            // more, growing the timeout by the 1.0 multiplier on each retry, so a slow backend
            // keeps the dialog up for a long time.
            int socketTimeout = 600000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Takes a View so that it can serve as a click handler; it only supplies the order endpoint to
     * getOderId.
     */
    public void addMoney(View view){
        String orderUrl = "https://api.example/api/v2/lk_money_orders";
        getOderId(orderUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen; super is still called afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void addMoneyFromPaytm() {
        // Every value comes from the backend's order_creation_params, so TXN_AMOUNT here replaces
        // the field's amount and the gateway is given what the server sent.
        orderId = Helper.getSafeStringObjectFromJson(paytmParamsJsonObject, "ORDER_ID");
        custId = Helper.getSafeStringObjectFromJson(paytmParamsJsonObject, "CUST_ID");
        email = Helper.getSafeStringObjectFromJson(paytmParamsJsonObject, "EMAIL");
        txnAmount = Helper.getSafeStringObjectFromJson(paytmParamsJsonObject, "TXN_AMOUNT");
        mobileNo = Helper.getSafeStringObjectFromJson(paytmParamsJsonObject, "MOBILE_NO");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", custId);
        paramMap.put("TXN_AMOUNT", txnAmount);
        paramMap.put("EMAIL", email);
        // MOBILE_NO is added only when it is non-empty, while the other four keys are always put.
        if(!mobileNo.equals(""))
            paramMap.put("MOBILE_NO", mobileNo);

        // Points the SDK at the backend's checksum generation and checksum verification endpoints.
        PaytmMerchant merchant = new PaytmMerchant("https://api.example/payment_integrations/paytm/generate_app_checksum.json",
                "https://api.example/payment_integrations/paytm/verify_app_checksum");

        final PaytmOrder order = new PaytmOrder(paramMap);

        // Uses the SDK's production environment rather than its staging one.
        PaytmPGService paytmPGService = PaytmPGService.getProductionService();

        paytmPGService.initialize(order, merchant, null);

        //start transaction
        paytmPGService.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle bundle) {
                // Only success closes the screen; every other callback just shows a toast and
                // leaves the activity open so the user can try again.
                Toast.makeText(AddLKMoneyActivity.this, "Payment Successfull", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onTransactionFailure(String message, Bundle bundle) {
                Toast.makeText(AddLKMoneyActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(AddLKMoneyActivity.this, "No Network Connection. Please try again",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void clientAuthenticationFailed(String message) {
                Toast.makeText(AddLKMoneyActivity.this, message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void someUIErrorOccurred(String message) {
                Toast.makeText(AddLKMoneyActivity.this, message,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl) {
                Toast.makeText(AddLKMoneyActivity.this, errorMessage,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(AddLKMoneyActivity.this, "Transaction is Cancalled as back button is pressed. ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
