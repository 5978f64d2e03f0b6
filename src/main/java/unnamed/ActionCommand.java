package unnamed;

/**
 * A pickup: lying in the level, or dropped by an enemy when it dies. Its kind says what it gives
 * (1 hp, 2 max hp, 3 life, 4 coin, 5 power-up and coin, 6-8 experience, 21 effect only). Table 5
 * holds each kind's animation per state and its box: kind, state, frames, loop, delay, repeat,
 * w, h. It starts inactive until it is placed or dropped.
 */
public final class ActionCommand extends Actor2 {

	private static LevelData2 table;
	public int slotIndex = -1;

	public ActionCommand() {
		setActive(false);
	}

	public ActionCommand(int kind) {
		this();
		loadConfig(kind);
	}

	public final void loadConfig(int kind) {
		this.kind = kind;
		setState(1);
	}

	public final boolean isUsable() {
		return isActive();
	}

	public final void setUsed(boolean b) {
		setActive(b);
	}

	public final void setState(int state) {
		this.state = state;
		if(table == null) {
			table = Controller.loadTable(5);
		}
		Animation animation = null;
		String[] r = (table == null) ? null : Controller.query(table, new int[] {0, 1}, new String[] {String.valueOf(kind), String.valueOf(state)});
		if(r != null && r.length > 0) {
			animation = new Animation(Controller.parseCell(r[0], 4) > 0);
			animation.setFrames(Controller.parseCell(r[0], 2), Controller.parseCell(r[0], 3));
			animation.setDelay(Controller.parseCell(r[0], 5));
			animation.setRepeat(Controller.parseCell(r[0], 6));
			setHitBox(Controller.parseCell(r[0], 7) / 2, Controller.parseCell(r[0], 8), Controller.parseCell(r[0], 7), Controller.parseCell(r[0], 8));
		}
		setAnimation(animation);
	}

	/** Moves by its speed; a landed pickup stops sliding. */
	public final void update() {
		if(!isActive()) {
			return;
		}
		x += velocityX;
		y += velocityY;
		if(isOnGround()) {
			velocityX = 0;
		}
		updateBounds();
	}

	public final void draw(int scrollX, int scrollY) {
		if(isActive() && getAnimation() != null) {
			getAnimation().draw(x - scrollX, y - scrollY, -1, 100, 0);
		}
	}
}
