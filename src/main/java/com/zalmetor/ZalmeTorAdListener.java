package com.zalmetor;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the ad's container once an ad has loaded and hides it when loading fails, so no empty
 * strip stays on screen.
 */
public class ZalmeTorAdListener extends AdListener {

	Context context;
	LinearLayout adContainer;

	public ZalmeTorAdListener(Context context, LinearLayout adContainer) {
		this.context = context;
		this.adContainer = adContainer;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		if (adContainer != null) {
			adContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		if (adContainer != null) {
			adContainer.setVisibility(View.GONE);
		}
	}
}
