package unnamed;

public final class GameScreen {

	public static GameScreen instance;

	public static int stage;
	public static boolean paused;
	public static boolean fastMode;

	public static boolean soundOn;

	public static int aiMode;
	private static int lastColumn = -1;
	private static int frameTick;
	private int anchorV;
	private int anchorZ;
	private byte phase2;
	private boolean dirty2;

	public Controller hero;
	public static PlayerState player;
	public static EntityList entities;

	private static EntityList effectList;
	private static Trigger[] dialogs;
	private static int triggerCount;
	private static int[] rewardFlags;

	private byte[] mapData;
	private ProgressBar cutscene;
	public boolean dirty = false;
	private int scrollX;
	private int scrollY;
	public static GameCanvas display;

	private static int cursorY = 0;

	private static int cursorX = 0;

	private static int fontSize;

	public static boolean cancelled;

	public static Tilemap camera;

	// Creates a trigger for every map tile of type 13 or 18.
	private static void buildTriggers() {
		// With no triggers counted, the previous dialogs array is left in place.
		if (triggerCount <= 0) {
			return;
		}
		// Assumes triggerCount is at least the number of type 13 and 18 tiles; the index below is
		// never checked against the array length.
		dialogs = new Trigger[triggerCount];
		int index = 0;
		int[][] tiles = camera.getTileMap();
		int i = 0;
		for (; i < camera.getTileCount(); ++i) {
			int val = 0;
			int gameScreenStage = 0;
			if (tiles[i][2] == 13 || tiles[i][2] == 18) {
				switch (tiles[i][2]) {
				case 13:
					// A type 13 tile packs two values into column 3: the thousands give the layer
					// and the remainder the start value. For example, 2005 gives layer 2 with a
					// start Y of 5.
					val = tiles[i][3] / 1000;
					gameScreenStage = tiles[i][3] % 1000;
					break;
				case 18:
					val = 1;
					gameScreenStage = 0;
					break;
				}
				dialogs[index] = new Trigger();
				dialogs[index].setLayer(val);
				dialogs[index].setDuration(tiles[i][4] + 1);
				switch (val) {
				case 1:
					dialogs[index].setStartX(gameScreenStage);
					break;
				case 2:
					dialogs[index].setStartY(gameScreenStage);
					break;
				}
				// The start offset set just above is read back here, so setStartX/setStartY must
				// run before the position is computed.
				dialogs[index].setPosition(tiles[i][0] + dialogs[index].getX(), tiles[i][1] + dialogs[index].getY());
				dialogs[index].setAlign(0 | 2);
				++index;
			}
		}
	}

	public static void addEntity(Missile missile) {
		if (entities == null) {
			entities = new EntityList();
		}
		entities.add(missile);
	}

	public static void removeEntity(Missile missile) {
		if (entities == null) {
			return;
		}
		entities.remove(missile);
	}

	private static boolean useItems(Item[] items) {
		if (items == null) {
			return false;
		}
		// While the player has flag 0b10010, every item list counts as handled and nothing is
		// consumed.
		if (player.hasFlag(0b10010)) {

			return true;
		}
		// This becomes true for any unflagged usable item, even one the player cannot use yet.
		boolean anyUsable = false;
		int i = 0;
		while (i < items.length) {
			if (items[i] != null && !items[i].hasFlag(4) && items[i].isUsable()) {
				anyUsable = true;
				if (player.canUse(items[i])) {
					switch (items[i].getKind()) {
					case 4:
						instance.queueAction(1);
						player.addCoins(1);
						player.spawnAt(player, 11, 0, -(player.width / 2));
						player.spawnProjectile(player, 12, 0, -(player.width / 2), 34 * 5, 7, new int[] {0x04, 0x01});
						GameCanvas.playEffect(4);
						// Only kinds 4, 1, 3 and 2 record the reward, and only for items with a
						// non-negative slot.
						if (items[i].slotIndex >= 0) {
							rewardFlags[items[i].slotIndex] = 1;
						}
						break;
					case 21:
						player.spawnAt(player, 11, 0, -(player.width / 2));
						break;
					case 1:
						instance.queueAction(10);
						player.changeUnits(1);
						player.spawnAt(player, 10, 0, 0);
						GameCanvas.playEffect(6);
						if (items[i].slotIndex >= 0) {
							rewardFlags[items[i].slotIndex] = 1;
						}
						break;
					case 3:
						instance.queueAction(12);
						player.addStock(1);
						player.spawnAt(player, 10, 0, 0);
						player.spawnProjectile(player, 12, 0, -(player.width / 2), 70,
								11 * 4, new int[] {items[i].getKind()});
						GameCanvas.playEffect(5);
						if (items[i].slotIndex >= 0) {
							rewardFlags[items[i].slotIndex] = 1;
						}
						break;
					case 2:
						instance.queueAction(11);
						player.setMaxUnits(player.getUnits() + 1);
						player.setUnits(player.getUnits());
						player.spawnAt(player, 10, 0, 0);
						GameCanvas.playEffect(5);
						if (items[i].slotIndex >= 0) {
							rewardFlags[items[i].slotIndex] = 1;
						}
						break;
					case 5:
						instance.queueAction(4);
						player.addCoins(1);
						player.spawnAt(player, 11, 0, -(player.width / 2));
						player.spawnProjectile(player, 12, 0, -(player.width / 2), 34 * 10,
								10, new int[] {0x05});
						player.setVisible(true);
						GameCanvas.playEffect(7);
						break;
					case 6:
						instance.queueAction(13);
						player.spawnAt(player, 11, 0, -(player.width / 2));
						player.addExperience(5);
						GameCanvas.playEffect(4);
						break;
					case 7:
						instance.queueAction(13);
						player.spawnAt(player, 11, 0, -(player.width / 2));
						player.addExperience(10);
						GameCanvas.playEffect(4);
						break;
					case 8:
						instance.queueAction(13);
						player.spawnAt(player, 11, 0, -(player.width / 2));
						player.addExperience(50);
						GameCanvas.playEffect(4);
						break;
					}
					// This runs for every kind the player could use, including kinds not listed in
					// the switch.
					items[i].setUsed(false);
				}
			}
			++i;
		}
		return anyUsable;
	}

