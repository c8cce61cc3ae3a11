/*
 * Shows a modal message: a translucent full-screen layer, a panel, the message text and an
 * invisible OK hit area. The message comes either from a string or from a Bundle made by
 * getBundle, so it can be saved and rebuilt. onTouchEvent passes only single-pointer ACTION_UP
 * points to the OK area. The next update then sets isOkButtonClicked for that one call, plays the
 * button sound and stops further touches. Both constructors share init, which loads the popup
 * texture set that destroy unloads.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.InvisibleButton;
import com.pelvoFen.archery.component.screen.MessageText;
import com.pelvoFen.archery.sound.SoundManager;

public class MessagePopup {
    private static final String TAG = "MessagePopupScreen";

    /**
     * True only during the update call that sees the OK area touched. It is cleared at the start
     * of every update.
     */
    public boolean isOkButtonClicked = false;

    /**
     * Set true at the end of init and false once OK is handled, so later taps are ignored.
     */
    public boolean touchEnabled = false;

    private Background trBackground;
    private Background background;
    private MessageText messageText;
    private InvisibleButton okButton;

    private SoundManager soundManager;

    private GL2GameSurfaceRenderer renderer;

    private String message;

    public MessagePopup(final GL2GameSurfaceRenderer parent,
                        final Bundle savedDatas){

        // The key "message" must match the one written in getBundle, or the text comes back as
        // whatever the Bundle returns for a missing key.
        message = savedDatas.getString("message");

        init(parent);
    }

    public MessagePopup(final GL2GameSurfaceRenderer parent, final String message){

        this.message = message;

        init(parent);
    }

    public Bundle getBundle(){
        Bundle savedDatas = new Bundle();

        savedDatas.putString("message", message);

        return savedDatas;
    }

    /**
     * Shared by both constructors, so the message field must already be set before init creates
     * the MessageText.
     */
    private void init(final GL2GameSurfaceRenderer parent) {
        renderer = parent;

        BunchTextureLoader.loadTextures(BunchTextureLoader.MESSAGE_POPUP_TEXTURES_PATH);

        this.soundManager = parent.soundManager;

        this.trBackground = new Background(parent, new PointF(0.0f, 0.0f),
                "img/common/transparent_bg.png",
                new PointF(1024.0f, 1024.0f),
                new PointF(960.0f, 540.0f));

        this.background = new Background(parent, new PointF(230.0f, 146.0f),
                "img/message_popup/message_popup_bg.png",
                new PointF(512.0f, 256.0f),
                new PointF(500.0f, 248.0f));

        this.messageText = new MessageText(parent, 280.0f, 130.0f, message);

        // The hit area has no texture of its own here, so refreshTexture and destroy leave it
        // alone.
        this.okButton = new InvisibleButton(new PointF(446.0f, 303.0f), new PointF(70.0f, 70.0f));

        touchEnabled = true;
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.MESSAGE_POPUP_TEXTURES_PATH);

        this.trBackground.refreshTexture();
        this.background.refreshTexture();
        this.messageText.refreshTexture();
    }

    public void update(){
        isOkButtonClicked = false;

        if(okButton.getIsTouched()){
            isOkButtonClicked = true;

            // The sound plays once, because touchEnabled goes false in the same step and blocks
            // new taps.
            soundManager.playSound(soundManager.buttonSoundID);

            touchEnabled = false;

            okButton.update();
        }
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.iAlpha, 1.0f);

        // Drawn back to front: the translucent layer, then the panel, then the text on top.
        trBackground.draw(renderer);
        background.draw(renderer);
        messageText.draw(renderer);
    }

    public void onTouchEvent(final MotionEvent e) {
        // ACTION_UP compares equal only with no pointer index bits, which means the last pointer
        // lifting.
        if(touchEnabled && e.getAction() ==  MotionEvent.ACTION_UP){
            final PointF touchXY = renderer.getScaledTouchLocation(e.getX(), e.getY());

            okButton.onTouchEvent(touchXY);
        }
    }

    public void destroy(){
        this.trBackground.destroy();
        this.background.destroy();
        this.messageText.destroy();

        BunchTextureLoader.unloadTextures(BunchTextureLoader.MESSAGE_POPUP_TEXTURES_PATH);
    }
}
