/*
 * Shows the end-of-round score: a background, the score drawn with a digit sprite sheet, and
 * invisible buttons. There are four buttons when canSubmitScore is true and two otherwise.
 * createBGAndButtons builds whichever layout fits, and setCanSubmitScore rebuilds it only when the
 * value changes. update checks home, play again, submit and high score in that order. The first
 * one touched plays the sound, sets its want flag for that update and turns enabled off. draw uses
 * the inherited alpha rather than a fixed 1.0.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.InvisibleButton;
import com.pelvoFen.archery.utils.DecoratedCharacterView;

public class ScoreScreen extends Screen {
    private static final String TAG = "ScoreScreen";

    /**
     * The four want flags are cleared at the start of each update and at most one is set per call.
     */
    public boolean wantToGoHome = false;
    public boolean wantPlayAgain = false;
    public boolean wantToSubmitScore = false;
    public boolean wantToShowHighScore = false;
    /**
     * Picks the layout in createBGAndButtons and guards the submit and high-score checks in
     * update.
     */
    private boolean canSubmitScore = false;

    private Background bg;
    private DecoratedCharacterView scoreView;

    private InvisibleButton homeButton;
    private InvisibleButton playAgainButton;
    private InvisibleButton submitScoreButton;
    private InvisibleButton highScoreButton;

    private GL2GameSurfaceRenderer renderer;

    public ScoreScreen(final GL2GameSurfaceRenderer parent, final int score, final boolean canSubmit){
        renderer = parent;
        // Must be assigned before createBGAndButtons, which reads it to choose the layout.
        canSubmitScore = canSubmit;

        BunchTextureLoader.loadTextures(BunchTextureLoader.SCORE_SCREEN_TEXTURES_PATH);

        createBGAndButtons();

        // The score becomes decimal text (for example 1250 gives "1250"), and each character is
        // looked up in the "0123456789" set of the digit sprite sheet.
        this.scoreView = new DecoratedCharacterView(
                480.0f,
                255.0f,
                "" + score,
                "0123456789",
                "img/score_screen/score_num_sprite.png",
                1024.0f,
                128.0f,
                68.0f,
                78.0f,
                5, 5);

        enabled = true;
    }

    public void setCanSubmitScore(boolean canSubmit){
        // Rebuilding only on a real change keeps the current buttons and their touched state when
        // the value is unchanged.
        if(canSubmit != canSubmitScore){
            canSubmitScore = canSubmit;
            createBGAndButtons();
        }
    }

    private void createBGAndButtons(){
        if(canSubmitScore){
            this.bg = new Background(renderer, new PointF(0.0f, 0.0f),
                    "img/score_screen/score_screen_bg_2.png",
                    new PointF(1024.0f, 1024.0f),
                    new PointF(960.0f, 540.0f));

            // In the four-button layout the x positions are 128, 330, 530 and 730. The two-button
            // layout below puts play again at 330 and home at 530.
            this.playAgainButton = new InvisibleButton(new PointF(128.0f, 359.0f), new PointF(100.0f, 100.0f));
            this.homeButton = new InvisibleButton(new PointF(330.0f, 359.0f), new PointF(100.0f, 100.0f));
            this.submitScoreButton = new InvisibleButton(new PointF(530.0f, 359.0f), new PointF(100.0f, 100.0f));
            this.highScoreButton = new InvisibleButton(new PointF(730.0f, 359.0f), new PointF(100.0f, 100.0f));
        }
        else{
            this.bg = new Background(renderer, new PointF(0.0f, 0.0f),
                    "img/score_screen/score_screen_bg_1.png",
                    new PointF(1024.0f, 1024.0f),
                    new PointF(960.0f, 540.0f));

            this.playAgainButton = new InvisibleButton(new PointF(330.0f, 359.0f), new PointF(100.0f, 100.0f));
            this.homeButton = new InvisibleButton(new PointF(530.0f, 359.0f), new PointF(100.0f, 100.0f));
            // These stay null in the two-button layout. update guards them with canSubmitScore
            // and onTouchEvent checks for null.
            this.submitScoreButton = null;
            this.highScoreButton = null;
        }
    }

    public void refreshTexture(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.SCORE_SCREEN_TEXTURES_PATH);

        bg.refreshTexture();
        this.scoreView.refreshTexture();
    }

    public void update(){
        wantToGoHome = false;
        wantPlayAgain = false;
        wantToSubmitScore = false;
        wantToShowHighScore = false;

        // The else-if chain reports only the first touched button, in the order home, play again,
        // submit, high score.
        if(homeButton.getIsTouched()){
            playButtonSound();
            enabled = false;

            homeButton.update();
            wantToGoHome = true;
        }
        else if(playAgainButton.getIsTouched()){
            playButtonSound();
            enabled = false;

            playAgainButton.update();

            wantPlayAgain = true;
        }
        else if(canSubmitScore && submitScoreButton.getIsTouched()){
            playButtonSound();
            enabled = false;

            submitScoreButton.update();

            wantToSubmitScore = true;
        }
        else if(canSubmitScore && highScoreButton.getIsTouched()){
            playButtonSound();
            enabled = false;

            highScoreButton.update();

            wantToShowHighScore = true;
        }
    }

    private void playButtonSound(){
        renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);
    }

    public void draw(final GL2GameSurfaceRenderer renderer){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unlike the popups, which fix alpha at 1.0, this uses the inherited alpha, so the whole
        // screen can be drawn faded.
        GLES20.glUniform1f(renderer.iAlpha, alpha);

        bg.draw(renderer);
        scoreView.draw(renderer);
    }

    public void onTouchEvent(final MotionEvent e) {
        if(enabled && e.getAction() ==  MotionEvent.ACTION_UP){
            final PointF touchXY = renderer.getScaledTouchLocation(e.getX(), e.getY());

            // Home and play again exist in both layouts, so they need no null check.
            homeButton.onTouchEvent(touchXY);

            playAgainButton.onTouchEvent(touchXY);

            if(submitScoreButton != null){
                submitScoreButton.onTouchEvent(touchXY);
            }

            if(highScoreButton != null){
                highScoreButton.onTouchEvent(touchXY);
            }
        }
    }

    @Override
    public void destroy(){
        // Unloads the texture set that the constructor and refreshTexture load, after destroying
        // the background.
        bg.destroy();

        BunchTextureLoader.unloadTextures(BunchTextureLoader.SCORE_SCREEN_TEXTURES_PATH);
    }
}
