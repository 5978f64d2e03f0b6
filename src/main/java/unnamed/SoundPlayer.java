package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound over javax.microedition.media. A name maps to the resource "/sound/" + name + ".wav":
 * "gj" is the intro, "m3".."m9" the music tracks, "s0".."s17" the effects.
 */
public final class SoundPlayer {
	public Player player;
	public byte[] data;
	public InputStream stream;
	private String name;

	public SoundPlayer(String name) throws Exception {
		this.name = name;
		if (getClass().getResource("/sound/" + name + ".wav") == null)
			throw new Exception("no sound " + name);
	}

	/** Creates, realizes and prefetches the player at SoundSettings.volume; false when that fails. */
	public boolean load() {
		try {
			stream = getClass().getResourceAsStream("/sound/" + name + ".wav");
			player = Manager.createPlayer(stream, "audio/x-wav");
			player.realize();
			player.prefetch();
			applyVolume();
			return true;
		} catch (Exception e) {
			player = null;
			return false;
		}
	}

	/** Plays from the start. */
	public void play() throws Exception {
		if (player == null)
			return;
		player.stop();
		player.setMediaTime(0);
		player.start();
	}

	public void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
		}
	}

	public void applyVolume() {
		if (player == null)
			return;
		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		if (vc != null)
			vc.setLevel(SoundSettings.volume);
	}
}
