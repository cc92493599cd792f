package com.zalmetor;

/**
 * App-wide keys. The Twitter keys are the app's own credentials for Twitter sharing; none are
 * configured in this build, so sharing to Twitter cannot authenticate.
 */
public class ZalmeTorConstants {

	public static final String TWITTER_CONSUMER_KEY = "";

	public static final String TWITTER_SECRET_KEY = "";
}
