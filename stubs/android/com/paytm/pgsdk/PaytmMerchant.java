// Stand-in for com.paytm.pgsdk.PaytmMerchant (Paytm PG SDK, not served by any registry).
// Holds the merchant's checksum URLs; this stand-in never calls them.
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumVerificationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }
}
