package unnamed;

/**
 * A trap, built by GameScreen.loadStep from the map objects 14 to 17 and 19, of the kind in the
 * object row's config column plus one. Kinds 1 to 3 lie in state 1 until the hero comes near and
 * then spring (state 2); kinds 1 to 5 hurt the hero they touch by their damage; state 4 is spent.
 * The box is relative to the position (x offset, y offset upwards, width, height). The art is
 * missing: it draws as a flat box.
 */
public final class Decor extends Actor2 {

	public int boxX, boxY, boxWidth, boxHeight;

	/** Per kind: kind, damage, box width, box height. */
	private static final int[][] config = {
		{1, 1, 32, 16},
		{2, 1, 32, 32},
		{3, 2, 32, 32},
		{4, 1, 48, 16},
		{5, 2, 48, 16}
	};

	public final void loadConfig(int kind) {
		this.kind = kind;
		int w = 32, h = 16;
		for(int i = 0; i < config.length; i++) {
			if(config[i][0] == kind) {
				setPower(config[i][1]);
				w = config[i][2];
				h = config[i][3];
			}
		}
		setBox(w / 2, h, w, h);
	}

	public final void setBox(int offX, int offY, int w, int h) {
		boxX = offX;
		boxY = offY;
		boxWidth = w;
		boxHeight = h;
		setHitBox(offX, offY, w, h);
	}

	public final void draw(int scrollX, int scrollY) {
		if(isActive() && state != 4) {
			GameCanvas2.graphics.setColor(state == 2 ? 0xC02020 : 0x707070);
			GameCanvas2.graphics.fillRect(bodyBox[0] - scrollX, bodyBox[1] - scrollY, bodyBox[2], bodyBox[3]);
		}
	}
}
