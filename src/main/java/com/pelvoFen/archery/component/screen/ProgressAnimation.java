/*
 * Draws a spinning progress circle as a 64×64 textured quad centred on its own origin. Each
 * `update` adds 10 degrees to the angle. `draw` rotates the quad by that angle, moves it to
 * position and renders it with the renderer's shared matrices and shader handles, in the same way
 * as the other screen components.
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

public class ProgressAnimation {
    private static final String TAG = "ProgressAnimation";

    public PointF position = new PointF();
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int texture = -1;
    private float angleInDegree = 0.0f;

    public ProgressAnimation(GL2GameSurfaceRenderer renderer, PointF position) {
        this.position = position;
        // The quad spans -32 to 32 on both axes, so rotating it about the origin spins it in place
        // around its centre.
        this.vertexBuffer = OpenGLUtils.createVertexBuffer(-32.0f, -32.0f, 32.0f, 32.0f);
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        this.loadTexture();
    }

    public void refreshTexture() {
        this.loadTexture();
    }

    private void loadTexture() {
        this.texture = TextureLoader.loadTextureFromAsset("img/progress_popup/progress_animation_circle.png");
    }

    public void update(){
        // At 10 degrees per call, 36 updates make one full turn; the angle keeps growing and is
        // not wrapped, because `rotateM` accepts any angle.
        this.angleInDegree += 10.0f;
    }

    public void draw(GL2GameSurfaceRenderer glRenderer) {
        // position
        this.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
        // texture
        this.vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

        // matrix
        Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
        Matrix.translateM(glRenderer.m_fIdentity, 0, this.position.x, this.position.y, 1f);
        // Applying rotate after translate on the model matrix rotates the vertices first and then
        // moves them, so the circle spins about its centre and not about the screen origin.
        Matrix.rotateM(glRenderer.m_fIdentity, 0, this.angleInDegree, 0f, 0f, 1f);
        Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
        Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);
        // texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
        GLES20.glUniform1i(glRenderer.iTexLoc, 0);
        // draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.drawListBuffer);
    }

    public void destroy() {
        this.vertexBuffer = null;
        this.drawListBuffer = null;
    }
}
