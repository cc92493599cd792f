// Stand-in for com.paytm.pgsdk.PaytmPGService (Paytm PG SDK, not served by any registry).
// A payment gateway that never pays: startPaymentTransaction opens no payment page and reports the
// order as failed (STATUS TXN_FAILURE) through onTransactionFailure.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {

    private static final String FAILURE_MESSAGE = "Payment failed: no payment gateway is available";

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The third argument is the SDK's client certificate; callers pass null. */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", FAILURE_MESSAGE);
        if (order != null) {
            response.putString("ORDERID", order.get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        }
        callback.onTransactionFailure(FAILURE_MESSAGE, response);
    }
}
