/*
 * Draws one small textured dot centred on (x, y) with its own scale and alpha. The quad and
 * texture are created in the constructor, and refreshTexture reloads the image. draw writes the
 * renderer's shared matrices and shader uniforms, binding to texture unit 0 and setting alpha just
 * before the draw call.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TrajectoryDot {
    private static final String TAG = "PathDot";

    // OpenGL
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // Texture
    private int texture = -1;

    // component
    public float x;
    public float y;
    public float scale = 1;
    public float alpha = 1;

    public TrajectoryDot(float x, float y, float scale) {
        this.x = x;
        this.y = y;
        this.scale = scale;

        // The extents run from -4 to 4 on both axes, so (x, y) is the centre of the dot.
        vertexBuffer = OpenGLUtils.createVertexBuffer(-4, -4, 4, 4);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }
    private void loadTexture() {
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/trajectory_dot.png");
    }
    public void refreshTexture() {
        loadTexture();
    }
    public void draw(GL2GameSurfaceRenderer glv){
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
        Matrix.translateM(glv.m_fIdentity, 0, x, y, 1);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fViewMatrix, 0, glv.m_fIdentity, 0);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fProjMatrix, 0, glv.m_fVPMatrix, 0);
        // The scale is applied on the right (VP * S), so the quad is scaled about its own centre
        // before translation. For example, scale 0.5 gives a 4x4 dot still centred on (x, y). The
        // z factor 0 flattens the vertex depth.
        Matrix.scaleM(glv.m_fVPMatrix, 0, scale, scale, 0);
        GLES20.glUniformMatrix4fv(glv.iVPMatrix, 1, false, glv.m_fVPMatrix, 0);

        // draw
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(glv.iTexLoc, 0);
        GLES20.glUniform1f(glv.iAlpha, alpha);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                6, GLES20.GL_UNSIGNED_SHORT,
                drawListBuffer);

    }
    public static void destroy(){
    }
}
