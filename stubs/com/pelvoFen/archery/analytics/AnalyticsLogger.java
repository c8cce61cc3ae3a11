/*
 * Stand-in for an analytics service, which is not rebuilt here: each event goes to the log.
 */
package com.pelvoFen.archery.analytics;

import android.os.Bundle;
import android.util.Log;

public class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, eventName + " " + params);
    }
}
