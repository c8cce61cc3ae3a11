/*
 * Renders multi-line text into a 512x256 bitmap with an Android Canvas, uploads it as a texture
 * and draws it as a quad at (x, y). loadTexture does the rasterising and is public. refreshTexture
 * reruns it, so the text, which is fixed at construction, is drawn again each time. draw sets
 * attributes, the VP matrix and the sampler. It does not set alpha, so the text uses whatever
 * alpha value was last written to the shared uniform.
 */
package com.pelvoFen.archery.component.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MessageText {
    private static final String TAG = "MessageText";

    // OpenGL
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // Texture
    private int texture = -1;

    // component
    public float x = 0; // left bottom position of this
    public float y = 0;

    private String text;

    // paint canvas
    private Canvas bmpCanvas;
    private Paint txtPaint;

    public MessageText(GL2GameSurfaceRenderer glv, float x, float y, String text) {

        this.x = x;
        this.y = y;

        this.text = text;

        // The spans 0..256 and 0..512 match the bitmap's 256-pixel height and 512-pixel width.
        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 256, 512);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }

    public void refreshTexture() {
        loadTexture();
    }
    /**
     * Each call makes a new Paint, Bitmap and Canvas and a new texture id.
     */
    public void loadTexture() {
        txtPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(32);
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.parseColor("#FFFFFF"));

        Bitmap bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        bmpCanvas = new Canvas();
        bmpCanvas.setBitmap(bitmap);
        Rect r = new Rect();

        // The first line's bounds height is used as the line height for every line. Empty text
        // splits into one empty line with height 0, so nothing is drawn.
        String[] splitText = text.split("\n");
        txtPaint.getTextBounds(splitText[0], 0, splitText[0].length(), r);

        float lineOffset = 5;
        float lineHeight = r.height();
        // This centres a block of n lines (n*h plus (n-1)*5 gaps) on y = 100 and then adds h to
        // reach the first baseline. For example, with h = 24 and n = 2, textY = 100 - 53/2 + 24 =
        // 97.5, and the second line lands at 126.5.
        float textY = 100 - (r.height() * splitText.length + (splitText.length - 1) * lineOffset) / 2 + lineHeight;  // used for placing vertical location
        for (int i = 0; i < splitText.length; i++) {
            txtPaint.getTextBounds(splitText[i], 0, splitText[i].length(), r);
            // Each line is centred within the first 400 pixels of the bitmap's width. For example,
            // a 200-pixel-wide line starts at 100.
            float textX = (400 - r.width()) / 2;
            float lineY = (lineHeight + lineOffset) * i + textY;
            Log.d(TAG, "textY" + lineY);
            bmpCanvas.drawText(splitText[i], textX, lineY, txtPaint);
        }

        // The finished bitmap becomes the texture that draw binds.
        texture = TextureLoader.loadTexture(bitmap);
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
        GLES20.glUniformMatrix4fv(glv.iVPMatrix, 1, false, glv.m_fVPMatrix, 0);

        // draw
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(glv.iTexLoc, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                6, GLES20.GL_UNSIGNED_SHORT,
                drawListBuffer);
    }
    public void destroy(){

    }
}
