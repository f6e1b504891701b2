/*
 * One shared instance per process, holding the flag only in memory.
 */
package com.google.firebase.crashlytics;

/**
 * Stand-in for the Firebase Crashlytics crash-reporting service, which is not to be had here: it
 * keeps the collection flag and reports nothing.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
