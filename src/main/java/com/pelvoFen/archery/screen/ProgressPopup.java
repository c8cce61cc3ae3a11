/*
 * Shows a busy indicator: a translucent full-screen layer with a progress animation drawn on top.
 * Each update call advances the animation one step, and the popup takes no touch input. The
 * constructor and refreshTexture load the progress texture set. destroy releases both components
 * and then unloads that set.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.ProgressAnimation;

public class ProgressPopup extends Screen {
    private static final String TAG = "ProgressPopupScreen";

    private Background trBackground;
    private ProgressAnimation progressAnimation;

    /**
     * Set true by the constructor. Nothing in this class clears it.
     */
    public boolean enabled = false;

    public ProgressPopup(final GL2GameSurfaceRenderer parent){

        BunchTextureLoader.loadTextures(BunchTextureLoader.PROGRESS_POPUP_TEXTURES_PATH);

        this.trBackground = new Background(parent, new PointF(0.0f, 0.0f),
                "img/common/transparent_bg.png",
                new PointF(1024.0f, 1024.0f),
                new PointF(960.0f, 540.0f));

        // (480, 270) is half of the 960 by 540 size given to the background.
        this.progressAnimation = new ProgressAnimation(parent, new PointF(480.0f, 270.0f));

        enabled = true;
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.PROGRESS_POPUP_TEXTURES_PATH);

        this.trBackground.refreshTexture();
        this.progressAnimation.refreshTexture();
    }

    public void update(){
        // The animation advances only as often as update is called, so its speed follows the frame
        // loop.
        this.progressAnimation.update();
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.iAlpha, 1.0f);

        trBackground.draw(renderer);
        progressAnimation.draw(renderer);
    }

    @Override
    public void destroy(){
        // The components are destroyed before their texture set is unloaded.
        this.trBackground.destroy();
        this.progressAnimation.destroy();

        BunchTextureLoader.unloadTextures(BunchTextureLoader.PROGRESS_POPUP_TEXTURES_PATH);
    }
}
