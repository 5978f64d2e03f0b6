package unnamed;

import java.util.Hashtable;

/**
 * An animated picture placed in the level (map object 24), or shown over a boss as its intro.
 * Table 6 gives each type's animation and width: type, frames, loop, delay, repeat, width. The
 * rows read are kept in registry until the next level clears it.
 */
public final class Prop {

	static Hashtable registry;
	static Prop current;

	private int x, y;
	public int width;
	private boolean enabled;
	private Animation anim;

	public final void setType(int type) {
		if(registry == null) {
			registry = new Hashtable();
		}
		String row = (String) registry.get(new Integer(type));
		if(row == null) {
			LevelData2 table = Controller.loadTable(6);
			String[] r = (table == null) ? null : Controller.query(table, new int[] {0}, new String[] {String.valueOf(type)});
			if(r == null || r.length < 1) {
				anim = null;
				return;
			}
			registry.put(new Integer(type), row = r[0]);
		}
		anim = new Animation(Controller.parseCell(row, 3) > 0);
		anim.setFrames(Controller.parseCell(row, 1), Controller.parseCell(row, 2));
		anim.setDelay(Controller.parseCell(row, 4));
		anim.setRepeat(Controller.parseCell(row, 5));
		width = Controller.parseCell(row, 6);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setEnabled(boolean b) {
		enabled = b;
	}

	/** Plays the animation from its start; the prop becomes the current one. */
	public final void begin() {
		current = this;
		if(anim != null) {
			anim.reset();
		}
	}

	public final void stop() {
		enabled = false;
		if(current == this) {
			current = null;
		}
	}

	/** A prop that is not shown, or has no animation, has nothing left to play. */
	public final boolean isFinished() {
		return !enabled || anim == null || anim.isFinished();
	}

	/** The animation runs as it is drawn; nothing else moves. */
	public final void update() {
	}

	public final void draw(int scrollX, int scrollY) {
		if(enabled && anim != null) {
			anim.draw(x - scrollX, y - scrollY, -1, 100, 0);
		}
	}
}
