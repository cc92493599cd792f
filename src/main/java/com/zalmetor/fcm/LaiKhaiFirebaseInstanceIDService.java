package com.zalmetor.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.singleton.DeviceManager;

/**
 * Stores each new FCM token and passes it on to the server through DeviceManager.
 */
public class LaiKhaiFirebaseInstanceIDService extends FirebaseInstanceIdService {
    DeviceManager deviceManager;

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where the token is retrieved.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        deviceManager=DeviceManager.getInstance();
        Log.e("Token", refreshedToken.toString());

        // commit() writes the token synchronously, so it is saved under fcm_token before the
        // server update starts.
        ZalmeTorApplication.appEditor.putString("fcm_token",refreshedToken).commit();
        deviceManager.provideDeviceInfoToServer();
    }

    // Empty; the token reaches the server through DeviceManager.
    void sendRegistrationToServer(String token) {
    }
}
