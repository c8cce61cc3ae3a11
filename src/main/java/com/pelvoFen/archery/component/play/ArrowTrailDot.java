/*
 * Draws a small textured square at a world position that fades out after a short life. update
 * first counts lifeTime down in deltaTime's units, then runs a Tween that takes alpha from 1 to 0,
 * and sets isDead when that motion finishes. draw writes alpha, the interleaved vertex attributes,
 * the MVP matrix and the texture into the renderer's shader, then issues a six-index triangle
 * draw.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;
import com.pelvoFen.archery.utils.Tween;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ArrowTrailDot
{
	//Position in game world//
	public float x;
    public float y;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    /**
     * Created on the first update after lifeTime runs out and set back to null once its motion
     * finishes.
     */
    private Tween alphaTween;
    public float alpha = 1.0f;

    private int texture = -1;

    private static final String TAG = "ArrowTrailDot";

    /**
     * The fade starts once this is no longer positive; with deltaTime 0.05 it reaches about zero
     * after four updates, and the fifth creates the tween.
     */
    private float lifeTime = 0.2f;
    public boolean isDead = false;

	public ArrowTrailDot(float x,float y)
	{
        this.x = x;
        this.y = y;
	    init();
	}

    /**
     * Only x and y are read, so a restored dot starts again at full alpha with a fresh lifetime.
     */
    public ArrowTrailDot(Bundle savedInstanceState)
    {
        this.x = savedInstanceState.getFloat("x");
        this.y = savedInstanceState.getFloat("y");

        init();
    }

    public void init()
    {
        // The quad spans (-2,-2) to (2,2), so the translation in draw centres it on x, y.
        vertexBuffer = OpenGLUtils.createVertexBuffer(-2,-2,2,2);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }

    public Bundle getDataBundle()
    {
        Bundle ret = new Bundle();

        ret.putFloat("x",x);
        ret.putFloat("y",y);

        return ret;
    }

    public void refreshTexture()
    {
        loadTexture();
    }

    private void loadTexture()
    {
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/trail_dot.png");
    }

    public void update(float deltaTime)
	{
        if(lifeTime > 0)
        {
            lifeTime -= deltaTime;
        }
        else
        {
            //fade out once the life time is over//
            if(alphaTween == null)
            {
                // Only the tween is created on this frame; alpha starts changing on the next
                // update.
                alphaTween = new Tween(new float[]{1.0f},new float[]{0.0f},200,Tween.TYPE_EASE_IN);
            }
            else
            {
                // deltaTime is scaled to thousandths and truncated, e.g. 0.0167 becomes 16, so a
                // step under 0.001 becomes 0 and does not advance the tween.
                alphaTween.update((int)(deltaTime * 1000.0f));
                alpha = alphaTween.positions[0];

                if(alphaTween.isMotionFinished)
                {
                    alphaTween = null;
                    // If update runs again after this, the null tween is recreated and alpha fades
                    // from 1 once more.
                    isDead = true;
                }
            }
        }
	}

    public void draw(GL2GameSurfaceRenderer renderer)
    {
        //set parameter//

        //alpha//
        GLES20.glUniform1f(renderer.iAlpha,alpha);
        //position//
        vertexBuffer.position(0);
        // Each vertex is five floats (20 bytes): three position floats at offset 0, then two
        // texture coordinates at offset 3.
        GLES20.glVertexAttribPointer(renderer.iPosition,3,GLES20.GL_FLOAT,false,5*4,vertexBuffer);
        //texCoord//
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords,2,GLES20.GL_FLOAT,false,5*4,vertexBuffer);

        //matrix//
        //Matrix is MVP//
        {
            Matrix.setIdentityM(renderer.m_fIdentity,0);
            Matrix.translateM(renderer.m_fIdentity,0,x,y,1);

            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            // The renderer's m_fVPMatrix ends up holding projection × view × model.
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

            //set MVP matrix//
            GLES20.glUniformMatrix4fv(renderer.iVPMatrix,1,false,renderer.m_fVPMatrix,0);
        }

        //texture//
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture);
        GLES20.glUniform1i(renderer.iTexLoc,0);

        //draw//
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,6,GLES20.GL_UNSIGNED_SHORT,drawListBuffer);
    }
	
    public void destroy()
    {
        // draw uses both buffers, so it must not run after this.
        vertexBuffer = null;
        drawListBuffer = null;
    }
}
