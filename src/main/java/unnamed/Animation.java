package unnamed;

/**
 * Plays a run of frames from the "frames" archive, one FrameData record an entry. Frame numbers
 * are relative to the first frame of the run. Drawing advances the animation by one tick (66 ms).
 */
public final class Animation {

	private static BinArchive frames;
	private static FrameData[] cache;

	private boolean loop;
	private int first;
	private int count = 1;
	private int delay;
	private int step = 1;
	private int frame;
	private int elapsed;
	private boolean done;

	public Animation(boolean loop) {
		this.loop = loop;
	}

	/** The run: the first frame's entry in the archive, and the number of frames. */
	public final void setFrames(int first, int count) {
		this.first = first;
		this.count = count > 0 ? count : 1;
		reset();
	}

	/** Milliseconds a frame stays. */
	public final void setDelay(int delay) {
		this.delay = delay;
	}

	/** Frames moved on each time the delay runs out (1 when not positive). */
	public final void setRepeat(int step) {
		this.step = step > 0 ? step : 1;
	}

	public final void reset() {
		frame = 0;
		elapsed = 0;
		done = false;
	}

	public final int getFrame() {
		return frame;
	}

	public final void setFrame(int frame) {
		this.frame = frame < 0 ? 0 : (frame >= count ? count - 1 : frame);
		elapsed = 0;
		done = false;
	}

	public final int getFrameCount() {
		return count;
	}

	public final boolean isFinished() {
		return done;
	}

	/** One tick of time without drawing. */
	public final void advance() {
		if(done) {
			return;
		}
		elapsed += 66;
		if(elapsed < delay) {
			return;
		}
		elapsed = 0;
		if(frame < count - 1) {
			frame = Math.min(frame + step, count - 1);
		}
		else if(loop) {
			frame = 0;
		}
		else {
			done = true;
		}
	}

	/** Draws the current frame at (x,y) with an image effect (-1 none), a scale in percent and a
	 * flip, then advances. */
	public final void draw(int x, int y, int effect, int scale, int flip) {
		FrameData f = getFrameData(first + frame);
		if(f != null) {
			f.drawTiles(x, y, flip, false, effect, scale);
		}
		advance();
	}

	private static FrameData getFrameData(int index) {
		if(cache == null) {
			int n = 0;
			try {
				frames = new BinArchive("frames");
				while(frames.getOffset(n + 1) >= 0) {
					n++;
				}
			}
			catch(Exception e) {
				// No frame archive: nothing is drawn.
			}
			cache = new FrameData[n];
		}
		if(index < 0 || index >= cache.length) {
			return null;
		}
		if(cache[index] == null) {
			cache[index] = new FrameData(0);
			cache[index].load(frames.data, frames.getOffset(index));
		}
		return cache[index];
	}

	public static void clearCache() {
		if(cache != null) {
			for(int i = 0; i < cache.length; i++) {
				cache[i] = null;
			}
		}
	}
}
