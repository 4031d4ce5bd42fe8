/*
 * Wraps one MMAPI Player behind a lazily created singleton, keeping a 0-100 volume that is applied
 * to the player's VolumeControl whenever a player exists. play() loops forever; stop() closes the
 * player so the next play() builds a new one.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PlayerData {
	public int volume;
	private Player player;
	private static PlayerData instance;

	private PlayerData() {
		volume = 50;
		player = null;
	}

	public static PlayerData getInstance() {
		if (instance == null) {
			instance = new PlayerData();
		}
		return instance;
	}

	public final void setVolume(int volume) {
		if (volume > 100) {
			volume = 100;
		}

		if (volume < 0) {
			volume = 0;
		}

		this.volume = volume;
		if (player == null) {
			return;
		}

		((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
	}

	public final void play(String path) {
		playInternal(path, -1, this.volume);
	}

	/**
	 * Volume is clamped to 0-100, and 0 skips playback without creating a player. A player is
	 * built only when none exists, with the MIME type taken from the path (wav, amr, otherwise
	 * MIDI). Otherwise path is ignored and the existing player is started again.
	 */
	private void playInternal(String path, int loopCount, int vol) {
		if (vol > 100) {
			vol = 100;
		}

		if (vol < 0) {
			vol = 0;
		}

		if (vol == 0) {
			return;
		}

		try {
			if (player == null) {
				closePlayer();
				String mimeType = "audio/midi";
				if (path.indexOf(".wav") > -1) {
					mimeType = "audio/wav";
				} else if (path.indexOf(".amr") > -1) {
					mimeType = "audio/amr";
				}
				player = Manager.createPlayer(this.getClass().getResourceAsStream(path), mimeType);
				player.prefetch();
				player.setLoopCount(loopCount);
			}

			((VolumeControl)player.getControl("VolumeControl")).setLevel(vol);
			this.volume = vol;
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True whenever a player exists and volume is non-zero; it does not query the player's state.
	 */
	public final boolean isPlaying() {
		if (player == null) {
			return false;
		}
		if (this.volume == 0) {
			return false;
		}
		return true;
	}

	private void closePlayer() {
		try {
			if (this.player != null) {
				this.player.close();
				this.player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			if (this.player != null) {
				this.player.close();
				this.player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
