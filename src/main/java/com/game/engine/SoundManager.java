package com.game.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ggmmx.R;
import com.star.act.UIGameActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/*
 * 	Sound Controller
 */
public final class SoundManager {

	/* variables */
	
	private static SoundManager instance;

	/** The stream of the temp file that the music plays from, closed when the next track opens. */
	private static FileInputStream musicStream;
	
	private MediaPlayer musicPlayer  = new MediaPlayer();
	private MediaPlayer backupPlayer = new MediaPlayer();
	
	private boolean musicEnabled = true;
	private boolean musicPaused  = false;
	
	private int volume;
	private SoundPool soundPool;
	private HashMap soundMap;
	
	/* static method for get instance of sound controller (singleton mode) */
	
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	/* copies an asset to a temp file and returns its file descriptor */

	private static FileDescriptor openFileDescriptor(String assetPath) {
		FileDescriptor descriptor = null;

		try {
			InputStream is = UIGameActivity.instance.getInputStream(assetPath);
			File tempFile = File.createTempFile("mediaplayertmp", "mp3",
					UIGameActivity.instance.getFilesDir());
			FileOutputStream os = new FileOutputStream(tempFile);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			
			byte[] bytes = new byte[128];
			int count = 0;
			// Copies until read returns 0 or -1.
			while ((count = is.read(bytes)) > 0) {
				bos.write(bytes, 0, count);
			}
			bos.close();
			os.close();
			is.close();
			// The stream stays open until the next track, so its descriptor remains valid for the
			// player; the file itself goes at once, its data held by the open stream.
			if (musicStream != null) {
				musicStream.close();
			}
			musicStream = new FileInputStream(tempFile);
			tempFile.delete();
			descriptor = musicStream.getFD();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return descriptor;
	}

	/* constructor method */
	
	private SoundManager() {
		initSoundPool();
		loadSounds();
	}
	
	/* methods for init and load sounds */

	private void initSoundPool() {
		// 56 streams at once.
		soundPool = new SoundPool(56, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap();
	}

	private void loadSounds() {
		// The effect is stored under key 0, the key playEffect reads.
		soundMap.put(Integer.valueOf(0), Integer.valueOf(soundPool.load(
				UIGameActivity.instance, R.raw.kakaka, 0)));
	}
	
	/* method for playing music in the game */
	
	public final void playMusic(String musicName) {
		// With music off nothing is loaded, and enabling music later does not start it.
		if (this.musicEnabled)
			try {
				// reset lets a used player take a new data source.
				this.musicPlayer.reset();
				this.musicPlayer.setDataSource(openFileDescriptor(musicName));
				this.musicPlayer.prepare();
				this.musicPlayer.setLooping(true);
				this.musicPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/* method to control the sound */

	public final void setMusicEnabled(boolean musicEnabled) {
		this.musicEnabled = musicEnabled;
	}

	public final boolean isMusicEnabled() {
		return musicEnabled;
	}

	public final void pauseMusic() {
		if (this.musicEnabled && this.musicPlayer.isPlaying()) {
			this.musicPlayer.pause();
			this.musicPaused = true;
		}

	}

	public final void resumeMusic() {
		// Only resumes music that pauseMusic paused.
		if (this.musicEnabled && this.musicPaused) {
			this.musicPlayer.start();
			this.musicPaused = false;
		}

	}

	public final void stopMusic() {
		// The player is released and replaced only when it was playing.
		if (this.musicPlayer.isPlaying()) {
			this.musicPlayer.stop();
			this.musicPlayer.release();
			this.musicPlayer = new MediaPlayer();
		}

	}

	public final void playEffect() {
		if (musicEnabled) {
			AudioManager am = (AudioManager) UIGameActivity.instance.getSystemService(Context.AUDIO_SERVICE);
			volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A zero stream volume is replaced by 5 so the effect is still heard. The pool takes a
			// gain of 0 to 1, the volume's share of the stream's maximum.
			if (volume == 0) {
				volume = 5;
			}
			float gain = (float) volume / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(((Integer) this.soundMap.get(0)).intValue(), gain,
					gain, 1, 0, 1.0F);
		}

	}
	
	/* method for release sound pool */

	public final void reset() {
		// Rebuilding the pool drops old sound IDs; loadSounds refills key 0.
		soundPool.release();
		initSoundPool();
		loadSounds();
	}
	
}
