/*
 * Starts GameActivity through GameHarness and checks its first frame. The saved state must report
 * main screen index 1, the renderer's startScreen field must be built, and the banner view must be
 * GONE.
 */
package com.pelvoFen.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: GameActivity up to its start screen, with the banner hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    @Test
    public void firstFrameBuildsTheStartScreen() {
        GameHarness game = new GameHarness();

        assertEquals(1, game.state().getInt("mainScreenIndex"));
        assertNotNull(GameHarness.get(game.renderer, "startScreen"));
        assertEquals(View.GONE, game.bannerVisibility());
        System.out.println("GameActivity is up: start screen shown, banner hidden");
    }
}
