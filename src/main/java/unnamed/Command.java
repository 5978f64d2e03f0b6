package unnamed;

/**
 * A projectile (water balloon, slingshot stone, enemy shot) built by ActorFactory from table 3.
 * State 2 flies, state 3 is the hit: its type becomes 99 and ActorPool drops it once the hit
 * animation is done. The animation of each state comes from table 2 (id, state, frames, loop,
 * delay, repeat).
 */
public final class Command extends Actor2 {

	public int id;
	public int startX, startY;
	public int effectWidth, effectHeight;
	private int type;
	private Actor2 owner;
	private int boundOffsetX, boundOffsetY;
	private int layer;
	private int accelX, accelY;

	public Command(Actor2 owner) {
		this.owner = owner;
	}

	public final boolean isType(int t) {
		return type == t;
	}

	public final void setBoundOffset(int ox, int oy) {
		boundOffsetX = ox;
		boundOffsetY = oy;
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final void setAcceleration(int ax, int ay) {
		accelX = ax;
		accelY = ay;
	}

	public final void setState(int state) {
		this.state = state;
		type = (state == 3) ? 99 : id;
		if(state == 3) {
			velocityX = velocityY = accelX = accelY = 0;
		}
		if(ActorFactory.effectData == null) {
			if((ActorFactory.effectTable = Controller.loadTable(2)) == null) {
				return;
			}
			ActorFactory.effectData = new int[ActorFactory.effectTable.lineCount][];
			for(int i = 0; i < ActorFactory.effectData.length; i++) {
				String[] parts = LevelData2.split(ActorFactory.effectTable.getRow(i), "|");
				ActorFactory.effectData[i] = new int[parts.length];
				for(int j = 0; j < parts.length; j++) {
					ActorFactory.effectData[i][j] = Controller.parseCell(ActorFactory.effectTable.getRow(i), j);
				}
			}
		}
		Animation animation = null;
		for(int i = 0; i < ActorFactory.effectData.length; i++) {
			int[] r = ActorFactory.effectData[i];
			if(r.length > 6 && r[0] == id && r[1] == state) {
				animation = new Animation(r[4] > 0);
				animation.setFrames(r[2], r[3]);
				animation.setDelay(r[5]);
				animation.setRepeat(r[6]);
				break;
			}
		}
		setAnimation(animation);
	}

	/** Flies with its speed and acceleration through the map; any contact, or leaving the map,
	 * is a hit. */
	public final void update() {
		if(state != 2) {
			if(getAnimation() == null || getAnimation().isFinished()) {
				type = 99;
			}
			return;
		}
		velocityX += accelX;
		velocityY += accelY;
		GameScreen.moveAndCollideMover(this);
		x += velocityX;
		y += velocityY;
		if(state == 2 && !isInside(x, y, 0, 0, GameScreen.camera.getWidth(), GameScreen.camera.getHeight())) {
			setState(3);
		}
		updateBounds();
	}

	public final void draw(int scrollX, int scrollY) {
		if(getAnimation() != null) {
			getAnimation().draw(x - scrollX, y - scrollY, -1, 100, direction == 2 ? 0 : 2);
		}
	}

	public final void updateBounds() {
		int bx = (direction == 1) ? x + bodyOffsetX - bodyWidth : x - bodyOffsetX;
		setBodyBox(bx + boundOffsetX, y - bodyOffsetY + boundOffsetY, bodyWidth, bodyHeight);
	}

}
