/*
 * Static sound control with two channels: one music player and one effect player. Music players
 * are built fresh for each request and released by stopSound. Effects are taken from soundPlayers
 * by matching the name in soundNames, so playEffect relies on loadSounds having filled both
 * arrays. SoundSettings.volume is a shared value used when players are created or apply volume, so
 * effect code sets it to the effect volume for a moment and then restores it.
 */
package unnamed;

public final class SoundManager {

	private static SoundPlayer currentPlayer;
	private static int volume = 100;

	private static SoundPlayer effectPlayer;
	private static int effectVolume = 100;

	private static String[] soundNames = null;
	private static SoundPlayer[] soundPlayers;
	private static String pausedLoopSound = "";
	private static String curLoopSound = "";

	private static SoundQueue queue = null;

	public static void hideNotify() {
		// Saved before stopSound, which clears curLoopSound, so showNotify can resume the same
		// loop.
		pausedLoopSound = curLoopSound;
		stopSound();
		stopEffect();
	}

	public static void showNotify() {
		// Does nothing if no loop was playing, because playLoop ignores an empty name.
		playLoop(pausedLoopSound);
	}

	public static int getVolume() {
		return volume;
	}

	public static void playSound(String file) {
		if (volume == 0) return;

		stopSound();
		try {
			currentPlayer = getSound(file, 0);
			if (currentPlayer != null) currentPlayer.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SoundPlayer getSound(String file, int type) {
		// Type 0 (music) always gets a new player. Any other type reuses the preloaded player with
		// the same name, creating it on first use, or returns null for an unknown name.
		if (type == 0)
			return createPlayer(file, type);

		int id = -1;
		for (int i = 0; i < soundNames.length; i++) {
			if (soundNames[i].equals(file)) {
				id = i;
				break;
			}
		}

		if (id == -1)
			return null;

		if (soundPlayers[id] == null)
			soundPlayers[id] = createPlayer(file, type);

        return soundPlayers[id];
	}

	private static SoundPlayer createPlayer(String file, int type) {
        try {
            SoundPlayer sp = new SoundPlayer(file);
            // Sets the shared volume for this player before it loads: music volume for type 0,
            // effect volume otherwise.
            SoundSettings.volume = (type == 0) ? volume : effectVolume;
            // If load reports failure, the player is dropped and null is returned.
            return !sp.load() ? null : sp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}

	public static void playLoop(String file) {
		if (volume == 0) return;

		if (file == null || file.equals("")) return;
		// Asking for the loop that is already playing does not restart it.
		if (curLoopSound.equals(file)) return;
		stopSound();
		try {
			currentPlayer = getSound(file, 0);
			if (currentPlayer != null) {
				currentPlayer.player.setLoopCount(10000);
				currentPlayer.player.start();
				// Recorded only after start returns, so a loop that fails to start leaves the name
				// empty.
				curLoopSound = file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setVolume(int soundVolume, int effVolume) {
		// Only music volume is clamped to 0..100; the effect volume is stored as given.
		if (soundVolume < 0) soundVolume = 0;
		if (soundVolume > 100) soundVolume = 100;

		if (currentPlayer == null) {
			SoundSettings.volume = volume = soundVolume;
		} else if (volume != 0 && soundVolume == 0) {
			SoundSettings.volume = volume = soundVolume;
			stopSound();
		} else {
			SoundSettings.volume = volume = soundVolume;
			currentPlayer.applyVolume();
		}

		if (effVolume <= 0) {
			// The effect is stopped before the new value is stored, because stopEffect returns
			// early once effectVolume is 0.
			stopEffect();
			effectVolume = effVolume;
			return;
		}
		effectVolume = effVolume;

		// Swaps in the effect volume so each preloaded effect applies it, then puts back the music
		// value.
		int oldVolume = SoundSettings.volume;
		SoundSettings.volume = effectVolume;
		if (soundPlayers != null) {
			for (int i = 0; i < soundPlayers.length; i++) {
				if (soundPlayers[i] != null)
					soundPlayers[i].applyVolume();
			}
		}
		SoundSettings.volume = oldVolume;
	}

	public static void stopSound() {
		if (currentPlayer != null) {
            try {
                SoundPlayer sp = currentPlayer;
                // release the player and its resources
                try {
                    sp.data = null;
                    sp.stream = null;
                    if (sp.player != null) {
                        // Stop, deallocate and close release the media resources before the
                        // reference is dropped.
                        sp.player.stop();
                        sp.player.deallocate();
                        sp.player.close();
                        sp.player = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
			currentPlayer = null;
		}
		// Cleared even when nothing was playing, so the next playLoop call for any name will
		// start.
		curLoopSound = "";
	}

	public static void loadSounds(String[] soundFiles) {
		soundNames = soundFiles;
		soundPlayers = new SoundPlayer[soundNames.length];
		int oldVolume = SoundSettings.volume;
		for (int i = 0; i < soundPlayers.length; i++) {
			try {
				// Each effect loads with the effect volume in the shared setting; the previous
				// value is restored after the loop.
				SoundSettings.volume = effectVolume;
				soundPlayers[i] = new SoundPlayer(soundNames[i]);
				soundPlayers[i].load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SoundSettings.volume = oldVolume;
	}

	public static void startQueue() {
		// Must run before enqueue, which uses this queue.
		queue = new SoundQueue();
		(new Thread(queue)).start();
	}

	public static void enqueue(String file) {
		queue.add(file);
		queue.setRunning(true);
	}
	protected static void playEffect(String file) {
		if (effectVolume == 0) return;

		if (file == null || file.equals("")) return;
		// Only one effect plays at a time: the previous one is stopped first.
		stopEffect();
		try {
			effectPlayer = getSound(file, 1);
			if (effectPlayer != null) effectPlayer.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void stopEffect() {
		if (effectVolume == 0) return;

		if (effectPlayer != null)
			try {
				// The player is only stopped, not released, because it stays in soundPlayers for
				// reuse.
				effectPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
