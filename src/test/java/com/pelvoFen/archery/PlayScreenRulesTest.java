/*
 * Tests PlayScreen rules by reaching into the live screen. play() taps through the start screen
 * with GameHarness and reads the renderer's playScreen field. call() invokes private PlayScreen
 * methods by reflection. The tests drive the level table with raw scores, check the hit test on
 * zero-width and zero-height boxes, and play a real shot to see a level change set the board
 * moving.
 */
package com.pelvoFen.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Bundle;

import com.pelvoFen.archery.screen.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The play screen's level table and its hit test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenRulesTest {
    /**
     * getDeclaredMethod matches exact parameter types, so callers pass an empty array for
     * calculateLevel and two RectF classes for isHitted.
     */
    private static Object call(PlayScreen play, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PlayScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(play, args);
    }

    private static PlayScreen play(GameHarness game) {
        // After this tap on the start screen, the renderer's playScreen field is expected to hold
        // the play screen.
        game.tap(477, 311);
        return (PlayScreen) GameHarness.get(game.renderer, "playScreen");
    }

    @Test
    public void levelsFollowTheScoreThresholds() throws Exception {
        PlayScreen play = play(new GameHarness());
        // Each row is a score and its expected level index: 199 stays at 0 while 200 gives 1, 2099
        // gives 8 and 2100 gives 9. Both 3000 and 9000 give 12, so the index stops there.
        int[][] expected = {{0, 0}, {199, 0}, {200, 1}, {850, 3}, {2099, 8}, {2100, 9}, {3000, 12}, {9000, 12}};
        for (int[] row : expected) {
            play.score = row[0];
            call(play, "calculateLevel", new Class<?>[0]);
            assertEquals("score " + row[0], row[1], play.getLevelIndex());
        }
    }

    @Test
    public void edgesTouchingCountAsAHit() throws Exception {
        PlayScreen play = play(new GameHarness());
        Class<?>[] types = {RectF.class, RectF.class};
        // The ground is a zero-height line at y 475, so an arrow box ending at 475 touches it and
        // counts, while one ending at 474.9 does not.
        RectF ground = new RectF(-100, 475, 1060, 475);
        assertTrue((Boolean) call(play, "isHitted", types, new RectF(10, 470, 20, 475), ground));
        assertFalse((Boolean) call(play, "isHitted", types, new RectF(10, 460, 20, 474.9f), ground));
        // The board is a zero-width line at x 500: a box whose right edge is 500 hits, and a box
        // whose top, 331, lies below the board's bottom, 330, misses.
        RectF board = new RectF(500, 210, 500, 330);
        assertTrue((Boolean) call(play, "isHitted", types, new RectF(480, 300, 500, 310), board));
        assertFalse((Boolean) call(play, "isHitted", types, new RectF(480, 331, 520, 340), board));
    }

    @Test
    public void reachingALevelWithMovingBoardsSetsTheBoardMoving() {
        GameHarness game = new GameHarness();
        PlayScreen play = play(game);
        play.score = 790;
        game.shoot(90, 364);
        // Waits for the 50 points from the hit, then for a fresh arrow in the play state, before
        // reading the level and the board.
        game.framesUntil(() -> play.score == 840);
        game.framesUntil(() -> game.playState().getBundle("arrow") != null);

        Bundle state = game.playState();
        assertEquals(3, state.getInt("levelIndex"));
        assertEquals(1, state.getBundle("board").getInt("type"));
        float x = state.getBundle("board").getFloat("position.x");
        // Three more frames must shift the board's x, which shows it is moving.
        game.frames(3);
        assertNotEquals(x, game.playState().getBundle("board").getFloat("position.x"), 0.001f);
    }
}
