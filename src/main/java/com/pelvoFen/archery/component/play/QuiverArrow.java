/*
 * Draws one arrow sprite from the quiver atlas at a given point, rotated about that point by a
 * fixed angle in degrees. Its placement is set at construction; draw sets alpha and pushes a
 * translate-then-rotate model matrix through the renderer's shared view and projection matrices.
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

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuiverArrow {
	
	private static final String TAG = "QuiverArrow";
	
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer; // Draw order

	private int texture = -1;
	private PointF position = new PointF(0f,0f);
	
	private float alpha = 1f;
	
	private float angle = 0;

	public QuiverArrow(PointF pos, float angle) {
		this.position = pos;
		this.angle = angle;
		
		init();
	}
	
	public QuiverArrow(Bundle b) {
		
		init();
	}
	
	public void init() {
		// An 8 by 62 quad spanning y -62 to 0, so its origin sits at one end and the rotation in
		// draw pivots the arrow about that end; the atlas region is also 8 by 62.
		vertexBuffer = OpenGLUtils.createVertexBuffer(new RectF(-4,-62,4,0), new RectF(44,13,52,75), new PointF(64,128));
		
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		// Texture
		loadTexture();
	}
	
	public void refreshTexture() {
		loadTexture();
	}
	
	private void loadTexture() {
		texture = TextureLoader.loadTextureFromAsset("img/play_screen/quiver.png");
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		
		((Buffer) vertexBuffer).position(0); // Vertex coordinates
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		((Buffer) vertexBuffer).position(3); // texture coordinates
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		Matrix.translateM(renderer.m_fIdentity, 0, position.x, position.y, 1f);
		// The angle is in degrees, as Matrix.rotateM expects; Quiver passes values from 352 to
		// 368.
		Matrix.rotateM(renderer.m_fIdentity, 0, angle, 0, 0, 1);

		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

		// Texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	/**
	 * draw must not be called after this, since the buffers it reads are nulled.
	 */
	public void destroy() {
		vertexBuffer = null;
		drawListBuffer = null;
	}
}
