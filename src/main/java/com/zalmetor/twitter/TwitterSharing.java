package com.zalmetor.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Shares a text on Twitter through its web composer, opened by an ACTION_VIEW intent (the Twitter
 * app or a browser takes it). The composer needs no app keys, so the keys given to the
 * constructor are not used.
 */
public class TwitterSharing {

	static final String TWEET_COMPOSER_URL = "https://twitter.com/intent/tweet?text=";

	Activity activity;

	public TwitterSharing(Activity activity, String consumerKey, String secretKey) {
		this.activity = activity;
	}

	public void shareToTwitter(String msg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_COMPOSER_URL + Uri.encode(msg)));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No app can open Twitter", Toast.LENGTH_SHORT).show();
		}
	}
}
