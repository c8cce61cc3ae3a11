/*
 * Draws one textured quad at a movable point, showing either an up or a down thumb image. Both
 * images are loaded at construction, and the isUp flag picks which one is bound on each frame. An
 * instance is built from coordinates or from a Bundle made by getDataBundle, and both paths call
 * init to build the quad buffers. draw writes into the renderer's matrix arrays and shader
 * uniforms, which are shared, so it must run on the GL thread with the renderer's program in use.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Thumb {

    private static final String TAG = "Thumb";

    // opengl
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // component
    public float x;
    public float y;
    public float alpha = 1;
    private boolean isUp = true;

    // Texture
    private int upTexture = -1;
    private int downTexture = -1;

    public Thumb(GL2GameSurfaceRenderer glv, float x, float y, boolean isUp) {
        this.x = x;
        this.y = y;
        this.isUp = isUp;
        init(glv);
    }
    public Thumb(GL2GameSurfaceRenderer glv, Bundle bundle) {
        x = bundle.getFloat("x");
        y = bundle.getFloat("y");
        isUp = bundle.getBoolean("isUp");

        init(glv);
    }

    public void init(GL2GameSurfaceRenderer glv){
        // These are fixed quad extents relative to (x, y). They use the same four-value form that
        // InnockButton fills from a RectF as top, left, bottom, right.
        vertexBuffer = OpenGLUtils.createVertexBuffer(-28, -170, 228, 86);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }
    public void refreshTexture() {
        loadTexture();
    }
    private void loadTexture() {
        // Both images are loaded up front, so setIsUp only changes which texture id draw binds.
        upTexture = TextureLoader.loadTextureFromAsset("img/play_screen/thumb_up.png");
        downTexture = TextureLoader.loadTextureFromAsset("img/play_screen/thumb_down.png");

    }
    /**
     * The keys must match the Bundle constructor's keys "x", "y" and "isUp". alpha is not saved,
     * so a restored thumb starts at alpha 1.
     */
    public Bundle getDataBundle(){
        Bundle bundle = new Bundle();
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        bundle.putBoolean("isUp", isUp);

        return bundle;
    }
    public void setIsUp(boolean isUp){
        this.isUp = isUp;
    }
    public void draw(GL2GameSurfaceRenderer glv){
        // The shader program is shared by all components, so each draw sets its own alpha before
        // drawing.
        GLES20.glUniform1f(glv.iAlpha, alpha);
        // Prepare the triangle coordinate data
        vertexBuffer.position(0);
        // Each vertex holds 5 floats (3 position, 2 texture coordinates), giving a 20-byte stride.
        // position(3) points the texture attribute at the fourth float.
        GLES20.glVertexAttribPointer(glv.iPosition, 3,
                GLES20.GL_FLOAT, false,
                5 * 4, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glv.iTexCoords, 2,
                GLES20.GL_FLOAT, false,
                5 * 4, vertexBuffer);

        // This builds a model translation to (x, y, 1), then VP = Proj * View * Model. The result
        // overwrites glv.m_fVPMatrix, which every component reuses as scratch.
        Matrix.setIdentityM(glv.m_fIdentity, 0);
        Matrix.translateM(glv.m_fIdentity, 0, x, y, 1);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fViewMatrix, 0, glv.m_fIdentity, 0);
        Matrix.multiplyMM(glv.m_fVPMatrix, 0, glv.m_fProjMatrix, 0, glv.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glv.iVPMatrix, 1, false, glv.m_fVPMatrix, 0);

        // draw
        if(isUp)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, upTexture);
        else
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, downTexture);
        GLES20.glUniform1i(glv.iTexLoc, 0);
        // The 6 indices draw two triangles that form the quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                6, GLES20.GL_UNSIGNED_SHORT,
                drawListBuffer);

    }
    /**
     * After this call, draw would throw a NullPointerException until init is called again.
     */
    public void destroy(){
        vertexBuffer = null;
        drawListBuffer = null;

    }
}
