/*
 * Wraps one SoundPool for short game sound effects. The constructor builds the pool for the
 * device's API level. loadSounds() fills the public sample ID fields for a group and
 * unloadSounds() frees the same group, so a group must be loaded before its IDs are played.
 * playSound() plays only while DataSource reports sound on, and returns a stream ID that
 * pauseSound(), resumeSound() and stopSound() take.
 */
package com.pelvoFen.archery.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.pelvoFen.archery.R;
import com.pelvoFen.archery.data.DataSource;

public class SoundManager
{
	private static final String TAG = "SoundManager";

	//SoundPool
	private SoundPool soundPool;
	/**
	 * Caps simultaneous streams at five, for both ways of building the pool.
	 */
	private static final int SOUND_POOL_MAX_STREAMS = 5;

	//reference context, dataSource
	private Context context;
	private DataSource dataSource;

	//SoundPool sound groups
	public static final int SOUND_GROUP_COMMON = 0;
	public static final int SOUND_GROUP_PLAY = 1;

	//SoundPool sound ID
	//plus common
	public int buttonSoundID;

	//plus play sound
	public int arrowShootSoundID;
	public int targetHitSoundID;
	public int gameOverSoundID;

	//MediaPlayer
	private MediaPlayer mediaPlayer;
	//attributes
	public boolean bgSoundVolume = false;
	public boolean bgSoundResumed = false;
	public boolean bgSoundPrepared = false;

	public SoundManager(Context ctx, DataSource dataSource)
	{
		this.context = ctx;
		this.dataSource = dataSource;

		//create new SoundPool depending on SDK Version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			createNewSoundPool();
		}
		else
		{
			createOldSoundPool();
		}
	}

	//create new SoundPool
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createNewSoundPool()
	{
		// Game usage with sonification content tags these effects for the system's audio handling
		// on API 21 and above.
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(SOUND_POOL_MAX_STREAMS).build();
	}

	//create old SoundPool
	@SuppressWarnings("deprecation")

	protected void createOldSoundPool()
	{
		// Older devices take the deprecated constructor on the music stream; the last argument is
		// the sample-rate converter quality.
		soundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSounds(int soundIDGroup)
	{
		switch (soundIDGroup)
		{
			case SOUND_GROUP_COMMON:
				// SoundPool loads samples asynchronously, so the returned ID is usable at once,
				// but a play issued before loading finishes may be silent.
				buttonSoundID = soundPool.load(context, R.raw.button_sound, 1);
				break;

			case SOUND_GROUP_PLAY:
				arrowShootSoundID = soundPool.load(context, R.raw.arrow_shoot, 1);
				targetHitSoundID = soundPool.load(context, R.raw.target_hit, 1);
				gameOverSoundID = soundPool.load(context, R.raw.game_over, 1);
				break;

			// An unknown group loads nothing and leaves every ID field unchanged.
			default:
				break;
		}
	}

	public void unloadSounds(int soundIDGroup)
	{
		switch (soundIDGroup)
		{
			case SOUND_GROUP_COMMON:
				soundPool.unload(buttonSoundID);
				break;

			case SOUND_GROUP_PLAY:
				soundPool.unload(arrowShootSoundID);
				soundPool.unload(targetHitSoundID);
				soundPool.unload(gameOverSoundID);
				break;

			default:
				break;
		}
	}

	public int playSound(int soundID)
	{
		// Defaults: full gain, priority 5, no loop.
		return playSound(soundID, 1f, 5, false);
	}

	public int playSound(int soundID, float gain)
	{
		return playSound(soundID, gain, 5, false);
	}

	public int playSound(int soundID, float gain, boolean loop)
	{
		return playSound(soundID, gain, 5, loop);
	}

	/**
	 * Only the upper gain bound is clamped: 1.4 plays at 1.0, while a negative gain goes to
	 * SoundPool unchanged. Loop true maps to loop count -1, which repeats until stopSound() gets
	 * the returned stream ID; false plays once at normal rate.
	 */
	public int playSound(int soundID, float gainVolume, int priority, boolean loop)
	{
		//check gain volume (0f - 1f) and loop
		if (gainVolume > 1f) gainVolume = 1f;
		if (dataSource.getIsObjectSoundOn())
		{
			if (loop)
			{
				return soundPool.play(soundID, gainVolume, gainVolume, priority, -1, 1);
			}
			else
			{
				return soundPool.play(soundID, gainVolume, gainVolume, priority, 0, 1);
			}
		}
		else
		{
			// 0 is returned when sound is off, the same value SoundPool gives for a failed play,
			// so callers treat both as no stream.
			return 0;
		}
	}

	public void pauseSound(int streamID)
	{
		soundPool.pause(streamID);
	}

	public void resumeSound(int streamID)
	{
		soundPool.resume(streamID);
	}

	public void stopSound(int streamID)
	{
		soundPool.stop(streamID);
	}

	// Frees the pool and its samples; the manager plays nothing afterwards.
	public void release()
	{
		soundPool.release();
	}
}
