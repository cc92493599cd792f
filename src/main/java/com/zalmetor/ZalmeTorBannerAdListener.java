package com.zalmetor;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the banner shown under the "nothing found" text. When the banner loads, the text
 * is moved up with the caller's animation; the caller's AnimationListener then shows the banner
 * strip. When loading fails the strip stays hidden.
 */
public class ZalmeTorBannerAdListener extends AdListener {

	Context context;
	LinearLayout adContainer;
	TextView txtResourceNotFound;
	Animation animMoveUp;

	public ZalmeTorBannerAdListener(Context context, LinearLayout adContainer, TextView txtResourceNotFound,
			Animation animMoveUp) {
		this.context = context;
		this.adContainer = adContainer;
		this.txtResourceNotFound = txtResourceNotFound;
		this.animMoveUp = animMoveUp;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		if (txtResourceNotFound != null && animMoveUp != null) {
			txtResourceNotFound.startAnimation(animMoveUp);
		} else if (adContainer != null) {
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
