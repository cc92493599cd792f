// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served by any registry).
// No push service here: getToken() answers a token only if one was handed in through
// FirebaseInstanceIdService (see there), else null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
