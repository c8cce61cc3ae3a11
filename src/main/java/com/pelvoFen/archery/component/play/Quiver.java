/*
 * Draws a quiver built from a back piece and a front piece of one texture atlas. A randomly placed
 * QuiverArrow for each arrow sits between the two pieces, and a numeric count is drawn on top. The
 * count, its text view and the arrow list are changed together by increaseArrowCount and
 * decreaseArrowCount. Only the count and position go into the Bundle, so a restored quiver draws
 * freshly randomized arrows.
 */
package com.pelvoFen.archery.component.play;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.DecoratedCharacterView;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Quiver {

	private static final String TAG = "Quiver";
	
	private FloatBuffer backVertexBuffer; // Vertex buffer of the back part
	private FloatBuffer frontVertexBuffer; // Vertex buffer of the front part
	private ShortBuffer drawListBuffer; // Draw order

	private int texture = -1;
	private PointF position = new PointF(0f,0f);
	
	private DecoratedCharacterView arrowCountView;
	
	private float alpha = 1f;
	
	private int arrowCount = 0;
	
	/**
	 * One entry per counted arrow while counts change only through the increase and decrease
	 * methods; the last entry is removed first.
	 */
	private ArrayList<QuiverArrow> arrows = new ArrayList<QuiverArrow>();

	
	public Quiver(PointF pos, int arrowCount) {
		// Keeps the caller's PointF object rather than a copy.
		this.position = pos;
		this.arrowCount = arrowCount;
		
		init();
	}
	
	public Quiver(Bundle b) {
		this.position = new PointF(b.getFloat("position.x"), b.getFloat("position.y"));
		this.arrowCount = b.getInt("arrowCount");
		
		init();
	}
	
	/**
	 * The back piece uses a 31 by 9 quad and a 31 by 9 atlas region, the front 30 by 76 for both,
	 * all in the 64 by 128 texture.
	 */
	public void init() {
		/*
		 ** 1. Back (texture size 64*128)
		 */
		backVertexBuffer = OpenGLUtils.createVertexBuffer(new RectF(0,0,31,9), new RectF(31,2,62,11), new PointF(64,128));
		
		/*
		 ** 2. Front
		 */
		frontVertexBuffer = OpenGLUtils.createVertexBuffer(new RectF(0,0,30,76), new RectF(0,0,30,76), new PointF(64,128));
		
		/*
		 ** 3. Common draw list buffer
		 */
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		// Texture
		loadTexture();
		
		// 4. Arrow Count View
		arrowCountView = new DecoratedCharacterView(15+position.x, 21+position.y, ""+arrowCount, "0123456789", "img/play_screen/quiver_num_sprite.png", 128, 16, 8, 13, 5, 5);
		
		// Builds the initial arrow sprites to match the count the text view was just given.
		addArrow(arrowCount);
	}
	
	public Bundle getDataBundle() {
		Bundle b = new Bundle();
		b.putInt("arrowCount", this.arrowCount);
		b.putFloat("position.x", this.position.x);
		b.putFloat("position.y", this.position.y);
		return b;
	}
	
	public void refreshTexture() {
		loadTexture();
		for(int i=0;i<arrows.size();i++) {
			arrows.get(i).refreshTexture();
		}
	}
	
	private void loadTexture() {
		texture = TextureLoader.loadTextureFromAsset("img/play_screen/quiver.png");
	}
	
	public int getArrowCount() {
		return arrowCount;
	}
	
	public void increaseArrowCount(int amount) {
		arrowCount += amount;
		arrowCountView.setText(""+arrowCount);
		
		// Adds only the new arrows; existing ones keep their random placement.
		addArrow(amount);
	}
	
	public void decreaseArrowCount(int amount) {
		arrowCount -= amount;
		arrowCountView.setText(""+arrowCount);
		
		// Removes from the end; amount must not exceed arrows.size(), or remove(-1) throws
		// IndexOutOfBoundsException.
		for(int i=0;i<amount;i++) {
			arrows.remove(arrows.size() - 1);
		}
	}
	
	private void addArrow(int amount) {
		for(int i=0;i<amount;i++) {
			// Placement relative to the quiver is random: x in [5, 25), y in [37, 42), angle in
			// [352, 368) degrees, within 8 degrees of no rotation either way.
			float posX = position.x + 5 + (float) Math.random() * 20;
			float posY = position.y + 37 + (float) Math.random() * 5;
			float angle = 352 + (float) Math.random() * 16;
			
			arrows.add(new QuiverArrow(new PointF(posX, posY), angle));
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		
		// Layer order gives depth: the back piece at offset (-1, -4), then the arrows, then the
		// front piece over them, then the count text.
		drawAPart(renderer, backVertexBuffer, new PointF(-1,-4));
		
		for(int i=0;i<arrows.size();i++) {
			arrows.get(i).draw(renderer);
		}
		
		drawAPart(renderer, frontVertexBuffer, new PointF(0,0));
		
		arrowCountView.draw(renderer);
	}
	
	/**
	 * The position parameter is an offset added to the quiver's own position field.
	 */
	private void drawAPart(GL2GameSurfaceRenderer renderer, FloatBuffer buffer, PointF position) {
		((Buffer) buffer).position(0); // Vertex coordinates
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, buffer);

		((Buffer) buffer).position(3); // texture coordinates
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, buffer);

		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		Matrix.translateM(renderer.m_fIdentity, 0, this.position.x + position.x, this.position.y + position.y, 1f);
		Matrix.rotateM(renderer.m_fIdentity, 0, 0, 0, 0, 1);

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
		backVertexBuffer = null;
		frontVertexBuffer = null;
		drawListBuffer = null;
	}
}
