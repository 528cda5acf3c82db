// Stand-in for Firebase Remote Config (not served): values come from system properties named
// "remoteconfig.<key>", so a run can set them; an unset key reads as "".
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }
}
