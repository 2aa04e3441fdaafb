package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config, which is not served here: a value is the JVM system property of its key, empty when unset. */
public class FirebaseRemoteConfig
{
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance()
    {
        return INSTANCE;
    }

    public String getString(String key)
    {
        return System.getProperty(key, "");
    }
}
