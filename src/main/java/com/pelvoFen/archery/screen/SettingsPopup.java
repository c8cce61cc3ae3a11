/*
 * Shows the settings popup over the current screen, with a privacy-policy link, an about entry, a
 * close entry and a sound on/off toggle. The constructor loads the popup's texture bunch and
 * builds its two backgrounds, three invisible hit areas and the sound toggle. Touches count only
 * on ACTION_UP: they are mapped into virtual coordinates and handed to each control, and the next
 * update() acts on at most one of them. About and close raise public flags and disable the popup
 * so its owner can react, while the link and the toggle are handled here.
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
import com.pelvoFen.archery.component.screen.OnOffButton;

public class SettingsPopup extends Screen
{
	private static final String TAG = "SettingsPopup";

	//reference
	private GL2GameSurfaceRenderer renderer;

	//texture
	private Background trBackground;
	private Background background;

	//buttons
	private InvisibleButton privacyPolicyButton;
	private InvisibleButton aboutButton;
	private InvisibleButton closeButton;
	//objects
	private OnOffButton soundButton;

	//attributes
	public boolean isAboutButtonClicked = false;
	/**
	 * Both click flags are cleared at the start of every update(), so each stays true for one
	 * update cycle only and the owner must read it right after calling update().
	 */
	public boolean isCloseButtonClicked = false;
	/**
	 * Gates onTouchEvent; about and close set it false, so later touches are ignored until
	 * something sets it back to true.
	 */
	public boolean enabled = false;

	public SettingsPopup(GL2GameSurfaceRenderer renderer)
	{
		this.renderer = renderer;

		//init textures
        BunchTextureLoader.loadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);

		this.trBackground = new Background(renderer, new PointF(0f, 0f), "img/common/transparent_bg.png", new PointF(1024f, 1024f), new PointF(960f, 540f));
		this.background = new Background(renderer, new PointF(232f, 128f), "img/settings_popup/settings_popup_bg.png", new PointF(512f, 512f), new PointF(500f, 288f));

		privacyPolicyButton = new InvisibleButton(new PointF(384f, 285f), new PointF(246f, 46f));
		aboutButton = new InvisibleButton(new PointF(384f, 338f), new PointF(246f, 46f));
		closeButton = new InvisibleButton(new PointF(658f, 134f), new PointF(70f, 70f));

		// The toggle starts in the state read from dataSource, so it matches the saved setting
		// each time the popup is built.
		soundButton = new OnOffButton(renderer, new PointF(562f, 226f), new PointF(80f, 32f), renderer.dataSource.getIsObjectSoundOn(), new PointF(128f, 32f), "img/settings_popup/settings_sound_on.png", "img/settings_popup/settings_sound_off.png");

		this.enabled = true;
	}

	//refresh all textures
	public void refreshTexture()
	{
        BunchTextureLoader.loadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);
        trBackground.refreshTexture();
        background.refreshTexture();
		soundButton.refreshTexture();
	}

	public void update()
	{
		isAboutButtonClicked = false;
		isCloseButtonClicked = false;
		
		// The branches are tested in this order, and only the first touched control is acted on in
		// one call.
		if (privacyPolicyButton.getIsTouched())
		{
			privacyPolicyButton.update();
			playButtonSound();
			
			Uri uri = Uri.parse("https://policy.example/p/word-search-privacy.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Opening the link can throw if no app handles the view intent or the launch is
			// refused; both cases are only logged, so the game loop keeps running.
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
		else if (aboutButton.getIsTouched())
		{
			isAboutButtonClicked = true;
			enabled = false;
			aboutButton.update();
		}
		else if (closeButton.getIsTouched())
		{
			isCloseButtonClicked = true;
			enabled = false;
			closeButton.update();
		}
		else if (soundButton.getIsStateChanged())
		{
			// The click sound is played before the toggle's new state is saved to dataSource.
			soundButton.update();
			playButtonSound();
			renderer.dataSource.setIsObjectSoundOn(soundButton.getIsOn());
		}
	}

	private void playButtonSound()
	{
		renderer.soundManager.playSound(renderer.soundManager.buttonSoundID);
	}

	public void draw(GL2GameSurfaceRenderer renderer)
	{
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Full opacity is set once and applies to all three draws; unlike the start screen, this
		// popup does not use the inherited alpha.
		GLES20.glUniform1f(renderer.iAlpha, 1.0f);
		
		// Drawn back to front: the full-screen backdrop, then the panel, then the toggle on top.
		trBackground.draw(renderer); //size 1024x1024
		background.draw(renderer); //size 512x512
		soundButton.draw(renderer);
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
				
				//check if any object is touched
				privacyPolicyButton.onTouchEvent(virtualTouchLocation);
				aboutButton.onTouchEvent(virtualTouchLocation);
				closeButton.onTouchEvent(virtualTouchLocation);
				soundButton.onTouchEvent(virtualTouchLocation);
			}
		}
	}

	@Override
	public void destroy()
	{
		trBackground.destroy();
		background.destroy();

        BunchTextureLoader.unloadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);
	}
}
