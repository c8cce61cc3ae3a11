/*
 * Draws a two-state toggle button with OpenGL ES 2.0 and flips between the states on touch. Two
 * texture handles are loaded from the asset paths, and `draw` binds the one that matches the
 * current state. `onTouchEvent` sets `isStateChanged` and `update` clears it, so a caller should
 * read `getIsStateChanged` after touches and before the next `update`. `draw` uses the renderer's
 * attribute and uniform handles and overwrites its shared matrix arrays, so the renderer's shader
 * program must be in use.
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

public class OnOffButton {
    private static final String TAG = "OnOffButton";

    private PointF position;
    private PointF size;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int onTexture;
    private int offTexture;
    private String onTexturePath;
    private String offTexturePath;

    private float alpha = 1.0f;
    private boolean isStateChanged = false;
    private boolean isOn = true;

    public OnOffButton(GL2GameSurfaceRenderer renderer, PointF position, PointF size, boolean onOff, PointF textureSize,
                       String onTexturePath, String offTexturePath) {
        this.position = position;
        this.isOn = onOff;
        this.onTexturePath = onTexturePath;
        this.offTexturePath = offTexturePath;
        this.size = size;
        // The drawn quad is built from textureSize at the origin, while the touch test uses size,
        // so the image and the touchable area can differ in extent.
        this.vertexBuffer = OpenGLUtils.createVertexBuffer(0.0f, 0.0f, textureSize.y, textureSize.x);
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        this.loadTexture();
    }

    /**
     * Replaces both texture handles with ones freshly loaded from the stored asset paths.
     */
    public void refreshTexture() {
        this.loadTexture();
    }

    private void loadTexture() {
        this.onTexture = TextureLoader.loadTextureFromAsset(this.onTexturePath);
        this.offTexture = TextureLoader.loadTextureFromAsset(this.offTexturePath);
    }

    public boolean getIsStateChanged(){
        return this.isStateChanged;
    }

    public boolean getIsOn(){
        return this.isOn;
    }

    public void update(){
        this.isStateChanged = false;
    }

    /**
     * The bounds test is strict, so a touch exactly on an edge does nothing: with position
     * (100,50) and size (80,40), the point (150,70) toggles but (100,70) does not. Two hits before
     * one `update` toggle twice, which leaves the state as it was but `isStateChanged` true.
     */
    public void onTouchEvent(PointF touchPosition){
        float x = touchPosition.x;
        float y = touchPosition.y;
        // toggle when the touch lands inside the button bounds
        if(x > this.position.x && x < this.position.x + this.size.x && y > this.position.y && y < this.position.y + this.size.y){
            this.isOn = !this.isOn;
            this.isStateChanged = true;
        }
    }

    public void draw(GL2GameSurfaceRenderer glRenderer) {
        // alpha
        GLES20.glUniform1f(glRenderer.iAlpha, this.alpha);
        // position
        this.vertexBuffer.position(0);
        // The stride of 20 bytes is five floats per vertex, three for position and two for texture
        // coordinates; position(3) moves to the first texture coordinate.
        GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
        // texture
        this.vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

        // matrix
        Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
        Matrix.translateM(glRenderer.m_fIdentity, 0, this.position.x, this.position.y, 1f);
        // The two multiplies form projection × view × model in the renderer's shared m_fVPMatrix,
        // replacing whatever it held before.
        Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
        Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);
        // texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if(this.isOn){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.onTexture);
        }
        else{
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.offTexture);
        }
        // The sampler reads unit 0, which matches the unit made active above.
        GLES20.glUniform1i(glRenderer.iTexLoc, 0);
        // draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.drawListBuffer);
    }

    /**
     * After this the buffers are null, so `draw` must not be called again.
     */
    public void destroy(){
        this.vertexBuffer = null;
        this.drawListBuffer = null;
    }
}
