/*
 * Models the player's bow: it turns touch input into an aim angle and a draw force, keeps the
 * bowstring geometry in step with them, and draws the wood and the two string halves with OpenGL
 * ES 2. onTouchEvent only records the latest touch point and raises one flag per action. update
 * consumes those flags once per call; during a stretch it recomputes angle and force, then the
 * rotated string points, then the string quad and half-angles, in that order because each step
 * reads the previous step's output. Angle, force and the stretch and release flags can be saved to
 * and restored from a Bundle.
 */
package com.pelvoFen.archery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Bow {
	
	private static final String TAG = "Bow";
	
	private GL2GameSurfaceRenderer renderer; // Renderer
	
	private FloatBuffer woodVertexBuffer; // Vertex buffers
	private FloatBuffer ropeVertexBuffer;

	private ShortBuffer drawListBuffer; // Draw order

	private int woodTexture = -1;
	private int ropeTexture = -1;

	private float alpha = 1f;

	private PointF position; // Position on screen
	private PointF touchPosition;
	
	// angle
	public float angleRadian = 0f; // Bow angle in RADIAN
	/**
	 * Every method that changes the angle keeps this in step with angleRadian; draw rotates by
	 * this degree value while the string math uses the radian one. The initial -15 reaches
	 * angleRadian only through the first constructor.
	 */
	private float angleDegree = -15f; // DEGREE

	/**
	 * String anchor points relative to position, already rotated by the bow angle; filled by
	 * calculateThreadPoints.
	 */
	private PointF ropeCenterPoint = new PointF();
	private PointF ropeTopPoint = new PointF();
	private PointF ropeBottomPoint = new PointF();
	/**
	 * Degrees from the string centre toward the top and bottom tips; draw rotates each string half
	 * by these.
	 */
	private float upperRopeAngle = 0;
	private float lowerRopeAngle = 0;

	/**
	 * String tips in the bow's unrotated frame: both sit at x -34, 100 units apart, mirrored about
	 * the bow axis.
	 */
	private PointF bowUpperTip = new PointF(-34,-50);
	private PointF bowLowerTip = new PointF(-34,50);
	
	// Stringing force
	public float force = 0f;
	/**
	 * stretchable is true while a touch that began near the bow is held; on lift it turns into
	 * isReleased, which stays true until reset.
	 */
	public boolean stretchable = false;
	public boolean isReleased = false;

	

	/**
	 * When false, onTouchEvent still stores the touch point but raises no action flags.
	 */
	public boolean enabled = true;
	/**
	 * Set by onTouchEvent and cleared by update when consumed; a flag left unconsumed waits for a
	 * later update.
	 */
	private boolean isActionDown = false;
	private boolean isActionUp = false;
	private boolean isActionMove = false;

	public Bow(GL2GameSurfaceRenderer renderer, PointF position) {
		init(renderer, position);
		
		// 0.017453292 is pi/180, so the default -15 degrees becomes about -0.2618 rad.
		angleRadian = angleDegree*0.017453292f;
		
		calculateThreadPoints();
		createThreadVertexAndAngle();
		
	}

	/**
	 * Restores aim state using the keys written by getDataBundle; position is not in the bundle
	 * and comes from the caller.
	 */
	public Bow(GL2GameSurfaceRenderer renderer, PointF position, Bundle bundle) {
		init(renderer, position);
		
		angleRadian = bundle.getFloat("angleRadian");
		angleDegree = bundle.getFloat("angleDegree");
		force = bundle.getFloat("force");
		stretchable = bundle.getBoolean("stretchable");
		isReleased = bundle.getBoolean("isReleased");
		
		calculateThreadPoints();
		createThreadVertexAndAngle();
		
	}

	public void init(GL2GameSurfaceRenderer renderer, PointF position) {
		this.renderer = renderer;
		// Copies the point, so later changes to the caller's PointF do not move the bow.
		this.position = new PointF(position.x, position.y);
		
		woodVertexBuffer = OpenGLUtils.createVertexBuffer(-57,-40,71,24);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		loadTexture();
	}
	
	public void refreshTexture() {
		loadTexture();
	}
	
	private void loadTexture() {
		woodTexture = TextureLoader.loadTextureFromAsset("img/play_screen/bow.png");
		ropeTexture = TextureLoader.loadTextureFromAsset("img/play_screen/rope.png");
	}

	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		b.putFloat("angleRadian", angleRadian);
		b.putFloat("angleDegree", angleDegree);
		b.putFloat("force", force);
		b.putBoolean("stretchable", stretchable);
		b.putBoolean("isReleased", isReleased);
		
		return b;
	}

	public void flip() {
		// Mirrors the aim across the vertical axis: an angle a becomes -pi - a, so the default -15
		// degrees becomes -165 degrees.
		this.angleRadian = -(float) Math.PI - angleRadian;
		this.angleDegree = -180f - angleDegree;
		
		// The string points are rotated copies of the tips, so they must be recomputed after any
		// angle change.
		calculateThreadPoints();
		createThreadVertexAndAngle();
	}

	public PointF getThreadCenterOnWorld() {
		return new PointF(this.position.x + ropeCenterPoint.x, this.position.y + ropeCenterPoint.y);
	}

	// Calculates the bow angle and force from the touch position
	private void calculateBowAngleAndForce(PointF touchPosition) {
		// atan2 gives -pi..pi for the vector from bow to touch; adding pi yields the direction
		// from the touch point back toward the bow, in the range 0..2pi.
		float angle = (float)Math.atan2(touchPosition.y - position.y, touchPosition.x - position.x) + (float) Math.PI;
		
		// Clamp the angle between 40 and 270 degrees
		if(angle > Math.toRadians(40) && angle < Math.PI) angle = 0.69813174f;
		else if(angle < Math.toRadians(270) && angle > Math.PI) angle = 4.7123895f;
		
		// After the two checks, angles strictly between 40 and 180 degrees snap to 40 (0.69813174
		// rad) and those strictly between 180 and 270 snap to 270 (4.7123895 rad); what remains is
		// 0..40, 270..360 or exactly 180. Example: 100 degrees becomes 40.
		angleRadian = angle;
		// 57.295776 is 180/pi, keeping the degree copy in step.
		angleDegree = angleRadian * 57.295776f;
		
		// Force is the touch distance plus bowUpperTip.x (-34), clamped to 0..45: a touch 60 units
		// away gives 26, one 20 away gives 0, one 100 away gives 45.
		float force = (float)Math.sqrt(Math.pow(touchPosition.x - position.x,2) + Math.pow(touchPosition.y - position.y,2)) + bowUpperTip.x;
		if(force > 45) force = 45;
		else if(force < 0) force = 0;
		
		this.force = force;
	}

	// Bow Thread
	private void calculateThreadPoints() {
		// Rotates each tip about the bow origin by angleRadian with the 2D rotation x' = x cos - y
		// sin, y' = y cos + x sin.
		ropeTopPoint.x = (float)Math.cos(angleRadian) * (bowUpperTip.x) - (float)Math.sin(angleRadian) * bowUpperTip.y;
		ropeTopPoint.y = (float)Math.cos(angleRadian) * (bowUpperTip.y) + (float)Math.sin(angleRadian) * bowUpperTip.x;

		ropeBottomPoint.x = (float)Math.cos(angleRadian) * (bowLowerTip.x) - (float)Math.sin(angleRadian) * bowLowerTip.y;
		ropeBottomPoint.y = (float)Math.cos(angleRadian) * (bowLowerTip.y) + (float)Math.sin(angleRadian) * bowLowerTip.x;

		// The string centre is the point (-34 - force, 0) on the bow axis, rotated the same way;
		// with force 0 it lies midway between the tips, and a larger force moves it back along the
		// axis.
		ropeCenterPoint.x = ((float)Math.cos(angleRadian) * (-force + bowUpperTip.x)) - ((float)Math.sin(angleRadian) * 0);
		ropeCenterPoint.y = ((float)Math.cos(angleRadian) * 0) + ((float)Math.sin(angleRadian) * (-force + bowUpperTip.x));
	}
	
	private void createThreadVertexAndAngle() {
	    // The tips mirror each other about the axis holding the centre, so the top half's length
	    // also fits the bottom half and one buffer serves both. Example at angle 0 and force 16:
	    // centre (-50, 0), top (-34, -50), length sqrt(16² + 50²) ≈ 52.5.
	    ropeVertexBuffer = OpenGLUtils.createVertexBuffer(-1, 0, 1, (float)Math.sqrt(Math.pow(ropeTopPoint.x - ropeCenterPoint.x,2) + Math.pow(ropeTopPoint.y - ropeCenterPoint.y,2)));
		    		
		// With the example above, the upper half points at atan2(-50, 16) ≈ -72.3 degrees.
		upperRopeAngle = (float) Math.toDegrees(Math.atan2(ropeTopPoint.y - ropeCenterPoint.y, ropeTopPoint.x - ropeCenterPoint.x));
		lowerRopeAngle = (float) Math.toDegrees(Math.atan2(ropeBottomPoint.y - ropeCenterPoint.y, ropeBottomPoint.x - ropeCenterPoint.x));
	}

	public void update() {
		// Only one action is handled per call, in the order down, up, move; a down and an up
		// raised before one update are handled over two calls.
		if(isActionDown) {
			isActionDown = false;
			
			float touchDistance = (float)(Math.sqrt(Math.pow(touchPosition.x - position.x,2) + Math.pow(touchPosition.y - position.y,2)));
			// A press counts only within 120 units of the bow position; farther presses are
			// dropped and start no stretch.
			if(touchDistance < 120) {
				stretchable = true;
				
				calculateBowAngleAndForce(touchPosition);
				calculateThreadPoints();
				createThreadVertexAndAngle();
				return;
			}
		}else if(isActionUp) {
			isActionUp = false;
			// A lift releases only when a stretch was active, so a tap far from the bow never sets
			// isReleased.
			if (stretchable) {
				stretchable = false;
				isReleased = true;
			}
		}else if(isActionMove) {
			isActionMove = false;
			
			// Moves change aim and force only during an active stretch.
			if(stretchable) {
				calculateBowAngleAndForce(touchPosition);
				calculateThreadPoints();
				createThreadVertexAndAngle();
			}
		}
	}

	public void onTouchEvent(int action, PointF touchPosition) {
		// Keeps the caller's PointF object; update reads it later, so its value at that time is
		// what counts.
		this.touchPosition = touchPosition;
		
		if(enabled) {
			if(action == MotionEvent.ACTION_DOWN) {
				isActionDown = true;
			}else if(action == MotionEvent.ACTION_UP) {
				isActionUp = true;
			}else if(action == MotionEvent.ACTION_MOVE) {
				isActionMove = true;
			}
		}
		
	}
	
	public void reset() {
		// Clears the release and the draw force but keeps the angle, then rebuilds the string so
		// it rests at the current aim.
		isReleased = false;
		force = 0;
		calculateThreadPoints();
		createThreadVertexAndAngle();
	}

	public void draw(GL2GameSurfaceRenderer renderer) {
		// This alpha applies to both the wood and the string draws.
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		/*
		 ** 1. Bow
		 */
		((Buffer) woodVertexBuffer).position(0); // Vertex coordinates
		// A stride of 20 bytes is five floats per vertex: three position floats, then two texture
		// coordinates read from offset 3.
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, woodVertexBuffer);

		((Buffer) woodVertexBuffer).position(3); // texture coordinates
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, woodVertexBuffer);

		// Move to the bow position, then rotate around the Z-axis
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// The model matrix translates, then rotates, so the bow turns about its own position; view
		// and projection are then multiplied on the left.
		Matrix.translateM(renderer.m_fIdentity, 0, position.x, position.y, 1f);
		Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0, 0, 1);

		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

		// Texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, woodTexture);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		// Six indices draw the quad as two triangles from the shared draw list.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		/*
		 ** 2. Rope
		 * Move to the rope center (relative to the bow position), then rotate around the Z-axis
		 * for the upper and the lower half
		 */
		for(int i=0;i<2;i++){
			((Buffer) ropeVertexBuffer).position(0);
			GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, ropeVertexBuffer);
	
			((Buffer) ropeVertexBuffer).position(3); // texture coordinates
			GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, ropeVertexBuffer);
	
			// Rope
			Matrix.setIdentityM(renderer.m_fIdentity, 0);
			// Each half starts at the string centre in world space and is turned toward its tip;
			// pass 0 draws the upper half, pass 1 the lower.
			Matrix.translateM(renderer.m_fIdentity, 0, position.x + ropeCenterPoint.x, position.y + ropeCenterPoint.y, 1f);
			if(i == 0) Matrix.rotateM(renderer.m_fIdentity, 0, upperRopeAngle, 0, 0, 1);
			else Matrix.rotateM(renderer.m_fIdentity, 0, lowerRopeAngle, 0, 0, 1);
	
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
			GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
	
			// Texture
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ropeTexture);
			GLES20.glUniform1i(renderer.iTexLoc, 0);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}

	}
}
