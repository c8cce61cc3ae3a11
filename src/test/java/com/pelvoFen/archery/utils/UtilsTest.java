/*
 * Checks the utility classes against worked numbers. It covers Tween easing and its bundle
 * restore, DecoratedCharacterView layout, the counter and animator that rewrite its text, the
 * TextureLoader cache with BunchTextureLoader's per-folder unloading, and OpenGLUtils quad
 * buffers. Before each test the loader gets the asset manager and its cache is cleared, so texture
 * ids do not carry over between tests.
 */
package com.pelvoFen.archery.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvoFen.archery.BunchTextureLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Tweens, sprite digits, the texture cache and the quad buffers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Before
    public void assets() {
        TextureLoader.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
        TextureLoader.clear();
    }

    @Test
    public void aTweenEndsExactlyAndLeavesItsInputsAlone() {
        float[] start = {0, 10};
        float[] end = {1, 20};
        // The literal 9 runs alongside the four named types. For every one, 250 of 500 ms is
        // unfinished, and 550 ms lands exactly on the end values.
        for (int type : new int[]{Tween.TYPE_LINEAR, Tween.TYPE_EASE_IN, Tween.TYPE_EASE_OUT, Tween.TYPE_EASE_OUT_BACK, 9}) {
            Tween tween = new Tween(start, end, 500, type);
            assertArrayEquals(start, tween.positions, 0);
            tween.update(250);
            assertFalse(tween.isMotionFinished);
            tween.update(300);
            assertTrue(tween.isMotionFinished);
            assertArrayEquals(end, tween.positions, 0);
        }
        // The arrays passed in must come out unchanged after the tweens have run.
        assertArrayEquals(new float[]{0, 10}, start, 0);
        assertArrayEquals(new float[]{1, 20}, end, 0);

        // Ease-out-back passes the end value at 350 of 500 ms.
        Tween overshoot = new Tween(new float[]{0}, new float[]{1}, 500, Tween.TYPE_EASE_OUT_BACK);
        overshoot.update(350);
        assertTrue(overshoot.positions[0] > 1);
    }

    @Test
    public void aRestoredTweenGoesOnMidMotion() {
        // A linear tween from 100 to 200 over 400 ms is at 125 after 100 ms. The copy rebuilt from
        // the bundle resumes there, reaches 150 after 100 more, and finishes at 400 ms in total.
        Tween tween = new Tween(new float[]{100}, new float[]{200}, 400, Tween.TYPE_LINEAR);
        tween.update(100);
        Tween restored = new Tween(tween.getDataBundle());
        assertEquals(125, restored.positions[0], 0.001f);
        restored.update(100);
        assertEquals(150, restored.positions[0], 0.001f);
        restored.update(200);
        assertTrue(restored.isMotionFinished);
    }

    @Test
    public void digitsAnchorByTheirAlignment() {
        // "120" is three 40-wide digits ending at x 945, so it spans 825 to 945. Its height of 46
        // runs from y 15 down to 61.
        DecoratedCharacterView score = new DecoratedCharacterView(945, 15, "120", "0123456789", "img/play_screen/score_num_sprite.png", 512, 64, 40, 46, 2, 3);
        assertEquals(new RectF(825, 15, 945, 61), score.getRect());

        // "+50" is 102 wide (3 × 34), centred on x 600, and ends at y 300, 43 high.
        DecoratedCharacterView plus = new DecoratedCharacterView(600, 300, "+50", "0123456789+", "img/play_screen/score_plus_num_sprite.png", 512, 64, 34, 43, 5, 4);
        assertEquals(new RectF(549, 257, 651, 300), plus.getRect());

        // Only one 150-wide glyph is counted, because "x" is not in "0123". The glyph is centred
        // on (480, 270) both ways.
        DecoratedCharacterView counter = new DecoratedCharacterView(480, 270, "3x", "0123", "img/play_screen/start_counter_num_sprite.png", 1024, 256, 150, 160, 5, 5);
        assertEquals(new RectF(405, 190, 555, 350), counter.getRect());

        DecoratedCharacterView left = new DecoratedCharacterView(10, 20, "7", "0123456789", "img/play_screen/quiver_num_sprite.png", 128, 16, 8, 13, 1, 3);
        assertEquals(new RectF(10, 20, 18, 33), left.getRect());
    }

    @Test
    public void theCounterShowsEachNumberForASecondOfFrames() {
        DecoratedCharacterView view = new DecoratedCharacterView(480, 270, "", "0123", "img/play_screen/start_counter_num_sprite.png", 1024, 256, 150, 160, 5, 5);
        // Counting from 3, each number stays for 60 updates: the 60th shows 2, the 120th shows 1,
        // and the 180th completes the count.
        DecoratedCharacterViewCounter counter = new DecoratedCharacterViewCounter(view, 3);
        assertEquals("3", view.getDataBundle().getString("text"));
        for (int i = 0; i < 59; i++) {
            counter.update();
        }
        assertEquals("3", view.getDataBundle().getString("text"));
        counter.update();
        assertEquals("2", view.getDataBundle().getString("text"));
        for (int i = 0; i < 119; i++) {
            counter.update();
        }
        assertEquals("1", view.getDataBundle().getString("text"));
        assertFalse(counter.isComplete);
        counter.update();
        assertTrue(counter.isComplete);
    }

    @Test
    public void theAnimatorStepsToItsTargetAndRestores() {
        DecoratedCharacterView view = new DecoratedCharacterView(945, 15, "0", "0123456789", "img/play_screen/score_num_sprite.png", 512, 64, 40, 46, 2, 3);
        DecoratedCharacterViewAnimator animator = new DecoratedCharacterViewAnimator(view, 0);
        // Each update steps the shown value by one toward the target, so 0 becomes 1. The rebuilt
        // animator goes on and rests at 3.
        animator.setValue(3);
        animator.update();
        assertEquals("1", view.getDataBundle().getString("text"));

        DecoratedCharacterViewAnimator restored = new DecoratedCharacterViewAnimator(view, animator.getDataBundle());
        for (int i = 0; i < 5; i++) {
            restored.update();
        }
        assertEquals("3", view.getDataBundle().getString("text"));
    }

    @Test
    public void texturesAreSharedPerPathAndFreedPerFolder() {
        // The same path returns the cached id. Unloading the play screen folder frees only
        // bow.png, and reloading the common folder keeps back_button.png's id. clear frees
        // everything, and a missing asset gives -1.
        int bow = TextureLoader.loadTextureFromAsset("img/play_screen/bow.png");
        int back = TextureLoader.loadTextureFromAsset("img/common/back_button.png");
        assertEquals(bow, TextureLoader.loadTextureFromAsset("img/play_screen/bow.png"));

        BunchTextureLoader.unloadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);
        assertNotEquals(bow, TextureLoader.loadTextureFromAsset("img/play_screen/bow.png"));
        assertEquals(back, TextureLoader.loadTextureFromAsset("img/common/back_button.png"));

        BunchTextureLoader.loadTextures(BunchTextureLoader.COMMON_TEXTURES_PATH);
        assertEquals(back, TextureLoader.loadTextureFromAsset("img/common/back_button.png"));
        TextureLoader.clear();
        assertNotEquals(back, TextureLoader.loadTextureFromAsset("img/common/back_button.png"));
        assertEquals(-1, TextureLoader.loadTextureFromAsset("img/none.png"));
    }

    @Test
    public void quadsPutTheImageTopOnTheSmallerY() {
        // Each vertex is x, y, z, u, v. Here x runs from -40 to 24 and y from -57 to 71, with v 0
        // on the smaller y.
        FloatBuffer bow = OpenGLUtils.createVertexBuffer(-57, -40, 71, 24);
        float[] vertices = new float[20];
        bow.get(vertices);
        assertArrayEquals(new float[]{
                -40, -57, 0, 0, 0,
                -40, 71, 0, 0, 1,
                24, 71, 0, 1, 1,
                24, -57, 0, 1, 0}, vertices, 0);

        // Position 10 is the third vertex. Its x and y are the box's corner (24, 121), and after z
        // come u and v: the texture box corner over the texture size, 36/64 and 122/128.
        FloatBuffer board = OpenGLUtils.createVertexBuffer(new RectF(-12, -1, 24, 121), new RectF(0, 0, 36, 122), new PointF(64, 128));
        board.position(10);
        assertEquals(24, board.get(), 0);
        assertEquals(121, board.get(), 0);
        board.get();
        assertEquals(36f / 64, board.get(), 0);
        assertEquals(122f / 128, board.get(), 0);

        // The six indices draw the quad as two triangles that share the 0–2 diagonal.
        ShortBuffer indices = OpenGLUtils.createDrawListBuffer();
        short[] order = new short[6];
        indices.get(order);
        assertArrayEquals(new short[]{0, 1, 2, 0, 2, 3}, order);
        assertTrue(bow.isDirect());
    }
}
