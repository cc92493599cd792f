// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served by any
// registry). No push service here: subscribing to a topic records nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
