/*
 * Draws one fixed arrow icon: a 32 by 32 quad centred on x and y with alpha kept at 1. The
 * position fields are public and are read on every draw, so moving the icon only takes assigning x
 * or y.
 */
package com.pelvoFen.archery.component.play;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ArrowInHand
{
    private static final String TAG = "ArrowInHand";
    private int texture = -1;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    public float x, y;
    private float alpha = 1.0f;

    public ArrowInHand(GL2GameSurfaceRenderer renderer, float x, float y)
    {
        this.x = x;
        this.y = y;
        // Initialize texture & buffer for image
        vertexBuffer = OpenGLUtils.createVertexBuffer(new RectF(-16.0f, -16.0f, 16.0f, 16.0f), new RectF(0.0f, 0.0f, 32.0f, 32.0f), new PointF(32.0f, 32.0f));
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();
    }

    public void refreshTexture()
    {
        loadTexture();
    }

    private void loadTexture()
    {
        this.texture = TextureLoader.loadTextureFromAsset("img/play_screen/arrow_have.png");
    }

    public void draw(GL2GameSurfaceRenderer renderer)
    {
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        vertexBuffer.position(0);
        // Five floats per vertex (20 bytes): position first, texture coordinates from float 3 on.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // There is no rotation, only a translation to x, y combined with the renderer's view and
        // projection.
        Matrix.translateM(renderer.m_fIdentity, 0, x, y, 1.0f);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        // Rendering
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void destroy()
    {

    }
}
