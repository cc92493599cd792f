// Stand-in for com.google.android.gms.gcm.GcmReceiver (play-services-gcm, not served by any registry).
// Receives com.google.android.c2dm.intent.RECEIVE and hands the intent on to the app's own service that
// filters that action (here gcm.GCMIntentService), as the real receiver does.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        // The package category only scopes the broadcast to this app; the service filter has none.
        service.removeCategory(context.getPackageName());

        ResolveInfo resolveInfo = context.getPackageManager().resolveService(service, 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            Log.e("GcmReceiver", "No service handles " + service.getAction());
            return;
        }
        service.setClassName(context.getPackageName(), resolveInfo.serviceInfo.name);
        context.startService(service);
    }
}
