package com.pelvoFen.archery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts GameActivity under Robolectric and plays the GL thread's part: surface callbacks, frames
 * and touches, on a 1920x1080 surface (2 device pixels to a game unit).
 */
class GameHarness {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GL2GameSurfaceRenderer renderer;

    GameHarness(Bundle savedState) {
        ActivityController<GameActivity> built = Robolectric.buildActivity(GameActivity.class);
        controller = savedState == null ? built.setup() : built.setup(savedState);
        controller.windowFocusChanged(true);
        activity = controller.get();
        renderer = (GL2GameSurfaceRenderer) get(activity, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        frames(2);
    }

    GameHarness() {
        this(null);
    }

    /** Frames as the GL thread draws them; the game clock is the wall clock. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            renderer.onDrawFrame(null);
        }
    }

    /** Frames until the condition holds, a few seconds of them at most. */
    void framesUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 600 frames");
        }
    }

    /** A touch at a point in game units. */
    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x * 2, y * 2, 0);
        renderer.onTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** A drag from the given point near the bow, released at once. */
    void shoot(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    int bannerVisibility() {
        return ((View) get(activity, "bannerAdView")).getVisibility();
    }

    Bundle state() {
        return renderer.getBundle();
    }

    Bundle playState() {
        return state().getBundle("playScreenBundle");
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
