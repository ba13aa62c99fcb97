/*
 * Plays the app's sounds in two ways. Three short clips from res/raw are loaded once into a
 * SoundPool when the object is built, and playSound plays them by the SOUNDPOOLSND_ constants.
 * playSound2 plays longer asset files, such as spoken words, through a new MediaPlayer on each
 * call. The sound-effect switch is read once from the preferences file named by R.string.cid;
 * playSound checks it and playSound2 does not.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import my.card.lib.R;

/**
 * Short sound effects from res/raw through a SoundPool, and asset sounds through a MediaPlayer.
 */
public class SoundManager {
	public static final int SOUNDPOOLSND_PRESS_BTN = 1;
	public static final int SOUNDPOOLSND_APP_START = 2;
	public static final int SOUNDPOOLSND_DIALOG_ENTER = 3;

	// Saved by Main.SaveData under MyActivity.PREF_SOUNDEFFECT, read here at start.
	public boolean isSoundTurnedOff = false;

	SoundPool mSoundPool;
	/**
	 * Maps each public SOUNDPOOLSND_ constant to the sample ID that SoundPool.load returned for
	 * its clip.
	 */
	SparseIntArray mSoundIds = new SparseIntArray();

	public SoundManager(Context c) {
		SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.cid), Context.MODE_PRIVATE);
		// The stored preference means sound on and defaults to true, so this flag is its inverse,
		// and a missing key leaves sound on.
		isSoundTurnedOff = !settings.getBoolean(MyActivity.PREF_SOUNDEFFECT, true);

		// At most four effects play at once. Loading is asynchronous, so a play call made before a
		// clip has loaded may stay silent.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundIds.put(SOUNDPOOLSND_PRESS_BTN, mSoundPool.load(c, R.raw.press_btn, 1));
		mSoundIds.put(SOUNDPOOLSND_APP_START, mSoundPool.load(c, R.raw.app_start, 1));
		mSoundIds.put(SOUNDPOOLSND_DIALOG_ENTER, mSoundPool.load(c, R.raw.dialog_enter, 1));
	}

	public void playSound(int id) {
		if (isSoundTurnedOff)
			return;
		// Plays at full volume on both channels, with priority 1, no loop (0) and normal rate
		// (1f).
		mSoundPool.play(mSoundIds.get(id), 1, 1, 1, 0, 1f);
	}

	// 播放assets裡的聲音檔 (語音)
	public void playSound2(Context c, String FileName) {
		try {
			AssetFileDescriptor afd = c.getAssets().openFd(FileName);
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed as soon as setDataSource returns, because the player
			// holds its own reference to the data.
			afd.close();
			// Each call makes its own player, so overlapping calls play at the same time, and this
			// listener releases each player when its playback ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare runs synchronously on the caller's thread. Any failure, such as a missing
			// asset, is printed and that sound is skipped.
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
