/*
 * Holds the shown value and a target. setValue only moves the target, and each update steps the
 * shown value one unit toward it and writes it as the view's text. Both numbers go through a
 * Bundle, so a count that is still running carries on after a restore.
 */
package com.pelvoFen.archery.utils;

import android.os.Bundle;

/**
 * Counts the number shown in a view toward a target value, one step a frame.
 */
public class DecoratedCharacterViewAnimator {
    private static final int STEP = 1;

    private DecoratedCharacterView view;
    private int value;
    private int targetValue;

    public DecoratedCharacterViewAnimator(DecoratedCharacterView view, int value) {
        this.view = view;
        this.value = value;
        this.targetValue = value;
        view.setText("" + value);
    }

    public DecoratedCharacterViewAnimator(DecoratedCharacterView view, Bundle bundle) {
        this.view = view;
        this.value = bundle.getInt("value");
        this.targetValue = bundle.getInt("targetValue");
        view.setText("" + value);
    }

    public Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        bundle.putInt("targetValue", targetValue);
        return bundle;
    }

    public void setValue(int targetValue) {
        this.targetValue = targetValue;
    }

    /**
     * Clamped so it lands exactly: from 47 with target 50, three updates show 48, 49 and 50, and
     * later calls rewrite "50".
     */
    public void update() {
        if (value < targetValue) {
            value = Math.min(value + STEP, targetValue);
        } else if (value > targetValue) {
            value = Math.max(value - STEP, targetValue);
        }
        view.setText("" + value);
    }
}