	public final void updateEntities(EntityList list, boolean active) {
		if (player.hasFlag(0b10010)) {
			return;
		}
		if (list == null) {
			return;
		}
		int i = 0;
		for (; i < list.count; ++i) {
			Missile missile = (Missile) list.get(i);
			if (missile != null && missile.isActiveAt(0) || missile != null && missile.isVisibleAt(0)) {
				if (missile.getItems() != null) {
					boolean notUsed = !GameScreen.useItems(missile.getItems());
					// The entity is dropped only when none of its items were used, it has flag 4,
					// and its behavior has finished.
					if (notUsed && missile.hasFlag(4) && missile.getBehavior().isDone()) {
						list.removeAt(i);
					}
				}
				if (!missile.hasFlag(4)) {
					// The difference is signed, so a missile anywhere to the left of the player
					// also passes this range test.
					if (aiMode == 0 && missile.getX() - player.getX() <= 110 && player.getX() >= 1220) {
						instance.queueAction(2);
					}
					if ((aiMode == 1 && missile.isType(6) && missile.getX() - player.getX()
							<= 110) && (player.isAlert() || player.autoAim) && !player.hasFlag(0b10010)) {
						instance.queueAction(14);
					}
					if (player.canGrab(missile)) {
						// A falling player above a missile with flag 3 or 4 lands on it. The
						// player is placed 4 above its hit offset and bounced up 24, and no damage
						// is taken.
						if (player.getDy() > 0 && player.getPosY() < missile.getPosY() && (player.hasFlag(0x3)
								|| player.hasFlag(0x4))) {
							player.setPosY(missile.getPosY() - missile.hitOffset - 4);
							player.moveY(-4 * 6);
							player.setState(7);
							missile.setState(2 * 3);
						} else if (player.getCooldown() <= 0 && !missile.hasFlag(6)) {
							// Facing 2 means the missile is to the player's right.
							player.setFacing(player.getX() < missile.getX() ? 2 : 1);
							player.changeUnits(-missile.getPower());
						}
					} else if (player.canHit(missile) && !missile.hasFlag(6) && player.getCooldown() <= 0) {
						player.setFacing(player.getX() < missile.getX() ? 2 : 1);
						player.changeUnits(-missile.getPower());
					}
					if (player.isTargeting(missile)) {
						missile.setFacing(player.getX() > missile.getX() ? 2 : 1);
						missile.addPoints(-player.getPower());
					}
				}
				if (missile.canCollide(player) && player.getCooldown() <= 0) {
					player.setFacing(player.getX() < missile.getX() ? 2 : 1);
					player.changeUnits(-missile.getPower());
				}
				// Every missile that was processed is cleared here, whether or not anything hit.
				missile.clearEffect();
			}
		}
	}

