/*
 * Draws a fixed 1024 by 1024 textured square spanning local (0,0) to (1024,1024), placed at x, y.
 * The texture is loaded in the constructor and reloaded through refreshTexture. draw sets the
 * vertex attributes, the MVP matrix and the texture on the renderer's shader, then issues one
 * six-index triangle draw.
 */
package com.pelvoFen.archery.component.play;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BackgroundStatic
{
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private int texture = -1;

	public float x = 0;
    public float y = 0;

    private static final String TAG = "BackgroundStatic";
	
	public BackgroundStatic(GL2GameSurfaceRenderer renderer)
	{

        // The quad is anchored at its own origin rather than centred, so x, y give its corner.
        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 1024, 1024);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
	}

    public void refreshTexture()
    {
        loadTexture();
    }

    private void loadTexture()
    {
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/play_screen_bg.png");
    }

	 /**
	  * No alpha uniform is set here, so the background is drawn with whatever alpha value the
	  * shader last received.
	  */
	 public void draw(GL2GameSurfaceRenderer renderer)
	    {
	        //set parameter//

	        //position//
	        vertexBuffer.position(0);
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
	            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

	            //set MVP matrix//
	            GLES20.glUniformMatrix4fv(renderer.iVPMatrix,1,false,renderer.m_fVPMatrix,0);
	        }

	        //texture//
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture);
	        // The sampler reads texture unit 0.
	        GLES20.glUniform1i(renderer.iTexLoc,0);

	        //draw//
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES,6,GLES20.GL_UNSIGNED_SHORT,drawListBuffer);

	    }
	
    public void destroy()
    {

    }
	
}
