/*
 * Runs one archery game screen, from aiming and shooting through scoring, level changes and game
 * over. The renderer calls update each frame. It advances the bow, the arrow and the board, tests
 * the arrow against the board, the side borders and the ground in small time slices, and chains
 * tweens for the score popup, board moves and the game-over message. After a hit the spent arrow
 * stays on the board. Once the board reports that arrow faded, the board tweens to a new random
 * spot and the next arrow comes from the hand. Screen state is written by getBundle and read back
 * by the Bundle constructor, which leaves the game paused until resume's countdown ends.
 */
package com.pelvoFen.archery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.play.Arrow;
import com.pelvoFen.archery.component.play.ArrowInHandContainer;
import com.pelvoFen.archery.component.play.ArrowTrailDot;
import com.pelvoFen.archery.component.play.BackgroundStatic;
import com.pelvoFen.archery.component.play.Board;
import com.pelvoFen.archery.component.play.Bow;
import com.pelvoFen.archery.component.play.GameOverMessage;
import com.pelvoFen.archery.component.play.ThumbAnimator;
import com.pelvoFen.archery.component.play.TrajectoryDot;
import com.pelvoFen.archery.component.screen.InnockButton;
import com.pelvoFen.archery.data.DynamicLinearRangeData;
import com.pelvoFen.archery.data.LevelData;
import com.pelvoFen.archery.data.StaticRangeData;
import com.pelvoFen.archery.sound.SoundManager;
import com.pelvoFen.archery.utils.DecoratedCharacterView;
import com.pelvoFen.archery.utils.DecoratedCharacterViewAnimator;
import com.pelvoFen.archery.utils.DecoratedCharacterViewCounter;
import com.pelvoFen.archery.utils.Tween;

import java.util.ArrayList;

public class PlayScreen extends Screen {
    /**
     * Arrows per run. The hand container gets one fewer, because the screen also creates one Arrow
     * separately to sit on the bow.
     */
    private final static int ARROW_AT_HAND_COUNT = 20;
    private static final String TAG = "PlayScreen";
    /**
     * Height of the bow point passed to every Bow built here, in the constructors and in retry,
     * which works out to 340.
     */
    private final static float BOW_Y = 380 - 40;
    public final static float GRAVITY = 980;
    public final static int METER_IN_PIXEL = 100;

    private BackgroundStatic bg;
    private Bow bow;
    private Arrow arrow;
    private Board board;
    private Tween boardTween;
    private ArrayList<ArrowTrailDot> arrowTrailDots;
    private ArrayList<TrajectoryDot> trajectoryDots;
    private DecoratedCharacterView scoreView;
    private DecoratedCharacterViewAnimator scoreViewAnimator;
    private DecoratedCharacterView scorePlusView;
    private ArrowInHandContainer arrowInHandContainer;
    private Tween scorePlusViewScaleTween;
    private Tween scorePlusViewAlphaTween;
    /**
     * Running score. Only board hits add to it and retry zeroes it; calculateLevel derives
     * levelIndex from it.
     */
    public int score = 0;
    private int levelIndex = 0;
    private LevelData level;
    /**
     * True when the most recent hit moved to a different level. Board relocation then starts the
     * board at its new path start instead of carrying over its old move fraction.
     */
    private boolean isLevelChanged = false;
    private GameOverMessage gameOverMessage;
    private Tween gameOverMessageTween;
    private boolean isGameOver = false;
    /**
     * Becomes true only when the game-over message has finished its grow tween.
     */
    public boolean allCompleted = false;
    private GL2GameSurfaceRenderer renderer;
    private InnockButton pauseButton;
    /**
     * While true, update skips all game logic; only the pause-button check and the resume
     * countdown still run.
     */
    public boolean isGamePaused = false;
    private DecoratedCharacterView resumeCounterView;
    private DecoratedCharacterViewCounter resumeCounter;
    /**
     * True from resume until the countdown completes; update clears it and unpauses.
     */
    public boolean playingResumeCounter = false;
    private ThumbAnimator thumbAnimator;
    /**
     * Endpoints of the current linear path for a moving board, picked at relocation time and
     * handed to the board when its tween ends. They are saved in the bundle so a restored screen
     * can hand them over too.
     */
    private PointF boardRangeStart, boardRangeEnd;

