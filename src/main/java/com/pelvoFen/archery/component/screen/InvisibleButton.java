/*
 * Detects taps on a rectangle and draws nothing. onTouchEvent latches isTouched when a point falls
 * strictly inside position to position + dimension, and update clears it.
 */
package com.pelvoFen.archery.component.screen;

import android.graphics.PointF;

public class InvisibleButton {
    private static final String TAG = "InvisibleButton";


    // component
    private PointF position; // left bottom position of this
    private PointF dimension;
    private boolean isTouched = false;

    public InvisibleButton(PointF position, PointF dimension) {
        this.position = position;
        this.dimension = dimension;
    }
    public boolean getIsTouched(){
        return isTouched;
    }
    public void update(){

        isTouched = false;
    }
    /**
     * Any call counts as a tap, whatever the action. For example, position (0,0) and dimension
     * (50,20) accept (10,5) but not (50,5).
     */
    public void onTouchEvent(PointF touchPoint){
        if(touchPoint.x > position.x && touchPoint.x < position.x + dimension.x
                && touchPoint.y > position.y && touchPoint.y < position.y + dimension.y){
            isTouched = true;
        }
    }
}
