/*
 * Draws a vertical stack of three textured strips, a logo and then two name images, from one base
 * position. Three vertex buffers share a single index buffer. draw walks parallel arrays of
 * buffer, y offset and texture, and on each pass sets attributes, alpha and the VP matrix and
 * binds the texture before drawing two triangles. refreshTexture reloads all three images. The
 * public height field is not read anywhere in this class.
 */
package com.pelvoFen.archery.component.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CreditDetails {
    private static final String TAG = "CreditDetails";

    // OpenGL
    private FloatBuffer logoVertexBuffer;
    private FloatBuffer name1VertexBuffer;
    private FloatBuffer name2VertexBuffer;
    private ShortBuffer drawListBuffer;

    // Texture
    private int logoTexture = -1;
    private int name1Texture = -1;
    private int name2Texture = -1;

    // component
    public PointF position; // left bottom position of this
    public float height = 1350;
    private float alpha = 1;

    public CreditDetails(GL2GameSurfaceRenderer glv, PointF position) {
        this.position = position;

        // The first and third values (spans of 128, 1024 and 256) match the gaps the draw loop
        // leaves between strips, so the strips stack without overlapping.
        logoVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 512);
        name1VertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 1024, 512);
        name2VertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 256, 512);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();
    }
    public void refreshTexture() {
        loadTexture();
    }
    private void loadTexture() {
        logoTexture = TextureLoader.loadTextureFromAsset("img/credit_screen/credit_logo.png");
        name1Texture = TextureLoader.loadTextureFromAsset("img/credit_screen/credit_name1.png");
        name2Texture = TextureLoader.loadTextureFromAsset("img/credit_screen/credit_name2.png");
    }
    public void draw(GL2GameSurfaceRenderer glv){
        FloatBuffer[] vbList = {logoVertexBuffer, name1VertexBuffer, name2VertexBuffer};
        // For example, with position.y = 100 the strips start at 100, 228 and 1252.
        float[] yPosition = { position.y,position.y + 128,position.y + 128 + 1024};
        // All three arrays are indexed together, so the entry order must match across them.
        int[] textureList = {logoTexture, name1Texture, name2Texture};

        // The count 3 has to equal the arrays' length.
        for(int i = 0; i < 3; i++){
            // Prepare the triangle coordinate data
            vbList[i].position(0);
            GLES20.glVertexAttribPointer(glv.iPosition, 3,
                    GLES20.GL_FLOAT, false,
                    5 * 4, vbList[i]);
            vbList[i].position(3);
            GLES20.glVertexAttribPointer(glv.iTexCoords, 2,
                    GLES20.GL_FLOAT, false,
                    5 * 4, vbList[i]);
            // Alpha and the matrix are set on every pass because the uniforms are shared state
            // that each draw call reads.
            GLES20.glUniform1f(glv.iAlpha, alpha);
            Matrix.setIdentityM(glv.m_fIdentity, 0);
            Matrix.translateM(glv.m_fIdentity, 0, position.x, yPosition[i], 1);
            Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fViewMatrix, 0, glv.m_fIdentity, 0);
            Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fProjMatrix, 0, glv.m_fVPMatrix, 0);
            GLES20.glUniformMatrix4fv(glv.iVPMatrix, 1, false, glv.m_fVPMatrix, 0);

            // draw
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureList[i]);
            GLES20.glUniform1i(glv.iTexLoc, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                    6, GLES20.GL_UNSIGNED_SHORT,
                    drawListBuffer);
        }


    }
    /**
     * draw would throw a NullPointerException after this.
     */
    public void destroy(){
        logoVertexBuffer = null;
        name1VertexBuffer = null;
        name2VertexBuffer = null;
        drawListBuffer = null;
    }
}
