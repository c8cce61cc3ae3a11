/*
 * Builds one quad buffer for each cell of the sheet when constructed. Each draw then walks the
 * text, skips characters that are not in characters, and draws the matching cell with a model
 * matrix built in the renderer's shared matrix arrays. Position, text, alpha and scale go in and
 * out through a Bundle, while the sheet layout is passed again on restore. The texture id comes
 * from TextureLoader's cache, so after a new GL context refreshTexture fetches the new id.
 */
package com.pelvoFen.archery.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Text drawn from a one-row sprite sheet: character i of characters is the cell at
 * (i * charWidth, 0). The text is anchored at (x, y) by its horizontal and vertical align, and
 * scales about that anchor.
 */
public class DecoratedCharacterView {
    private static final String TAG = "DecoratedCharacterView";

    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    public static final int ALIGN_CENTER = 5;

    // OpenGL, one quad per sheet cell
    private FloatBuffer[] vertexBuffers;
    /**
     * The six indices shared by every cell's quad.
     */
    private ShortBuffer drawListBuffer;
    /**
     * Stays -1 until it is loaded; it is also what TextureLoader returns when the asset cannot be
     * read.
     */
    private int texture = -1;

    // component
    public float x;
    public float y;
    public float alpha = 1;
    /**
     * Applied only in draw; getRect and the bundle keep the unscaled size.
     */
    private float scale = 1;
    private String text;
    private String characters;
    private String texturePath;
    private float charWidth;
    private float charHeight;
    private int horizontalAlign;
    private int verticalAlign;

    public DecoratedCharacterView(float x, float y, String text, String characters, String texturePath, float textureWidth, float textureHeight,
                                  float charWidth, float charHeight, int horizontalAlign, int verticalAlign) {
        this.x = x;
        this.y = y;
        this.text = text;
        init(characters, texturePath, textureWidth, textureHeight, charWidth, charHeight, horizontalAlign, verticalAlign);
    }

    public DecoratedCharacterView(Bundle bundle, String characters, String texturePath, float textureWidth, float textureHeight,
                                  float charWidth, float charHeight, int horizontalAlign, int verticalAlign) {
        // Reads the keys that getDataBundle writes. The sheet layout is not saved, so the caller
        // must pass it again.
        x = bundle.getFloat("x");
        y = bundle.getFloat("y");
        text = bundle.getString("text");
        alpha = bundle.getFloat("alpha");
        scale = bundle.getFloat("scale");
        init(characters, texturePath, textureWidth, textureHeight, charWidth, charHeight, horizontalAlign, verticalAlign);
    }

    private void init(String characters, String texturePath, float textureWidth, float textureHeight,
                      float charWidth, float charHeight, int horizontalAlign, int verticalAlign) {
        this.characters = characters;
        this.texturePath = texturePath;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;

        // Buffer i is cell i. Every quad covers (0,0) to (charWidth, charHeight) locally and
        // differs only in its u range; for example, with charWidth 20 on a 200-wide sheet, cell 3
        // spans u 60/200 = 0.3 to 0.4.
        vertexBuffers = new FloatBuffer[characters.length()];
        for (int i = 0; i < characters.length(); i++) {
            vertexBuffers[i] = OpenGLUtils.createVertexBuffer(new RectF(0, 0, charWidth, charHeight),
                    new RectF(i * charWidth, 0, (i + 1) * charWidth, charHeight), new PointF(textureWidth, textureHeight));
        }
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Through TextureLoader's cache, so many views on the same sheet share one GL texture.
        loadTexture();
    }

    public Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        bundle.putString("text", text);
        bundle.putFloat("alpha", alpha);
        bundle.putFloat("scale", scale);
        return bundle;
    }

    /**
     * After a new GL context the loader's cache has been cleared, so this uploads the image again
     * and keeps the new id.
     */
    public void refreshTexture() {
        loadTexture();
    }

    private void loadTexture() {
        texture = TextureLoader.loadTextureFromAsset(texturePath);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The unscaled box of the drawn characters; characters missing from the sheet take no room.
     */
    public RectF getRect() {
        // Only characters found in the sheet are counted, as draw does: "1x2" with no 'x' in the
        // sheet counts 2.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (characters.indexOf(text.charAt(i)) >= 0) {
                count++;
            }
        }
        float width = count * charWidth;
        float left = x;
        // ALIGN_LEFT and ALIGN_TOP, and any other value, take the anchor itself as the left or top
        // edge. Example: two characters of width 20, centre-aligned at x = 100, give width 40,
        // left 80 and right 120.
        if (horizontalAlign == ALIGN_RIGHT) {
            left = x - width;
        } else if (horizontalAlign == ALIGN_CENTER) {
            left = x - width / 2;
        }
        float top = y;
        if (verticalAlign == ALIGN_BOTTOM) {
            top = y - charHeight;
        } else if (verticalAlign == ALIGN_CENTER) {
            top = y - charHeight / 2;
        }
        return new RectF(left, top, left + width, top + charHeight);
    }

    public void draw(GL2GameSurfaceRenderer renderer) {
        RectF rect = getRect();
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(renderer.iTexLoc, 0);

        // Starts at the rect's left edge relative to the anchor: 0 for left align, minus the full
        // or half width for right or centre.
        float offsetX = rect.left - x;
        for (int i = 0; i < text.length(); i++) {
            int cell = characters.indexOf(text.charAt(i));
            if (cell < 0) {
                continue;
            }
            FloatBuffer vertexBuffer = vertexBuffers[cell];
            // The stride is 20 bytes, five floats a vertex; position 3 is where u begins, so both
            // attributes read the same buffer.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

            // Scaled about the anchor: translate to it, scale, then place the cell relative to it.
            Matrix.setIdentityM(renderer.m_fIdentity, 0);
            // The cell offset is applied after the scale, so offsets grow with it: at scale 2, an
            // offset of -40 lands 80 units left of x, and the anchor stays fixed.
            Matrix.translateM(renderer.m_fIdentity, 0, x, y, 1);
            Matrix.scaleM(renderer.m_fIdentity, 0, scale, scale, 1);
            Matrix.translateM(renderer.m_fIdentity, 0, offsetX, rect.top - y, 0);
            // Projection times view times model, written into the renderer's shared array that the
            // shader uniform reads.
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
            GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
            // Only drawn characters move the pen forward, matching getRect's count, so missing
            // characters leave no gap.
            offsetX += charWidth;
        }
    }

    /**
     * draw() must not be called after this.
     */
    public void destroy() {
        // The texture stays in TextureLoader's cache; only this view's buffers are dropped.
        vertexBuffers = null;
        drawListBuffer = null;
    }
}
