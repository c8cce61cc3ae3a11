package com.pelvoFen.archery.utils;

/**
 * Counts a view down from a number to 1, one number for each second of frames, then completes.
 */
public class DecoratedCharacterViewCounter {
    private static final int FRAMES_PER_NUMBER = 60;

    private DecoratedCharacterView view;
    private int value;
    private int frames = 0;
    public boolean isComplete = false;

    public DecoratedCharacterViewCounter(DecoratedCharacterView view, int from) {
        this.view = view;
        this.value = from;
        view.setText("" + from);
    }

    public void update() {
        if (isComplete) {
            return;
        }
        frames++;
        if (frames >= FRAMES_PER_NUMBER) {
            frames = 0;
            value--;
            if (value < 1) {
                isComplete = true;
            } else {
                view.setText("" + value);
            }
        }
    }
}
