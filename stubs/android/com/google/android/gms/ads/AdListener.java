// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served by any registry).
// The ad callbacks the app's listeners override, empty by default; AdView here only ever calls
// onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
