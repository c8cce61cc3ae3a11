/*
 * Shows a credits panel over a full-screen background, with a back button in the corner. Each
 * update call moves the credits up by one unit. When the credits have gone fully past the top,
 * they wrap back to y = 540. While a finger is down, onTouchEvent drags the credits up and down
 * instead, using the same wrap bounds, and auto-scroll pauses. A touch on the back button makes
 * the next update set wantToBack and turn off touch handling. The constructor and refreshTexture
 * load the credit texture set, and destroy unloads that same set.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.CreditDetails;
import com.pelvoFen.archery.component.screen.InnockButton;

public class CreditScreen extends Screen {
    private static final String TAG = "CreditScreen";
    /**
     * Sentinel meaning that no pointer is dragging the credits. Auto-scroll in update runs only
     * while mActivePointerId holds this value.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Reset at the start of every update and set only in the update that sees the back button
     * touched, so a caller reads it right after update.
     */
    public boolean wantToBack = false;

    private Background background;
    private InnockButton backButton;

    private CreditDetails creditDetails;

    /** The ‘active pointer’ is the one currently moving our object. */
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Y of the active pointer in scaled coordinates at the last DOWN, MOVE or POINTER_UP. Each
     * MOVE measures its dy from here.
     */
    private float lastTouchY;

    private GL2GameSurfaceRenderer renderer;

    public CreditScreen(final GL2GameSurfaceRenderer parent){
        renderer = parent;

        // Loads the same path that destroy unloads, so each screen instance pairs one load with
        // one unload.
        BunchTextureLoader.loadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);

        // The last size, 960 by 540, matches the 540 used below as the bottom wrap position for
        // the credits.
        this.background = new Background(parent, new PointF(0.0f, 0.0f),
                "img/credit_screen/credit_screen_bg.png",
                new PointF(1024.0f, 1024.0f),
                new PointF(960.0f, 540.0f));

        this.backButton = new InnockButton(parent, 16.0f, 460.0f,
                "img/common/back_button.png",
                new RectF(0.0f, 0.0f, 64.0f, 64.0f),
                new RectF(0.0f, 0.0f, 64.0f, 64.0f));

        this.creditDetails = new CreditDetails(parent, new PointF(224.0f, 200.0f));

        enabled = true;
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);

        this.background.refreshTexture();
        this.backButton.refreshTexture();
        this.creditDetails.refreshTexture();
    }

    public void update(){
        // Cleared every frame so that a true value lasts for only one update.
        wantToBack = false;

        if(backButton.getIsTouched()){
            backButton.update();

            // Turning enabled off makes onTouchEvent ignore every later event, so the back press
            // is reported once.
            enabled = false;
            wantToBack = true;
        }

        // Auto-scroll the credits while nobody is dragging them
        if(mActivePointerId == INVALID_POINTER_ID){
            // Example: with height 800, y falls 200, 199, and so on down to -801. That is below
            // -800, so y jumps to 540 and the credits re-enter from the bottom edge.
            creditDetails.position.y -= 1.0f;

            if(creditDetails.position.y < -creditDetails.height){
                creditDetails.position.y = 540.0f;
            }
        }
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glUniform1f(renderer.iAlpha, 1.0f);

        background.draw(renderer);
        creditDetails.draw(renderer);
        backButton.draw(renderer);
    }

    public void onTouchEvent(final MotionEvent e) {
        if (enabled) {
            final PointF touchXY = renderer.getScaledTouchLocation(e.getX(), e.getY());

            // The back button receives the raw action value, pointer index bits included, for
            // every event type.
            backButton.onTouchEvent(e.getAction(), touchXY);

            int pointerIndex;

            // Masking removes the pointer index bits, so ACTION_POINTER_UP matches whichever
            // pointer lifted.
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Remember where we started (for dragging)
                    lastTouchY = touchXY.y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = e.getPointerId(0);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    if(mActivePointerId != INVALID_POINTER_ID){
                        // Indices can shift as pointers come and go, so the stored id is mapped to
                        // this event's index each time.
                        pointerIndex = e.findPointerIndex(mActivePointerId);

                        final float y = renderer.getScaledTouchLocation(e.getX(pointerIndex), e.getY(pointerIndex)).y;

                        // Calculate the distance moved
                        float dy = y - lastTouchY;

                        // Example: y = 530 and dy = +15 gives 545, which is more than 540, so the
                        // credits wrap to -height. Going below -height wraps to 540, the same
                        // bounds auto-scroll uses.
                        if (creditDetails.position.y + dy > 540.0f) {
                            creditDetails.position.y = -creditDetails.height;
                        }
                        else if (creditDetails.position.y + dy < -creditDetails.height) {
                            creditDetails.position.y = 540.0f;
                        }
                        else {
                            creditDetails.position.y += dy;
                        }

                        // Remember this touch position for the next move event
                        lastTouchY = y;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if(mActivePointerId != INVALID_POINTER_ID){
                        // Ending the drag lets auto-scroll resume on the next update.
                        mActivePointerId = INVALID_POINTER_ID;
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // For ACTION_POINTER_UP, the index of the lifting pointer sits in the action's
                    // high bits, and this shift pulls it out.
                    pointerIndex = (e.getAction() &
                            MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    final int pointerId = e.getPointerId(pointerIndex);

                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        // lastTouchY is re-based on the new active pointer, so the next move
                        // measures dy from it.
                        lastTouchY = renderer.getScaledTouchLocation(e.getX(newPointerIndex), e.getY(newPointerIndex)).y;
                        mActivePointerId = e.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void destroy(){
        BunchTextureLoader.unloadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);
    }
}