	private static void adjustMove(Actor actor) {
		int height = actor.getHeight();
		int type = actor.getType();
		// Flag 1 forces horizontal movers into state 2 so they start moving this call.
		if (actor.hasFlag(1)) {
			switch (type) {
			case 0x01:
			case 0x02:
				actor.setState(2);
				break;
			}
		}
		// Only states 1 and 2 move, and state 1 is promoted to 2 first.
		switch (actor.getState()) {
		case 0x02:
			break;
		case 0x01:
			actor.setState(2);
			break;
		default:
			return;
		}
		int speed = actor.getSpeed();
		switch (actor.getType()) {
		case 0x01:
			actor.moveX(-speed);
			break;
		case 0x02:
			actor.moveX(speed);
			break;
		case 0x03:
			actor.moveY(-height);
			break;
		case 0x04:
			actor.moveY(height);
			break;
		}
	}

	private void applyMove(final int dir) {
		int step = 0;
		// If the player is not already moving in dir and is not flagged 3 or 4, the first press
		// only turns the player.
		if (!player.isState(dir) && !player.hasFlag(3)
				&& !player.hasFlag(4)) {
			player.setFacing(dir);
			return;
		}
		if (player.hasFlag(1)) {
			switch (dir) {
			case 1:
			case 2:
				player.setState(2);
				break;
			case 3:
				// A climb starts only on an overlay tile. Tile 32 refuses an upward start and tile
				// 31 a downward one.
				if (!isOverlayState(tileAtOffset(player, 0, 0))) {
					return;
				}
				if (tileAtOffset(player, 0, 0) == 32) {
					return;
				}
				player.setState(12);
				break;
			case 4:
				if (!isOverlayState(tileAtOffset(player, 0, 0))) {
					return;
				}
				if (tileAtOffset(player, 0, 0) == 31) {
					return;
				}
				player.setState(12);
				break;
			}
		}
		if (!player.hasFlag(100)) {
			player.setFacing(dir);
		}
		// With autoAim on, the step is a fixed 7 regardless of state or tile.
		if (player.autoAim) {
			step = 7;
		} else {
			label_generic: {
				switch (player.getState()) {
				case 2:
				case 6:
					switch (tileAtOffset(player, 0, 0)) {
					case -1:
						step = 7;
						player.getX();
						player.setX(player.getX() + (dir == 2 ? step : -step));
						player.updateAnimation();
						player.setState(3);
						player.moveY(0);
						break;
					case 1:
					case 2: {
						step = 7;
						final int xOffset = dir == 2 ? step : -step;
						// If the tile one step ahead is empty, the player drops off the edge:
						// nudged 3 across and 1 down, with a shorter step of 5.
						if (tileAtOffset(player, xOffset, 0) == -1) {
							player.setState(3);
							player.moveY(0);
							player.setX(player.getX() + (dir == 2 ? 3 : -3));
							player.setPosY(player.getPosY() + 1);
							step = 5;
						}
					}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
						// This uses integer division, so the steer amount is truncated.
						steerSprite(player, 10 * MathUtil.sin(45) / 1000);
						return;
					case 31:
					case 32:
						step = 7;
						break;
					}
					break label_generic;
				case 3:
				case 4:
				case 7:
					step = 7;
					break label_generic;
				case 8:
					player.setState(9);
					break;
				case 9:
					break;
				case 10:
					step = 3;
					break label_generic;
				case 12: {
					// climbing: move along the ladder and stop at the tile edge
					Actor climber = player;
					int climbDir = -1;
					switch (tileAtOffset(climber, 0, 0)) {
					case 31:
						if (climber.isState(3)) {
							climbDir = 1;
							break;
						}
						climbDir = 4;
						break;
					case 32:
						if (!climber.isState(4)) {
							climbDir = 3;
							break;
						}
						climbDir = 2;
						break;
					case 33:
						if (climber.isState(3)) {
							climbDir = 1;
							break;
						}
						climbDir = 2;
						break;
					}
					// The target is the bottom of the current row minus the ground offset. With a
					// tile height of 16, a ground offset of 2 and posY 40, row is 2 and the target
					// is 46.
					int row = climber.getPosY() / camera.getTileHeight();
					switch (climbDir) {
					case 1:
						climber.moveY(-5);
						return;
					case 2:
						climber.moveY(5);
						return;
					case 3:
						// When the 5-pixel step would pass the target, the climber snaps exactly
						// onto it and the climb ends.
						if (climber.getPosY() - 5 <= (row + 1) * camera.getTileHeight() - camera.getGroundOffset()) {
							climber.moveY((row + 1) * camera.getTileHeight() - camera.getGroundOffset() - climber.getPosY());
							finishClimb(climber);
							return;
						}
						climber.moveY(-5);
						return;
					case 4:
						if (climber.getPosY() + 5 >= (row + 1) * camera.getTileHeight() - camera.getGroundOffset()) {
							climber.moveY((row + 1) * camera.getTileHeight() - camera.getGroundOffset() - climber.getPosY());
							finishClimb(climber);
							return;
						}
						climber.moveY(5);
						break;
					}
					return;
				}
				case 99:
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2:
						// State 99 accelerates: the step is |dx|+1 (a dx of 3 gives 4) until |dx|
						// reaches 10. After that it is capped at 7 and the state returns to 2.
						if (Math.abs(player.getDx()) < 10) {
							step = Math.abs(player.getDx()) + 1;
						} else {
							step = 7;
							player.setState(2);
						}
						if (tileAtOffset(player, dir == 2 ? step : -step, 0) == -1) {
							player.setState(3);
							player.moveY(0);
						}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						int speed;
						if (Math.abs(player.getDx()) == Math.abs(player.getDy())) {
							if (Math.abs(player.getDx()) < 7) {
								speed = Math.abs(player.getDx()) + 1;
							} else {
								speed = 7;
								player.setState(2);
							}
						} else if (Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) < 7) {
							speed = Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) + 1;
						} else {
							speed = 7;
							player.setState(2);
						}
						steerSprite(player, speed);
						return;
					}
					}
					break label_generic;
				case 100:
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2: {
						// With no direction, state 100 slows by 1 per call and becomes state 1 at
						// rest. Reversing slows by 2 and switches to state 99 once the step
						// reaches zero or below.
						if (dir == 0) {
							if (Math.abs(player.getDx()) > 0) {
								step = Math.abs(player.getDx()) - 1;
							} else {
								player.setState(1);
							}
						} else if (player.isState(dir)) {
							player.setState(99);
						} else if (Math.abs(player.getDx()) > 0) {
							step = Math.abs(player.getDx()) - 2;
							if (step <= 0) {
								player.setFacing(dir);
								player.setState(99);
							}
						}
						final int xOffset2 = dir == 2 ? step : -step;
						if (tileAtOffset(player, xOffset2, 0) == -1) {
							player.setState(3);
							player.moveY(0);
						}
					}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						if (dir == 0) {
							if (Math.abs(player.getDx()) == Math.abs(player.getDy())) {
								if (Math.abs(player.getDx()) > 0) {
									step = Math.abs(player.getDx()) - 1;
								} else {
									player.setState(1);
								}
							} else if (Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) > 0) {
								step = Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) - 1;
							} else {
								player.setState(1);
							}
						} else if (player.isState(dir)) {
							player.setState(99);
						} else if (Math.abs(player.getDx()) == Math.abs(player.getDy())) {
							if (Math.abs(player.getDx()) > 0) {
								step = Math.abs(player.getDx()) - 2;
								if (step <= 0) {
									player.setFacing(dir);
									player.setState(99);
								}
							}
						} else if (Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) > 0) {
							step = Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) - 2;
							if (step <= 0) {
								player.setFacing(dir);
								player.setState(99);
							}
						}
						steerSprite(player, step);
						return;
					}
					}
					break label_generic;
				// State 101 keeps the current speed for one call, then hands over to the slowing
				// state 100.
				case 101:
					switch (tileAtOffset(player, 0, 0)) {
					case 1:
					case 2:
						step = Math.abs(player.getDx());
						player.setState(100);
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						int speed;
						if (Math.abs(player.getDx()) == Math.abs(player.getDy())) {
							if (Math.abs(player.getDx()) < 7) {
								speed = Math.abs(player.getDx()) + 1;
							} else {
								// On slopes, state 101 caps the speed at 5 rather than 7.
								speed = 5;
								player.setState(2);
							}
						} else if (Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) < 7) {
							speed = Math.max(Math.abs(player.getDx()), Math.abs(player.getDy())) + 1;
						} else {
							speed = 5;
							player.setState(2);
						}
						steerSprite(player, speed);
						return;
					}
					}
					break label_generic;
				default:
					return;
				}
				// states 8 and 9 continue here
				switch (tileAtOffset(player, 0, 0)) {
				case 1:
				case 2:
					step = 7;
					break;
				case 4:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
					steerSprite(player, 7);
					return;
				case 31:
				case 32:
					step = 7;
					break;
				}
			}
		}

		// The step is applied along the player's type, not dir. It stays 0 whenever no case above
		// set it.
		switch (player.getType()) {
			case 1:
				player.moveX(-step);
				break;
			case 2:
				player.moveX(step);
				break;
			case 3:
				player.moveY(0);
				break;
			case 4:
				player.moveY(0);
				break;
		}
		player.updateAnimation();
	}
}
