package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Plain stand-in for Firebase Crashlytics, which cannot start without the maker's Firebase
 * project: recordException writes the exception to the log instead of sending a report.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only recordException is here, with no log() or setCustomKey().
     */
    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal exception", throwable);
    }
}
