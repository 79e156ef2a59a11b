/*
 * Process-wide helper that plays tones on the ring stream and runs one-shot vibration patterns.
 * getInstance creates the single instance lazily from the first Context passed and keeps returning
 * it, so later contexts are ignored. beep and stopTone go through the same ToneGenerator.
 */
package com.talvolia.scanner.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class BeepUtil
{
	private static BeepUtil instance;
	private ToneGenerator tg = null;
	private Vibrator vibrator;
	private AudioManager mAudioManager;

	private BeepUtil(Context context)
	{
		tg = new ToneGenerator(AudioManager.STREAM_RING, 150);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static BeepUtil getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BeepUtil(context);
		}
		return instance;
	}

	/**
	 * 播放系统声音（静音模式下不播放）<br />
	 * 
	 * @param tone
	 *            如：<li>ToneGenerator.TONE_CDMA_DIAL_TONE_LITE</li> <li>
	 *            ToneGenerator.TONE_PROP_BEEP2</li>
	 */
	public void beep(int tone)
	{
		if (tg != null)
		{
			// Tones are skipped only in silent mode; vibrate mode still beeps.
			if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
			{
				tg.startTone(tone);
			}
		}
	}

	public void stopTone()
	{
		if (tg != null)
		{
			tg.stopTone();
		}
	}

	public void vibrator(int starttime, int time)
	{
		// The pattern waits starttime ms, then vibrates for time ms; the repeat index -1 plays it
		// once.
		long[] pattern = { starttime, time }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
	}
}
