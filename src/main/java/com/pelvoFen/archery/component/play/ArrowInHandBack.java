/*
 * Draws a horizontal bar in three textured pieces: a left cap, a stretched middle and a right cap.
 * The pieces go at x, x + 15 and x + width - 15, so the caps keep their size while the middle
 * grows with width. Width never goes below MIN_WIDTH, and setWidth rebuilds only the middle
 * buffer, since the caps never change.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ArrowInHandBack {
    private static final String TAG = "ArrowInHandBack";
    /**
     * Lower bound for width; smaller requests are ignored, both in the constructor and in
     * setWidth.
     */
    private static final float MIN_WIDTH = 52.0f;
    /**
     * Each cap covers this much of the bar, so the middle gets width minus 30.
     */
    private static final float SIDE_GRAPHIC_WIDTH = 15.0f;
    private int leftTexture = -1;
    private int middleTexture = -1;
    private int rightTexture = -1;
    private FloatBuffer leftVertexBuffer;
    private FloatBuffer middleVertexBuffer;
    private FloatBuffer rightVertexBuffer;
    private ShortBuffer drawListBuffer;
    public float x = 0.0f;
    public float y = 0.0f;
    private float alpha = 1.0f;
    private float width = MIN_WIDTH;

    public ArrowInHandBack(GL2GameSurfaceRenderer renderer, float x, float y, float width)
    {
        this.x = x;
        this.y = y;

        // Requests of MIN_WIDTH or less keep the default of 52, leaving a middle of 22.
        if (width > MIN_WIDTH) {
            this.width = width;
        }

        createMiddleVertices();

        leftVertexBuffer = OpenGLUtils.createVertexBuffer(-1.0f, -1.0f, 31.0f, 15.0f);
        rightVertexBuffer = OpenGLUtils.createVertexBuffer(-1.0f, 0.0f, 31.0f, 16.0f);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();
    }

    public void refreshTexture()
    {
        loadTexture();
    }

    private void loadTexture()
    {
        leftTexture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow_base_left.png");
        middleTexture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow_base_center.png");
        rightTexture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow_base_right.png");
    }

    public void setWidth(float width) {
        // With widths of 52 or less the old width and middle buffer stay as they are; for example,
        // 30 for an empty container is ignored.
        if (width > MIN_WIDTH) {
            this.width = width;
            createMiddleVertices();
        }
    }

    public float getWidth() {
        return width;
    }

    private void createMiddleVertices() {
        // The middle length follows width, so this must run after each width change. With width
        // 105, the middle is 75.
        middleVertexBuffer = OpenGLUtils.createVertexBuffer(-1.0f, 0.0f, 31.0f, width - SIDE_GRAPHIC_WIDTH * 2);
    }

    public void draw(GL2GameSurfaceRenderer renderer)
    {
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        FloatBuffer[] vBuffer = new FloatBuffer[] {leftVertexBuffer, middleVertexBuffer, rightVertexBuffer};
        // Example with x = 0 and width 105: the left cap is at 0, the middle at 15 and the right
        // cap at 90.
        float[] sideGraphicOffset = new float[] {x, x + SIDE_GRAPHIC_WIDTH, x + width - SIDE_GRAPHIC_WIDTH};
        int[] texture = new int[] {leftTexture, middleTexture, rightTexture};
        // The three arrays are indexed together, so each piece uses its own buffer, offset and
        // texture.
        for (int i = 0; i < 3; i++) {
            vBuffer[i].position(0);
            GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vBuffer[i]);
            vBuffer[i].position(3);
            GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vBuffer[i]);

            Matrix.setIdentityM(renderer.m_fIdentity, 0);
            Matrix.translateM(renderer.m_fIdentity, 0, sideGraphicOffset[i], y, 1.0f);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
            GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

            // Rendering
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[i]);
            GLES20.glUniform1i(renderer.iTexLoc, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        }
    }

    public void destroy()
    {

    }
}
