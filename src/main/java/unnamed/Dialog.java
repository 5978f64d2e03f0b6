package unnamed;

/**
 * A platform the hero can ride, built from map objects 13 and 18. Type 1 sways left and right and
 * type 2 up and down, turning every `duration` ticks; other types stand until activated into
 * state 3, when they fall. The art is missing: it is drawn as one flat box.
 */
public final class Dialog extends Actor2 {

	public int boxX, boxY, boxWidth, boxHeight;
	private int type;
	private int duration;
	private int ticks;
	private int align;
	private int dx, dy;

	public Dialog() {
		setHitBox(48, 0, 96, 24);
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	/** The start offset: read back through getX/getY when the platform is placed. */
	public final void setStartX(int v) {
		x = v;
	}

	public final void setStartY(int v) {
		y = v;
	}

	public final void setAlign(int align) {
		this.align = align;
	}

	/** Stood on: a standing platform starts to fall. */
	public final void activate() {
		if(type != 1 && type != 2 && state == 0) {
			setState(3);
		}
	}

	public final boolean contains(int px, int py) {
		return isInside(px, py, boxX, boxY, boxWidth, boxHeight);
	}

	public final int getDx() {
		return dx;
	}

	public final int getDy() {
		return dy;
	}

	public final int getHeight() {
		return bodyHeight;
	}

	public final void setState(int state) {
		this.state = state;
		ticks = 0;
	}

	public final void update() {
		dx = dy = 0;
		if(type == 1 || type == 2) {
			int v = (ticks / Math.max(duration, 1)) % 2 == 0 ? 2 : -2;
			if(type == 1) {
				dx = v;
			}
			else {
				dy = v;
			}
		}
		else if(state == 3) {
			dy = Math.min(2 + ticks / 2, 12);
		}
		ticks++;
		x += dx;
		y += dy;
		updateBounds();
	}

	public final void draw(int scrollX, int scrollY) {
		GameCanvas2.graphics.setColor(0x8B5A2B);
		GameCanvas2.graphics.fillRect(boxX - scrollX, boxY - scrollY, boxWidth, boxHeight);
	}

	public final void updateBounds() {
		boxX = x - bodyOffsetX;
		boxY = y - bodyOffsetY;
		boxWidth = bodyWidth;
		boxHeight = bodyHeight;
	}
}
