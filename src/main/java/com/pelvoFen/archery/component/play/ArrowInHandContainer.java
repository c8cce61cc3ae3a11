/*
 * Lays out a row of arrow icons over a stretchable backing bar, anchored at x and growing right or
 * left depending on align. Arrow i sits 22 + 25*i from the anchor and 3 above y. The bar is 25 per
 * arrow plus 30 wide, and updateBackWidthAndPosition recomputes it after each add or remove. Only
 * the arrow count is saved, so a restored container rebuilds the same layout from it.
 */
package com.pelvoFen.archery.component.play;

import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;

import java.util.ArrayList;

public class ArrowInHandContainer
{
    private static final String TAG = "ArrowInHandContainer";
    private static final float POSITION_GAP = 25.0f;
    private ArrowInHandBack back;
    private ArrayList<ArrowInHand> arrowsInHand;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public float x = 0.0f;
    public float y = 1.0f;
    private int align = ALIGN_LEFT;
    private GL2GameSurfaceRenderer renderer;

    public ArrowInHandContainer(GL2GameSurfaceRenderer renderer, float x, float y, int align, int arrowCount)
    {
        arrowsInHand = new ArrayList<>();
        // The list must exist before init, which adds to it.
        init(renderer, x, y, align, arrowCount);
    }

    public ArrowInHandContainer(GL2GameSurfaceRenderer renderer, float x, float y, int align, Bundle containerDataBundle)
    {
        arrowsInHand = new ArrayList<>();
        init(renderer, x, y, align, containerDataBundle.getInt("arrowCount"));
    }

    public void init(GL2GameSurfaceRenderer renderer, float x, float y, int align, int arrowCount) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.align = align;
        // Example: 3 arrows give 25*3 + 30 = 105.
        float backWidth = POSITION_GAP * arrowCount + 30.0f;
        if (align == ALIGN_LEFT) {
            back = new ArrowInHandBack(renderer, x, y, backWidth);
        } else {
            // For right alignment the bar's right edge sits at x.
            back = new ArrowInHandBack(renderer, x - backWidth, y, backWidth);
        }

        for (int i = 0; i < arrowCount; i++) {
            if (align == ALIGN_LEFT) {
                // With x = 0 and 3 arrows, the icons sit at 22, 47 and 72, inside the 0 to 105
                // bar.
                arrowsInHand.add(new ArrowInHand(renderer, x + (POSITION_GAP * i + 22.0f), y + 3.0f));
            } else {
                arrowsInHand.add(new ArrowInHand(renderer, x - (22.0f + POSITION_GAP * i), y + 3.0f));
            }
        }
    }

    public void refreshTexture()
    {
        back.refreshTexture();

        for (int i = 0; i < arrowsInHand.size(); i++) {
            arrowsInHand.get(i).refreshTexture();
        }
    }

    public Bundle getDataBundle() {
        Bundle dataBundle = new Bundle();
        // Only the count is stored; positions come back from init's layout rules.
        dataBundle.putInt("arrowCount", arrowsInHand.size());
        return dataBundle;
    }

    public int getItemLength() {
        return arrowsInHand.size();
    }

    // Adds the given number of arrows after the existing ones
    public void addItems(int count) {
        int toLength = arrowsInHand.size() + count;
        // Starting at the current size continues the row after the last icon.
        for (int i = arrowsInHand.size(); i < toLength; i++) {
            if (align == ALIGN_LEFT) {
                arrowsInHand.add(new ArrowInHand(renderer, x + (22.0f + POSITION_GAP * i), y + 3.0f));
            } else {
                arrowsInHand.add(new ArrowInHand(renderer, x - (22.0f + POSITION_GAP * i), y + 3.0f));
            }
            updateBackWidthAndPosition();
        }
    }

    public void removeItem() {
        if (arrowsInHand.size() > 0) {
            // The last icon, the one farthest from the anchor, is removed, and the bar is
            // shortened to fit.
            arrowsInHand.remove(arrowsInHand.size() - 1);
            updateBackWidthAndPosition();
        }
    }

    private void updateBackWidthAndPosition() {
        back.setWidth(POSITION_GAP * arrowsInHand.size() + 30.0f);
        if (align == ALIGN_RIGHT) {
            // getWidth is read back because setWidth may reject the value, keeping the bar's right
            // edge on x. With left alignment back.x never changes.
            back.x = x - back.getWidth();
        }
    }

    public void update()
    {
    }

    public void draw(GL2GameSurfaceRenderer renderer)
    {
        // With no arrows the bar is skipped. Otherwise it is drawn first, so the icons are drawn
        // after it.
        if (arrowsInHand.size() > 0) {
            back.draw(renderer);
        }

        for (int i = 0; i < arrowsInHand.size(); i++) {
            arrowsInHand.get(i).draw(renderer);
        }
    }

    public void destroy()
    {
        back.destroy();
        // Each icon is destroyed, then removed from the front until the list is empty.
        while (arrowsInHand.size() > 0) {
            arrowsInHand.get(0).destroy();
            arrowsInHand.remove(0);
        }
    }
}
