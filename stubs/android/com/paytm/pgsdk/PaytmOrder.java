// Stand-in for com.paytm.pgsdk.PaytmOrder (Paytm PG SDK, not served by any registry).
// The order parameters (ORDER_ID, CUST_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<String, String>(requestParamMap);
    }

    String get(String key) {
        return requestParamMap.get(key);
    }
}
