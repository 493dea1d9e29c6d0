// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging needs Google Play services and a
// configured Firebase project, which this build has not). Topic (un)subscriptions complete; the token is one made on
// this device for the process. No message ever arrives.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.ProcessState;
import java.util.UUID;

public class FirebaseMessaging {
    private static final ProcessState<FirebaseMessaging> INSTANCE = new ProcessState<>(FirebaseMessaging::new);

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE.get();
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * The topic is ignored and not checked; Firebase rejects names that do not fit its topic
     * pattern.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forResult(null);
    }
}
