// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, not served by any registry).
// A Service started with action com.google.firebase.INSTANCE_ID_EVENT. No push service issues tokens here:
// a token is handed in as the intent's String extra "token"; it becomes FirebaseInstanceId's token and
// onTokenRefresh() runs. Without a token nothing happens.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())
                && intent.getStringExtra("token") != null) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra("token"));
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
