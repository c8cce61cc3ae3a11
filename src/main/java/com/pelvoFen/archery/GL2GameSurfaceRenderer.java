/*
 * Runs the game's render loop on a GLSurfaceView: it builds one textured shader program, fits a
 * fixed 960x540 game area into any surface size, and each frame runs update then draw at up to
 * about 60 frames per second. Screen state is two indices, one for the main screen and one for an
 * optional popup drawn on top of it. update reads flags that the current screen and popup set,
 * such as button presses or level completion, and switches screens by creating the new one,
 * calling showMainScreen or showPopup, then destroying the old one. Activity lifecycle calls feed
 * calculateCanRender, which gates updating and drawing, while back presses, ad-closed notices and
 * saved bundles arrive as fields that the next update consumes.
 */
package com.pelvoFen.archery;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import com.pelvoFen.archery.data.DataSource;
import com.pelvoFen.archery.screen.CreditScreen;
import com.pelvoFen.archery.screen.MessagePopup;
import com.pelvoFen.archery.screen.PausedPopup;
import com.pelvoFen.archery.screen.PlayScreen;
import com.pelvoFen.archery.screen.ProgressPopup;
import com.pelvoFen.archery.screen.QuitPopup;
import com.pelvoFen.archery.screen.ScoreScreen;
import com.pelvoFen.archery.screen.SettingsPopup;
import com.pelvoFen.archery.screen.StartScreen;
import com.pelvoFen.archery.sound.SoundManager;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2GameSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GL2GameSurfaceRenderer";

    /**
     * Fixed logical resolution that every screen draws in; the orthographic projection maps these
     * units onto the letterboxed viewport.
     */
    public static final int GAME_SCREEN_WIDTH = 960;
    public static final int GAME_SCREEN_HEIGHT = 540;
    /**
     * Aspect ratio of the game area, 960/540 ≈ 1.778, compared with the surface ratio to decide
     * whether bars go on the sides or on the top and bottom.
     */
    private static final float GAME_AREA_RATIO = (float)GAME_SCREEN_WIDTH/GAME_SCREEN_HEIGHT;
    private static final int MAX_FPS = 60;
    /**
     * Integer division gives 1000/60 = 16 ms, so the frame cap works out slightly above 60 fps
     * (about 62.5).
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;

    /**
     * Time of the previous updated frame in ms; it is reset while paused so the first delta after
     * a pause is zero.
     */
    private long lastFrameTime;

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Scale and offset of the centred game area in surface pixels, set by changeRenderingSurface
     * and used both for the viewport and by getScaledTouchLocation to map touches back to game
     * units.
     */
    private float projectionScale = 1.0f;
    private int projectedScreenX = 0;
    private int projectedScreenY = 0;
    private int projectedScreenWidth = GAME_SCREEN_WIDTH;
    private int projectedScreenHeight = GAME_SCREEN_HEIGHT;

    /**
     * Main screen indices; mainScreenIndex selects the object that update, draw and onTouchEvent
     * dispatch to, and NOTHING makes the next update create the start screen.
     */
    private static final int MAIN_SCREEN_NOTHING_INDEX = 0;
    private static final int MAIN_SCREEN_START_INDEX = 1;
    private static final int MAIN_SCREEN_CREDIT_INDEX = 2;
    private static final int MAIN_SCREEN_PLAY_INDEX = 3;
    private static final int MAIN_SCREEN_SCORE_INDEX = 4;

    private int mainScreenIndex = MAIN_SCREEN_NOTHING_INDEX;

    /**
     * Popup indices; at most one popup is active at a time, and it is updated and drawn after the
     * main screen so it sits on top.
     */
    private static final int POPUP_SCREEN_NOTHING_INDEX = 0;
    private static final int POPUP_SCREEN_PAUSED_INDEX = 1;
    private static final int POPUP_SCREEN_QUIT_INDEX = 2;
    private static final int POPUP_SCREEN_PROGRESS_INDEX = 3;
    private static final int POPUP_SCREEN_MESSAGE_INDEX = 4;
    private static final int POPUP_SCREEN_SETTINGS_INDEX = 5;

    private int popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;

    /**
     * Only the current screen and popup objects are non-null; the create and destroy helpers keep
     * them paired with the index changes.
     */
    private StartScreen startScreen;
    private CreditScreen creditScreen;
    private PlayScreen playScreen;
    private ScoreScreen scoreScreen;

    private PausedPopup pausedPopup;
    private QuitPopup quitPopup;
    private MessagePopup messagePopup;
    private SettingsPopup settingsPopup;
    private ProgressPopup progressPopup;

    //              OPEN GL COMPONENTS
    public int iProgId;
    /**
     * Attribute and uniform locations of the shader program, looked up again in onSurfaceCreated
     * for each new GL context and public so screens can bind their data.
     */
    public int iPosition;
    public int iTexLoc;
    public int iTexCoords;
    public int iVPMatrix;
    public int iAlpha;

    /**
     * m_fViewMatrix is set in onSurfaceCreated and m_fProjMatrix in changeRenderingSurface, both
     * as column-major 4x4 arrays in the android.opengl.Matrix layout.
     */
    public float[] m_fIdentity = new float[16];
    public float[] m_fViewMatrix = new float[16];
    public float[] m_fProjMatrix = new float[16];
    public float[] m_fVPMatrix = new float[16];

    /**
     * Lifecycle flags that calculateCanRender combines into canUpdate and canDraw.
     */
    private boolean resumed = false;
    private boolean focused = false;
    private boolean surface = false;

    /**
     * Updating also needs window focus, but drawing does not, so the last scene stays on screen
     * while focus is elsewhere.
     */
    private boolean canUpdate = false;
    private boolean canDraw = false;

    /**
     * Starts true so the first update gets a zero delta, and is set again whenever canUpdate
     * drops; on the play screen it also triggers playScreen.pause().
     */
    private boolean paused = true;
    /**
     * Set by onSurfaceChanged and consumed in onDrawFrame, so the viewport is recomputed just
     * before the next allowed draw.
     */
    private boolean surfaceChanged = false;
    /**
     * Set by onBackPressed and cleared at the end of every update, so a press that no branch
     * handles does not carry over to later frames.
     */
    private boolean isDeviceBackButtonPressed = false;

    public Context context;

    public SoundManager soundManager;

    public DataSource dataSource;

    private static final String BUNDLE_KEY_MAIN_SCREEN_INDEX = "mainScreenIndex";
    private static final String BUNDLE_KEY_POPUP_SCREEN_INDEX = "popupScreenIndex";
    private static final String BUNDLE_KEY_SCORE = "score";
    private static final String BUNDLE_KEY_PLAYED_BEFORE = "playedBefore";
    private static final String BUNDLE_KEY_PLAY_SCREEN_BUNDLE = "playScreenBundle";
    private static final String BUNDLE_KEY_MESSAGE_POPUP_BUNDLE = "messagePopupBundle";
    /**
     * Score of the last finished game, copied from the play screen on completion and passed to the
     * ScoreScreen constructor.
     */
    private int score = 0;

    /**
     * False until the first PlayScreen is built through createPlayScreen(); its value is passed to
     * that constructor.
     */
    private boolean playedBefore = false;

    /**
     * Pending saved state; while non-null, the next update rebuilds the screens from it and then
     * clears it.
     */
    private Bundle gameBundle;
    public GameActivity activity;

    /**
     * dataSource is created first because the SoundManager constructor receives it; the common
     * sound group is loaded up front, before any screen exists.
     */
    public GL2GameSurfaceRenderer(Context ctx) {
        Log.d(TAG, "GL2GameSurfaceRenderer created");
        this.context = ctx;

        dataSource = new DataSource(this.context);
        soundManager = new SoundManager(this.context,dataSource);

        soundManager.loadSounds(SoundManager.SOUND_GROUP_COMMON);

    }

    /**
     * activity may stay null; the banner, analytics and ad helpers check for that before calling
     * it.
     */
    public void setActivity(GameActivity activity){
        this.activity = activity;
    }

    /**
     * Runs on the GL thread whenever a new GL context is created, so the program, locations and
     * textures from any earlier context are rebuilt here. GL_ONE with GL_ONE_MINUS_SRC_ALPHA is
     * premultiplied-alpha blending.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated!");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The eye sits 5 units back on z at y = GAME_SCREEN_HEIGHT, looking along +z with an up
        // vector pointing to −y; the ortho depth range of 0 to 6 bounds the scene around that
        // distance.
        Matrix.setLookAtM(m_fViewMatrix, 0, 0.0f, GAME_SCREEN_HEIGHT, -5.0f, 0.0f, GAME_SCREEN_HEIGHT, 0.0f, 0.0f, -1.0f, 0.0f);

        // The vertex shader multiplies a_position by u_VPMatrix and passes the texture coordinates
        // through; the fragment shader samples u_texId and scales the whole colour, alpha
        // included, by a_alpha, which matches the premultiplied blend above.
        iProgId = OpenGLUtils.LoadProgram("attribute vec4 a_position;attribute vec2 a_texCoords;uniform mat4 u_VPMatrix;varying vec2 v_texCoords;void main(){gl_Position = u_VPMatrix * a_position;v_texCoords = a_texCoords;}",
                "precision mediump float;varying vec2 v_texCoords;uniform sampler2D u_texId;uniform float a_alpha;void main(){gl_FragColor = texture2D(u_texId, v_texCoords) * a_alpha;}");
        iPosition = GLES20.glGetAttribLocation(iProgId, "a_position");
        iTexCoords = GLES20.glGetAttribLocation(iProgId, "a_texCoords");
        iTexLoc = GLES20.glGetUniformLocation(iProgId, "u_texId");
        iVPMatrix = GLES20.glGetUniformLocation(iProgId, "u_VPMatrix");
        iAlpha = GLES20.glGetUniformLocation(iProgId, "a_alpha");

        // The program is made current once per context and never switched in this class, and both
        // vertex attribute arrays stay enabled for the whole context.
        GLES20.glUseProgram(iProgId);

        GLES20.glEnableVertexAttribArray(iPosition);
        GLES20.glEnableVertexAttribArray(iTexCoords);

        // Texture ids from a lost context are no longer valid, so the loader's cache is emptied
        // before reloading.
        TextureLoader.clear();

        // Screens that survive a context loss re-fetch their textures here, alongside the common
        // set.
        refreshTextures();

        // Marking the surface ready can enable drawing, and updating too if the renderer is
        // resumed and focused.
        surface = true;
        calculateCanRender();
    }

    /**
     * Called by the activity; with surface false, both canUpdate and canDraw become false.
     */
    public void onSurfaceDestroyed(){
        Log.d(TAG, "onSurfaceDestroyed");
        surface = false;
        calculateCanRender();
    }

    /**
     * Only records the size and raises a flag; the viewport is recomputed in onDrawFrame when
     * drawing is next allowed.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceChanged = true;
    }

    /**
     * Fits 960x540 into the surface while keeping its aspect ratio. For 2400x1080, the ratio 2.22
     * ≥ 1.778 gives scale 1080/540 = 2, a 1920x1080 area and X = (2400 − 1920)/2 = 240, Y = 0. For
     * a 1080x1920 surface the scale is 1080/960 = 1.125, the height is 607 and Y = 656.
     */
    private void changeRenderingSurface(){
        float screenRatio = (float)surfaceWidth/surfaceHeight;
        if (screenRatio >= GAME_AREA_RATIO) {
            projectionScale = ((float) surfaceHeight / GAME_SCREEN_HEIGHT);
        } else {
            projectionScale = ((float) surfaceWidth / GAME_SCREEN_WIDTH);
        }

        projectedScreenWidth = (int) (projectionScale * GAME_SCREEN_WIDTH);
        projectedScreenX  = (int)((surfaceWidth - (projectionScale *  GAME_SCREEN_WIDTH)) / 2.0f);

        projectedScreenHeight = (int) (projectionScale * GAME_SCREEN_HEIGHT);
        projectedScreenY = (int)((surfaceHeight - (projectionScale *  GAME_SCREEN_HEIGHT)) / 2.0f);

        // The viewport confines drawing to the centred rectangle, so the bars around it keep the
        // clear colour.
        GLES20.glViewport(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
        GLES20.glScissor(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);

        // The projection is in game units regardless of surface size: x from 0 to 960, y from 0 to
        // 540, depth from 0 to 6.
        Matrix.orthoM(m_fProjMatrix, 0, 0f, GAME_SCREEN_WIDTH, 0.0f, GAME_SCREEN_HEIGHT, 0, 6);
    }

    /**
     * Called by the activity on resume; it re-enables drawing if the surface exists, and updating
     * if the window also has focus.
     */
    public void onSurfaceResumed(){
        Log.d(TAG, "onSurfaceResumed");
        resumed = true;
        calculateCanRender();
    }

    /**
     * Clearing resumed stops both update and draw and marks the loop paused.
     */
    public void onSurfacePaused(){
        Log.d(TAG, "onSurfacePaused");
        resumed = false;
        calculateCanRender();
    }

    /**
     * Losing focus stops updates but keeps drawing; regaining it lets updates resume with a zero
     * first delta.
     */
    public void onWindowFocusChanged(boolean windowFocused){
        Log.d(TAG, "onWindowFocusChanged : " + windowFocused);
        focused = windowFocused;
        calculateCanRender();
        if(!focused) {
            Log.d(TAG, "focus goes out");
        }
    }

    /**
     * Lifecycle hooks the activity can call; they do nothing here.
     */
    public void onStart(){

    }

    public void onStop(){

    }

    /**
     * Saves both indices, the score and playedBefore; nested bundles are added only for the play
     * screen and the message popup, the two states whose objects carry their own data. The
     * play-screen branch relies on playScreen being non-null whenever the index says PLAY.
     */
    public Bundle getBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_MAIN_SCREEN_INDEX, mainScreenIndex);
        bundle.putInt(BUNDLE_KEY_POPUP_SCREEN_INDEX, popupScreenIndex);
        bundle.putInt(BUNDLE_KEY_SCORE,score);
        bundle.putBoolean(BUNDLE_KEY_PLAYED_BEFORE,playedBefore);

        if(mainScreenIndex == MAIN_SCREEN_PLAY_INDEX){
            bundle.putBundle(BUNDLE_KEY_PLAY_SCREEN_BUNDLE,playScreen.getBundle());
        }
        if(popupScreenIndex == POPUP_SCREEN_MESSAGE_INDEX){
            bundle.putBundle(BUNDLE_KEY_MESSAGE_POPUP_BUNDLE,messagePopup.getBundle());
        }

        return bundle;
    }

    /**
     * Restoration is deferred to the next update on the GL thread, where screens can create their
     * GL resources.
     */
    public void setBundle(Bundle bundle){
        gameBundle = bundle;
    }

    /**
     * Example: if focus is lost while resumed with a surface, canUpdate becomes false and canDraw
     * stays true, and paused is set so the next update restarts timing.
     */
    private void calculateCanRender(){
        canUpdate = resumed && focused && surface;
        canDraw = resumed && surface;
        if(!canUpdate){
            paused = true;
        }
    }

    /**
     * Each frame updates if allowed, draws if allowed, then sleeps for what is left of the 16 ms
     * frame period.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        long beforeTime = System.currentTimeMillis();
        if (canUpdate) {
            if(paused){
                lastFrameTime = beforeTime;
            }

            long elapsedTime = beforeTime - lastFrameTime;
            // The delta is in seconds. For example, 16 ms gives 0.016. The first frame after a
            // pause gives 0, because lastFrameTime was just reset.
            float deltaTime = elapsedTime / 1000.0f;

            update(deltaTime);

            lastFrameTime = beforeTime;
            paused = false;
        }

        // A pending size change is applied only when drawing is allowed; until then the flag stays
        // set.
        if (canDraw) {
            if(surfaceChanged){
                surfaceChanged = false;
                changeRenderingSurface();
            }
            draw();
        }
        long afterTime = System.currentTimeMillis();

        // Example: if update and draw take 5 ms, the thread sleeps 11 ms; if they take 20 ms, the
        // value is negative and there is no sleep.
        int sleepTime = (int)(FRAME_PERIOD - (afterTime - beforeTime));

        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Common textures load first, then each screen or popup that currently exists reloads its own;
     * null ones are skipped.
     */
    private void refreshTextures(){
        BunchTextureLoader.loadTextures(BunchTextureLoader.COMMON_TEXTURES_PATH);
        if(startScreen != null)    startScreen.refreshTexture();
        if(creditScreen != null)    creditScreen.refreshTexture();
        if(playScreen != null)    playScreen.refreshTexture();
        if(scoreScreen != null)    scoreScreen.refreshTexture();

        if(pausedPopup != null)    pausedPopup.refreshTexture();
        if(quitPopup != null)    quitPopup.refreshTexture();
        if(messagePopup != null)    messagePopup.refreshTexture();
        if(settingsPopup != null)    settingsPopup.refreshTexture();
        if(progressPopup != null)    progressPopup.refreshTexture();
    }

    /**
     * Rebuilds the main screen and then the popup from gameBundle. The local indices shadow the
     * fields, which showMainScreen and showPopup then set. A NOTHING main index creates nothing,
     * so the same update creates the start screen.
     */
    private void createFromBundle(){

        Log.d(TAG,"creating from bundle");

        score = gameBundle.getInt(BUNDLE_KEY_SCORE);
        playedBefore = gameBundle.getBoolean(BUNDLE_KEY_PLAYED_BEFORE);

        int mainScreenIndex = gameBundle.getInt(BUNDLE_KEY_MAIN_SCREEN_INDEX);
        switch (mainScreenIndex){
            case MAIN_SCREEN_START_INDEX:
                createStartScreen();
                break;
            case MAIN_SCREEN_CREDIT_INDEX:
                createCreditScreen();
                break;
            case MAIN_SCREEN_PLAY_INDEX:
                // The play screen is restored from its nested bundle instead of starting a new
                // game, so playedBefore is left as read.
                createPlayScreen(gameBundle.getBundle(BUNDLE_KEY_PLAY_SCREEN_BUNDLE));
                break;
            case MAIN_SCREEN_SCORE_INDEX:
                createScoreScreen();
                break;
        }

        showMainScreen(mainScreenIndex);

        int popupScreenIndex = gameBundle.getInt(BUNDLE_KEY_POPUP_SCREEN_INDEX);
        switch (popupScreenIndex){
            case POPUP_SCREEN_PAUSED_INDEX:
                createPausedPopup();
                break;
            case POPUP_SCREEN_QUIT_INDEX:
                createQuitPopup();
                break;
            case POPUP_SCREEN_MESSAGE_INDEX:
                // The message popup is rebuilt from its saved bundle; the other popups are created
                // fresh.
                createMessagePopup(gameBundle.getBundle(BUNDLE_KEY_MESSAGE_POPUP_BUNDLE));
                break;
            case POPUP_SCREEN_PROGRESS_INDEX:
                createProgressPopup();
                break;
            case POPUP_SCREEN_SETTINGS_INDEX:
                createSettingsPopup();
                break;

        }

        showPopup(popupScreenIndex);
    }

    /**
     * Order in each tick: apply any pending restore, handle a just-closed ad, run the main
     * screen's logic, then the popup's, and finally drop any unconsumed back press.
     */
    private void update(float deltaTime){

        if(gameBundle != null){
            //restoring screens from the saved bundle
            createFromBundle();
            gameBundle = null;
        }

        // The score screen was already created before the ad was shown, so here it is only
        // displayed and the finished play screen is destroyed.
        if(isInterstitialAdJustClosed){
            //the ad shown after a finished game is closed, go on to the score screen
            isInterstitialAdJustClosed = false;
            showingFullScreenAd = false;
            showMainScreen(MAIN_SCREEN_SCORE_INDEX);
            destroyPlayScreen();
        }

        // Each transition creates the new screen before the index points at it and destroys the
        // old one afterwards, so draw never dispatches to a null object.
        switch (mainScreenIndex) {
            case MAIN_SCREEN_START_INDEX:
                startScreen.update();

                // The quit popup disables the start screen, so later back presses reach the popup,
                // whose No path turns the start screen back on.
                if(startScreen.enabled && isDeviceBackButtonPressed){
                    isDeviceBackButtonPressed = false;

                    this.soundManager.playSound(soundManager.buttonSoundID);

                    startScreen.enabled = false;
                    createQuitPopup();
                    showPopup(POPUP_SCREEN_QUIT_INDEX);
                }

                // Play takes priority over settings when both flags are set in the same frame.
                if(startScreen.isPlayButtonPressed){
                    createPlayScreen();
                    showMainScreen(MAIN_SCREEN_PLAY_INDEX);
                    destroyStartScreen();

                    sendAnalyticsLogEventForGameStarted();
                }
                else if(startScreen.isSettingsButtonPressed){
                    startScreen.enabled = false;
                    createSettingsPopup();
                    showPopup(POPUP_SCREEN_SETTINGS_INDEX);
                }
                break;
            case MAIN_SCREEN_CREDIT_INDEX:
                creditScreen.update();

                // Either a back press or the screen's own back request returns to a new start
                // screen.
                if((creditScreen.enabled && isDeviceBackButtonPressed) || creditScreen.wantToBack){
                    this.soundManager.playSound(soundManager.buttonSoundID);
                    isDeviceBackButtonPressed = false;
                    createStartScreen();
                    showMainScreen(MAIN_SCREEN_START_INDEX);
                    destroyCreditScreen();
                }
                break;
            case MAIN_SCREEN_PLAY_INDEX:

                // paused is true only on the first update after updates were blocked, so any
                // interruption, such as focus loss, pauses the running game.
                if(paused){
                    playScreen.pause();
                }

                playScreen.update(deltaTime);
                // allCompleted stays true while the full-screen ad is showing; showingFullScreenAd
                // keeps a new score screen from being created every frame until the ad-closed flag
                // arrives.
                if(playScreen.allCompleted){
                    if(!showingFullScreenAd) {
                        score = playScreen.score;
                        createScoreScreen();

                        // With no ad allowed, the game goes straight to the score screen in the
                        // same frame.
                        if(canShowFullScreenAd()){
                            showingFullScreenAd = true;
                            showFullScreenAd();
                        }
                        else{
                            showMainScreen(MAIN_SCREEN_SCORE_INDEX);
                            destroyPlayScreen();
                        }
                    }
                }
                else if(playScreen.isGamePaused && !playScreen.playingResumeCounter &&
                        popupScreenIndex == POPUP_SCREEN_NOTHING_INDEX){
                    // Shown once the play screen reports it is paused, its resume countdown isn't
                    // running and no other popup is up, so it is not recreated each frame.
                    createPausedPopup();
                        showPopup(POPUP_SCREEN_PAUSED_INDEX);
                }
                else if(playScreen.enabled && isDeviceBackButtonPressed && popupScreenIndex == POPUP_SCREEN_NOTHING_INDEX){
                    // Back during play only pauses the game; the paused popup then appears through
                    // the branch above on a later frame.
                    isDeviceBackButtonPressed = false;

                    this.soundManager.playSound(soundManager.buttonSoundID);
                    playScreen.pause();
                }

                break;
            case MAIN_SCREEN_SCORE_INDEX:
                scoreScreen.update();
                // Home takes priority over play-again when both are set.
                if(scoreScreen.wantToGoHome){
                    createStartScreen();
                    showMainScreen(MAIN_SCREEN_START_INDEX);
                    destroyScoreScreen();
                }
                else if(scoreScreen.wantPlayAgain){
                    createPlayScreen();
                    showMainScreen(MAIN_SCREEN_PLAY_INDEX);
                    destroyScoreScreen();

                    sendAnalyticsLogEventForGamePlayedAgain();
                }
                break;
            // Reached on the very first update when there is nothing to restore.
            case MAIN_SCREEN_NOTHING_INDEX:
                createStartScreen();
                showMainScreen(MAIN_SCREEN_START_INDEX);
                break;
        }

        switch (popupScreenIndex) {
            case POPUP_SCREEN_PAUSED_INDEX:
                pausedPopup.update();
                // Resume destroys the popup and clears the index before resuming play, so the
                // paused-popup branch isn't re-entered while the game restarts.
                if((pausedPopup.enabled && isDeviceBackButtonPressed) ||  pausedPopup.isResumeButtonClicked){
                    this.soundManager.playSound(soundManager.buttonSoundID);
                    isDeviceBackButtonPressed = false;
                    destroyPausedPopup();
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    playScreen.resume();
                }
                else if(pausedPopup.isRestartButtonClicked){
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    destroyPausedPopup();

                    sendAnalyticsLogEventForGameRestarted(playScreen.getLevelIndex() + 1);

                    playScreen.retry();
                }
                else if(pausedPopup.isHomeButtonClicked){
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    destroyPausedPopup();
                    createStartScreen();
                    showMainScreen(MAIN_SCREEN_START_INDEX);

                    sendAnalyticsLogEventForGameLeft(playScreen.getLevelIndex() + 1, playScreen.score);

                    destroyPlayScreen();
                }
            break;
            case POPUP_SCREEN_QUIT_INDEX:
                quitPopup.update();

                // Yes asks the activity to finish and returns at once, skipping the rest of this
                // update.
                if(quitPopup.isYesButtonClicked){
                    quitPopup.enabled = false;
                    this.soundManager.playSound(soundManager.buttonSoundID);
                    exitGame();
                    return;
                }

                // No or back closes the popup and hands input back to the start screen.
                if((quitPopup.enabled && isDeviceBackButtonPressed) || quitPopup.isNoButtonClicked){
                    isDeviceBackButtonPressed = false;
                    quitPopup.enabled = false;
                    this.soundManager.playSound(soundManager.buttonSoundID);

                    destroyQuitPopup();
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    startScreen.enabled = true;
                }
                break;
            case POPUP_SCREEN_MESSAGE_INDEX:
                messagePopup.update();
                // Closing re-enables the score screen, so this popup expects a score screen
                // underneath; the back flag is cleared at the end of update.
                if(isDeviceBackButtonPressed || messagePopup.isOkButtonClicked){
                    destroyMessagePopup();
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    scoreScreen.enabled = true;
                }
                break;
            // No exit condition is checked here; the popup is only updated.
            case POPUP_SCREEN_PROGRESS_INDEX:
                progressPopup.update();
                break;
            case POPUP_SCREEN_SETTINGS_INDEX:
                settingsPopup.update();

                // About swaps the start screen for the credit screen; the popup is destroyed first
                // so only the credit screen remains.
                if(settingsPopup.isAboutButtonClicked){
                    settingsPopup.enabled = false;
                    this.soundManager.playSound(soundManager.buttonSoundID);

                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    destroySettingsPopup();
                    createCreditScreen();
                    showMainScreen(MAIN_SCREEN_CREDIT_INDEX);

                    destroyStartScreen();
                }
                else if(isDeviceBackButtonPressed || settingsPopup.isCloseButtonClicked){
                    isDeviceBackButtonPressed = false;
                    settingsPopup.enabled = false;
                    this.soundManager.playSound(soundManager.buttonSoundID);

                    destroySettingsPopup();
                    popupScreenIndex = POPUP_SCREEN_NOTHING_INDEX;
                    // Guarded because the main screen under a settings popup, for example one
                    // restored from a bundle, need not be the start screen.
                    if(startScreen != null)
                        startScreen.enabled = true;
                }
                break;
            case POPUP_SCREEN_NOTHING_INDEX:

                break;
        }

        isDeviceBackButtonPressed = false;
    }

    /**
     * The second argument is always false here.
     */
    private void createStartScreen(){
        startScreen = new StartScreen(this,false);
    }

    private void destroyStartScreen(){
        if(startScreen != null){
            startScreen.destroy();
            startScreen = null;
        }
    }

    private void createCreditScreen(){
        creditScreen = new CreditScreen(this);
    }

    private void destroyCreditScreen(){
        creditScreen.destroy();
        creditScreen = null;
    }

    /**
     * The current flag is passed before it becomes true, so only the first new game in this
     * renderer's state gets false.
     */
    private void createPlayScreen(){
        playScreen = new PlayScreen(this, playedBefore);
        playedBefore = true;
    }

    private void createPlayScreen(Bundle bundle){
        playScreen = new PlayScreen(this, bundle);
    }

    private void destroyPlayScreen(){
        playScreen.destroy();
        playScreen = null;
    }

    /**
     * Uses the score field as it is now, so the score must be copied from the play screen before
     * this call.
     */
    private void createScoreScreen(){
        scoreScreen = new ScoreScreen(this, score, false);
    }

    private void destroyScoreScreen(){
        scoreScreen.destroy();
        scoreScreen = null;
    }

    /**
     * Sets the index and adjusts the banner: shown at the top left only on the credit screen,
     * hidden on the start, play and score screens, and left alone for NOTHING.
     */
    private void showMainScreen(int screenIndex){
        mainScreenIndex = screenIndex;
        if(activity != null){
            switch (screenIndex){
                case MAIN_SCREEN_START_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(false);
                    }
                    break;
                case MAIN_SCREEN_CREDIT_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(true);
                        activity.changeAdPosition(Gravity.LEFT | Gravity.TOP);
                    }
                    break;
                case MAIN_SCREEN_PLAY_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(false);
                    }
                    break;
                case MAIN_SCREEN_SCORE_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(false);
                    }
                    break;
            }
        }
    }

    private void createQuitPopup(){
        quitPopup = new QuitPopup(this);
    }

    /**
     * The quit, settings and paused popups show the banner in showPopup, so destroying any of them
     * hides it again.
     */
    private void destroyQuitPopup(){
        quitPopup.destroy();
        quitPopup = null;

        if(activity != null){
            activity.setBannerAdVisiblity(false);
        }
    }

    private void createSettingsPopup(){
        settingsPopup = new SettingsPopup(this);
    }

    private void destroySettingsPopup(){
        settingsPopup.destroy();
        settingsPopup = null;

        if(activity != null){
            activity.setBannerAdVisiblity(false);
        }
    }

    private void createPausedPopup(){
        pausedPopup = new PausedPopup(this);
    }

    private void destroyPausedPopup(){
        pausedPopup.destroy();
        pausedPopup = null;
        if(activity != null){
            activity.setBannerAdVisiblity(false);
        }
    }

    private void createProgressPopup(){
        progressPopup = new ProgressPopup(this);
    }

    /**
     * The progress and message popups don't touch the banner in either direction.
     */
    private void destroyProgressPopup(){
        progressPopup.destroy();
        progressPopup = null;
    }

    private void createMessagePopup(String message){
        messagePopup = new MessagePopup(this,message);
    }

    private void createMessagePopup(Bundle bundle){
        messagePopup = new MessagePopup(this,bundle);
    }

    private void destroyMessagePopup(){
        messagePopup.destroy();
        messagePopup = null;
    }

    /**
     * Sets the index; the paused, settings and quit popups show the banner centred at the top,
     * while progress and message leave it as it is.
     */
    private void showPopup(int popupIndex){
        popupScreenIndex = popupIndex;
        if(activity != null){
            switch (popupIndex){
                case POPUP_SCREEN_PAUSED_INDEX:
                    if(activity != null){
                        activity.changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        activity.setBannerAdVisiblity(true);
                    }
                    break;
                case POPUP_SCREEN_PROGRESS_INDEX:

                    break;
                case POPUP_SCREEN_SETTINGS_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(true);
                        activity.changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL );
                    }
                    break;
                case POPUP_SCREEN_QUIT_INDEX:
                    if(activity != null){
                        activity.setBannerAdVisiblity(true);
                        activity.changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL );
                    }
                    break;
                case POPUP_SCREEN_MESSAGE_INDEX:

                    break;
            }
        }
    }

    /**
     * Clears colour and depth, then draws the main screen and the popup; with depth test LEQUAL,
     * the later popup wins at equal depth.
     */
    private void draw(){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        switch (mainScreenIndex) {
            case MAIN_SCREEN_START_INDEX:
                startScreen.draw(this);
                break;
            case MAIN_SCREEN_CREDIT_INDEX:
                creditScreen.draw(this);
                break;
            case MAIN_SCREEN_PLAY_INDEX:
                playScreen.draw(this);
                break;
            case MAIN_SCREEN_SCORE_INDEX:
                scoreScreen.draw(this);
                break;
            case MAIN_SCREEN_NOTHING_INDEX:

                break;
        }

        switch (popupScreenIndex) {
            case POPUP_SCREEN_PAUSED_INDEX:
                pausedPopup.draw(this);
                break;
            case POPUP_SCREEN_QUIT_INDEX:
                quitPopup.draw(this);
                break;
            case POPUP_SCREEN_MESSAGE_INDEX:
                messagePopup.draw(this);
                break;
            case POPUP_SCREEN_PROGRESS_INDEX:
                progressPopup.draw(this);
                break;
            case POPUP_SCREEN_SETTINGS_INDEX:
                settingsPopup.draw(this);
                break;
            case POPUP_SCREEN_NOTHING_INDEX:

                break;
        }
    }

    /**
     * Both the current main screen and the current popup receive each event, and the progress
     * popup receives none; null checks skip objects that don't exist.
     */
    public void onTouchEvent(MotionEvent event){
        switch (mainScreenIndex) {
            case MAIN_SCREEN_START_INDEX:
                if(startScreen != null)
					startScreen.onTouchEvent(event);
                break;
            case MAIN_SCREEN_CREDIT_INDEX:
                if(creditScreen != null)
					creditScreen.onTouchEvent(event);
                break;
            case MAIN_SCREEN_PLAY_INDEX:
                if(playScreen != null)
					playScreen.onTouchEvent(event);
                break;
            case MAIN_SCREEN_SCORE_INDEX:
                if(scoreScreen != null)
					scoreScreen.onTouchEvent(event);
                break;
            case MAIN_SCREEN_NOTHING_INDEX:

                break;
        }

        switch (popupScreenIndex) {
            case POPUP_SCREEN_PAUSED_INDEX:
                if(pausedPopup != null)
					pausedPopup.onTouchEvent(event);
                break;
            case POPUP_SCREEN_QUIT_INDEX:
                if(quitPopup != null)
					quitPopup.onTouchEvent(event);
                break;
            case POPUP_SCREEN_MESSAGE_INDEX:
                if(messagePopup != null)
					messagePopup.onTouchEvent(event);
                break;
            case POPUP_SCREEN_PROGRESS_INDEX:

                break;
            case POPUP_SCREEN_SETTINGS_INDEX:
                if(settingsPopup != null)
					settingsPopup.onTouchEvent(event);
                break;
            case POPUP_SCREEN_NOTHING_INDEX:

                break;
        }
    }

    /**
     * Undoes the letterbox mapping: with scale 2 and X offset 240, a touch at (720, 300) maps to
     * (240, 150). Y keeps the surface's top-down direction.
     */
    public PointF getScaledTouchLocation(float x, float y) {
        return new PointF((x - projectedScreenX) / projectionScale, (y - projectedScreenY) / projectionScale );
    }

    /**
     * Only sets a flag, so the press is handled on the next update rather than on the calling
     * thread.
     */
    public void onBackPressed(){
        isDeviceBackButtonPressed = true;
    }

    /**
     * Finishes the activity; this is reached only from the quit popup's Yes.
     */
    private void exitGame(){
        activity.finish();
    }

    /**
     * Sends an event with an empty parameter bundle when the activity is set.
     */
    private void sendAnalyticsLogEventForGameStarted(){
        Bundle bundle = new Bundle();
        if(activity != null){
            activity.logEventInAnalytics("game_started", bundle);
        }
    }

    private void sendAnalyticsLogEventForGameLeft(int index, int scored){
        Log.d(TAG,"scored: " + scored);

        Bundle bundle = new Bundle();
        // The level number is sent as a string and the score as an int.
        bundle.putString("level_num", ""+index);
        bundle.putInt("scored", scored);
        if(activity != null){
            activity.logEventInAnalytics("game_left", bundle);
        }
    }

    private void sendAnalyticsLogEventForGameRestarted(int levelNumber){
        Bundle bundle = new Bundle();
        bundle.putString("level_num", ""+levelNumber);
        if(activity != null){
            activity.logEventInAnalytics("game_restarted_in_middle", bundle);
        }
    }

    private void sendAnalyticsLogEventForGamePlayedAgain(){
        Bundle bundle = new Bundle();

        if(activity != null){
            activity.logEventInAnalytics("game_played_again", bundle);
        }
    }

    /**
     * lastTimeOfFullScreenAd starts at construction time, so the first full-screen ad can only be
     * shown more than 40 seconds after the renderer is created.
     */
    boolean showingFullScreenAd = false;
    boolean isInterstitialAdJustClosed = false;
    private Long lastTimeOfFullScreenAd = new Date().getTime();
    /**
     * Only raises a flag; the next update shows the score screen and drops the play screen.
     */
    public void onInterstitialAdClosed(){
        Log.d(TAG, "onInterstitialAdClosed");
        isInterstitialAdJustClosed = true;
    }

    /**
     * Returns true only when the activity exists, an ad is loaded and more than 40000 ms have
     * passed since the last one. Example: last at 100000 and now 130000 gives 30000, so false.
     * When no ad is loaded, a load is requested and false is returned.
     */
    private boolean canShowFullScreenAd(){
        Long currentTime = new Date().getTime();

        if(activity != null){
            if(activity.isInterstitialAdLoaded()){
                if(currentTime - lastTimeOfFullScreenAd > 1000 * 40){
                    return true;
                }
            }
            else{
                activity.triggerInterstitialAdLoad();
            }
        }
        return false;
    }

    /**
     * The time is recorded before the activity is asked to show the ad, which starts the next
     * 40-second window.
     */
    private void showFullScreenAd(){
        Log.d(TAG, "showFullScreenAd");
        lastTimeOfFullScreenAd = new Date().getTime();

        if(activity != null){
            activity.showInterstitial();
        }
    }

    /**
     * Network-connected hook; it does nothing here.
     */
    public void onNetConnected(){

    }
}
