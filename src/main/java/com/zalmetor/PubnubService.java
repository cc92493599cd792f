/*
 * A service that holds three channel name strings. onBind returns null, so it offers no interface
 * for binding.
 */
package com.zalmetor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PubnubService extends Service {

	String channel1 = "odds";
	String channel2 = "scores";
	String channel3 = "session";


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
