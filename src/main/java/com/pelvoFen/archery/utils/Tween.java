package com.pelvoFen.archery.utils;

import android.os.Bundle;

/**
 * Moves a set of values from start to end over a duration in ms. type picks the curve; any type
 * without a name here is linear.
 */
public class Tween {
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_EASE_IN = 1;
    public static final int TYPE_EASE_OUT = 2;
    /** Ease-out with a small overshoot. */
    public static final int TYPE_EASE_OUT_BACK = 5;
    private static final float OVERSHOOT = 1.70158f;

    private float[] start;
    private float[] end;
    private int duration;
    private int type;
    private int elapsed = 0;

    public float[] positions;
    public boolean isMotionFinished = false;

    public Tween(float[] start, float[] end, int durationMs, int type) {
        // Copies, so the caller's arrays are never written.
        this.start = start.clone();
        this.end = end.clone();
        this.duration = durationMs;
        this.type = type;
        positions = start.clone();
    }

    /**
     * Goes on from the point that getDataBundle saved.
     */
    public Tween(Bundle bundle) {
        this(bundle.getFloatArray("start"), bundle.getFloatArray("end"), bundle.getInt("duration"), bundle.getInt("type"));
        update(bundle.getInt("elapsed"));
    }

    public Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("start", start);
        bundle.putFloatArray("end", end);
        bundle.putInt("duration", duration);
        bundle.putInt("type", type);
        bundle.putInt("elapsed", elapsed);
        return bundle;
    }

    public void update(int elapsedMs) {
        if (isMotionFinished) {
            return;
        }
        elapsed += elapsedMs;
        if (elapsed >= duration) {
            // Ends exactly on the end values, whatever the curve.
            elapsed = duration;
            System.arraycopy(end, 0, positions, 0, end.length);
            isMotionFinished = true;
            return;
        }
        float progress = curve((float) elapsed / duration);
        for (int i = 0; i < positions.length; i++) {
            positions[i] = start[i] + (end[i] - start[i]) * progress;
        }
    }

    private float curve(float t) {
        switch (type) {
            case TYPE_EASE_IN:
                return t * t;
            case TYPE_EASE_OUT:
                return 1 - (1 - t) * (1 - t);
            case TYPE_EASE_OUT_BACK:
                float u = t - 1;
                return 1 + u * u * ((OVERSHOOT + 1) * u + OVERSHOOT);
            default:
                return t;
        }
    }
}
