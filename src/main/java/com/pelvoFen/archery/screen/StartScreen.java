/*
 * Runs the title screen: it loads its texture bunch, draws one full-screen background and maps up
 * to four invisible hit areas, the scoreboard one existing only while canShowScoreboard is true.
 * Touches count only on ACTION_UP and mark the hit areas; update() then handles at most one. It
 * either raises a public pressed flag for the owner and disables the screen, or opens the store
 * search itself. setCanShowScoreboard() swaps the background image and adds or drops the
 * scoreboard hit area.
 */
package com.pelvoFen.archery.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.pelvoFen.archery.BunchTextureLoader;
import com.pelvoFen.archery.GL2GameSurfaceRenderer;
import com.pelvoFen.archery.component.screen.Background;
import com.pelvoFen.archery.component.screen.InvisibleButton;

public class StartScreen extends Screen
{
    private static final String TAG = "StartScreen";

    //reference
    private GL2GameSurfaceRenderer renderer;

    //textures
    private Background bg;

	//buttons
	private InvisibleButton playButton;
	private InvisibleButton settingsButton;
	private InvisibleButton moreGamesButton;

	public boolean isPlayButtonPressed = false;
	
    private InvisibleButton scoreBoardButton;
	public boolean isScoreBoardButtonPressed = false;
	public boolean isSettingsButtonPressed = false;
	public boolean isMoreGamesButtonPressed = false;
	/**
	 * Chooses the background image and whether scoreBoardButton exists; update() dereferences that
	 * button only after this flag is true, so the two must stay in step.
	 */
	private boolean canShowScoreboard = false;
	
    public StartScreen(GL2GameSurfaceRenderer renderer, boolean canShowScoreboard)
    {
        this.renderer = renderer;
        this.canShowScoreboard = canShowScoreboard;

        //init textures
        BunchTextureLoader.loadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
		createBG();

        playButton = new InvisibleButton(new PointF(402f, 236f), new PointF(150f, 150f));
        settingsButton = new InvisibleButton(new PointF(209f, 307f), new PointF(100f, 100f));
        moreGamesButton = new InvisibleButton(new PointF(645f, 307f), new PointF(100f, 100f));
		if (canShowScoreboard)
			scoreBoardButton = new InvisibleButton(new PointF(431f, 410f), new PointF(100f, 100f));

        this.enabled = true;
    }

	/**
	 * Rebuilds only on a real change, so calling this every frame with the same value does not
	 * recreate the background.
	 */
	public void setCanShowScoreboard(boolean canShowScoreboard)
	{
		if (canShowScoreboard != this.canShowScoreboard)
		{
			this.canShowScoreboard = canShowScoreboard;
			createBG();
		}
	}

	/**
	 * Example: with canShowScoreboard true, the second image is used and a 100 by 100 hit area is
	 * placed at (431, 410). With false, the first image is used and the button is set to null,
	 * which onTouchEvent checks for.
	 */
	private void createBG()
	{
		if (canShowScoreboard)
		{
			bg = new Background(renderer, new PointF(0f, 0f), "img/start_screen/start_screen_bg_2.png", new PointF(1024f, 1024f), new PointF(960f, 540f));
			scoreBoardButton = new InvisibleButton(new PointF(431f, 410f), new PointF(100f, 100f));
		}
		else
		{
			bg = new Background(renderer, new PointF(0f, 0f), "img/start_screen/start_screen_bg_1.png", new PointF(1024f, 1024f), new PointF(960f, 540f));
			scoreBoardButton = null;
		}
	}

    //refresh all textures
    public void refreshTexture()
    {
        BunchTextureLoader.loadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
        bg.refreshTexture();
    }

	public void update()
	{
		isPlayButtonPressed = false;
		isScoreBoardButtonPressed = false;
		isSettingsButtonPressed = false;
		isMoreGamesButtonPressed = false;

		// The pressed flags were just cleared, so each is true for one update() only; the first
		// touched button in this order wins.
		if (playButton.getIsTouched())
		{
			playButton.update();
			playButtonSound();
			isPlayButtonPressed = true;
			// Disabling stops onTouchEvent from taking further touches until enabled is set true
			// again.
			this.enabled = false;
		}
		else if (canShowScoreboard && scoreBoardButton.getIsTouched())
		{
			scoreBoardButton.update();
			playButtonSound();
			isScoreBoardButtonPressed = true;
			this.enabled = false;
		}
		else if (settingsButton.getIsTouched())
		{
			playButtonSound();
			isSettingsButtonPressed = true;
			this.enabled = false;
			settingsButton.update();
		}
		else if (moreGamesButton.getIsTouched())
		{
			playButtonSound();
			moreGamesButton.update();
			
			// This branch leaves the screen enabled and launches the store search itself; a
			// missing handler or a refused launch is only logged.
			Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				renderer.context.startActivity(intent);
			}
			catch (SecurityException e)
			{
				Log.d(TAG, "SecurityException Error");
			}
			catch (ActivityNotFoundException e)
			{
				Log.d(TAG, "ActivityNotFoundException Error");
			}
		}
	}

	private void playButtonSound()
	{
		renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);
	}

	public void draw(GL2GameSurfaceRenderer renderer)
	{
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Uses the alpha inherited from Screen rather than a fixed 1.0, so a fade value set
		// elsewhere applies to the background.
		GLES20.glUniform1f(renderer.iAlpha, this.alpha);
		bg.draw(renderer); //size 1024x1024
	}

	public void onTouchEvent(MotionEvent ev)
	{
		if (enabled)
		{
			//handle touch event
			if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				//get virtual touch location
				PointF virtualTouchLocation = renderer.getScaledTouchLocation(ev.getX(), ev.getY());

				//check if any spot is touched
				playButton.onTouchEvent(virtualTouchLocation);
				if (scoreBoardButton != null)
				{
					scoreBoardButton.onTouchEvent(virtualTouchLocation);
				}
				settingsButton.onTouchEvent(virtualTouchLocation);
				moreGamesButton.onTouchEvent(virtualTouchLocation);
			}
		}
	}

	@Override
	public void destroy()
	{
        BunchTextureLoader.unloadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
	} 
}
