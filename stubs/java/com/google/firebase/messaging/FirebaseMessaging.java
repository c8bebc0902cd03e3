// Stand-in for Firebase Messaging (not served by any registry here): the called members only.
// It keeps the topics the app subscribed to, so the host can deliver a topic's messages to it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** The topics the app subscribed to, for the host to read. */
    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return new Task<>(null, null);
    }
}
