/*
 * Loads the success and failure sounds that device settings enable into a SoundPool and plays them
 * by file name.
 */
package e.client.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import e.client.R;
import e.client.config.DeviceSettingsSounds;

import java.util.HashMap;

public class SoundPoolPlayer {

	private SoundPool _soundPool = null;
	private HashMap _sounds = new HashMap();

	public SoundPoolPlayer(Context applicationContext) {

		DeviceSettingsSounds sounds = new DeviceSettingsSounds(
				applicationContext);

		applicationContext.getResources();

		// At most four sounds can play at once.
		_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		if (sounds.getEnableSoundSuccess(true)) {
			// Keys are lower case because play lowercases its argument, so "Success.WAV" finds
			// this entry. A disabled sound has no key, and play then only logs a warning.
			_sounds.put("success.wav",
					_soundPool.load(applicationContext, R.raw.success, 1));
		}

		if (sounds.getEnableSoundFailure(true)) {
			_sounds.put("failure.wav",
					_soundPool.load(applicationContext, R.raw.failure, 1));
		}
	}

	public void play(String sound) {
		if (sound != null && !sound.trim().isEmpty()) {

			sound = sound.toLowerCase();

			if (_sounds.containsKey(sound)) {

				int soundID = (Integer) _sounds.get(sound);
				// Near-full volume on both channels, priority 1, no loop, normal rate.
				_soundPool.play(soundID, 0.999f, 0.999f, 1, 0, 1.0f);

			} else {
				Log.w("SoundPoolPlayer", "The sound with name '" + sound
						+ "' could not be found!");
			}

		} else {
			Log.w("SoundPoolPlayer",
					"play(soundName) called with an empty sound string. No sound has been played.");
		}
	}

	public void release() {
		_soundPool.release();
		_soundPool = null;
	}
}
