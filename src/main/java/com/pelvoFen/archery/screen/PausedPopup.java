/*
 * Shows the pause menu: a translucent full-screen layer, a panel and three invisible hit areas for
 * resume, restart and home. onTouchEvent sends each single-pointer ACTION_UP point to all three
 * areas. update then checks them in the order resume, restart, home. The first one touched sets
 * its flag for that update and turns enabled off, so only one action is reported. Restart and home
 * play the button sound; resume does not.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.InvisibleButton;

public class PausedPopup extends Screen {
    private static final String TAG = "QuitPopup";

    /**
     * The three click flags are cleared at the start of each update, so each is true for at most
     * one update call.
     */
    public boolean isResumeButtonClicked = false;
    public boolean isRestartButtonClicked = false;
    public boolean isHomeButtonClicked = false;

    /**
     * Gates onTouchEvent. It is true after construction and false once any button is handled.
     */
    public boolean enabled = false;

    private Background trBackground;
    private Background background;
    private InvisibleButton resumeButton;
    private InvisibleButton restartButton;
    private InvisibleButton homeButton;
    private InvisibleButton changeSideButton;
    private InvisibleButton changeWorldButton;

    private GL2GameSurfaceRenderer renderer;

    public PausedPopup(final GL2GameSurfaceRenderer parent){
        renderer = parent;

        BunchTextureLoader.loadTextures(BunchTextureLoader.PAUSED_POPUP_TEXTURES_PATH);

        this.trBackground = new Background(parent, new PointF(0.0f, 0.0f),
                "img/common/transparent_bg.png",
                new PointF(1024.0f, 1024.0f),
                new PointF(960.0f, 540.0f));

        this.background = new Background(parent, new PointF(231.0f, 148.0f),
                "img/paused_popup/paused_popup_bg.png",
                new PointF(512.0f, 256.0f),
                new PointF(500.0f, 248.0f));

        // Each hit area is given as a position and a size, for example resume at (430, 260) with
        // size 100 by 100.
        this.resumeButton = new InvisibleButton(new PointF(430.0f, 260.0f), new PointF(100.0f, 100.0f));
        this.restartButton = new InvisibleButton(new PointF(312.0f, 283.0f), new PointF(80.0f, 80.0f));
        this.homeButton = new InvisibleButton(new PointF(569.0f, 283.0f), new PointF(80.0f, 80.0f));

        enabled = true;
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.PAUSED_POPUP_TEXTURES_PATH);

        this.trBackground.refreshTexture();
        this.background.refreshTexture();
    }

    public void update(){
        isResumeButtonClicked = false;

        isRestartButtonClicked = false;

        isHomeButtonClicked = false;

        // The else-if chain means that, if two areas report touched, only the first in the order
        // resume, restart, home is acted on.
        if(resumeButton.getIsTouched()) {
            isResumeButtonClicked = true;

            enabled = false;

            resumeButton.update();
        }
        else if(restartButton.getIsTouched()) {
            renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);

            isRestartButtonClicked = true;

            enabled = false;

            restartButton.update();
        }
        else if(homeButton.getIsTouched()) {
            renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);

            isHomeButtonClicked = true;

            enabled = false;

            homeButton.update();
        }
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.iAlpha, 1.0f);

        trBackground.draw(renderer);
        background.draw(renderer);
    }

    public void onTouchEvent(final MotionEvent e) {
        if(enabled && e.getAction() ==  MotionEvent.ACTION_UP){
            final PointF touchXY = renderer.getScaledTouchLocation(e.getX(), e.getY());

            // All three areas get the same point, and each decides for itself whether the point
            // falls inside it.
            resumeButton.onTouchEvent(touchXY);

            restartButton.onTouchEvent(touchXY);

            homeButton.onTouchEvent(touchXY);
        }
    }

    @Override
    public void destroy(){
        // Unloads the texture set that the constructor and refreshTexture load.
        BunchTextureLoader.unloadTextures(BunchTextureLoader.PAUSED_POPUP_TEXTURES_PATH);
    }
}