    /**
     * Builds a fresh run at level index 0 with a new bow, board, score view and a full hand.
     */
    public PlayScreen(GL2GameSurfaceRenderer renderer, boolean turnOnThumbAnimator) {
        arrowTrailDots = new ArrayList<ArrowTrailDot>();
        trajectoryDots = new ArrayList<TrajectoryDot>();
        init(renderer);

        level = renderer.dataSource.levels.get(levelIndex);

        bow = new Bow(renderer, new PointF(150, BOW_Y));
        board = new Board(500, 210);
        arrowInHandContainer = new ArrowInHandContainer(renderer, 20, 20, ArrowInHandContainer.ALIGN_LEFT, ARROW_AT_HAND_COUNT - 1);
        scoreView = new DecoratedCharacterView(945, 15, "0", "0123456789", "img/play_screen/score_num_sprite.png", 512, 64, 40, 46, 2, 3);
        pauseButton = new InnockButton(renderer, 885, 465, "img/common/pause_button.png", new RectF(0, 0, 64, 64), new RectF(0, 0, 64, 64));
        arrow = new Arrow();
        scoreViewAnimator = new DecoratedCharacterViewAnimator(scoreView, 0);
        // The thumb animator is created only when the flag is false; the first touch while enabled
        // clears it again.
        if (!turnOnThumbAnimator) {
            thumbAnimator = new ThumbAnimator(renderer);
        }
        enabled = true;
    }

    /**
     * Rebuilds a screen from a bundle written by getBundle, reading the same keys. Optional parts
     * are rebuilt only when their sub-bundle is present.
     */
    public PlayScreen(GL2GameSurfaceRenderer renderer, Bundle bundle) {
        arrowTrailDots = new ArrayList<ArrowTrailDot>();
        trajectoryDots = new ArrayList<TrajectoryDot>();
        init(renderer);
        score = bundle.getInt("score");
        levelIndex = bundle.getInt("levelIndex");
        level = renderer.dataSource.levels.get(levelIndex);
        isLevelChanged = bundle.getBoolean("isLevelChanged");
        bow = new Bow(renderer, new PointF(150, BOW_Y), bundle.getBundle("bow"));
        if (bundle.getBundle("arrow") != null) {
            arrow = new Arrow(bundle.getBundle("arrow"));
        }
        board = new Board(bundle.getBundle("board"));
        // Bundle.getFloat returns 0 for a missing key, so a missing start and a start at x 0 both
        // leave the range points null.
        if (bundle.getFloat("boardRangeStart.x") != 0) {
            boardRangeStart = new PointF(bundle.getFloat("boardRangeStart.x"), bundle.getFloat("boardRangeStart.y"));
            boardRangeEnd = new PointF(bundle.getFloat("boardRangeEnd.x"), bundle.getFloat("boardRangeEnd.y"));
        }
        // Trail dots were stored under consecutive numbered keys, so reading stops at the first
        // missing index.
        for (int i = 0; bundle.getBundle("arrowTrailDots" + i) != null; i++) {
            arrowTrailDots.add(new ArrowTrailDot(bundle.getBundle("arrowTrailDots" + i)));
        }
        if (bundle.getBundle("boardTween") != null) {
            boardTween = new Tween(bundle.getBundle("boardTween"));
        }
        scoreView = new DecoratedCharacterView(bundle.getBundle("scoreView"), "0123456789", "img/play_screen/score_num_sprite.png", 512, 64, 40, 46, 2, 3);
        scoreViewAnimator = new DecoratedCharacterViewAnimator(scoreView, bundle.getBundle("scoreViewAnimator"));
        if (bundle.getBundle("scorePlusView") != null) {
            scorePlusView = new DecoratedCharacterView(bundle.getBundle("scorePlusView"), "0123456789+", "img/play_screen/score_plus_num_sprite.png", 512, 64, 34, 43, 5, 4);
        }
        arrowInHandContainer = new ArrowInHandContainer(renderer, 20, 20, ArrowInHandContainer.ALIGN_LEFT, bundle.getBundle("arrowInHandContainer"));
        if (bundle.getBundle("scorePlusViewScaleTween") != null) {
            scorePlusViewScaleTween = new Tween(bundle.getBundle("scorePlusViewScaleTween"));
        }
        if (bundle.getBundle("scorePlusViewAlphaTween") != null) {
            scorePlusViewAlphaTween = new Tween(bundle.getBundle("scorePlusViewAlphaTween"));
        }
        if (bundle.getBundle("thumbAnimator") != null) {
            thumbAnimator = new ThumbAnimator(renderer);
        }
        pauseButton = new InnockButton(renderer, 885, 465, "img/common/pause_button.png", new RectF(-10, -10, 74, 74), new RectF(0, 0, 64, 64));

        // A restored arrow is placed at the bow's thread center and aligned with the bow angle.
        if (arrow != null) {
            arrow.setTailPosition(bow.getThreadCenterOnWorld());
            arrow.setAngle(bow.angleRadian);
        }
        // A restored game always starts paused; resume must run its countdown before update
        // advances play again.
        isGamePaused = true;
    }

