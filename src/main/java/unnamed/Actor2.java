package unnamed;

/**
 * Base of every game object: position, velocity, facing, state, hit points, animation and the
 * body, attack and area boxes. Direction 1 faces decreasing x and direction 2 increasing x.
 */
public abstract class Actor2 {

	protected int x, y;
	protected int velocityX, velocityY;
	protected int direction = 2;
	protected int state;
	protected int timer;
	protected int hp, maxHp;
	protected Animation anim;
	// Body box relative to the position: x offset, y offset (upwards), width and height.
	protected int bodyOffsetX, bodyOffsetY, bodyWidth, bodyHeight;
	// Attack box relative to the position, mirrored by the facing.
	protected int hitOffsetX, hitOffsetY, hitWidth, hitHeight;
	// Absolute area box (bosses).
	protected int areaX, areaY, areaWidth, areaHeight;
	// Absolute boxes, refreshed by updateBounds: x, y, width, height.
	public int[] bodyBox = new int[4];
	public int[] attackBox = new int[4];
	protected int anchorX, anchorY;
	protected ActionCommand[] items;
	protected ActorPool pool;
	protected ActorPool effects;
	protected boolean gravityApplied;
	protected boolean airborne;
	protected int travelled;
	protected int travelLimit = -1;
	protected int stepSize;
	public int kind;
	public int mode;
	protected int moveSpeed;
	protected int power;
	protected int score;
	protected boolean onGround;
	protected boolean busy;
	protected boolean dying;
	protected boolean blocked;
	private boolean alive = true;
	// Scripted movement, driven by GameScreen: walking to targetX, returning to homeX at
	// returnSpeed, or following actor leaderIndex at followOffset with walkSpeed.
	public int targetX, homeX, returnSpeed;
	public boolean walkingToTarget, returning, following;
	public int leaderIndex, followOffset, walkSpeed;

	/** Sets the state; the boxes follow. */
	public void setState(int state) {
		this.state = state;
		updateBounds();
	}

	/** One tick: an object that stands still only refreshes its boxes. */
	public void update() {
		updateBounds();
	}

	public abstract void draw(int scrollX, int scrollY);

	/** A projectile's event; an object that takes no hits ignores it. */
	public void onEvent(Missile missile, int event) {
	}

	/** The body box at the position. */
	public void updateBounds() {
		setBodyBox(x - bodyOffsetX, y - bodyOffsetY, bodyWidth, bodyHeight);
	}

	/** Creates the projectile pool on first use. */
	protected final void ensurePool() {
		if(pool == null) {
			pool = new ActorPool();
		}
	}

	public void move() {
	}

	/** The projectiles in flight: the pool's slots, packed from 0. */
	public final Command[] getShots() {
		return (pool == null) ? null : pool.actors;
	}

