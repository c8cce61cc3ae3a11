/*
 * Unit-tests the play components on their own, without the game loop. It covers Board belts,
 * motion and attached arrows, the Arrow's flight, trail and reset, the Quiver's count label and
 * the Bow's aim. Each test first gives TextureLoader the app's asset manager.
 */
package com.pelvoFen.archery.component.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvoFen.archery.utils.DecoratedCharacterView;
import com.pelvoFen.archery.utils.TextureLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The rules of the board, the arrow and the bow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayComponentsTest {
    @Before
    public void assets() {
        TextureLoader.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
    }

    @Test
    public void beltsCountFromTheNearerEdge() {
        // Offsets 5, 30 and 55 give belts 1, 3 and 5 counting from the top, and 66 still gives 5.
        // Offsets 100 and 115 give 2 and 1 counting from the bottom, so belt numbers grow toward
        // the middle.
        Board board = new Board(500, 210);
        assertEquals(1, board.getTheBeltNo(5));
        assertEquals(3, board.getTheBeltNo(30));
        assertEquals(5, board.getTheBeltNo(55));
        assertEquals(5, board.getTheBeltNo(66));
        assertEquals(2, board.getTheBeltNo(100));
        assertEquals(1, board.getTheBeltNo(115));

        // An arrow attached at y offset 54 records belt 5 as the last shot's belt.
        board.attachArrow(new Arrow(), new PointF(0, 54));
        assertEquals(5, board.getLastArrowShootBeltNo());
    }

    @Test
    public void aLinearBoardSweepsAndTurnsAtEachEnd() {
        Board board = new Board(600, 100);
        board.setType(Board.TYPE_DYNAMIC);
        board.setDynamicType(Board.DYNAMIC_TYPE_LINEAR);
        board.setSpeed(100);
        board.setRange(new PointF(600, 100), new PointF(600, 200));

        // With speed 100, half a step of 0.5 moves the board from y 100 to 150.
        board.update(0.5f);
        assertEquals(150, board.getY(), 0.01f);
        assertEquals(0.5f, board.getMovePosition(), 0.001f);
        // The swept box runs from the previous top, 100, to the current bottom, 150 plus HEIGHT.
        // The sub-box for 0 to 0.25 ends at the quarter-way position, 125 plus HEIGHT.
        RectF swept = board.getPastPlusCurrentRect();
        assertEquals(100, swept.top, 0.01f);
        assertEquals(150 + Board.HEIGHT, swept.bottom, 0.01f);
        RectF half = board.getSubRectBetweenPastPlusCurrentRect(0, 0.25f);
        assertEquals(125 + Board.HEIGHT, half.bottom, 0.01f);

        // Another 0.6 would carry the board to 210, but it stops at the range end 200 and its
        // direction turns to 1. The way back likewise stops at 100 with direction 0.
        board.update(0.6f);
        assertEquals(200, board.getY(), 0.01f);
        assertEquals(1, board.getDirection());
        board.update(0.5f);
        assertEquals(150, board.getY(), 0.01f);
        board.update(0.6f);
        assertEquals(100, board.getY(), 0.01f);
        assertEquals(0, board.getDirection());
    }

    @Test
    public void anAttachedArrowFollowsTheBoardAndFadesOut() {
        Board board = new Board(500, 210);
        Arrow arrow = new Arrow();
        // The arrow is held at offset (3, 40), so moving the board to x 520 puts the arrow at 523
        // after the next update.
        board.attachArrow(arrow, new PointF(3, 40));
        board.setX(520);
        board.update(0.3f);
        assertEquals(523, arrow.getX(), 0.01f);
        assertEquals(Arrow.STATUS_ON_BOARD, arrow.getStatus());
        assertFalse(board.aAttachedArrowFadedOut);

        // Ten more steps of 0.1 bring the total to 1.3, by which time the arrow has faded out and
        // the board's flag is set.
        for (int i = 0; i < 10; i++) {
            board.update(0.1f);
        }
        assertEquals(Arrow.STATUS_FADED_OUT_ON_BOARD, arrow.getStatus());
        assertTrue(board.aAttachedArrowFadedOut);
    }

    @Test
    public void anArrowFliesOnAParabolaAndLeavesTrailPoints() {
        Arrow arrow = new Arrow();
        arrow.setPosition(new PointF(0, 0));
        // The arrow is shot with velocity (1000, 0). After 0.1 it is at x 100, y 19.6, so y
        // follows 1960·t². The vertical speed is then 392, which gives the angle atan2(392, 1000).
        arrow.shoot(1000, 0);
        arrow.update(0.1f);

        assertEquals(100, arrow.getX(), 0.01f);
        assertEquals(19.6f, arrow.getY(), 0.01f);
        assertEquals((float) Math.atan2(392, 1000), arrow.getAngle(), 0.0001f);

        RectF swept = arrow.getPastPlusCurrentRect();
        assertEquals(0, swept.left, 0.01f);
        assertEquals(100, swept.right, 0.01f);
        assertEquals(0, swept.top, 0.01f);
        assertEquals(19.6f, swept.bottom, 0.01f);
        // Up to 0.05 the sub-box ends at x 50, y 4.9. That is the parabola's point at half the
        // step, not half of the straight box's 19.6.
        RectF firstHalf = arrow.getSubRectBetweenPastPlusCurrentRect(0, 0.05f);
        assertEquals(50, firstHalf.right, 0.01f);
        assertEquals(4.9f, firstHalf.bottom, 0.01f);
        PointF end = arrow.getPositionBetweenPastAndCurrentPosition(0.1f);
        assertEquals(19.6f, end.y, 0.01f);

        // Trail points are 0.01 apart along x = 1000t, y = 1960t². A second call returns none, so
        // each point is handed out once.
        ArrayList<PointF> trail = arrow.getLastTrailsPoint(0.01f);
        assertTrue(trail.size() >= 9);
        for (int i = 0; i < trail.size(); i++) {
            float t = (i + 1) * 0.01f;
            assertEquals(1000 * t, trail.get(i).x, 0.05f);
            assertEquals(1960 * t * t, trail.get(i).y, 0.05f);
        }
        assertTrue(arrow.getLastTrailsPoint(0.01f).isEmpty());
    }

    @Test
    public void aResetArrowStaysOnTheBowThoughItsFadeWasRunning() {
        Arrow arrow = new Arrow();
        // The ground status starts a fade that runs for 0.3. Reset must put the arrow back on the
        // bow at full alpha and keep it there through a further 0.5.
        arrow.setStatus(Arrow.STATUS_ON_GROUND);
        arrow.update(0.3f);
        arrow.reset();
        arrow.update(0.5f);

        assertEquals(Arrow.STATUS_ON_BOW, arrow.getStatus());
        assertEquals(1, arrow.getDataBundle().getFloat("alpha"), 0.0001f);
    }

    @Test
    public void theQuiverShowsItsArrowCount() throws Exception {
        // The count goes 3, plus 2, minus 1, so the private arrowCountView must show 4.
        Quiver quiver = new Quiver(new PointF(10, 10), 3);
        quiver.increaseArrowCount(2);
        quiver.decreaseArrowCount(1);

        Field view = Quiver.class.getDeclaredField("arrowCountView");
        view.setAccessible(true);
        assertEquals("4", ((DecoratedCharacterView) view.get(quiver)).getDataBundle().getString("text"));
    }

    @Test
    public void theBowClampsItsAngleAndCapsItsForce() {
        // The bow sits at (150, 340). A press at (100, 290) is 70.71 away, and subtracting 34
        // gives a force of about 36.7. The angle is held at 40 degrees.
        Bow bow = new Bow(null, new PointF(150, 340));

        bow.onTouchEvent(MotionEvent.ACTION_DOWN, new PointF(100, 290));
        bow.update();
        assertEquals(Math.toRadians(40), bow.angleRadian, 0.0001);
        assertEquals(Math.hypot(50, 50) - 34, bow.force, 0.01);

        // At (230, 400) the distance is 100, so the force is capped at 45, with the angle at 270
        // degrees.
        bow.onTouchEvent(MotionEvent.ACTION_MOVE, new PointF(230, 400));
        bow.update();
        assertEquals(Math.toRadians(270), bow.angleRadian, 0.0001);
        assertEquals(45, bow.force, 0.0001);

        // At (170, 340) the distance of 20 is under 34, and the force reads 0.
        bow.onTouchEvent(MotionEvent.ACTION_MOVE, new PointF(170, 340));
        bow.update();
        assertEquals(0, bow.force, 0.0001);

        bow.onTouchEvent(MotionEvent.ACTION_UP, new PointF(170, 340));
        bow.update();
        assertTrue(bow.isReleased);
        bow.reset();

        // A press 250 to the right of the bow leaves it not stretchable, so a release there is no
        // shot.
        bow.onTouchEvent(MotionEvent.ACTION_DOWN, new PointF(400, 340));
        bow.update();
        bow.onTouchEvent(MotionEvent.ACTION_UP, new PointF(400, 340));
        bow.update();
        assertFalse(bow.stretchable);
        assertFalse(bow.isReleased);
    }
}
