/*
 * Compiles and links a vertex and fragment shader pair into one program. Builds the direct,
 * native-order buffers that glVertexAttribPointer and glDrawElements read: a four-vertex quad and
 * six indices that draw it as two triangles. Views pair one index buffer with one or more quad
 * buffers.
 */
package com.pelvoFen.archery.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Shader program and quad buffers. A quad's vertices are x, y, z then u, v (20 bytes each); the
 * image's top row lies on the quad's top edge, the smaller y.
 */
public class OpenGLUtils {
    private static final String TAG = "OpenGLUtils";

    /**
     * Both shaders are compiled and attached before the link. A failed compile or link is written
     * to the log with GL's info text, and the program id is returned to the caller as it is.
     */
    public static int LoadProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * A quad from (left, top) to (right, bottom) showing the whole texture.
     */
    public static FloatBuffer createVertexBuffer(float top, float left, float bottom, float right) {
        // Note the argument order top, left, bottom, right. A (0,0,1,1) pixel rect over a 1x1 size
        // maps to u and v from 0 to 1.
        return createVertexBuffer(new RectF(left, top, right, bottom), new RectF(0, 0, 1, 1), new PointF(1, 1));
    }

    /**
     * A quad showing the pixel rectangle texturePixels of a textureSize image.
     */
    public static FloatBuffer createVertexBuffer(RectF quad, RectF texturePixels, PointF textureSize) {
        // Pixel edges divided by image size: a left edge at 20 on a 200-wide image gives u 0.1.
        float u1 = texturePixels.left / textureSize.x;
        float v1 = texturePixels.top / textureSize.y;
        float u2 = texturePixels.right / textureSize.x;
        float v2 = texturePixels.bottom / textureSize.y;
        // The vertices run top-left, bottom-left, bottom-right, top-right; createDrawListBuffer's
        // indices depend on this order.
        float[] vertices = {
                quad.left, quad.top, 0, u1, v1,
                quad.left, quad.bottom, 0, u1, v2,
                quad.right, quad.bottom, 0, u2, v2,
                quad.right, quad.top, 0, u2, v1
        };
        // A direct buffer in native byte order, 4 bytes a float, is what GL can read outside the
        // Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).position(0);
        return buffer;
    }

    public static ShortBuffer createDrawListBuffer() {
        // The triangles (0,1,2) and (0,2,3) share the top-left to bottom-right diagonal.
        short[] indices = {0, 1, 2, 0, 2, 3};
        ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(indices).position(0);
        return buffer;
    }
}
