package com.pelvoFen.archery.screen;

/**
 * Base of the main screens and popups. The renderer turns a screen off and on through enabled,
 * and alpha is the fade that a screen may draw with.
 */
public abstract class Screen {
    public boolean enabled = false;
    public float alpha = 1.0f;

    public abstract void destroy();
}
