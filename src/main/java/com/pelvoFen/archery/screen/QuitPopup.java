/*
 * Asks a yes/no question: a translucent full-screen layer, a panel and two invisible hit areas.
 * onTouchEvent sends each single-pointer ACTION_UP point to both areas. update then raises
 * isYesButtonClicked or isNoButtonClicked for that call and turns enabled off, so no more taps are
 * taken. No sound is played here, unlike the paused and message popups.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.InvisibleButton;

public class QuitPopup extends Screen {
    private static final String TAG = "QuitPopup";

    /**
     * Both flags are cleared at the start of every update, so a true value lasts for one update
     * call.
     */
    public boolean isYesButtonClicked = false;
    public boolean isNoButtonClicked = false;

    public boolean enabled = false;

    private Background trBackground;
    private Background background;
    private InvisibleButton yesButton;
    private InvisibleButton noButton;

    private GL2GameSurfaceRenderer renderer;

    public QuitPopup(final GL2GameSurfaceRenderer parent){
        renderer = parent;

        BunchTextureLoader.loadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);

        this.trBackground = new Background(parent, new PointF(0.0f, 0.0f),
                "img/common/transparent_bg.png",
                new PointF(1024.0f, 1024.0f),
                new PointF(960.0f, 540.0f));

        this.background = new Background(parent, new PointF(230.0f, 177.0f),
                "img/quit_popup/quit_popup_bg.png",
                new PointF(512.0f, 256.0f),
                new PointF(504.0f, 188.0f));

        this.yesButton = new InvisibleButton(new PointF(328.0f, 273.0f), new PointF(70.0f, 70.0f));
        this.noButton = new InvisibleButton(new PointF(563.0f, 273.0f), new PointF(70.0f, 70.0f));

        enabled = true;
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);

        this.trBackground.refreshTexture();
        this.background.refreshTexture();
    }

    public void update(){
        isYesButtonClicked = false;

        isNoButtonClicked = false;

        // These are two separate ifs, not else-if, so if both areas report touched, both flags are
        // set in the same update.
        if(yesButton.getIsTouched()) {
            isYesButtonClicked = true;

            enabled = false;

            yesButton.update();
        }

        if(noButton.getIsTouched()) {
            isNoButtonClicked = true;

            enabled = false;

            noButton.update();
        }
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.iAlpha, 1.0f);

        trBackground.draw(renderer);
        background.draw(renderer);
    }

    public void onTouchEvent(final MotionEvent e) {
        // Only the final single-pointer lift is handled, and only while enabled.
        if(enabled && e.getAction() ==  MotionEvent.ACTION_UP){
            final PointF touchXY = renderer.getScaledTouchLocation(e.getX(), e.getY());

            yesButton.onTouchEvent(touchXY);

            noButton.onTouchEvent(touchXY);
        }
    }

    @Override
    public void destroy(){
        // Both backgrounds are destroyed before their texture set is unloaded.
        this.trBackground.destroy();
        this.background.destroy();

        BunchTextureLoader.unloadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);
    }
}
