package unnamed;

/**
 * Direction 1 faces decreasing x and direction 2 faces increasing x. Draw flipping, range checks
 * and hitbox mirroring all depend on this.
 */
public class Actor extends Actor2 {

	protected int type;
	protected int range;
	private int baseSpeed;
	private int delay;
	private int offsetX, offsetY;
	private int frameCounter;

	private boolean frozen = false;

	private boolean exiting;

	public final void setExiting(boolean enabled) {
		exiting = enabled;
	}

	public final void setFrozen(boolean enabled) {
		frozen = enabled;
	}

	/**
	 * Draws the actor's animation at the specified scroll position, or resets
	 * the animation when the actor is off screen. Items, pool and effects are
	 * drawn afterwards.
	 * @param scrollX horizontal scroll offset
	 * @param scrollY vertical scroll offset
	 */
	public void draw(int scrollX, int scrollY) {
		int flip = 0;
		if(isActive()) {
			// The sprite art faces direction 2, so every other direction is drawn with flip value
			// 2.
			flip = (direction == 2) ? 0 : 2;
			if(getAnimation() != null) {
				if(isOnScreen(this)) {
					getAnimation().draw(getX() - scrollX,
										getY() - scrollY, -1,
										100, flip);
				}
				else {
					// An off-screen actor restarts its animation from the beginning when it comes
					// back into view.
					getAnimation().reset();
				}
			}
		}
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				items[i].draw(scrollX, scrollY);
			}
		}
		if(pool != null) {
			pool.drawAll(scrollX, scrollY);
		}
		if(effects != null) {
			effects.drawAll(scrollX, scrollY);
		}
	}

	public final void updateShots() {
		if(pool != null) {
			pool.updateAll();
		}
	}

	/**
	 * Runs per-state update logic for the actor: movement, animation
	 * completion, gravity and turning at terrain. Afterwards exiting actors
	 * outside the camera are removed, the travel-distance patrol turning is
	 * applied and the velocity is added to the position.
	 */
	public void update() {
		if(!isActive()) {
			return;
		}
		if(timer > 0) {
			timer--;
		}
		// Counts frames since the last setState, which resets it to 0. The attack states use it
		// for their timing.
		frameCounter++;
		switch(state) {
			case 1:
				velocityX = 0;
				move();
				break;
			case 2:
				if(!airborne) {
					move();
					// A travel limit of 0 means a stationary actor, so walking falls back to idle.
					if(travelLimit == 0) {
						setState(1);
						break;
					}
				}
				if(isType(8)) {
					if(isOnGround()) {
						if(frozen || exiting) {
							setState(2);
						}
						else {
							setState(1);
						}
					}
					else {
						// The first airborne frame only arms gravity. Later frames add 4 to the
						// vertical velocity.
						if(gravityApplied) {
							setVelocityY(getVelocityY()+4);
						}
						else {
							gravityApplied = true;
						}
						GameScreen.moveAndCollide(this);
					}
				}
				if(!frozen && !exiting) {
					switch(GameScreen.tileAtOffset(this, 0, 0)) {
						case	1:
						case	2:
							// Probes one step ahead. A -1 there means there is no floor, so the
							// actor turns back.
							if(GameScreen.tileAtOffset(this, (direction == 2) ? stepSize : -stepSize, 0) == -1) {
								setDirection((direction == 2) ? 1 : 2);
								setVelocityX(-getSpeed());
							}
							break;
						case	4:
						case	6:
						case	8:
						case	9:
						case	10:
						case	11:
							// Unlike the other turning tiles, this returns at once. The exit
							// check, patrol counting and position update are skipped for this
							// frame.
							setDirection((direction == 2) ? 1 : 2);
							setVelocityX(-getSpeed());
							return;
						case	31:
						case	32:
							setDirection((direction == 2) ? 1 : 2);
							setVelocityX(-getSpeed());
							break;
						case	99:
							setDirection((direction == 2) ? 1 : 2);
							setVelocityX(-getSpeed());
							break;
						default:
							break;
					}
				}
				break;
			case	3:
				velocityX = 0;
				if(getAnimation().isFinished()) {
					setState(2);
				}
				break;
			case	4:
				velocityX = 0;
				if(getAnimation().isFinished()) {
					if(items != null) {
						for(int i=0; i < items.length; i++) {
							if(items[i] != null) {
								// Items appear offsetX in front of the facing side and offsetY
								// above the actor.
								items[i].setPosition(getX() + ((isFacing(2)) ? offsetX : -offsetX), getY() - offsetY);
								if(items.length > 1) {
									if(i % 2 > 0) {
										items[i].setVelocityX(1);
									}
									else {
										items[i].setVelocityX(-1);
									}
								}
								items[i].setState(1);
								items[i].setVelocityY(-20);
								int rand = GameCanvas2.random(0, 999);
								// rand % 8 gives -4..3 and rand % 10 gives -24..-15. For example,
								// rand 517 gives speedX 1 and speedY -22.
								items[i].setVelocityX(-4 + (rand % 8));
								items[i].setVelocityY(-(15 + (rand % 10)));
								items[i].setBusy(false);
								items[i].setActive(true);
							}
						}
					}
					setActive(false);
				}
				break;
			case	5:
				switch(type) {
					case	1:
						velocityX = 0;
						break;
					case	3:
						if(getAnimation().getFrame() == 2) {
							fireProjectile();
						}
						velocityX = 0;
						break;
					case	4:
						setVelocityX((isFacing(1)) ? -5 : 5);
						break;
					case	5:
					case	6:
						// For 12 frames after entering the attack state, frames 3 and up loop back
						// to 1. After that the attack plays through.
						if(frameCounter < 12) {
							if(getAnimation().getFrame() >= 3) {
								getAnimation().setFrame(1);
							}
						}
						else {
							if(getAnimation().getFrame() == 3) {
								fireProjectile();
							}
							velocityX = 0;
						}
						break;
					case	9:
					case	10:
						if(getAnimation().getFrame() == 1) {
							fireProjectile();
						}
						velocityX = 0;
						break;
					default:
						break;
				}
				// Return to walking when the tile ahead reports -1
				if(velocityX != 0) {
					if(!isType(10)) {
						switch(GameScreen.tileAtOffset(this, velocityX, 0)) {
							case	-1:
								setState(2);
								break;
							default:
								break;
						}
					}
				}
				// Switch back to walk when the attack animation finishes
				if(getAnimation() != null) {
					if(getAnimation().isFinished()) {
						setState(2);
					}
				}
				break;
			case	6:
				if(isOnGround() == false) {
					if(gravityApplied) {
						setVelocityY(getVelocityY()+4);
					} 
					else {
						gravityApplied = true;
					}
					GameScreen.moveAndCollide(this);
				}
				else {
					setVelocityY(0);
				}
				delay--;
				if(delay < 0) {
					setState(2);
				}
				velocityX = 0;
				break;
			default:
				break;
		}
		// Exiting actors are removed once outside the camera
		if(exiting && isInside(x, y, 0, 0, GameScreen.camera.getWidth(),
							GameScreen.camera.getHeight()) == false){
			GameScreen.removeEntity(this);
			return;
		}
		if(!airborne) {
			if(travelLimit == -1) {
				// -1 marks an unset patrol length; the default is 640.
				travelLimit = 640;
			}
			if(travelLimit == 0 && isState(2)) {
				setState(1);
			}
			else {
				travelled += Math.abs(velocityX);
				switch(direction) {
					case	1:
						if(travelled > travelLimit) {
							if(exiting) {
								GameScreen.removeEntity(this);
								break;
							}
							// Carry over any leftover movement
							setVelocityX(velocityX + (travelled - travelLimit));
							setDirection(2);
							travelled = 0;
						}
						break;
					case	2:
						if(travelled > travelLimit) {
							if(exiting) {
								GameScreen.removeEntity(this);
								break;
							}
							setVelocityX(velocityX - (travelled - travelLimit));
							setDirection(1);
							travelled = 0;
						}
						break;
					default:
						break;
				}
			}
		}
		// Vertical velocity lasts one frame only, because it is zeroed after it is applied.
		x += velocityX;
		y += velocityY;
		setVelocityY(0);
		updateBounds();
	}

	/**
	 * Checks whether the given other actor is within range in the facing
	 * direction and switches to the attacking state if so.
	 * @param target other actor
	 */
	public final void checkRange(Actor2 target) {
		if(isDying()) {
			return;
		}
		switch(direction) {
			case	1:
				if(x >= target.getX()) {
					// Range is inclusive, and only targets on the facing side count. An equal x
					// counts in either direction.
					if(x - target.getX() <= range) {
						setState(5);
						return;
					}
				}
				break;
			case	2:
				if(x <= target.getX()) {
					if(target.getX() - x <= range) {
						setState(5);
					}
				}
				break;
			default:
				break;
		}
	}

	public final void onEvent(Missile missile, int event) {

	}

	/**
	 * Applies a state change for the actor. Configures movement, hitbox and
	 * timers, then looks up the animation for the actor type and new state.
	 * @param state the new state to apply
	 */
	public void setState(int state) {
		// Any state change ends the busy flag of an attacking actor. Only the attack state sets it again.
		if(isState(5)) {
			setBusy(false);
		}
		// Type 8 cannot attack in mid-air. The call is ignored completely, so state and animation
		// stay unchanged.
		if(isType(8) && state == 5 && !isOnGround()) {
			return;
		}
		switch(state) {
			case 1:
			if(!isType(10)) {
				if(Math.abs(x - GameScreen.player.getX()) > range) {
					setDirection((GameScreen.getPlayer().getX() < getX()) ? 1 : 2);
				}
			}
			setVelocityX(0);
			break;
		case	2:
			if(airborne || isType(10)) {
				switch(getDirection()) {
					case    1:
					setVelocityX(-getSpeed());
					break;
				case    2:
					setVelocityX(getSpeed());
					break;
				default:
					break;
				}
			}
			else {
				if(!isType(10)) {
					if(Math.abs(x - GameScreen.player.getX()) > range) {
						setDirection((GameScreen.getPlayer().getX() < getX()) ? 1 : 2);
					}
				}
				if(travelLimit == 0) {
					// The nested call sets state 1 and its animation. Returning keeps state 2 from
					// overwriting them.
					setState(1);
					return;
				}
			}
			if(isType(8)) {
				// Launch upward
				setVelocityY(-32);
				setGrounded(false);
				gravityApplied = false;
			}
			break;
		case	3:
			// 45 frames; update counts timer down by one each frame.
			timer = 45;
			setVelocityX(0);
			break;
		case	5:
			setVelocityX(0);
			if(!isType(10)) {
				if(Math.abs(x - GameScreen.player.getX()) > range) {
					setDirection((GameScreen.getPlayer().getX() < getX()) ? 1 : 2);
				}
				else if(isType(4)) {
					setVelocityX((isFacing(1)) ? -5 : 5);
				}
			}
			setSpeed(baseSpeed);
			setBusy(true);
			break;
		case	6:
			hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
			updateBounds();
			setVelocityX(0);
			// update decrements first and leaves at -1, so this state lasts 61 updates.
			delay = 60;
			break;
		default:
			break;
		}
		frameCounter = 0;
		this.state = state;
		int currentType = this.type;
		// Build the animation index from the table on first use
		if(ActorTables.animationData == null) {
			if((ActorTables.animationData = Controller.loadTable(7)) == null) {
				ActorTables.animationIndex = null;
			}
			else {
				ActorTables.animationIndex = new int[ActorTables.animationData.lineCount][];
				for(int i = 0; i < ActorTables.animationIndex.length; i++) {
					String[] parts = LevelData2.split(ActorTables.animationData.getRow(i), "|");
					ActorTables.animationIndex[i] = new int[parts.length];
					for(int j = 0; j < ActorTables.animationIndex[i].length; j++) {
						ActorTables.animationIndex[i][j] = Controller.parseCell(ActorTables.animationData.getRow(i), j);
					}
				}
			}
		}
		Animation animation = null;
		if(ActorTables.animationIndex != null) {
			for(int i = 0; i < ActorTables.animationIndex.length; i++) {
				// Columns: 0 type, 1 state, 2 and 3 frames, 4 loop flag (>0), 5 delay, 6 repeat.
				// The first matching row wins. With no match, the animation is null.
				if(ActorTables.animationIndex[i][0] == currentType && ActorTables.animationIndex[i][1] == state) {
					animation = new Animation(ActorTables.animationIndex[i][4] > 0);
					animation.setFrames(ActorTables.animationIndex[i][2], ActorTables.animationIndex[i][3]);
					animation.setDelay(ActorTables.animationIndex[i][5]);
					animation.setRepeat(ActorTables.animationIndex[i][6]);
					break;
				}
			}
		}
		setAnimation(animation);
	}

	/**
	 * Spawns a projectile for the actor's attack, positioned at the actor and
	 * moving in its facing direction, and adds it to the pool.
	 */
	public void fireProjectile() {
		ensurePool();
		Command projectile = null;
		switch(type) {
			case 3:
				projectile = ActorFactory.create(23, this);
				// Types 3 and 10 take their vertical launch speed from the table's startY.
				projectile.setVelocityY(projectile.startY);
				break;
			case 5:
				projectile = ActorFactory.create(25, this);
				break;
			case 6:
				projectile = ActorFactory.create(26, this);
				break;
			case 9:
				projectile = ActorFactory.create(29, this);
				break;
			case 10:
				projectile = ActorFactory.create(30, this);
				projectile.setVelocityY(projectile.startY);
				break;
			default :
				break;
		}
		if(projectile != null) {
			projectile.setState(2);
			projectile.setDirection(direction);
			projectile.setPosition(x, y);
			// startX is a magnitude. It is negated when the projectile faces direction 1.
			projectile.setVelocityX(projectile.isFacing(2) ? projectile.startX : -projectile.startX);
			pool.add(projectile);
		}
	}

	/**
	 * Updates the bounds and the hitbox based on actor direction and, while
	 * attacking, the attack animation count.
	 */
	public void updateBounds() {
		switch(direction) {
			case	1:
				setBodyBox(x + bodyOffsetX - bodyWidth, y - bodyOffsetY, bodyWidth, bodyHeight);
				if(state == 5) {
					switch(type) {
						case	7:
							// The type 7 hitbox grows with the animation count. At counts 2 and 3
							// it is 50x26, starting 33 ahead. It is cleared after count 4.
							if(getAnimation().getFrame() <= 1) {
								hitOffsetX = 43;
								hitOffsetY = 42;
								hitWidth = 31;
								hitHeight = 13;
							}
							else if(getAnimation().getFrame() <= 3) {
								hitOffsetX = 33;
								hitOffsetY = 43;
								hitWidth = 50;
								hitHeight = 26;
							}
							else if(getAnimation().getFrame() <= 4) {
								hitOffsetX = 33;
								hitOffsetY = 34;
								hitWidth = 72;
								hitHeight = 33;
							}
							else {
								hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
							}
							break;
						case	8:
							if(getAnimation().getFrame() >= 3) {
								hitOffsetX = 4;
								hitOffsetY = 20;
								hitWidth = 37;
								hitHeight = 14;
							}
							else {
								hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
							}
							break;
						default:
							break;	
					}
				}
				else {
					hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
				}
				// Facing direction 1, the box is mirrored to extend left of x.
				setAttackBox(x - hitOffsetX - hitWidth, y - hitOffsetY, hitWidth, hitHeight);
				break;
			default:
				setBodyBox(x - bodyOffsetX, y - bodyOffsetY, bodyWidth, bodyHeight);
				if(state == 5) {
					switch(type) {
						case	7:
							if(getAnimation().getFrame() <= 1) {
								hitOffsetX = 43;
								hitOffsetY = 42;
								hitWidth = 31;
								hitHeight = 13;
							}
							else if(getAnimation().getFrame() <= 3) {
								hitOffsetX = 33;
								hitOffsetY = 43;
								hitWidth = 50;
								hitHeight = 26;
							}
							else if(getAnimation().getFrame() <= 4) {
								hitOffsetX = 33;
								hitOffsetY = 34;
								hitWidth = 72;
								hitHeight = 33;
							}
							else {
								hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
							}
							break;
						case	8:
							if(getAnimation().getFrame() >= 3) {
								hitOffsetX = 4;
								hitOffsetY = 20;
								hitWidth = 37;
								hitHeight = 14;
							}
							else {
								hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
							}
							break;
						default:
							break;	
					}
				}
				else {
					hitOffsetX = hitOffsetY = hitWidth = hitHeight = 0;
				}
				setAttackBox(x + hitOffsetX, y - hitOffsetY, hitWidth, hitHeight);
				break;
		}
	}

	public final void changeHealth(int value) {
		hp += value;
		// Zero or negative values are damage: hp at or below 0 means death (4), otherwise hurt
		// (3). Positive values raise hp with no cap and no state change.
		if(value <= 0) {
			if(hp <= 0) {
				setState(4);
			}
			else {
				setState(3);
			}
		}
	}

	public final boolean isType(int type) {
		return (this.type == type) ? true : false;
	}

	public final int getType() {
		return type;
	}

	/**
	 * Loads an attribute record for a given type, initializing the type, health, attack power, range,
	 * base speed, and other relevant properties.
	 *
	 * @param type the type/ID of the actor to be configured
	 */
	public void loadConfig(int type) {
		this.type = type;
		// An actor is placed standing on the floor; only a jump (type 8) leaves it.
		setGrounded(true);
		if(ActorTables.statData == null) {
			ActorTables.statData = Controller.loadTable(8);
		}
		String row;
		// The record is keyed by type in column 0. With no record, only the type is set.
		String[] rows = Controller.query(ActorTables.statData, new int[] {0}, new String[] {String.valueOf(this.type)});
		if(rows == null || rows.length < 1) {
			return;
		}
		row = rows[0];
		setMaxHealth(Controller.parseCell(row, 1));
		setHealth(getMaxHealth());
		setPower(Controller.parseCell(row, 2));
		range = Controller.parseCell(row, 3);
		baseSpeed = Controller.parseCell(row, 4);
		// The walking speed starts at the base speed; the attack state puts it back there.
		setSpeed(baseSpeed);
		setAnchorX(Controller.parseCell(row, 5));
		setAnchorY(Controller.parseCell(row, 6));
		// Fields 9 and 10 come before 7 and 8, matching the argument order of setHitBox.
		setHitBox(Controller.parseCell(row, 9), Controller.parseCell(row, 10), Controller.parseCell(row, 7), Controller.parseCell(row, 8));
		setScore(Controller.parseCell(row, 15));
		int itemCount = 0;
		int i, j;
		// Fields 11 (ids) and 12 (counts) are paired by index, and surplus entries in the longer
		// list are ignored. For example, ids [5,7] with counts [2,1] give items 5, 5, 7.
		for(i = 0; i < Controller.parseIntArray(Controller.getField(row, 11)).length; i++) {
			if(i < Controller.parseIntArray(Controller.getField(row, 12)).length) {
				itemCount += Controller.parseIntArray(Controller.getField(row, 12))[i];
			}
			else {
				break;
			}
		}
		ActionCommand[] drops = new ActionCommand[itemCount];
		int ctr = 0;
		for(i = 0; i < Controller.parseIntArray(Controller.getField(row, 11)).length; i++) {
			if(i < Controller.parseIntArray(Controller.getField(row, 12)).length) {
				for(j = 0; j < Controller.parseIntArray(Controller.getField(row, 12))[i]; j++) {
					drops[ctr] = new ActionCommand(Controller.parseIntArray(Controller.getField(row, 11))[i]);
					ctr++;
				}
			}
			else {
				break;
			}
		}
		setItems(drops);
		offsetX = Controller.parseCell(row, 13);
		offsetY = Controller.parseCell(row, 14);
	}

	/** The patrol or travel length: a map actor's parameter, a boss missile's crossing. */
	public final void setTravelLimit(int limit) {
		travelLimit = limit;
	}

	public final int getBaseSpeed() {
		return baseSpeed;
	}

	public final void setBaseSpeed(int speed) {
		baseSpeed = speed;
	}
}
