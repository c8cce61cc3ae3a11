/*
 * Each test builds GameActivity through GameHarness and checks the outcome in the renderer's state
 * bundle (mainScreenIndex, popupScreenIndex and playScreenBundle) or in private fields read by
 * reflection. Taps are points in game units, and what each one hits is shown only by the screen or
 * popup that follows. The static helpers start a game on the play screen and land a scoring shot
 * that later tests build on.
 */
package com.pelvoFen.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.pelvoFen.archery.component.play.ArrowInHandContainer;
import com.pelvoFen.archery.component.screen.CreditDetails;
import com.pelvoFen.archery.screen.PlayScreen;
import com.pelvoFen.archery.screen.StartScreen;
import com.pelvoFen.archery.utils.TextureLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * One test a job, from GameActivity through the renderer as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Values of mainScreenIndex in the renderer's state bundle.
     */
    private static final int START = 1, CREDIT = 2, PLAY = 3, SCORE = 4;
    /**
     * Values of popupScreenIndex; 0 means no popup is open, as the close and resume checks assert.
     */
    private static final int PAUSED = 1, QUIT = 2, SETTINGS = 5;

    /**
     * Searches every message that Robolectric has captured from android.util.Log, so an analytics
     * event counts once its name appears in any logged text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static GameHarness playing() {
        // This tap on the start screen opens the play screen, as the first test asserts.
        GameHarness game = new GameHarness();
        game.tap(477, 311);
        return game;
    }

    private static PlayScreen playScreen(GameHarness game) {
        // Reads the renderer's private field, which turns null once the game has left the play
        // screen.
        return (PlayScreen) GameHarness.get(game.renderer, "playScreen");
    }

    /** Shoots into belt 5 of the first board and waits until the next arrow is on the bow. */
    private static void hitBoard(GameHarness game) {
        // Press and release at once at this point fire a shot that scores 50.
        game.shoot(90, 364);
        game.framesUntil(() -> game.playState().getInt("score") == 50);
        // A non-null arrow bundle means the next arrow is on the bow, so the state is settled
        // before the caller saves or shoots.
        game.framesUntil(() -> game.playState().getBundle("arrow") != null);
    }

    @Test
    public void playOpensTheFirstGameWithTheThumbHint() {
        GameHarness game = playing();

        assertEquals(PLAY, game.state().getInt("mainScreenIndex"));
        assertNotNull(game.playState().getBundle("thumbAnimator"));
        assertTrue(logged("game_started"));
    }

    @Test
    public void dragNearTheBowAimsAndReleaseShoots() {
        GameHarness game = playing();
        PlayScreen play = playScreen(game);

        // A press far from the bow does not start an aim.
        game.touch(MotionEvent.ACTION_DOWN, 400, 100);
        game.frames(1);
        assertFalse(game.playState().getBundle("bow").getBoolean("stretchable"));

        // A press at the point the helpers use sets the bow's angle, shows seven trajectory dots
        // and ends the thumb hint.
        game.touch(MotionEvent.ACTION_DOWN, 90, 364);
        game.frames(2);
        Bundle bow = game.playState().getBundle("bow");
        assertTrue(bow.getBoolean("stretchable"));
        assertTrue(bow.getFloat("force") > 0);
        assertEquals(5.90f, bow.getFloat("angleRadian"), 0.01f);
        assertEquals(7, ((ArrayList<?>) GameHarness.get(play, "trajectoryDots")).size());
        assertNull(game.playState().getBundle("thumbAnimator"));

        // On release the arrow's status becomes 1, the aim dots are cleared and trail dots begin.
        game.touch(MotionEvent.ACTION_UP, 90, 364);
        game.frames(1);
        assertEquals(1, game.playState().getBundle("arrow").getInt("status"));
        assertTrue(((ArrayList<?>) GameHarness.get(play, "trajectoryDots")).isEmpty());
        assertFalse(((ArrayList<?>) GameHarness.get(play, "arrowTrailDots")).isEmpty());
    }

    @Test
    public void hitScoresTheBeltMovesTheBoardAndCountsUp() {
        GameHarness game = playing();
        game.shoot(90, 364);
        game.framesUntil(() -> game.playState().getInt("score") > 0);

        Bundle play = game.playState();
        assertEquals(50, play.getInt("score"));
        // When the arrow lands its bundle turns null, the plus-score view appears and the board
        // holds its first attached arrow.
        assertNull(play.getBundle("arrow"));
        assertNotNull(play.getBundle("scorePlusView"));
        assertNotNull(play.getBundle("board").getBundle("attachedArrows0"));

        game.framesUntil(() -> game.playState().getBundle("arrow") != null);
        // The score view counts one a frame, so reaching 50 takes at least 50 frames after the
        // hit.
        game.framesUntil(() -> game.playState().getBundle("scoreViewAnimator").getInt("value") == 50);
        play = game.playState();
        assertEquals("50", play.getBundle("scoreView").getString("text"));
        // The 50 gave one arrow and the shot took one: the hand is full again.
        assertEquals(19, play.getBundle("arrowInHandContainer").getInt("arrowCount"));
        // The board has moved away from 500 after the hit.
        assertNotEquals(500f, play.getBundle("board").getFloat("position.x"), 0.01f);
        assertNotNull(play.getBundle("arrow"));
    }

    @Test
    public void missesCostArrowsUntilGameOverShowsTheScore() {
        GameHarness game = playing();
        // A shot from this point misses and costs its arrow: 19 becomes 18 while the score stays
        // 0.
        game.shoot(90, 310);
        game.framesUntil(() -> game.playState().getBundle("arrowInHandContainer").getInt("arrowCount") == 18);
        assertEquals(0, game.playState().getInt("score"));

        ArrowInHandContainer hand = (ArrowInHandContainer) GameHarness.get(playScreen(game), "arrowInHandContainer");
        // Emptying the hand directly makes the next miss the last arrow.
        while (hand.getItemLength() > 0) {
            hand.removeItem();
        }
        // The last ad is older than 40 s and the stand-in has one loaded.
        game.activity.triggerInterstitialAdLoad();
        GameHarness.set(game.renderer, "lastTimeOfFullScreenAd", 0L);
        game.shoot(90, 310);
        PlayScreen play = playScreen(game);
        // The game-over message comes first; then the score screen replaces play and the renderer
        // drops its play screen.
        game.framesUntil(() -> GameHarness.get(play, "gameOverMessage") != null);

        game.framesUntil(() -> game.state().getInt("mainScreenIndex") == SCORE);
        assertEquals(SCORE, game.state().getInt("mainScreenIndex"));
        assertNull(GameHarness.get(game.renderer, "playScreen"));
        // The game-over path showed the interstitial, so no ad is left loaded.
        assertFalse(game.activity.isInterstitialAdLoaded());
        assertTrue(logged("game_over"));
    }

    @Test
    public void pauseResumeRestartAndHome() {
        GameHarness game = playing();
        // This point opens the paused popup, and the banner shows while it is open.
        game.tap(917, 497);
        assertEquals(PAUSED, game.state().getInt("popupScreenIndex"));
        assertEquals(View.VISIBLE, game.bannerVisibility());

        // Resume closes the popup and starts a count, during which play stays paused.
        game.tap(480, 310);
        PlayScreen play = playScreen(game);
        assertEquals(0, game.state().getInt("popupScreenIndex"));
        assertTrue(play.playingResumeCounter);
        // The tap's 2 frames plus 170 are still inside the count; 15 more end it and play runs
        // again.
        game.frames(170);
        assertTrue(play.isGamePaused);
        game.frames(15);
        assertFalse(play.isGamePaused);

        game.shoot(90, 310);
        game.framesUntil(() -> game.playState().getBundle("arrowInHandContainer").getInt("arrowCount") == 18);
        // During play, back opens the same paused popup as the pause control.
        game.activity.onBackPressed();
        game.frames(2);
        assertEquals(PAUSED, game.state().getInt("popupScreenIndex"));
        // Restart puts the score back to 0 and the hand back to 19, with play running at once and
        // no count.
        game.tap(352, 323);
        assertEquals(0, game.playState().getInt("score"));
        assertEquals(19, game.playState().getBundle("arrowInHandContainer").getInt("arrowCount"));
        assertFalse(play.isGamePaused);

        game.tap(917, 497);
        // Home from the paused popup returns to the start screen and hides the banner.
        game.tap(609, 323);
        assertEquals(START, game.state().getInt("mainScreenIndex"));
        assertEquals(View.GONE, game.bannerVisibility());
    }

    @Test
    public void restartAfterTheGameEndedPlaysOnFromTheFirstLevel() {
        GameHarness game = playing();
        PlayScreen play = playScreen(game);
        // Set by hand so that one 50 hit makes 840 before the hand is emptied for a last miss.
        play.score = 790;
        game.shoot(90, 364);
        game.framesUntil(() -> play.score == 840);
        game.framesUntil(() -> game.playState().getBundle("arrow") != null);
        ArrowInHandContainer hand = (ArrowInHandContainer) GameHarness.get(play, "arrowInHandContainer");
        while (hand.getItemLength() > 0) {
            hand.removeItem();
        }
        game.shoot(90, 310);
        game.framesUntil(() -> GameHarness.get(play, "gameOverMessage") != null);

        // The window loses focus while the message grows; the paused popup offers a restart.
        game.controller.windowFocusChanged(false);
        game.frames(1);
        game.controller.windowFocusChanged(true);
        game.frames(1);
        assertEquals(PAUSED, game.state().getInt("popupScreenIndex"));
        // Restart from this popup clears the game-over message and sets the level back to 0; after
        // 60 frames a new shot flies with status 1.
        game.tap(352, 323);
        game.frames(60);

        assertEquals(PLAY, game.state().getInt("mainScreenIndex"));
        assertNull(GameHarness.get(play, "gameOverMessage"));
        assertEquals(0, play.getLevelIndex());
        game.shoot(90, 364);
        assertEquals(1, game.playState().getBundle("arrow").getInt("status"));
    }

    @Test
    public void scoreScreenPlaysAgainWithoutTheHintOrGoesHome() {
        GameHarness game = playing();
        // Setting the flag by hand ends the game in one frame and opens the score screen.
        playScreen(game).allCompleted = true;
        game.frames(1);
        assertEquals(SCORE, game.state().getInt("mainScreenIndex"));

        // This point plays again, and the thumb hint does not return for a second game.
        game.tap(380, 409);
        assertEquals(PLAY, game.state().getInt("mainScreenIndex"));
        assertNull(game.playState().getBundle("thumbAnimator"));

        playScreen(game).allCompleted = true;
        game.frames(1);
        // This point goes back to the start screen.
        game.tap(580, 409);
        assertEquals(START, game.state().getInt("mainScreenIndex"));
    }

    @Test
    public void settingsSwitchSoundOpenLinksAndClose() {
        GameHarness game = new GameHarness();
        // Opens the settings popup, and the banner shows over it.
        game.tap(259, 357);
        assertEquals(SETTINGS, game.state().getInt("popupScreenIndex"));
        assertEquals(View.VISIBLE, game.bannerVisibility());

        // Switches sound off: playSound then returns 0, and a new activity reads the setting back
        // as off, so it is stored beyond this activity.
        game.tap(602, 242);
        assertEquals(0, game.renderer.soundManager.playSound(game.renderer.soundManager.buttonSoundID));
        assertFalse(new GameHarness().renderer.dataSource.getIsObjectSoundOn());

        // Opens a link as an ACTION_VIEW intent with an https address; Robolectric only records
        // the intent.
        game.tap(507, 308);
        Intent policy = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https", policy.getData().getScheme());

        // Close returns to an enabled start screen with no popup.
        game.tap(693, 169);
        assertEquals(0, game.state().getInt("popupScreenIndex"));
        assertTrue(((StartScreen) GameHarness.get(game.renderer, "startScreen")).enabled);

        game.tap(259, 357);
        // Back also closes the settings popup.
        game.activity.onBackPressed();
        game.frames(1);
        assertEquals(0, game.state().getInt("popupScreenIndex"));

        game.tap(259, 357);
        // From settings, this point opens the credits, which replace the start screen; the
        // renderer then drops the start screen.
        game.tap(507, 361);
        assertEquals(CREDIT, game.state().getInt("mainScreenIndex"));
        assertNull(GameHarness.get(game.renderer, "startScreen"));
    }

    @Test
    public void creditsScrollFollowADragAndGoBack() {
        GameHarness game = new GameHarness();
        game.tap(259, 357);
        game.tap(507, 361);
        // Reached by reflection through the renderer's credit screen.
        CreditDetails details = (CreditDetails) GameHarness.get(GameHarness.get(game.renderer, "creditScreen"), "creditDetails");
        float y = details.position.y;
        // Left alone, the credits rise one unit a frame.
        game.frames(10);
        assertEquals(y - 10, details.position.y, 0.01f);

        y = details.position.y;
        // While the finger is down, the 5 frames add no drift; only the 50-unit drag moves the
        // text.
        game.touch(MotionEvent.ACTION_DOWN, 400, 300);
        game.touch(MotionEvent.ACTION_MOVE, 400, 250);
        game.frames(5);
        assertEquals(y - 50, details.position.y, 0.01f);
        game.touch(MotionEvent.ACTION_UP, 400, 250);

        // The back control returns to the start screen, and the back key below does the same.
        game.tap(48, 492);
        assertEquals(START, game.state().getInt("mainScreenIndex"));

        game.tap(259, 357);
        game.tap(507, 361);
        game.activity.onBackPressed();
        game.frames(1);
        assertEquals(START, game.state().getInt("mainScreenIndex"));
    }

    @Test
    public void moreGamesOpensTheStoreAndStaysWithoutOne() {
        GameHarness game = new GameHarness();
        // This point starts an intent with a market address.
        game.tap(695, 357);
        Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());

        // With checkActivities(true), Robolectric will not start an intent that no activity
        // handles; nothing is started, and the start screen stays enabled.
        shadowOf(game.activity.getApplication()).checkActivities(true);
        game.tap(695, 357);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertEquals(START, game.state().getInt("mainScreenIndex"));
        assertTrue(((StartScreen) GameHarness.get(game.renderer, "startScreen")).enabled);
    }

    @Test
    public void backOpensTheQuitPopupWhoseYesFinishes() {
        GameHarness game = new GameHarness();
        // Back on the start screen opens the quit popup.
        game.activity.onBackPressed();
        game.frames(1);
        assertEquals(QUIT, game.state().getInt("popupScreenIndex"));

        // This point closes the popup without finishing.
        game.tap(598, 308);
        assertEquals(0, game.state().getInt("popupScreenIndex"));
        // Back opens the popup again and a second back closes it, so the activity keeps running.
        game.activity.onBackPressed();
        game.frames(1);
        game.activity.onBackPressed();
        game.frames(1);
        assertEquals(0, game.state().getInt("popupScreenIndex"));
        assertFalse(game.activity.isFinishing());

        game.activity.onBackPressed();
        game.frames(1);
        // This point in the quit popup finishes the activity.
        game.tap(363, 308);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void aSavedGameComesBackPausedWithItsState() {
        GameHarness game = playing();
        // One scoring shot first, so the saved state differs from a new game.
        hitBoard(game);
        Bundle saved = new Bundle();
        // The controller runs onSaveInstanceState, which stores the renderer's bundle under the
        // activity's key.
        game.controller.saveInstanceState(saved);
        Bundle before = game.playState();

        // An activity built from that bundle restores play under the paused popup, with the score,
        // level, hand and board position as they were saved.
        GameHarness restored = new GameHarness(saved);
        Bundle after = restored.playState();
        assertEquals(PLAY, restored.state().getInt("mainScreenIndex"));
        assertEquals(PAUSED, restored.state().getInt("popupScreenIndex"));
        assertEquals(50, after.getInt("score"));
        assertEquals(before.getInt("levelIndex"), after.getInt("levelIndex"));
        assertEquals(19, after.getBundle("arrowInHandContainer").getInt("arrowCount"));
        assertEquals(before.getBundle("board").getFloat("position.x"), after.getBundle("board").getFloat("position.x"), 0.01f);
        assertTrue(playScreen(restored).isGamePaused);
    }

    @Test
    public void losingFocusStopsPlayAndANewSurfaceReloadsTextures() {
        GameHarness game = playing();
        game.shoot(90, 364);
        // Without focus, frames do not move the arrow in flight.
        game.controller.windowFocusChanged(false);
        float x = game.playState().getBundle("arrow").getFloat("positionX");
        game.frames(5);
        assertEquals(x, game.playState().getBundle("arrow").getFloat("positionX"), 0.001f);

        // When focus comes back the paused popup opens instead of play going on.
        game.controller.windowFocusChanged(true);
        game.frames(1);
        assertEquals(PAUSED, game.state().getInt("popupScreenIndex"));

        Object bow = GameHarness.get(playScreen(game), "bow");
        int old = (Integer) GameHarness.get(bow, "woodTexture");
        // A new surface gives the bow a new texture id, and the loader's cache now maps the bow's
        // path to that new id.
        game.renderer.onSurfaceCreated(null, null);
        int renewed = (Integer) GameHarness.get(bow, "woodTexture");
        assertNotEquals(old, renewed);
        assertEquals(renewed, TextureLoader.loadTextureFromAsset("img/play_screen/bow.png"));
    }
}
