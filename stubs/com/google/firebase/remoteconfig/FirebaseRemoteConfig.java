// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config).
// Reason: not served by the registry here. The run's settings stand in for the service's console:
// a parameter is the system property remoteconfig.<key>; unset, it answers as Remote Config does
// for a key that has no value (false).
package com.google.firebase.remoteconfig;

/**
 * Remote parameters of the app, read from the run's system properties.
 */
public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return the value of the system property remoteconfig.&lt;key&gt; ("true" or "false", as the
     *         console gives a boolean parameter), false when it is unset.
     */
    public boolean getBoolean(String key) {
        // Only "true" is true; the SDK also takes "1", "yes", "on".
        return Boolean.parseBoolean(System.getProperty("remoteconfig." + key));
    }
}
