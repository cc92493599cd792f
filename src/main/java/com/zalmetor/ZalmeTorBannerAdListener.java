package com.zalmetor;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Listener of the banner shown under the "nothing found" text. When the banner loads, the text
 * is moved up with the caller's animation; the caller's AnimationListener then shows the banner
 * strip. When loading fails the strip stays hidden.
 */
public class ZalmeTorBannerAdListener extends ZalmeTorAdListener {

	TextView txtResourceNotFound;
	Animation animMoveUp;

	public ZalmeTorBannerAdListener(Context context, LinearLayout adContainer, TextView txtResourceNotFound,
			Animation animMoveUp) {
		super(context, adContainer);
		this.txtResourceNotFound = txtResourceNotFound;
		this.animMoveUp = animMoveUp;
	}

	@Override
	public void onAdLoaded() {
		if (txtResourceNotFound != null && animMoveUp != null) {
			txtResourceNotFound.startAnimation(animMoveUp);
		} else {
			super.onAdLoaded();
		}
	}
}
