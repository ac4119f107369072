/*
 * Plays looping MIDI tracks through one MMAPI Player at a time and short tones through
 * Manager.playTone. Starting a track releases the previous player first; pause, release and
 * stopAndRelease act on whatever player is current, and each media call sits in a try that ignores
 * exceptions.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	private static MusicPlayer instance;
	private final String mimeType = "audio/midi";
	
	private Player player;
	
	private MusicPlayer() {
	}
	
	public static MusicPlayer getInstance() {
		if (null == instance) {
			instance = new MusicPlayer();
		}
		return instance;
	}
	
	public void playIntro() {
		startPlayer(createPlayer("/sounds/01_intro.mid", mimeType));
	}
	
	public void playGameMusic() {
		startPlayer(createPlayer("/sounds/03_bg.mid", mimeType));
	}
	
	public void playClick() {
		playTone(84, 40);
	}

	public void playSelect() {
		playTone(88, 60);
	}

	public void playHit() {
		playTone(76, 30);
	}

	public void playPickup() {
		playTone(91, 80);
	}

	public void playWin() {
		playTone(96, 300);
	}

	public void playLose() {
		playTone(60, 400);
	}

	// A short tone played once, beside the music.
	private void playTone(int note, int duration) {
		try {
			// note is a MIDI note number, 60 being middle C, and duration is in milliseconds.
			Manager.playTone(note, duration, 100);
		} catch (Exception e) {
		}
	}

	private synchronized void startPlayer(Player p) {
		release();
		if (null == p) {
			return;
		}
		player = p;

		try {
			// A loop count of -1 repeats the track until it is stopped.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
		}
	}
	
	public synchronized void pause() {
		if (null == player) {
			return;
		}
		
		try {
			if (Player.STARTED == player.getState()) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}
	
	public void stopAndRelease() {
		pause();
		release();
	}
	
	public synchronized void release() {
		if (null == player) {
			return;
		}
		
		// The field is cleared only after close returns; if an earlier step throws, it keeps the
		// old player.
		try {
			if (Player.STARTED == player.getState()) {
				player.stop();
			}
			player.deallocate();
			player.close();
			player = null;
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns null if no player can be created; if prefetch or the volume step fails after that,
	 * the partly prepared player is still returned.
	 */
	private Player createPlayer(String resourcePath, String mimeType) {
		Player p = null;
		try {
			p = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), mimeType);
			p.prefetch();
			
			VolumeControl vc = (VolumeControl)((Controllable)p).getControl("VolumeControl");
			vc.setLevel(100);
		} catch (Exception ex) {
		}
		return p;
	}
	
	// Empty hooks.
	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onResize() {
	}

	public void init() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onFocus() {
	}

	public void onEnd() {
	}

	public void onTick() {
	}

	public void loadTracks() {
	}

	public void loadEffects() {
	}
}
