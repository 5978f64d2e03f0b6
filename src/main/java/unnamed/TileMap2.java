package unnamed;

/**
 * A map handle, built by GameScreen.loadStep from an object row (x, y, type, param, config, facing,
 * link): the start point (type 1), an exit or trigger (type 2: a param of 0 or more goes on to the
 * next scene, -1000 - n plays music n, other negative values are script triggers), the doors (21,
 * 22), and the standing objects 25 to 28. Handles are found by type (GameScreen.findCoordinates)
 * and met by the hero through their box. The art is missing: the visible ones draw as a flat box.
 */
public final class TileMap2 extends Actor2 {

	public int type;
	/** The object row's parameter: an exit's target, a trigger's code, or a 27 object's state. */
	public int param;
	public int linkId;
	/** The size and offset of the area of the objects 27 and 28. */
	public int boundsOffsetX, boundsOffsetY, boundsWidth, boundsHeight;
	private int attribute;
	private int range;

	/** Per type: type, attribute (1: exit or trigger), box width, box height, drawn (1) or not. */
	private static final int[][] config = {
		{1, 0, 32, 64, 0},
		{2, 1, 32, 96, 0},
		{21, 0, 48, 64, 1},
		{22, 0, 48, 64, 1},
		{25, 0, 32, 32, 1},
		{26, 0, 32, 32, 1},
		{27, 0, 32, 48, 1},
		{28, 0, 32, 48, 1}
	};
	private boolean drawn;

	public final void loadConfig(int type) {
		this.type = type;
		int w = 32, h = 32;
		for(int i = 0; i < config.length; i++) {
			if(config[i][0] == type) {
				attribute = config[i][1];
				w = config[i][2];
				h = config[i][3];
				drawn = config[i][4] > 0;
			}
		}
		setHitBox(w / 2, h, w, h);
		boundsWidth = w;
		boundsHeight = h;
	}

	public final boolean hasAttribute(int a) {
		return attribute == a;
	}

	public final void setRange(int range) {
		this.range = range;
	}

	public final void draw(int scrollX, int scrollY) {
		if(drawn && isActive()) {
			GameCanvas2.graphics.setColor(type < 25 ? 0x6B4226 : 0x3C8C3C);
			GameCanvas2.graphics.fillRect(bodyBox[0] - scrollX, bodyBox[1] - scrollY, bodyBox[2], bodyBox[3]);
		}
	}
}