    /**
     * Setup shared by both constructors: keeps the renderer, loads the play textures and sound
     * group, and builds the background.
     */
    private void init(GL2GameSurfaceRenderer renderer) {
        this.renderer = renderer;
        BunchTextureLoader.loadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);
        renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
        bg = new BackgroundStatic(renderer);
    }

    /**
     * Reloads the whole play texture set, then asks each component that currently exists to
     * refresh. Null optional parts are skipped.
     */
    public void refreshTexture() {
        BunchTextureLoader.loadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);
        bg.refreshTexture();
        pauseButton.refreshTexture();
        if (arrow != null) {
            arrow.refreshTexture();
        }
        bow.refreshTexture();
        board.refreshTexture();
        arrowInHandContainer.refreshTexture();
        scoreView.refreshTexture();
        if (scorePlusView != null) {
            scorePlusView.refreshTexture();
        }
        for (int i = 0; i < arrowTrailDots.size(); i++) {
            arrowTrailDots.get(i).refreshTexture();
        }
        for (int i = 0; i < trajectoryDots.size(); i++) {
            trajectoryDots.get(i).refreshTexture();
        }
        if (thumbAnimator != null) {
            thumbAnimator.refreshTexture();
        }
        if (gameOverMessage != null) {
            gameOverMessage.refreshTexture();
        }
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    /**
     * Stops game logic and touch handling; pause only sets these flags and starts no countdown.
     */
    public void pause() {
        isGamePaused = true;
        enabled = false;
    }

    /**
     * Starts a countdown from 3 drawn in the middle of the screen. Update clears the pause and
     * re-enables touches when the counter reports complete.
     */
    public void resume() {
        playingResumeCounter = true;
        resumeCounterView = new DecoratedCharacterView(480, 270, "3", "0123", "img/play_screen/start_counter_num_sprite.png", 1024, 256, 150, 160, 5, 5);
        resumeCounter = new DecoratedCharacterViewCounter(resumeCounterView, 3);
    }

    /**
     * Saves the state the Bundle constructor reads back. Null optional parts are left out, so
     * their keys are absent. Aim dots, the game-over state and the resume countdown are not
     * written.
     */
    public Bundle getBundle() {
        Bundle result = new Bundle();
        result.putInt("score", score);
        result.putInt("levelIndex", levelIndex);
        result.putBoolean("isLevelChanged", isLevelChanged);
        result.putBundle("bow", bow.getDataBundle());
        if (arrow != null) {
            result.putBundle("arrow", arrow.getDataBundle());
        }
        result.putBundle("board", board.getDataBundle());
        if (boardRangeStart != null) {
            result.putFloat("boardRangeStart.x", boardRangeStart.x);
            result.putFloat("boardRangeStart.y", boardRangeStart.y);
            result.putFloat("boardRangeEnd.x", boardRangeEnd.x);
            result.putFloat("boardRangeEnd.y", boardRangeEnd.y);
        }
        for (int i = 0; i < arrowTrailDots.size(); i++) {
            result.putBundle("arrowTrailDots" + i, arrowTrailDots.get(i).getDataBundle());
        }
        if (boardTween != null) {
            result.putBundle("boardTween", boardTween.getDataBundle());
        }
        result.putBundle("scoreView", scoreView.getDataBundle());
        result.putBundle("scoreViewAnimator", scoreViewAnimator.getDataBundle());
        if (scorePlusView != null) {
            result.putBundle("scorePlusView", scorePlusView.getDataBundle());
        }
        result.putBundle("arrowInHandContainer", arrowInHandContainer.getDataBundle());
        if (scorePlusViewScaleTween != null) {
            result.putBundle("scorePlusViewScaleTween", scorePlusViewScaleTween.getDataBundle());
        }
        if (scorePlusViewAlphaTween != null) {
            result.putBundle("scorePlusViewAlphaTween", scorePlusViewAlphaTween.getDataBundle());
        }
        if (thumbAnimator != null) {
            result.putBundle("thumbAnimator", thumbAnimator.getDataBundle());
        }
        return result;
    }

    /**
     * Starts a new run at the first level with a full hand, score 0 and no popup, message or
     * tweens.
     */
    public void retry() {
        score = 0;
        levelIndex = 0;
        level = renderer.dataSource.levels.get(levelIndex);
        bow.reset();
        bow = new Bow(renderer, new PointF(150, BOW_Y));
        board = new Board(580, 210);
        arrowInHandContainer = new ArrowInHandContainer(renderer, 20, 20, ArrowInHandContainer.ALIGN_LEFT, ARROW_AT_HAND_COUNT - 1);
        scoreView = new DecoratedCharacterView(945, 15, "0", "0123456789", "img/play_screen/score_num_sprite.png", 512, 64, 40, 46, 2, 3);
        arrow = new Arrow();
        scoreViewAnimator = new DecoratedCharacterViewAnimator(scoreView, 0);
        // Clears aim dots so none from the previous run stay on screen.
        removeAimTrajectory();
        boardTween = null;
        scorePlusViewScaleTween = null;
        scorePlusViewAlphaTween = null;
        // The popup view is destroyed before the reference is dropped, matching what the alpha
        // tween does when it ends.
        if (scorePlusView != null) {
            scorePlusView.destroy();
            scorePlusView = null;
        }
        isGameOver = false;
        gameOverMessage = null;
        gameOverMessageTween = null;
        isGamePaused = false;
        enabled = true;
    }

    /**
     * Axis-aligned overlap test. The comparisons are strict, so rectangles that only touch on an
     * edge still count as hit, which lets the zero-height ground strip register. Example: an arrow
     * box with top 460 and bottom 475 hits a strip at 475.
     */
    private boolean isHitted(RectF anObject, RectF target) {
        if (anObject.right < target.left) {
            return false;
        } else if (anObject.left > target.right) {
            return false;
        } else if (anObject.bottom < target.top) {
            return false;
        } else if (anObject.top > target.bottom) {
            return false;
        }
        return true;
    }

    /**
     * One frame of play; deltaTime is in seconds. The board hit test, the border test and the
     * ground test each slice this same deltaTime.
     */
    public void update(float deltaTime) {
        if (!isGamePaused) {
            if (!isGameOver) {
                if (thumbAnimator != null) {
                    thumbAnimator.update(deltaTime);
                }
                bow.update();
                // A release is consumed by bow.reset even when no arrow exists, for example while
                // the board is moving after a hit, so it never fires later.
                if (bow.isReleased) {
                    if (arrow != null) {
                        bow.enabled = false;
                        renderer.soundManager.playSound(renderer.soundManager.arrowShootSoundID);
                        removeAimTrajectory();
                        // The launch value is the bow force times 60; the aim preview below uses
                        // the same product so the dots match the real flight.
                        arrow.shoot(bow.force * 60.0f, bow.angleRadian);
                    }
                    bow.reset();
                }
                board.update(deltaTime);
                if (arrow != null) {
                    // Once an arrow on the ground has faded out, the next arrow is taken from the
                    // hand or the game ends.
                    switch (arrow.getStatus()) {
                        case Arrow.STATUS_ON_BOW:
                            // arrow still rests on the bow
                            arrow.setAngle(bow.angleRadian);
                            arrow.setTailPosition(bow.getThreadCenterOnWorld());
                            // Aim dots are rebuilt each frame only while the bow reports it can be
                            // stretched.
                            if (bow.stretchable) {
                                createAimTrajectory();
                            }
                            break;
                        case Arrow.STATUS_ON_AIR:
                            arrow.update(deltaTime);
                            addArrowTrails();
                            // The checks run in order: board hit, then border, then ground, each
                            // only if the earlier one handled nothing. A board hit sets arrow to
                            // null, so the later checks must not run after it.
                            if (!checkArrowAndBoardHitAndUpdateScore(deltaTime)) {
                                if (!checkIsArrowCrossedBorder()) {
                                    checkIsArrowFallenAtGround(deltaTime);
                                }
                            }
                            break;
                        case Arrow.STATUS_ON_GROUND:
                            arrow.update(deltaTime);
                            break;
                        case Arrow.STATUS_FADED_OUT_ON_GROUND:
                            // The faded arrow object is reused via reset; the board-hit path
                            // instead creates a new Arrow when the board tween ends.
                            if (arrowInHandContainer.getItemLength() > 0) {
                                arrowInHandContainer.removeItem();
                                arrow.reset();
                                bow.enabled = true;
                            } else {
                                doGameOver();
                                return;
                            }
                            break;
                    }
                }

                // After a removal, the next dot shifts down to index i, so i is stepped back to
                // avoid skipping it.
                for (int i = 0; i < arrowTrailDots.size(); i++) {
                    ArrowTrailDot arrowTrailDot = arrowTrailDots.get(i);
                    arrowTrailDot.update(deltaTime);
                    if (arrowTrailDot.isDead) {
                        arrowTrailDots.remove(i);
                        i--;
                    }
                }

                // Relocation starts only once per faded arrow and never while a board tween is
                // already running.
                if (!isGameOver && boardTween == null && board.aAttachedArrowFadedOut) {
                    float newX = 0, newY = 0;
                    // Flags are cleared first so the trigger fires once. canMoveSelf is turned off
                    // so the board's own motion does not fight the tween.
                    board.aAttachedArrowFadedOut = false;
                    board.canMoveSelf = false;

                    // An empty hand ends the game here; return skips the rest of the frame.
                    if (arrowInHandContainer.getItemLength() <= 0) {
                        doGameOver();
                        return;
                    } else {
                        if (level.getType() == LevelData.BOARD_TYPE_STATIC) {
                            StaticRangeData range = (StaticRangeData) level.getRange();
                            // A random point inside the level's rectangle. Example: start x 500,
                            // end x 700 and a random 0.25 give 550.
                            newX = range.getStart().x + (float) Math.random() * (range.getEnd().x - range.getStart().x);
                            newY = range.getStart().y + (float) Math.random() * (range.getEnd().y - range.getStart().y);
                        } else if (level.getType() == LevelData.BOARD_TYPE_DYNAMIC_LINEAR) {
                            DynamicLinearRangeData range = (DynamicLinearRangeData) level.getRange();

                            StaticRangeData rangeStart = range.getStart();
                            StaticRangeData rangeEnd = range.getEnd();

                            boardRangeStart = new PointF();
                            boardRangeEnd = new PointF();

                            boardRangeStart.x = rangeStart.getStart().x + (float) Math.random() * (rangeStart.getEnd().x - rangeStart.getStart().x);
                            boardRangeStart.y = rangeStart.getStart().y + (float) Math.random() * (rangeStart.getEnd().y - rangeStart.getStart().y);
                            // When an axis is marked same, the path end copies the start on that
                            // axis, so the board moves only along the other axis.
                            if (range.getIsXSame()) {
                                boardRangeEnd.x = boardRangeStart.x;
                            } else {
                                boardRangeEnd.x = rangeEnd.getStart().x + (float) Math.random() * (rangeEnd.getEnd().x - rangeEnd.getStart().x);
                            }
                            if (range.getIsYSame()) {
                                boardRangeEnd.y = boardRangeStart.y;
                            } else {
                                boardRangeEnd.y = rangeEnd.getStart().y + (float) Math.random() * (rangeEnd.getEnd().y - rangeEnd.getStart().y);
                            }

                            // With synced movement and no level change, the board keeps the
                            // fraction it had along its old path. Example: fraction 0.5 on a new
                            // path from x 400 to x 800 lands it at 600.
                            if (level.getSyncMove() && !isLevelChanged) {
                                float percentage = board.getMovePosition();
                                newX = boardRangeStart.x + (boardRangeEnd.x - boardRangeStart.x) * percentage;
                                newY = boardRangeStart.y + (boardRangeEnd.y - boardRangeStart.y) * percentage;
                            } else {
                                newX = boardRangeStart.x;
                                newY = boardRangeStart.y;
                            }
                        }
                        // Eases the board from its current spot to the new one over 500 ms.
                        boardTween = new Tween(new float[]{board.getX(), board.getY()}, new float[]{newX, newY}, 500, Tween.TYPE_EASE_OUT);
                    }
                }
                if (boardTween != null) {
                    // Tween time is in whole milliseconds: 0.016 s becomes 16. The cast truncates,
                    // so 0.0169 s also becomes 16.
                    boardTween.update((int) (deltaTime * 1000));
                    board.setX(boardTween.positions[0]);
                    board.setY(boardTween.positions[1]);
                    // When the tween ends, the board gets its type for this level, one arrow
                    // leaves the hand, and the bow is armed with a new arrow.
                    if (boardTween.isMotionFinished) {
                        boardTween = null;
                        board.canMoveSelf = true;
                        if (level.getType() == LevelData.BOARD_TYPE_DYNAMIC_LINEAR) {
                            int oldDirection = board.getDirection();
                            float oldMovePosition = board.getMovePosition();
                            board.setType(Board.TYPE_DYNAMIC);
                            board.setDynamicType(Board.DYNAMIC_TYPE_LINEAR);
                            board.setSpeed(level.getSpeed());
                            board.setRange(boardRangeStart, boardRangeEnd);
                            // The old direction and fraction are put back so the board continues
                            // its motion rather than restarting.
                            if (level.getSyncMove() && !isLevelChanged) {
                                board.setDirection(oldDirection);
                                board.setMovePosition(oldMovePosition);
                            }
                        } else {
                            board.setType(Board.TYPE_STATIC);
                        }
                        // After a board hit this is where the next arrow appears, because the hit
                        // path set arrow to null.
                        arrowInHandContainer.removeItem();
                        arrow = new Arrow();
                        bow.enabled = true;
                    }
                }

                scoreViewAnimator.update();
                arrowInHandContainer.update();
                // The score popup first grows from 0 to 1, then a 300 ms alpha tween fades it out,
                // and then it is destroyed.
                if (scorePlusViewScaleTween != null) {
                    scorePlusViewScaleTween.update((int) (deltaTime * 1000));
                    scorePlusView.setScale(scorePlusViewScaleTween.positions[0]);
                    if (scorePlusViewScaleTween.isMotionFinished) {
                        scorePlusViewScaleTween = null;
                        scorePlusViewAlphaTween = new Tween(new float[]{1}, new float[]{0}, 300, Tween.TYPE_EASE_OUT);
                    }
                }
                if (scorePlusViewAlphaTween != null) {
                    scorePlusViewAlphaTween.update((int) (deltaTime * 1000));
                    scorePlusView.alpha = scorePlusViewAlphaTween.positions[0];
                    if (scorePlusViewAlphaTween.isMotionFinished) {
                        scorePlusViewAlphaTween = null;
                        scorePlusView.destroy();
                        scorePlusView = null;
                    }
                }
            }
            // This tween sits outside the game-over check, so the message keeps growing after
            // isGameOver is set.
            if (gameOverMessageTween != null) {
                gameOverMessageTween.update((int) (deltaTime * 1000));
                gameOverMessage.scale = gameOverMessageTween.positions[0];
                if (gameOverMessageTween.isMotionFinished) {
                    gameOverMessageTween = null;
                    allCompleted = true;

                    Bundle result = new Bundle();
                    // The level number is sent 1-based, so index 0 is reported as "1".
                    result.putString("level_num", "" + (levelIndex + 1));
                    result.putInt("scored", score);
                    if (renderer.activity != null) {
                        renderer.activity.logEventInAnalytics("game_over", result);
                    }
                }
            }
        }

        // Checked even while paused, so the button stays live; the touch itself is only fed in
        // while enabled.
        if (pauseButton.getIsTouched()) {
            renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);
            pause();
            pauseButton.update();
        }
        // The countdown also runs while paused; it is what ends the pause started by resume.
        if (playingResumeCounter) {
            resumeCounter.update();
            if (resumeCounter.isComplete) {
                playingResumeCounter = false;
                resumeCounter = null;
                resumeCounterView = null;
                isGamePaused = false;
                enabled = true;
            }
        }
    }

    /**
     * Adds one trail dot for each point the arrow returns for the 0.01 argument.
     */
    private void addArrowTrails() {
        ArrayList<PointF> arrowTrailPoints = arrow.getLastTrailsPoint(0.01f);
        for (int i = 0; i < arrowTrailPoints.size(); i++) {
            PointF trailPoint = arrowTrailPoints.get(i);
            arrowTrailDots.add(new ArrowTrailDot(trailPoint.x, trailPoint.y));
        }
    }

    /**
     * Empties the list of aim dots.
     */
    private void removeAimTrajectory() {
        while (trajectoryDots.size() > 0) {
            trajectoryDots.remove(0);
        }
    }

    /**
     * Flies a throwaway arrow with the same angle, tail position and launch value as a real shot,
     * and records 7 positions 0.01 s apart. The third value falls with each dot: 0.8 for the first
     * and 0.6/7 + 0.2, about 0.29, for the seventh.
     */
    private void createAimTrajectory() {
        removeAimTrajectory();
        Arrow tempArrow = new Arrow();
        tempArrow.setAngle(bow.angleRadian);
        tempArrow.setTailPosition(bow.getThreadCenterOnWorld());
        tempArrow.shoot(bow.force * 60.0f, bow.angleRadian);
        int maxCount = 7;
        for (int i = 0; i < maxCount; i++) {
            tempArrow.update(0.01f);
            trajectoryDots.add(new TrajectoryDot(tempArrow.getX(), tempArrow.getY(), (maxCount - i) * 0.6f / maxCount + 0.2f));
        }
    }

    /**
     * Reports whether the arrow hit the board this frame and, on a hit, scores it. A cheap test on
     * the whole swept rectangles runs first. Then the frame is cut into 10 slices, e.g. 0.016 s
     * into slices of 0.0016 s. The loop stops at the first overlapping slice, which sets the hit
     * point and angle.
     */
    private boolean checkArrowAndBoardHitAndUpdateScore(float deltaTime) {
        // Both stay null unless a slice overlaps; a null arrowHitPoint means no hit this frame.
        PointF arrowHitPoint = null, boardHitPoint = null;
        if (board.getType() == Board.TYPE_STATIC) {
            // A static board has no swept rectangle, so its current rectangle is tested against
            // each arrow slice.
            if (isHitted(arrow.getPastPlusCurrentRect(), board.getRect())) {
                int testPartNum = 10;
                float partialDeltaTime = deltaTime / testPartNum;
                for (int i = 0; i < testPartNum; i++) {
                    float startTime = i * partialDeltaTime;
                    float endTime = (i + 1) * partialDeltaTime;
                    RectF arrowRect = arrow.getSubRectBetweenPastPlusCurrentRect(startTime, endTime);
                    RectF boardRect = board.getRect();
                    if (isHitted(arrowRect, boardRect)) {
                        renderer.soundManager.playSound(renderer.soundManager.targetHitSoundID);
                        arrowHitPoint = arrow.getPositionBetweenPastAndCurrentPosition(endTime);
                        boardHitPoint = new PointF(board.getX(), board.getY());
                        arrow.setAngleBetweenPastAndCurrentAngle(endTime);
                        break;
                    }
                }
            }
        } else {
            // A moving board is swept too, and each slice compares both objects over the same time
            // window.
            if (isHitted(arrow.getPastPlusCurrentRect(), board.getPastPlusCurrentRect())) {
                Log.d(TAG, "Hitted!");
                int testPartNum = 10;
                float partialDeltaTime = deltaTime / testPartNum;
                for (int i = 0; i < testPartNum; i++) {
                    float startTime = i * partialDeltaTime;
                    float endTime = (i + 1) * partialDeltaTime;
                    RectF arrowRect = arrow.getSubRectBetweenPastPlusCurrentRect(startTime, endTime);
                    RectF boardRect = board.getSubRectBetweenPastPlusCurrentRect(startTime, endTime);
                    if (isHitted(arrowRect, boardRect)) {
                        renderer.soundManager.playSound(renderer.soundManager.targetHitSoundID);
                        arrowHitPoint = arrow.getPositionBetweenPastAndCurrentPosition(endTime);
                        boardHitPoint = board.getPositionBetweenPastAndCurrentPosition(endTime);
                        arrow.setAngleBetweenPastAndCurrentAngle(endTime);
                        break;
                    }
                }
            }
        }
        if (arrowHitPoint != null) {
            // The offset from the board's position at hit time is stored, so the arrow can ride
            // along with a moving board.
            board.attachArrow(arrow, new PointF(arrowHitPoint.x - boardHitPoint.x, arrowHitPoint.y - boardHitPoint.y));

            // Points are the board's last belt number times 10. A belt of 5 gives 50 and also adds
            // one arrow to the hand.
            int deltaScore = board.getLastArrowShootBeltNo() * 10;

            if (deltaScore == 50) {
                arrowInHandContainer.addItems(1);
            }

            score += deltaScore;

            // The level is recomputed only after the score has been raised.
            calculateLevel();

            // The popup appears where the arrow was, showing a text such as "+30".
            scorePlusView = new DecoratedCharacterView(arrow.getX(), arrow.getY(), "+" + deltaScore, "0123456789+", "img/play_screen/score_plus_num_sprite.png", 512, 64, 34, 43, 5, 4);
            scorePlusViewScaleTween = new Tween(new float[]{0}, new float[]{1}, 500, Tween.TYPE_EASE_OUT_BACK);

            scoreViewAnimator.setValue(score);
            // With arrow null, update skips the arrow switch until the board relocation tween
            // creates the next arrow.
            arrow = null;
            return true;
        }
        return false;
    }

    private boolean checkIsArrowCrossedBorder() {
        // An arrow is out below x -100 or above 1060, 100 past the 960 width. Both outcomes
        // return true because the arrow was handled.
        if (arrow.getX() < -100 || arrow.getX() > GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH + 100) {
            if (arrowInHandContainer.getItemLength() > 0) {
                arrowInHandContainer.removeItem();
                arrow.reset();
                bow.enabled = true;
            } else {
                doGameOver();
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Detects the arrow reaching the ground in time slices, like the board test. On a hit it
     * places the arrow there and switches it to the on-ground state, after which update keeps
     * updating it until it fades.
     */
    private boolean checkIsArrowFallenAtGround(float deltaTime) {
        // A zero-height strip at y 475 spanning the same x limits as the border test; isHitted's
        // edge-touch rule makes it detectable.
        RectF groundRect = new RectF(-100, 475, GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH + 100, 475);
        if (isHitted(arrow.getPastPlusCurrentRect(), groundRect)) {
            int testPartNum = 10;
            float partialDeltaTime = deltaTime / testPartNum;
            for (int i = 0; i < testPartNum; i++) {
                float startTime = i * partialDeltaTime;
                float endTime = (i + 1) * partialDeltaTime;
                RectF arrowRect = arrow.getSubRectBetweenPastPlusCurrentRect(startTime, endTime);
                if (isHitted(arrowRect, groundRect)) {
                    PointF arrowHitPoint = arrow.getPositionBetweenPastAndCurrentPosition(endTime);
                    arrow.setAngleBetweenPastAndCurrentAngle(endTime);
                    arrow.setPosition(arrowHitPoint);
                    arrow.setStatus(Arrow.STATUS_ON_GROUND);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the score to a level through the threshold table: each row is a minimum score and a
     * 1-based level. Example: 550 falls between 500 and 800, giving level 3 and index 2. Any score
     * from 3000 up gives index 12.
     */
    private void calculateLevel() {
        int oldLevelIndex = levelIndex;

        int[][] scoreInfos = new int[][]{{0, 1}, {200, 2}, {500, 3}, {800, 4}, {1000, 5}, {1200, 6}, {1400, 7}, {1600, 8}, {1800, 9}, {2100, 10}, {2400, 11}, {2700, 12}, {3000, 13}};

        for (int i = 0; i < scoreInfos.length; i++) {
            if (i < scoreInfos.length - 1) {
                if (score >= scoreInfos[i][0] && score < scoreInfos[i + 1][0]) {
                    levelIndex = scoreInfos[i][1] - 1;
                    break;
                }
            } else {
                if (score >= scoreInfos[i][0]) {
                    levelIndex = scoreInfos[i][1] - 1;
                    break;
                }
            }
        }

        // A changed level loads its data and logs a level_up event. Any other hit resets
        // isLevelChanged to false.
        if (levelIndex != oldLevelIndex) {
            isLevelChanged = true;
            level = renderer.dataSource.levels.get(levelIndex);
            Bundle result = new Bundle();
            result.putString("level_num", "" + (levelIndex + 1));
            if (renderer.activity != null) {
                renderer.activity.logEventInAnalytics("level_up", result);
            }
        } else {
            isLevelChanged = false;
        }
    }

    /**
     * Disables touches and sets the game-over flag, then starts the message growing from 0 to 1
     * over 500 ms. Update advances that tween.
     */
    private void doGameOver() {
        enabled = false;
        isGameOver = true;
        renderer.soundManager.playSound(renderer.soundManager.gameOverSoundID);
        gameOverMessage = new GameOverMessage(renderer, 480, 270);
        gameOverMessageTween = new Tween(new float[]{0}, new float[]{1}, 500, Tween.TYPE_EASE_OUT_BACK);
    }

    /**
     * Draws back to front: background, board, bow and arrow, then dots, then UI. The game-over
     * message, resume counter and thumb animator come last, so they cover everything else.
     */
    public void draw(GL2GameSurfaceRenderer renderer) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Alpha is set to 1 first, so a value left by earlier drawing does not carry over.
        GLES20.glUniform1f(renderer.iAlpha, 1.0f);
        bg.draw(renderer);
        board.draw(renderer);
        bow.draw(renderer);
        if (arrow != null) {
            arrow.draw(renderer);
        }
        for (int i = 0; i < trajectoryDots.size(); i++) {
            trajectoryDots.get(i).draw(renderer);
        }
        for (int i = 0; i < arrowTrailDots.size(); i++) {
            arrowTrailDots.get(i).draw(renderer);
        }
        if (scorePlusView != null) {
            scorePlusView.draw(renderer);
        }
        scoreView.draw(renderer);
        arrowInHandContainer.draw(renderer);
        pauseButton.draw(renderer);
        if (gameOverMessage != null) {
            gameOverMessage.draw(renderer);
        }
        if (resumeCounterView != null) {
            resumeCounterView.draw(renderer);
        }
        if (thumbAnimator != null) {
            thumbAnimator.draw(renderer);
        }
    }

    /**
     * Touches are ignored while disabled, which covers pause and game over. Otherwise any touch
     * clears the thumb animator, and the point is scaled into game coordinates before the bow and
     * pause button get it.
     */
    public void onTouchEvent(MotionEvent event) {
        if (enabled) {
            thumbAnimator = null;
            PointF touchPoint = renderer.getScaledTouchLocation(event.getX(), event.getY());
            bow.onTouchEvent(event.getAction(), touchPoint);
            pauseButton.onTouchEvent(event.getAction(), touchPoint);
        }
    }

    @Override
    public void destroy() {
        // Unloads the same texture set and sound group that init loaded.
        BunchTextureLoader.unloadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);
        renderer.soundManager.unloadSounds(SoundManager.SOUND_GROUP_PLAY);
    }
}
