// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served by any
// registry). No push service stands behind it; it reads the message type that the GCM service marks
// on a received intent, and register() hands out a registration id of its own.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static GoogleCloudMessaging instance;

    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The type the service puts in the "message_type" extra of a c2dm RECEIVE intent; a RECEIVE intent
     * without it is a plain message. Any other intent has no type.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Registers this install for pushes and returns its registration id. No push service stands
     * behind it, so the id is made here (once, until unregister) and only names this install to the
     * app's own servers.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
        }
        return registrationId;
    }

    /** Drops the registration id; the next register makes a new one. */
    public synchronized void unregister() throws IOException {
        registrationId = null;
    }
}
