/*
 * A textured button that also detects taps. It draws a quad at (x, y) built from textureRect. On
 * ACTION_UP it checks whether the touch falls strictly inside touchRect shifted by (x, y). A hit
 * is held in isTouched until update clears it, so a caller should read getIsTouched after touch
 * events are delivered and before calling update for the next frame. touchRect and textureRect are
 * separate, so the clickable area can differ from the drawn image.
 */
package com.pelvoFen.archery.component.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class InnockButton {
    private static final String TAG = "InnockButton";

    // OpenGL
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // Texture
    private int texture;

    // component
    public float x = 0; // left position of this
    public float y = 0; // top position of this
    private boolean isTouched = false;
    private RectF touchRect;
    private RectF textureRect;
    private float alpha = 1;
    private String texturePath;

    public InnockButton(GL2GameSurfaceRenderer glv, float x, float y, String texturePath, RectF touchRect, RectF textureRect) {
        this.x = x;
        this.y = y;


        // Both rects are kept by reference, and textureRect is read only when init runs.
        this.touchRect = touchRect;
        this.textureRect = textureRect;

        this.texturePath = texturePath;

        init(glv);
    }

    public void init(GL2GameSurfaceRenderer glv){
        // The RectF is passed as top, left, bottom, right.
        vertexBuffer = OpenGLUtils.createVertexBuffer(textureRect.top, textureRect.left, textureRect.bottom, textureRect.right);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }
    /**
     * This returns an empty Bundle, so no button state is saved.
     */
    public Bundle getDataBundle(){
        Bundle bundle = new Bundle();


        return bundle;
    }
    public void refreshTexture() {
        loadTexture();
    }
    private void loadTexture() {

        texture = TextureLoader.loadTextureFromAsset(texturePath);
    }
    public void setAlpha(float alpha){
        this.alpha = alpha;
    }
    public boolean getIsTouched(){
        return isTouched;
    }
    /**
     * Clearing the flag here means a tap is visible only until the next update.
     */
    public void update(){

        isTouched = false;
    }
    /**
     * Only ACTION_UP counts, so down and move events are ignored. The caller must pass an
     * already-masked action value.
     */
    public void onTouchEvent(int action, PointF touchPoint){
        switch (action){
            case MotionEvent.ACTION_UP:
                // The bounds are strict, so a point on an edge misses. For example, with x = 100,
                // touchRect.left = 10 and right = 60, touch x must lie between 110 and 160
                // exclusive.
                if(touchPoint.x > x + touchRect.left && touchPoint.x < x + touchRect.right
                        && touchPoint.y > y + touchRect.top && touchPoint.y < y + touchRect.bottom){
                    isTouched = true;
                }
                break;
        }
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
        Matrix.translateM(glv.m_fIdentity, 0, x, y, 1);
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
}
