/*
 * Models a vertical target board that either stands still or moves back and forth along a straight
 * segment, carrying the arrows stuck in it. setRange takes effect only once the board is
 * TYPE_DYNAMIC with DYNAMIC_TYPE_LINEAR, and velocity is recomputed from speed, direction and
 * range whenever setRange, setSpeed or setDirection runs. Each update saves the previous position
 * and velocity, moves the board, reverses at the range ends and moves every attached arrow to its
 * stored offset. The saved past state lets callers build swept rectangles for hit tests between
 * frames, and all state round-trips through a Bundle.
 */
package com.pelvoFen.archery.component.play;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.utils.OpenGLUtils;
import com.pelvoFen.archery.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Board
{
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_DYNAMIC = 1;

    public static final int DYNAMIC_TYPE_NONE = 0;
    public static final int DYNAMIC_TYPE_LINEAR = 1;
    public static final int DYNAMIC_TYPE_OVAL = 2;

    /**
     * The board is measured from position.y to position.y + HEIGHT by getRect, the swept
     * rectangles and getTheBeltNo.
     */
    public static final float HEIGHT = 120;

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    private int texture = -1;

    /**
     * setPosition replaces this object with the caller's PointF rather than copying it, and
     * getPosition returns the live object.
     */
    private PointF position = new PointF(0,0);
    //Alpha between 0.0f - 1.0f//
    private float alpha = 1.0f;

    //Board Type Parameter//
    private int type = TYPE_STATIC;
    private int dynamicType = DYNAMIC_TYPE_NONE;
    /**
     * Non-null only while the type is dynamic; holds the position from before the latest
     * self-move, or the new point after setPosition.
     */
    private PointF pastPosition;

    private float speed = 0;
    /**
     * setType(TYPE_DYNAMIC) turns this on; while it is false, update neither moves the board nor
     * refreshes pastPosition.
     */
    public boolean canMoveSelf = false;
    
    //direction == 0: move from rangeStart to rangeEnd//
    //direction == 1: move from rangeEnd to rangeStart//
    private int direction = DIR_FOR;
    private static final int DIR_FOR = 0;
    private static final int DIR_BACK = 1;

    private PointF rangeStart;
    private PointF rangeEnd;
    private PointF velocity;
    /**
     * The velocity used for the latest move, kept apart because a turnaround in that update has
     * already changed velocity.
     */
    private PointF pastVelocity;
    /**
     * Distance from rangeStart to rangeEnd; it is the turnaround threshold and the divisor for
     * movePosition.
     */
    private float rangeLength;
    private float movePosition;

    //attached
    private ArrayList<Arrow> attachedArrows = new ArrayList<>();
    /**
     * Offsets from position, matched to attachedArrows by index; both lists are always added to
     * and removed from together.
     */
    private ArrayList<PointF> arrowsPosition = new ArrayList<>();
    /**
     * Set when update removes a faded arrow and cleared only by attachArrow.
     */
    public boolean aAttachedArrowFadedOut = false;

    private static final String TAG = "Board";

    public Board(float positionX,float positionY)
    {
        position.x = positionX;
        position.y = positionY;

        init();
    }

    /**
     * Keys mirror getDataBundle. Dynamic fields are read only for TYPE_DYNAMIC and range fields
     * only for linear motion, so otherwise those points stay null.
     */
    public Board(Bundle savedInstanceState)
    {
        type = savedInstanceState.getInt("type");

        position.x = savedInstanceState.getFloat("position.x");
        position.y = savedInstanceState.getFloat("position.y");

        if(type == TYPE_DYNAMIC)
        {
            dynamicType = savedInstanceState.getInt("dynamicType");
            speed = savedInstanceState.getFloat("speed");
            direction = savedInstanceState.getInt("direction");

            pastPosition = new PointF(savedInstanceState.getFloat("pastPosition.x"),
                    savedInstanceState.getFloat("pastPosition.y"));

            canMoveSelf = savedInstanceState.getBoolean("canMoveSelf");
        }

        if(type == TYPE_DYNAMIC && dynamicType == DYNAMIC_TYPE_LINEAR)
        {
            rangeStart = new PointF(savedInstanceState.getFloat("rangeStart.x"),
                    savedInstanceState.getFloat("rangeStart.y"));

            rangeEnd = new PointF(savedInstanceState.getFloat("rangeEnd.x"),
                    savedInstanceState.getFloat("rangeEnd.y"));

            // Velocity is restored as saved, not recomputed from speed and direction.
            velocity = new PointF(savedInstanceState.getFloat("velocity.x"),
                    savedInstanceState.getFloat("velocity.y"));

            pastVelocity = new PointF(savedInstanceState.getFloat("pastVelocity.x"),
                    savedInstanceState.getFloat("pastVelocity.y"));

            rangeLength = savedInstanceState.getFloat("rangeLength");

            movePosition = savedInstanceState.getFloat("movePosition");
        }

        //attached//
        for(int i = 0; ;i++)
        {
            // Arrows are stored under consecutive indices from 0, and the first missing index ends
            // the loop.
            Bundle bundle = savedInstanceState.getBundle("attachedArrows" + i);
            if(bundle != null)
            {
                attachedArrows.add(new Arrow(bundle));

                arrowsPosition.add(new PointF(savedInstanceState.getFloat("arrowsPositionX" + i),
                        savedInstanceState.getFloat("arrowsPositionY" + i)));
            }
            else
            {
                break;
            }
        }

        aAttachedArrowFadedOut = savedInstanceState.getBoolean("aAttachedArrowFadedOut");

        init();
    }
    
    public void init()
    {
        // RectF takes left, top, right, bottom: a 36 by 122 quad from x -12 to 24 and y -1 to 121,
        // one unit past the 0 to HEIGHT span at each end; the texture region is the same size.
        RectF boardRect = new RectF(-12,-1,24,121);
        RectF texCoordRect = new RectF(0,0,36,122);

        vertexBuffer = OpenGLUtils.createVertexBuffer(boardRect,texCoordRect,new PointF(64,128));
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }

    public Bundle getDataBundle()
    {
        Bundle ret = new Bundle();

        ret.putInt("type",type);
        ret.putFloat("position.x",position.x);
        ret.putFloat("position.y",position.y);

        // pastPosition is non-null here because setType and the Bundle constructor both create it
        // for a dynamic board.
        if(type == TYPE_DYNAMIC)
        {
            ret.putInt("dynamicType",dynamicType);
            ret.putFloat("speed",speed);
            ret.putInt("direction",direction);
            ret.putFloat("pastPosition.x",pastPosition.x);
            ret.putFloat("pastPosition.y",pastPosition.y);
            ret.putBoolean("canMoveSelf",canMoveSelf);
        }

        if(type == TYPE_DYNAMIC && dynamicType == DYNAMIC_TYPE_LINEAR)
        {
            ret.putFloat("rangeStart.x",rangeStart.x);
            ret.putFloat("rangeStart.y",rangeStart.y);
            ret.putFloat("rangeEnd.x",rangeEnd.x);
            ret.putFloat("rangeEnd.y",rangeEnd.y);
            ret.putFloat("rangeLength",rangeLength);
            ret.putFloat("velocity.x",velocity.x);
            ret.putFloat("velocity.y",velocity.y);
            ret.putFloat("pastVelocity.x",pastVelocity.x);
            ret.putFloat("pastVelocity.y",pastVelocity.y);
            ret.putFloat("movePosition",movePosition);
        }

        //attached//
        for(int i = 0; i < attachedArrows.size();i++)
        {
            // Each arrow's offset is saved under the same index as its bundle, so the constructor
            // can pair them again.
            ret.putBundle("attachedArrows" + i,attachedArrows.get(i).getDataBundle());

            ret.putFloat("arrowsPositionX" + i,arrowsPosition.get(i).x);
            ret.putFloat("arrowsPositionY" + i,arrowsPosition.get(i).y);
        }

        ret.putBoolean("aAttachedArrowFadedOut",aAttachedArrowFadedOut);

        return ret;
    }

    public void refreshTexture()
    {
        loadTexture();

        for(int i = 0;i < attachedArrows.size();i++)
        {
            attachedArrows.get(i).refreshTexture();
        }
    }

    private void loadTexture()
    {
        //Init texture//
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/board.png");
    }

    public float getX()
    {
        return position.x;
    }

    public void setX(float x)
    {
        position.x = x;
    }

    public float getY()
    {
        return position.y;
    }

    public void setY(float y)
    {
        position.y = y;
    }

    public PointF getPosition()
    {
        return position;
    }

    /**
     * pastPosition is moved to the new point as well, so the next swept rectangle starts here
     * instead of spanning the jump.
     */
    public void setPosition(PointF position)
    {
        this.position = position;

        if(type == Board.TYPE_DYNAMIC)
        {
            pastPosition.x = position.x;
            pastPosition.y = position.y;
        }
    }

    public int getType()
    {
        return type;
    }

    /**
     * Does nothing when the type is unchanged. Becoming dynamic resets speed to 0, the direction
     * to forward and canMoveSelf to true; becoming static also drops the dynamic type and every
     * linear field.
     */
    public void setType(int type) {
        if(this.type != type)
        {
            this.type = type;

            if(this.type == TYPE_DYNAMIC)
            {
                pastPosition = new PointF();
                speed = 0;
                canMoveSelf = true;
                direction = DIR_FOR;
            }
            else
            {
                dynamicType = DYNAMIC_TYPE_NONE;

                //dynamic parameter//
                pastPosition = null;
                speed = 0;
                canMoveSelf = false;
                direction = DIR_FOR;

                //linear type parameter//
                rangeStart = null;
                rangeEnd = null;
                rangeLength = 0;
                velocity = null;
                pastVelocity = null;
                movePosition = 0;
            }
        }
    }

    public int getDynamicType()
    {
        return dynamicType;
    }

    /**
     * DYNAMIC_TYPE_LINEAR allocates zeroed range and velocity points. Any change resets direction
     * to forward without recomputing velocity.
     */
    public void setDynamicType(int dynamicType)
    {
        if(this.dynamicType != dynamicType)
        {
            this.dynamicType = dynamicType;

            if(this.dynamicType == DYNAMIC_TYPE_LINEAR)
            {
                rangeStart = new PointF();
                rangeEnd = new PointF();
                rangeLength = 0;
                velocity = new PointF();
                pastVelocity = new PointF();
                movePosition = 0;
            }

            direction = DIR_FOR;
        }
    }

    /**
     * Ignored unless the board is dynamic and linear; the given points are kept by reference.
     */
    public void setRange(PointF rangeStart, PointF rangeEnd)
    {
        if(type == TYPE_DYNAMIC && dynamicType == DYNAMIC_TYPE_LINEAR)
        {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            // Example: start (0,0) and end (30,40) give a rangeLength of 50.
            rangeLength = new PointF(rangeEnd.x - rangeStart.x,rangeEnd.y - rangeStart.y).length();

            calculateVelocity();
        }
    }

    //If you want movePositoin=1 Go to rangeEnd   //
    //If you want movePositoin=0 Go to rangeStart //
    public float getMovePosition()
    {
        return movePosition;
    }

    /**
     * Interpolates along the range: with start (0,0) and end (30,40), 0.5 gives (15,20). It needs
     * both range ends, and because it goes through setPosition, pastPosition also snaps to the
     * result.
     */
    public void setMovePosition(float movePosition)
    {
        this.movePosition = movePosition;

        setPosition(new PointF(
                rangeStart.x + (rangeEnd.x - rangeStart.x) * this.movePosition,
                rangeStart.y + (rangeEnd.y - rangeStart.y) * this.movePosition
        ));
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
        calculateVelocity();
    }
    
    public int getDirection()
    {
    	return direction;
    }
    
    public void setDirection(int direction)
    {
    	this.direction = direction;
        calculateVelocity();
    }

    /**
     * Points velocity along the range at the current speed. Start (0,0), end (30,40) and speed 10
     * give angle atan2(40,30) and velocity (6,8), while DIR_BACK gives (-6,-8). Nothing changes
     * until both range ends exist.
     */
    private void calculateVelocity()
    {
        if(type == TYPE_DYNAMIC && dynamicType == DYNAMIC_TYPE_LINEAR && rangeStart != null && rangeEnd != null)
        {
            float angle = 0;
            if(direction == DIR_FOR)
            {
                angle = (float)Math.atan2(rangeEnd.y - rangeStart.y,rangeEnd.x - rangeStart.x);
            }
            else
            {
                angle = (float)Math.atan2(rangeStart.y - rangeEnd.y,rangeStart.x - rangeEnd.x);
            }

            velocity.x = (float)Math.cos(angle) * speed;
            velocity.y = (float)Math.sin(angle) * speed;
        }
    }

    public RectF getRect()
    {
        // A zero-width rectangle: the board is tested as a vertical segment at position.x.
        return new RectF(position.x,position.y,position.x,position.y + HEIGHT);
    }
    
    //In update() position may have changed//
    //we need the combine of position of previous update and position in this update//
    //we call it pastPlusCurrentRect//
    public RectF getPastPlusCurrentRect()
    {
        // Needs a dynamic board, since pastPosition is null otherwise. Example: past (100,50) and
        // current (100,60) give left 100, right 100, top 50 and bottom 180.
        RectF ret = new RectF();
        ret.left = (pastPosition.x < position.x ? pastPosition : position).x;
        ret.right = (pastPosition.x > position.x ? pastPosition : position).x;
        ret.top = (pastPosition.y < position.y ? pastPosition : position).y;
        ret.bottom = (pastPosition.y > position.y ? pastPosition : position).y + HEIGHT;

        return ret;
    }

    //The index should be relative to last update//
    public RectF getSubRectBetweenPastPlusCurrentRect(float from, float to)
    {
        RectF ret = new RectF();
        // from and to are time offsets since the last move, in deltaTime's units, along
        // pastVelocity. Past (100,50), pastVelocity (0,100), from 0.01 and to 0.02 give top 51 and
        // bottom 172. This needs a linear board.
        PointF position1 = new PointF(pastPosition.x + pastVelocity.x * from,pastPosition.y + pastVelocity.y * from);
        PointF position2 = new PointF(pastPosition.x + pastVelocity.x * to,pastPosition.y + pastVelocity.y * to);

        ret.left = (position1.x < position2.x ? position1 : position2).x;
        ret.right = (position1.x > position2.x ? position1 : position2).x;
        ret.top = (position1.y < position2.y ? position1 : position2).y;
        ret.bottom = (position1.y > position2.y ? position1 : position2).y + HEIGHT;

        return ret;
    }

    public PointF getPositionBetweenPastAndCurrentPosition(float t)
    {
        // A straight-line estimate for one offset t; t equal to the update's deltaTime gives the
        // moved position unless that update turned the board around.
        return new PointF(pastPosition.x + pastVelocity.x * t,pastPosition.y + pastVelocity.y * t);
    }

    public void attachArrow(Arrow arrow,PointF arrowOffset)
    {
        arrow.setStatus(Arrow.STATUS_ON_BOARD);
        // arrowOffset is measured from the board's position. It is stored as given and reapplied
        // every update.
        arrow.setPosition(new PointF(position.x + arrowOffset.x,position.y + arrowOffset.y));

        attachedArrows.add(arrow);
        arrowsPosition.add(arrowOffset);
        // Attaching a new arrow clears the faded-out flag left by an earlier removal.
        aAttachedArrowFadedOut = false;
    }
    
    //Belts are 12 units high, counted from the nearer board edge//
    public int getTheBeltNo(float axisY)
    {
    	// axisY is an offset from position.y. A value of 5 gives belt 1 and 115 mirrors to 5, also
    	// belt 1, while 59 gives belt 5; belt 6 is reached only at exactly 60.
    	float localPositionY = axisY > HEIGHT / 2 ? HEIGHT - axisY : axisY;
    	return (int)(localPositionY / 12) + 1;
    }

    //Belt number of the last attached arrow//
    public int getLastArrowShootBeltNo()
    {
        // Throws when no arrow is attached, because index -1 is then read.
        float axisY = arrowsPosition.get(arrowsPosition.size() - 1).y;

        return getTheBeltNo(axisY);
    }

    public void update(float deltaTime)
    {
    	if(type == TYPE_DYNAMIC && canMoveSelf)
    	{
    		// Position and velocity are saved before moving so the swept-rectangle methods cover
    		// exactly this frame's motion.
    		pastPosition.x = position.x;
    		pastPosition.y = position.y;

        	if(dynamicType == DYNAMIC_TYPE_LINEAR)
        	{
                pastVelocity.x = velocity.x;
                pastVelocity.y = velocity.y;

        		position.x += velocity.x * deltaTime;
        		position.y += velocity.y * deltaTime;
            	
            	//turn around when passing the end of the range//
            	if(direction == DIR_FOR)
                {
            		// Example: start (0,0), end (0,100), velocity (0,100) and deltaTime 0.05 take
            		// y from 98 to 103, past 100, so the board snaps to (0,100) and velocity
            		// becomes (0,-100).
            		if(new PointF(position.x - rangeStart.x,position.y - rangeStart.y).length() > rangeLength)
                    {
                		position.x = rangeEnd.x;
                		position.y = rangeEnd.y;
                		setDirection(DIR_BACK);
                    }
                }
            	else
                {
            		if(new PointF(position.x - rangeEnd.x,position.y - rangeEnd.y).length() > rangeLength)
                    {
                		position.x = rangeStart.x;
                		position.y = rangeStart.y;
                		setDirection(DIR_FOR);
                    }
                }
            	// The fraction of the way from rangeStart; y 25 on a 100-long vertical range gives
            	// 0.25.
            	this.movePosition = new PointF(position.x - rangeStart.x,position.y - rangeStart.y).length() / rangeLength;
        	}
    	}

        // Arrows follow the board even when it does not move itself, because each update rebuilds
        // their positions from position plus offset.
        for(int i = 0;i < attachedArrows.size();i++)
        {
            attachedArrows.get(i).setPosition(new PointF(position.x + arrowsPosition.get(i).x,position.y + arrowsPosition.get(i).y));
            attachedArrows.get(i).update(deltaTime);

            if(attachedArrows.get(i).getStatus() == Arrow.STATUS_FADED_OUT_ON_BOARD)
            {
                attachedArrows.remove(i);
                arrowsPosition.remove(i);
                aAttachedArrowFadedOut = true;

                // Steps back so the element that shifted into slot i is not skipped.
                i--;
            }
        }
    }

    /**
     * alpha has no setter, so the board is always drawn at 1.0.
     */
    public void draw(GL2GameSurfaceRenderer renderer)
    {
        //set parameter//
        
        //alpha//
        GLES20.glUniform1f(renderer.iAlpha,alpha);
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
            Matrix.translateM(renderer.m_fIdentity,0,position.x,position.y,1);

            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);

            //set MVP matrix//
            GLES20.glUniformMatrix4fv(renderer.iVPMatrix,1,false,renderer.m_fVPMatrix,0);
        }

        //texture//
       	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture);
       	GLES20.glUniform1i(renderer.iTexLoc,0);
        
        //draw//
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,6,GLES20.GL_UNSIGNED_SHORT,drawListBuffer);

        // Arrows are drawn after the board's quad.
        for(int i = 0; i < attachedArrows.size();i++)
        {
            attachedArrows.get(i).draw(renderer);
        }
    }
}