	public final void removeShot(int i) {
		pool.removeAt(i);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getVelocityX() {
		return velocityX;
	}

	public final int getVelocityY() {
		return velocityY;
	}

	public final void setVelocityX(int v) {
		velocityX = v;
	}

	public final void setVelocityY(int v) {
		velocityY = v;
	}

	public final int getDirection() {
		return direction;
	}

	public final void setDirection(int d) {
		direction = d;
	}

	public final boolean isFacing(int d) {
		return direction == d;
	}

	public final int getKind() {
		return kind;
	}

	public final boolean isKind(int k) {
		return kind == k;
	}

	public final int getState() {
		return state;
	}

	public final boolean isState(int s) {
		return state == s;
	}

	public final int getSpeed() {
		return moveSpeed;
	}

	public final void setSpeed(int speed) {
		moveSpeed = speed;
	}

	public final boolean isOnGround() {
		return onGround;
	}

	public final void setGrounded(boolean b) {
		onGround = b;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final void setBusy(boolean b) {
		busy = b;
	}

	public final boolean isDying() {
		return dying;
	}

	public final boolean isActive() {
		return alive;
	}

	public void setActive(boolean b) {
		alive = b;
	}

	public final int getHealth() {
		return hp;
	}

	public final void setHealth(int v) {
		hp = v;
	}

	public final int getMaxHealth() {
		return maxHp;
	}

	public final void setMaxHealth(int v) {
		maxHp = v;
	}

	public final int getPower() {
		return power;
	}

	public final void setPower(int v) {
		power = v;
	}

	public final void setScore(int v) {
		score = v;
	}

	public final Animation getAnimation() {
		return anim;
	}

	public final void setAnimation(Animation a) {
		anim = a;
	}

	public final ActionCommand[] getItems() {
		return items;
	}

	public final void setItems(ActionCommand[] a) {
		items = a;
	}

	public final int getAnchorX() {
		return anchorX;
	}

	public final int getAnchorY() {
		return anchorY;
	}

	public final void setAnchorX(int v) {
		anchorX = v;
	}

	public final void setAnchorY(int v) {
		anchorY = v;
	}

	/** Body box relative to the position. */
	public final void setHitBox(int offX, int offY, int w, int h) {
		bodyOffsetX = offX;
		bodyOffsetY = offY;
		bodyWidth = w;
		bodyHeight = h;
	}

	public final void setBodyBox(int bx, int by, int w, int h) {
		bodyBox[0] = bx;
		bodyBox[1] = by;
		bodyBox[2] = w;
		bodyBox[3] = h;
	}

	public final void setAttackBox(int ax, int ay, int w, int h) {
		attackBox[0] = ax;
		attackBox[1] = ay;
		attackBox[2] = w;
		attackBox[3] = h;
	}

	public final void setArea(int ax, int ay, int w, int h) {
		areaX = ax;
		areaY = ay;
		areaWidth = w;
		areaHeight = h;
	}

	/** Whether the two body boxes overlap. */
	public final boolean intersects(Actor2 a) {
		return overlaps(bodyBox, a.bodyBox);
	}

	/** Whether this attack box overlaps the other's body box. */
	public final boolean attackHits(Actor2 a) {
		return overlaps(attackBox, a.bodyBox);
	}

	/** Whether one of this actor's flying projectiles hits a; that projectile bursts. */
	public final boolean shotHits(Actor2 a) {
		for(int i = 0; pool != null && i < pool.count; i++) {
			Command shot = pool.actors[i];
			if(shot != null && shot.isState(2) && shot.intersects(a)) {
				shot.setState(3);
				return true;
			}
		}
		return false;
	}

	private static boolean overlaps(int[] r, int[] q) {
		return r[2] > 0 && r[3] > 0 && q[2] > 0 && q[3] > 0
				&& r[0] < q[0] + q[2] && q[0] < r[0] + r[2] && r[1] < q[1] + q[3] && q[1] < r[1] + r[3];
	}

	/** The facing away from d. */
	public static int opposite(int d) {
		return d == 1 ? 2 : (d == 2 ? 1 : d);
	}

	/** A map object's facing value 1..n as a direction bit (1, 2, 4 ...); 0 or any other value
	 * keeps the art as drawn. */
	public static int toDirection(int value, int n) {
		return (value > 0 && value <= n) ? 1 << (value - 1) : 0;
	}

	/** Whether the point lies in the box at (x,y) of size w by h. */
	public static boolean isInside(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** Whether the point lies in the box of size w by h centred on (cx,cy). */
	public static boolean hits(int px, int py, int cx, int cy, int w, int h) {
		return isInside(px, py, cx - w / 2, cy - h / 2, w, h);
	}

	/** Whether the actor's position lies in the box given relative to the view. */
	public static boolean isVisible(Actor2 a, int x, int y, int w, int h) {
		return isInside(a.x - Viewport.getScrollX(), a.y - Viewport.getScrollY(), x, y, w, h);
	}

	public static boolean isOnScreen(Actor2 a) {
		return isVisible(a, 0, 0, 640, 360);
	}
}
