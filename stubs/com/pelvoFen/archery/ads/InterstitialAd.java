/*
 * Stand-in for a full-screen ad service, which is not rebuilt here. load() makes it ready; show()
 * uses it up and reports it closed at once.
 */
package com.pelvoFen.archery.ads;

import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Runnable onClosed;
    private volatile boolean loaded = false;

    public InterstitialAd(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public void load() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "shown and closed");
        onClosed.run();
    }
}
