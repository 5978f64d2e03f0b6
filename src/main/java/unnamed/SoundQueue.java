/*
 * Names go in through add from any thread; run, on its own thread, takes the oldest name about
 * every 100 ms while running is set and plays it, so a stopped queue keeps its names.
 */
package unnamed;

import java.util.Vector;

/** Plays queued effect names one after another through SoundManager. */
public final class SoundQueue implements Runnable {
	private Vector names = new Vector();
	private boolean running;

	public synchronized void add(String name) {
		names.addElement(name);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void run() {
		while (true) {
			String name = null;
			synchronized (this) {
				if (running && names.size() > 0) {
					name = (String) names.elementAt(0);
					names.removeElementAt(0);
				}
			}
			if (name != null)
				SoundManager.playEffect(name);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
