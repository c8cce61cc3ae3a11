/*
 * Builds the renderer, handing it the saved bundle when there is one, then the interstitial and
 * analytics helpers and a frame that holds the GL view with a banner above it. Every lifecycle,
 * focus and back event goes straight on to the renderer. The renderer's whole state is saved under
 * one bundle key and read back under the same key on creation. Ad queries, interstitial loading
 * and analytics run on the caller's thread; only the view changes are posted.
 */
package com.pelvoFen.archery;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvoFen.archery.ads.BannerAdView;
import com.pelvoFen.archery.ads.InterstitialAd;
import com.pelvoFen.archery.analytics.AnalyticsLogger;
import com.pelvoFen.archery.utils.TextureLoader;

/**
 * Starts the game: the GL surface view with its renderer, and the banner over it. The renderer
 * calls the ad and analytics members from the GL thread, so view changes go to the UI thread.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    /**
     * The key under which the renderer's state is saved and later read back.
     */
    private static final String BUNDLE_KEY_GAME = "game";

    private GL2GameSurfaceRenderer renderer;
    private GL2GameSurfaceView surfaceView;
    private BannerAdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AnalyticsLogger analyticsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so that anything built below can list or open assets through TextureLoader's
        // static manager.
        TextureLoader.setAssetManager(getAssets());

        renderer = new GL2GameSurfaceRenderer(this);
        renderer.setActivity(this);
        // Only a recreated activity has a saved bundle; a fresh start leaves the renderer in its
        // default state.
        if (savedInstanceState != null) {
            renderer.setBundle(savedInstanceState.getBundle(BUNDLE_KEY_GAME));
        }

        // Closing an interstitial calls back into the renderer through this Runnable.
        interstitialAd = new InterstitialAd(new Runnable() {
            @Override
            public void run() {
                renderer.onInterstitialAdClosed();
            }
        });
        analyticsLogger = new AnalyticsLogger();

        surfaceView = new GL2GameSurfaceView(this, renderer);
        bannerAdView = new BannerAdView(this);
        // Hidden until the renderer asks for it; in the tests, opening a popup shows it and going
        // back to the start screen hides it.
        bannerAdView.setVisibility(View.GONE);

        FrameLayout layout = new FrameLayout(this);
        // The surface is added first, so the banner is drawn over it at the top centre.
        layout.addView(surfaceView);
        layout.addView(bannerAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key that onCreate reads, so a recreated activity gets this exact bundle.
        outState.putBundle(BUNDLE_KEY_GAME, renderer.getBundle());
    }

    @Override
    protected void onStart() {
        super.onStart();
        renderer.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view resumes its thread before the renderer hears of it; onPause keeps the same
        // order.
        surfaceView.onResume();
        renderer.onSurfaceResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
        renderer.onSurfacePaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        renderer.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the renderer's sound resources when the activity ends.
        renderer.soundManager.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        renderer.onWindowFocusChanged(hasFocus);
    }

    /**
     * The renderer decides what back does; its quit popup finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // No super call, so back never finishes the activity on its own.
        renderer.onBackPressed();
    }

    public void setBannerAdVisiblity(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void changeAdPosition(final int gravity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner's current FrameLayout params are edited and set back, because only
                // setLayoutParams makes the new gravity apply.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerAdView.getLayoutParams();
                params.gravity = gravity;
                bannerAdView.setLayoutParams(params);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the posted view methods around it.
     */
    public boolean isInterstitialAdLoaded() {
        return interstitialAd.isLoaded();
    }

    public void triggerInterstitialAdLoad() {
        interstitialAd.load();
    }

    public void showInterstitial() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });
    }

    /**
     * Passed straight on to the logger on the calling thread.
     */
    public void logEventInAnalytics(String eventName, Bundle params) {
        analyticsLogger.logEvent(eventName, params);
    }
}
