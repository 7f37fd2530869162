// Stand-in for Firebase Cloud Messaging (not served by the registry here): no push messaging, only the
// registration token, made once per install (a random UUID) and handed back as a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Unlike FCM, the token is a fresh random UUID each process, returned already completed.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
