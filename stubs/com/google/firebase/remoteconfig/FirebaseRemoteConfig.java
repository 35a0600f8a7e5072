// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config).
// Reason: not served by the registry here. It answers as Remote Config does for a key that has no
// value (false) unless a test has set a value.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote parameters of the app. No server is asked: a key has a value only when a test set one.
 */
public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Boolean> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return the value set for the key, false when it has none.
     */
    public synchronized boolean getBoolean(String key) {
        Boolean value = values.get(key);
        return value != null && value;
    }

    /**
     * For tests only: sets the value of a key; null removes it. Nothing in the app calls this.
     */
    public synchronized void setBooleanForTest(String key, Boolean value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
