/*
 * Simulates and draws one arrow. It sits on the bow, flies under constant downward acceleration,
 * then sticks in the board or falls to the ground and fades out. update advances the flight by the
 * constant-acceleration equation and keeps the previous frame's position and velocity, so callers
 * can probe points between frames through the in-between methods. getLastTrailsPoint replays the
 * same curve in fixed time steps for trail dots. getDataBundle and the Bundle constructor save and
 * restore this state with matching keys, and draw renders it with the renderer's shared matrices.
 */
package com.pelvoFen.archery.component.play;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;
import com.pelvoFen.archery.utils.Tween;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Arrow {

    private static final String TAG = "Arrow";

    public static final int STATUS_ON_BOW = 0;	// On the bow, ready to be shot
    public static final int STATUS_ON_AIR = 1;		// Flying
    public static final int STATUS_ON_BOARD = 2;	// Stuck in the board
    public static final int STATUS_ON_GROUND = 3;	// Fallen on the ground
    public static final int STATUS_FADED_OUT_ON_BOARD = 4;	// STATUS_ON_BOARD after the fade-out has finished
    public static final int STATUS_FADED_OUT_ON_GROUND = 5;	// STATUS_ON_GROUND after the fade-out has finished

    /**
     * Distance from the head back to the tail, used by setTailPosition.
     */
    private static final float ARROW_LENGTH = 103.0f;
    private static final float MASS = 4.0f;
    /**
     * Added to the y velocity every second in flight, so y grows as the arrow drops.
     */
    private static final float GRAVITY = 3920.0f;

    private int fullTexture = -1;
    private int cutTexture = -1;

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private int status = STATUS_ON_BOW;
    private PointF position = new PointF(0f, 0f);	// Pixel position of the arrow head, NOT the center of the arrow
    private float alpha = 1.0f;
    public float angle = 0.0f;	// the angle of the arrow, in radian
    private PointF velocity;
    private PointF lastPosition, lastVelocity;
    /**
     * Sum of every deltaTimeSeconds passed to update while in STATUS_ON_AIR; getLastTrailsPoint
     * emits points until it catches up to this.
     */
    private float updateTime = 0.0f; // Flight time accumulated while in the air, for finding trails.
    /**
     * Trail state is kept apart from position so trail points follow the exact curve at fixed
     * steps, whatever the frame timing was.
     */
    private PointF lastTrailPoint;
    private PointF velocityAtLastTrail;
    private float timeAtLastTrail = 0.0f;
    private Tween fadeOutTween;

    public Arrow() {
        init();
    }

    public Arrow(Bundle arrowDataBundle) {
        init();
        status = arrowDataBundle.getInt("status");
        position.x = arrowDataBundle.getFloat("positionX");
        position.y = arrowDataBundle.getFloat("positionY");
        alpha = arrowDataBundle.getFloat("alpha");
        angle = arrowDataBundle.getFloat("angle");
        updateTime = arrowDataBundle.getFloat("updateTime");

        // If there's a velocity in the data the arrow MUST be shot (in the air or stuck onto something)
        if (arrowDataBundle.getFloat("velocityX", 0.0f) != 0.0f) {
            velocity = new PointF(arrowDataBundle.getFloat("velocityX"), arrowDataBundle.getFloat("velocityY"));
            lastPosition = new PointF(arrowDataBundle.getFloat("lastPositionX"), arrowDataBundle.getFloat("lastPositionY"));
            lastVelocity = new PointF(arrowDataBundle.getFloat("lastVelocityX"), arrowDataBundle.getFloat("lastVelocityY"));
            lastTrailPoint = new PointF(arrowDataBundle.getFloat("lastTrailPointX"), arrowDataBundle.getFloat("lastTrailPointY"));
            velocityAtLastTrail = new PointF(arrowDataBundle.getFloat("velocityAtLastTrailX"), arrowDataBundle.getFloat("velocityAtLastTrailY"));
            timeAtLastTrail = arrowDataBundle.getFloat("timeAtLastTrail");
        }

        if (arrowDataBundle.getBundle("fadeOutTween") != null) {
            fadeOutTween = new Tween(arrowDataBundle.getBundle("fadeOutTween"));
        }
    }

    public void init() {
        // The quad spans x from -106 to 7 around its local origin, and draw places that origin at
        // position, the head.
        vertexBuffer = OpenGLUtils.createVertexBuffer(new RectF(-106.0f, -7.0f, 7.0f, 6.0f), new RectF(0.0f, 0.0f, 113.0f, 13.0f), new PointF(128.0f, 16.0f));
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();
    }

    public Bundle getDataBundle() {
        Bundle dataBundle = new Bundle();

        dataBundle.putInt("status", status);
        dataBundle.putFloat("positionX", position.x);
        dataBundle.putFloat("positionY", position.y);
        dataBundle.putFloat("alpha", alpha);
        dataBundle.putFloat("angle", angle);
        dataBundle.putFloat("updateTime", updateTime);

        // The flight fields are all set together by shoot, so a non-null velocity means they can
        // be read here.
        if (velocity != null) {
            dataBundle.putFloat("velocityX", velocity.x);
            dataBundle.putFloat("velocityY", velocity.y);
            dataBundle.putFloat("lastPositionX", lastPosition.x);
            dataBundle.putFloat("lastPositionY", lastPosition.y);
            dataBundle.putFloat("lastVelocityX", lastVelocity.x);
            dataBundle.putFloat("lastVelocityY", lastVelocity.y);
            dataBundle.putFloat("lastTrailPointX", lastTrailPoint.x);
            dataBundle.putFloat("lastTrailPointY", lastTrailPoint.y);
            dataBundle.putFloat("timeAtLastTrail", timeAtLastTrail);
            dataBundle.putFloat("velocityAtLastTrailX", velocityAtLastTrail.x);
            dataBundle.putFloat("velocityAtLastTrailY", velocityAtLastTrail.y);
        }

        if (fadeOutTween != null) {
            dataBundle.putBundle("fadeOutTween", fadeOutTween.getDataBundle());
        }

        return dataBundle;
    }

    public void refreshTexture() {
        loadTexture();
    }

    private void loadTexture() {
        fullTexture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow.png");
        cutTexture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow_cut.png");
    }

    /*
     * Reset the arrow for a new game.
     */
    public void reset() {
        status = STATUS_ON_BOW;
        alpha = 1.0f;
        // A fresh point is made because setPosition stores the caller's object and getPosition
        // hands the internal one out, so mutating the old one could move something else.
        position = new PointF(0f, 0f);
        angle = 0.0f;

        velocity = null;
        lastPosition = null;
        lastVelocity = null;
        updateTime = 0.0f;
        lastTrailPoint = null;
        velocityAtLastTrail = null;
        fadeOutTween = null;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    // Places the arrow so that its tail is at the given point, keeping the current angle.
    public void setTailPosition(PointF tailPosition) {
        // Steps forward from the tail along angle by ARROW_LENGTH. With angle 0 and tail (100,
        // 200), the head lands at (203, 200).
        this.setPosition(new PointF(tailPosition.x + (float)Math.cos(this.angle) * ARROW_LENGTH, tailPosition.y + (float)Math.sin(this.angle) * ARROW_LENGTH));
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /*
     * Returns the trail points passed since the last call, one per time step.
     */
    public ArrayList<PointF> getLastTrailsPoint(float trailTimeStep) {
        float nextTimeStep;
        float positionX, positionY;
        ArrayList<PointF> trails = new ArrayList<>();
        // Strict less-than: a step ending exactly at updateTime waits for the next call. With step
        // 0.05, timeAtLastTrail 0 and updateTime 0.12, points at 0.05 and 0.10 are returned.
        // Before a shot, updateTime is 0, so for a positive step the loop never runs and the null
        // trail fields are not read.
        while (timeAtLastTrail + trailTimeStep < updateTime) {
            nextTimeStep = timeAtLastTrail + trailTimeStep;
            positionX = lastTrailPoint.x + velocityAtLastTrail.x * trailTimeStep;
            // Same curve as update, applied over one trail step from the last trail point and its
            // velocity.
            positionY = lastTrailPoint.y + 0.5f * GRAVITY * (float)Math.pow(trailTimeStep, 2.0f) + velocityAtLastTrail.y * trailTimeStep;

            trails.add(new PointF(positionX, positionY));

            lastTrailPoint.x = positionX;
            lastTrailPoint.y = positionY;
            // The velocity is advanced after the position, so the position used the start-of-step
            // velocity, matching update.
            velocityAtLastTrail.y += GRAVITY * trailTimeStep;
            timeAtLastTrail = nextTimeStep;
        }

        return trails;
    }

    /*
     * Get the area of where the arrow was in the last frame to the current frame
     */
    public RectF getPastPlusCurrentRect() {
        RectF pastPlusCurrentRect = new RectF();
        // Left and right come straight from the last and current x, while top and bottom are
        // sorted. Before the first update after shoot, lastPosition is still (0, 0).
        pastPlusCurrentRect.left = lastPosition.x;
        pastPlusCurrentRect.right = position.x;
        pastPlusCurrentRect.top = (lastPosition.y < position.y) ? lastPosition.y : position.y;
        pastPlusCurrentRect.bottom = (lastPosition.y > position.y) ? lastPosition.y : position.y;

        return pastPlusCurrentRect;
    }

    /**
     * Times count from the start of the last frame: 0 gives lastPosition, and the last
     * deltaTimeSeconds gives the current position. This lets callers test a slice of the last
     * frame's motion.
     */
    public RectF getSubRectBetweenPastPlusCurrentRect(float lastTime, float currentTime) {
        PointF lastPosition = new PointF(this.lastPosition.x + lastVelocity.x * lastTime, this.lastPosition.y + 0.5f * GRAVITY * (float)Math.pow(lastTime, 2.0f) + lastVelocity.y * lastTime);
        PointF currentPosition = new PointF(this.lastPosition.x + lastVelocity.x * currentTime, this.lastPosition.y + 0.5f * GRAVITY * (float)Math.pow(currentTime, 2.0f) + lastVelocity.y * currentTime);
        RectF pseudoRect = new RectF();

        pseudoRect.left = lastPosition.x;
        pseudoRect.right = currentPosition.x;
        pseudoRect.top = (lastPosition.y < currentPosition.y) ? lastPosition.y : currentPosition.y;
        pseudoRect.bottom = (lastPosition.y > currentPosition.y) ? lastPosition.y : currentPosition.y;

        return pseudoRect;
    }

    public PointF getPositionBetweenPastAndCurrentPosition(float inBetweenTime) {
        // Same equation as update, started from the last frame's position and velocity, so
        // inBetweenTime equal to that frame's delta reproduces position.
        return new PointF(lastPosition.x + lastVelocity.x * inBetweenTime, lastPosition.y + 0.5f * GRAVITY * (float)Math.pow(inBetweenTime, 2.0f) + lastVelocity.y * inBetweenTime);
    }

    /*
     * Sets the angle to the direction of flight at the given time after the last position.
     */
    public void setAngleBetweenPastAndCurrentAngle(float updateTimeStep) {
        // Only y changes over time, because gravity acts on y alone.
        PointF velocityAtTime = new PointF(lastVelocity.x, lastVelocity.y + GRAVITY * updateTimeStep);
        angle = (float)Math.atan2(velocityAtTime.y, velocityAtTime.x);
    }

    /*
     * Launches the arrow from its current position with the given speed and angle (in radian).
     */
    public void shoot(float speed, float angle) {
        // The parameter angle shadows the field, which is left unchanged here and is recomputed
        // from velocity on the next update.
        velocity = new PointF();
        lastPosition = new PointF();
        lastVelocity = new PointF();
        // The trail starts at the launch point, with the launch velocity copied below.
        lastTrailPoint = new PointF(position.x, position.y);
        timeAtLastTrail = 0.0f;
        velocityAtLastTrail = new PointF();

        velocityAtLastTrail.x = velocity.x = (float)Math.cos(angle) * speed;
        velocityAtLastTrail.y = velocity.y = (float)Math.sin(angle) * speed;

        status = STATUS_ON_AIR;
    }

    private void fadeOut() {
        float positions[] = {1.0f};
        float endPositions[] = {0.0f};
        // Fades alpha from 1 to 0 over 700, in the same units that update passes to the tween
        // (milliseconds).
        fadeOutTween = new Tween(positions, endPositions, 700, Tween.TYPE_EASE_OUT);
    }

    public void update(float deltaTimeSeconds) {
        switch (status) {
            case STATUS_ON_BOW:
                // Do nothing, any movement should be controlled through the bow
                break;
            case STATUS_ON_AIR:
                // The previous frame is saved before moving, for the in-between and rectangle
                // methods.
                lastPosition.x = position.x;
                lastPosition.y = position.y;
                lastVelocity.x = velocity.x;
                lastVelocity.y = velocity.y;
                // This is the Constant Acceleration Equation: S = UT + 1/2*A*T^2
                position.x += velocity.x * deltaTimeSeconds;
                // Example with delta 0.1 and velocity (1000, -500): x gains 100, y gains 19.6 - 50
                // = -30.4, and velocity y becomes -108.
                position.y += GRAVITY * 0.5f * (float)Math.pow(deltaTimeSeconds, 2.0f) + velocity.y * deltaTimeSeconds;
                // Velocity grows by time
                velocity.y += GRAVITY * deltaTimeSeconds;
                angle = (float)Math.atan2(velocity.y, velocity.x);

                updateTime += deltaTimeSeconds;

                break;
            case STATUS_ON_BOARD:
            case STATUS_ON_GROUND:
                // The null check makes the tween start only once, on the first update in a resting
                // state.
                if (fadeOutTween == null) {
                    fadeOut();
                }
                break;
            case STATUS_FADED_OUT_ON_BOARD:
            case STATUS_FADED_OUT_ON_GROUND:
                break;
            default:
                break;
        }

        if (fadeOutTween != null) {
            // Seconds are truncated to whole milliseconds, so 0.0166 gives 16.
            fadeOutTween.update((int)(deltaTimeSeconds * 1000));
            alpha = fadeOutTween.positions[0];
            if (fadeOutTween.isMotionFinished) {
                fadeOutTween = null;
                // Any other status on finish maps to the faded ground state.
                if (status == STATUS_ON_BOARD) {
                    status = STATUS_FADED_OUT_ON_BOARD;
                } else {
                    status = STATUS_FADED_OUT_ON_GROUND;
                }
            }
        }
    }

    public void draw(GL2GameSurfaceRenderer renderer) {
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        // Set vertex buffers
        vertexBuffer.position(0);
        // A stride of 20 bytes is five floats per vertex, three for position then two for texture
        // coordinates, hence the offset of 3 below.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        // Rotate and Translate
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The model is translated then rotated about z, so the quad turns around its origin at the
        // head. The result is combined as projection times view times model.
        Matrix.translateM(renderer.m_fIdentity, 0, position.x, position.y, 1.0f);
        Matrix.rotateM(renderer.m_fIdentity, 0, (float) Math.toDegrees(angle), 0, 0, 1.0f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        // Rendering
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (status == STATUS_ON_BOARD || status == STATUS_ON_GROUND) ? cutTexture : fullTexture);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void destroy() {
        // After this, draw cannot be called, since it reads both buffers.
        vertexBuffer = null;
        drawListBuffer = null;
    }
}
