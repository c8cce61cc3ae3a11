/*
 * Draws one textured game-over image as a quad at a movable point, with a public scale applied
 * around that point. The constructor builds the quad and loads the texture, refreshTexture loads
 * it again, and draw uses the renderer's shared attribute, matrix and texture slots.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GameOverMessage {
	private static final String TAG = "GameOverMessage";

	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private int texture = -1;

	public float x = 0;
	public float y = 0;
	public float scale = 1f;

	public GameOverMessage(GL2GameSurfaceRenderer renderer, float x, float y) {
		this.x = x;
		this.y = y;

		vertexBuffer = OpenGLUtils.createVertexBuffer(-56,-400,72,624);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();

		// Texture
		loadTexture();
	}
	
	public void refreshTexture() {
		loadTexture();
	}
	
	private void loadTexture() {
		texture = TextureLoader.loadTextureFromAsset("img/play_screen/game_over.png");
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		((Buffer) vertexBuffer).position(0); // Vertex coordinates
		// Five floats per vertex: three position floats, then two texture coordinates from offset
		// 3.
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		((Buffer) vertexBuffer).position(3); // texture coordinates
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		Matrix.translateM(renderer.m_fIdentity, 0, x, y, 1f);

		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		// scaleM multiplies on the right, so vertices are scaled before the translation: the image
		// grows around (x, y), and the z scale of 0 flattens vertex depth.
		Matrix.scaleM(renderer.m_fVPMatrix, 0, scale, scale, 0f);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

	}
	
	public void destroy() {
		
	}
}
