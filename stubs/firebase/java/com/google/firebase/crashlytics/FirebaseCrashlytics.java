/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics), which
 * needs Firebase started by its ContentProvider. Not Google's code: written from the app's calls.
 * Nothing is sent anywhere: the user id, the log lines and the recorded exceptions are kept in
 * memory and written to logcat.
 */
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "User id: " + identifier);
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.d(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        // A null throwable is stored and logged here, while the real Crashlytics ignores it with a
        // warning.
        exceptions.add(throwable);
        Log.w(TAG, "Non-fatal exception (user " + userId + ")", throwable);
    }
}
