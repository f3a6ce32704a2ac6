/*
 * Builds one SoundPool for game sounds, with at most two playing at once. Each loaded sample id is
 * stored under the name Constant.playSound looks up. Once the pool exists, InitSound returns
 * early, so repeated calls load nothing twice.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * The sounds that Constant.playSound plays, by name.
 */
public class CustomSoundPool {

	static SoundPool soundPool;
	static final HashMap<String, Integer> sounds = new HashMap<String, Integer>();

	public static void InitSound(Context context) {
		if (soundPool != null) {
			return;
		}
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
		sounds.put("dialog", soundPool.load(context, R.raw.dialog, 1));
		sounds.put("button_click", soundPool.load(context, R.raw.button_click, 1));
	}
}
