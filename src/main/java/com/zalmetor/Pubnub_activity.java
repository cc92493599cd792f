/*
 * An activity that only shows the match market list layout when it is created.
 */
package com.zalmetor;

import android.app.Activity;
import android.os.Bundle;

public class Pubnub_activity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_market_listview_layout);
	}
}
