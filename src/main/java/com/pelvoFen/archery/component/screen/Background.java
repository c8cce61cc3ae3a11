/*
 * Draws one textured rectangle whose left-bottom corner sits at position. The geometry is built
 * once in the constructor from the image and texture sizes, and the texture is loaded from
 * texturePath and reloaded by refreshTexture. draw sets the shared alpha, attribute pointers and
 * VP matrix before issuing the indexed draw of two triangles.
 */
package com.pelvoFen.archery.component.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Background {
    private static final String TAG = "Background";

    // OpenGL
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // Texture
    private int texture = -1;

    private String texturePath;

    // component
    public PointF position = new PointF(); // left bottom position of this
    /**
     * alpha has no setter, so the background is always drawn fully opaque.
     */
    private float alpha = 1;

    public Background(GL2GameSurfaceRenderer glv, PointF position, String texturePath, PointF imageSize, PointF textureSize) {

        this.texturePath = texturePath;
        // The caller's PointF is kept by reference, so moving that object moves the background on
        // the next draw.
        this.position = position;

        // The buffer is built once here. Both rectangles span 0..textureSize of an imageSize image,
        // copied, so later changes to these arguments have no effect.
        vertexBuffer = OpenGLUtils.createVertexBuffer(
                new RectF(0,0,textureSize.x, textureSize.y), new RectF(0,0,textureSize.x, textureSize.y),new PointF(imageSize.x, imageSize.y));
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();


    }

    public void refreshTexture() {
        loadTexture();
    }

    private void loadTexture() {
        texture = TextureLoader.loadTextureFromAsset(texturePath);
    }

    public void draw(GL2GameSurfaceRenderer glv){
        GLES20.glUniform1f(glv.iAlpha, alpha);

        // Prepare the triangle coordinate data
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glv.iPosition, 3,
                GLES20.GL_FLOAT, false,
                5 * 4, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glv.iTexCoords, 2,
                GLES20.GL_FLOAT, false,
                5 * 4, vertexBuffer);

        Matrix.setIdentityM(glv.m_fIdentity, 0);
        // The quad starts at the origin, so translating by position puts its corner at position.
        Matrix.translateM(glv.m_fIdentity, 0, position.x, position.y, 1);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fViewMatrix, 0, glv.m_fIdentity, 0);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fProjMatrix, 0, glv.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glv.iVPMatrix, 1, false, glv.m_fVPMatrix, 0);

        // draw
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(glv.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                6, GLES20.GL_UNSIGNED_SHORT,
                drawListBuffer);
    }

    /**
     * draw must not be called after this, because both buffers become null.
     */
    public void destroy(){
        vertexBuffer = null;
        drawListBuffer = null;
    }
}
