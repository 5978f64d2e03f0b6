package unnamed;

/**
 * Play-state holder for one screen. Many fields are static, so they are shared across every
 * GameScreen and are not cleared by reset unless named there.
 */
public final class GameScreen {

	public static int stage;

	private static int lastRow = -1;

	private static int lastColumn = -1;

	public static GameScreen2 display;
	public static GameScreen instance;

	private static int frameTick = 0;
	private static int stepTick = 0;
	private byte phase2;
	private boolean dirty2;
	private boolean hasMultiLine;
	private int fontSize;
	private int scrollX;
	private int anchorZ;
	private int anchorW;
	private int anchorV;

	private static int cursorX;
	public static boolean paused;
	public static boolean soundOn;
	public static boolean cancelled;

	public static Viewport camera;

	public Controller hero;
	public static int frameIndex;

	private int startX;
	private int startY;
	private int facing2;

	public static Hero player;
	private static TileMap2[] activeHandles;
	public static EntityList entities;
	private static EntityList activeSprites;

	private static Trigger[] dialogs;
	private Marker[] decorations;
	private int currentSlot;
	private LevelData2 textBox;
	private byte[] mapData;
	/**
	 * -1 means no slot has been recorded yet; reset puts it back to -1.
	 */
	private int lastSlot = -1;
	private int mapType;
	private int delay = Display2.between(300, 600);
	private static int blinkCount;
	private static int checkpointY;
	private static int bannerTimer;

	public boolean dirty = false;

	/**
	 * Prepares a fresh start at the given spot and facing, then always ends by entering state 2.
	 * The checkpoint is re-applied only when frameIndex is 0, a player exists and phase2 is not 4.
	 */
	public final void reset(int startX, int startY, int facing) {
		lastSlot = -1;
		this.startX = startX;
		this.startY = startY;
		this.facing2 = facing;
		blinkCount = -1;
		checkpointY = -1;
		bannerTimer = 0;
		// The delay is drawn again on every reset, so it can differ from the value set when the
		// object was created.
		delay = Display2.between(300, 600);
		if (frameIndex == 0) {
			cursorX = 0;
		}

		if (frameIndex == 0) {
			if (player != null) {
				if (phase2 != 4) {
					player.setCheckpoint(player.getCheckpoint());
				}
			}
		}
		this.enterState((byte) 2);
	}

	/**
	 * Returns {x, y} of the last ready handle whose kind matches. It returns {0, 0} when nothing
	 * matches or there are no handles, so a real hit at the origin looks the same as no hit.
	 */
	private static int[] findCoordinates(int type) {
		int[] coords = new int[2];
		if (activeHandles == null) {
			return coords;
		}

		for (int idx = 0; idx >= 0 && idx < activeHandles.length; ++idx) {
			if (activeHandles[idx] == null) continue;
			if (!activeHandles[idx].isReady(0)) continue;

			if (activeHandles[idx].kind == type) {
				coords[0] = activeHandles[idx].getX();
				coords[1] = activeHandles[idx].getY();
			}
		}
		return coords;
	}

	
	/**
	 * True while any dialog is visible, opening or closing, while the menu dialog is open, or
	 * while a panel is open.
	 */
	public static boolean isAnyModeActive() {
		if (!Dialog2.isVisible() 
			&& !Dialog2.isClosing() 
			&& !Dialog2.isOpening() 
			&& !MenuScreen.dialogOpen
			&& !isPanelOpen()) {
			return false;
		}
		return true;
	}
	

	/**
	 * Shows every type-5 actor, but only while the player is inactive. player must be non-null
	 * once any non-null sprite is present.
	 */
	public static void triggerAllSprites() {
		if (activeSprites == null) return;
		int i = 0;
		while (i >= 0 && i < activeSprites.size) {
			Actor2 object;
			if (activeSprites.get(i) == null) {
				++i;
				continue;
			}
			Actor2 actor = object = activeSprites.get(i);
			if (actor.isType(5) 
				&& !player.active) {
				actor.setVisible(true);
			}
			++i;
		}
	}

	/**
	 * Advances each marker that still has frames left by one step. Its offset moves 15 per step,
	 * down when reverse is set and up otherwise. Example: frames 4, offset 0, not reversed gives
	 * offset 60 after four calls, and the marker then stays still.
	 */
	private void animateItems() {
		if (decorations == null) return;
		int i = 0;
		while (i >= 0 && i < decorations.length) {
			Marker object;
			if (decorations[i] == null) {
				++i;
				continue;
			}
			Marker item = object = decorations[i];
			if (item.frames > 0) {
				if (item.reverse) {
					Marker item2 = item;
					item2.offset -= 15;
				} else {
					Marker item2 = item;
					item2.offset += 15;
				}
				Marker marker = item;
				marker.frames -= 1;
			}
			++i;
		}
	}

	/**
	 * Rewinds the current slot's marker to frame 0. currentSlot is only checked against 0, so it
	 * must also be below decorations.length.
	 */
	private void clearSelectedItem() {
		if (decorations == null) {
			return;
		}
		if (currentSlot < 0) {
			return;
		}
		if (decorations[currentSlot] == null) {
			return;
		}
		Marker object = decorations[currentSlot];
		int n = 0;
		Marker slot = object;
		slot.frame = n;
	}

	/**
	 * data layout: characters 0-1 are the slot, 2-3 are the frame counting from 1, 4 is skipped,
	 * and the text starts at 5. Example: "0307 Hello" selects slot 3, frame 6, text "Hello". Input
	 * shorter than 5 characters or with non-digits in 0-3 throws.
	 */
	private void loadMap(String data) {
		// Every marker is switched off first, so at most the one named in data ends up active.
		if (decorations != null) {
			int i = 0;
			while (i >= 0 && i < decorations.length) {
				if (decorations[i] == null) {
					i += 1;
					continue;
				}
				Marker marker = decorations[i];
				boolean flag = false;
				Marker marker2 = marker;
				marker2.active = flag;
				i += 1;
			}
		}
		int slot = Integer.parseInt(data.substring(0, 4).substring(0, 2));
		int n = Integer.parseInt(data.substring(0, 4).substring(2));
		if (instance.decorations != null
				&& instance.decorations[slot] != null) {
			GameScreen d = instance;
			Marker marker3 = d.decorations[slot];
			int n1 = n - 1;
			Marker marker4 = marker3;
			marker4.frame = n1;
			instance.decorations[slot].active = true;
			instance.currentSlot = slot;
		}

		String scrollX = data.substring(5);

		this.textBox = new LevelData2();

		this.textBox.width = 2;
		this.textBox.height = 0;
		
		this.textBox.setText(scrollX);

		// Only mapType 0 and 1 lay the text out. Any other value leaves the box unlaid.
		switch (mapType) {
	 		default: {
	 			break;
	 		}
	 		case 0: {
	 			this.textBox.layout(94, 45, "\n", "$", false, true);
	 			break;

	 		}
	 		case 1: {
	 			this.textBox.layout(600, 60, "\n", "$", false, true);
	 			break;
	 		}
	 	}
		display.dialog.resetKeys();
	}

	/**
	 * Moves one actor by its velocity against the tile map. Vertical motion is resolved first,
	 * then a horizontal push-out against slope and corner tiles. Integer division truncates toward
	 * zero, so coordinates from -cols+1 to -1 fall in column 0.
	 */
	public static void moveAndCollide(Actor2 actor) {
		int tileAtXRange;
		int tileAtXRange2;
		int tileAtYRange;
		int tileAtYRange2;
		if (actor.getDy() < 0) {
			// The head's column span depends on facing. For facing 2 it runs from x-offsetLeft
			// rightward by offsetRight; facing 1 is the mirror image.
			if (actor.isFacing(2)) {
				tileAtXRange = (actor.getX() - actor.offsetLeft)
					/ camera.getTileCols();
				tileAtXRange2 = (actor.getX() - actor.offsetLeft + actor.offsetRight)
									/ camera.getTileCols();
				
			} else if (actor.isFacing(1)) {
				tileAtXRange = (actor.getX() + actor.offsetLeft - actor.offsetRight)
									/ camera.getTileCols();
				tileAtXRange2 = (actor.getX() + actor.offsetLeft)
									/ camera.getTileCols();
			} else {
				tileAtXRange = actor.getX() / camera.getTileCols();
				tileAtXRange2 = tileAtXRange;
				
			}
			
			tileAtYRange = (actor.getY() - actor.offsetTop)
				/ camera.getTileRows();
			tileAtYRange2 = (actor.getY() - actor.offsetTop + actor.getDy())
									/ camera.getTileRows();
			
			// Rows are scanned from the head upward through the rise. break leaves only the column
			// scan, so a blocking tile higher up overwrites Y again. The topmost 99 tile found
			// decides the final position.
			for (int row = tileAtYRange; row >= tileAtYRange2; --row) {
				int col = tileAtXRange;
				for (int tol = col; tol <= tileAtXRange2; ++tol) {
					int intersect;
					if ((intersect = GameScreen.tileAt(row, tol)) == 99
							|| intersect == 99) {
						// Puts the head one pixel below the blocking tile's bottom edge.
						actor.setY((row + 1) * camera.getTileRows() + actor.offsetTop + 1);
						actor.setDy(0);
						actor.applyMove();
						
						break;
					}
				}
			}
		} else {
			int newX = actor.getX() / camera.getTileCols();
			int newY = actor.getY() / camera.getTileRows();
			int newYY = (actor.getY() + actor.getDy()) / camera.getTileRows();
			int slope;
			
			// Triggers are tested only for a moving Hero. Other actors go straight to the tile
			// scan.
			if (GameScreen.dialogs == null 
					|| actor.isStopped()
					|| !(actor instanceof Hero)) {
				tileAtXRange = newY;
				tileAtXRange2 = newX;
			} else {
				slope = 0;
				
				while (slope >= 0 && slope < GameScreen.dialogs.length) {
					// A trigger counts if it holds the current point or the point halfway through
					// this frame's fall.
					if (GameScreen.dialogs[slope] == null 
						|| !GameScreen.dialogs[slope].contains(actor.getX(), actor.getY()) 
						&& !GameScreen.dialogs[slope].contains(actor.getX(), actor.getY() + actor.getDy() / 2)) {
						++slope;
						continue;
					}
					GameScreen.dialogs[slope].activate();
					// With effect 18 the trigger is still activated but does not catch the hero,
					// and the fall goes on.
					if (((Hero)actor).hasEffect(18)) {
						++slope;
						continue;
					}
					// Centres the actor in the trigger box. Example: boxY 100, boxHeight 40,
					// height 20 gives Y 110.
					actor.setY(GameScreen.dialogs[slope].boxY
										+ (GameScreen.dialogs[slope].boxHeight - GameScreen.dialogs[slope].getHeight()) / 2);
					actor.setDy(0);
					actor.applyMove();
		 			switch (GameScreen.dialogs[slope].getType()) {
						default: {
							break;
						}
		 				case 5:
		 				case 6: {
							GameScreen.dialogs[slope].setState(3);
							break;
						}
		 			}
		 	
					((Hero)actor).setTarget(true, GameScreen.dialogs[slope]);
					actor.setAction(1);
					switch (GameScreen.dialogs[slope].getType()) {
						default: {
							break;
						}
						case 5:
	 				    case 6: {
							instance.queueAction(7);
							break;
						}
					}
					actor.applyMove();
					
					// A caught hero skips the tile scan and the horizontal pass for this frame.
					return;
				}
				
				// From here tileAtXRange holds the start row and tileAtXRange2 the column. They
				// are not X ranges.
				tileAtXRange = newY;
				tileAtXRange2 = newX;
			}
	 		
			for (slope = tileAtXRange; slope <= newYY; slope++) {
				int tile = GameScreen.tileAt(slope, tileAtXRange2);

				if (!GameScreen.isGameplayState(tile)) {
					continue;
				}

				if (GameScreen.isActionState(tile)) {
				switch (tile) {
					case 4:
					case 5: {
						// xrr is the actor's X within its tile. For tiles 4 and 5 the surface
						// rises one pixel per pixel rightward from the tile's bottom. Example:
						// rows 16, row 2, xrr 5 gives surface 43.
						int xrr = (actor.getX() - actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols());
						if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - xrr) {
							actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
							// On a column boundary xrr is 0, so the target would be (row+1)*rows,
							// which divides into the row below. One pixel less keeps the actor in
							// this row. Example: 48/16 = 3, but 47/16 = 2.
							if (actor.getX() % GameScreen.camera.getTileCols() == 0) 
								actor.setDy(actor.getDy() - 1);
							activateActor(actor);
						}
						break;
					}
					case 6:
		 			case 7: {
		 				int xrr = (actor.getX() - actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols());
						// Tiles 6 and 7 mirror 4 and 5. The surface starts at the tile's top and
						// drops one pixel per pixel rightward.
						if (actor.getY() + actor.getDy() >= slope * GameScreen.camera.getTileRows() + xrr) {
							actor.setDy(slope * GameScreen.camera.getTileRows() + xrr - actor.getY());
							activateActor(actor);
						}
		 		 		break;
		 			}
					// Tiles 8 to 11 combine a sloped part with a flat ledge at getTag above the
					// tile bottom. Which part applies depends on the actor's X within the tile.
					case 8: {
						int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
						int b2 = GameScreen.camera.getTag();
						if (actor.getX() - bb > b2) {
							int xrr = (actor.getX() - bb);
							if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - xrr) {
								actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileCols() == 0) actor.setDy(actor.getDy() - 1);
								activateActor(actor);
							}
						} else if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
							actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
							activateActor(actor);
						}
						break;
					}
					case 9: {
						int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
						int b2 = GameScreen.camera.getTileCols() - GameScreen.camera.getTag();
						if (actor.getX() - bb < GameScreen.camera.getTileCols() - b2) {
							int xrr = (actor.getX() - bb);
							if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - xrr) {
								actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileCols() == 0) actor.setDy(actor.getDy() - 1);
								activateActor(actor);
							}
						} else if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
							actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
							activateActor(actor);
						}
						break;
					}
					case 10: {
						int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
						int b2 = GameScreen.camera.getTileCols() - GameScreen.camera.getTag();
						if (actor.getX() - bb > b2) {
							int xrr = (actor.getX() - bb);
							if (actor.getY() + actor.getDy() >= slope * GameScreen.camera.getTileRows() + xrr) {
								actor.setDy(slope * GameScreen.camera.getTileRows() + xrr - actor.getY());
								activateActor(actor);
							}
						}
						else if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() 
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
							actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
							activateActor(actor);
						}
						break;
					}
					case 11: {
						int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
						int b2 = GameScreen.camera.getTag();
						if (actor.getX() - bb < GameScreen.camera.getTileCols() - b2) {
							int xrr = (actor.getX() - bb);
							if (actor.getY() + actor.getDy() >= slope * GameScreen.camera.getTileRows() + xrr) {
								actor.setDy(slope * GameScreen.camera.getTileRows() + xrr - actor.getY());
								activateActor(actor);
							}
						} else if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() 
								&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
							actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
							activateActor(actor);
						}
						break;
					}
				}
				} else if (actor.getY() + actor.getDy() >= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
 		 		 		 	&& actor.getY() <= (slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
					actor.setDy((slope + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
					activateActor(actor);
				}
			}
		}
		
		actor.applyMove();
		// A stopped actor skips the horizontal pass.
		if (actor.isStopped()) return;
		
		int nextX = actor.getX() + actor.getDx();
		int nextY = actor.getY() + actor.getDy();
		int xrr = nextX / GameScreen.camera.getTileCols();
		int tx2 = nextY / GameScreen.camera.getTileRows();
		int xrr3 = xrr * GameScreen.camera.getTileCols();
		int xr22 = tx2 * GameScreen.camera.getTileRows();
		int tile = GameScreen.tileAt(tx2, xrr);
	 	switch (tile) {
	 		case 4:
	 		case 5:
	 		case 8:
			{
				int yrr = xr22 + GameScreen.camera.getTileRows();
				
				// If the next point is farther from the tile's left edge than from its bottom, it
				// is inside the slope. X is pulled back by the difference.
				if (Math.abs(nextX - xrr3) > Math.abs(nextY - yrr)) {
					actor.setX(nextX - (Math.abs(nextX - xrr3) - Math.abs(nextY - yrr)));
					activateActor(actor);
				}
				break;
	 		}
			case 6:
			case 7:
			case 11: {
				int xrr2 = xrr3 + GameScreen.camera.getTileCols();
				int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextX - xrr2) > Math.abs(nextY - yrr)) {
					actor.setX(nextX + (Math.abs(nextX - xrr2) - Math.abs(nextY - yrr)));
					activateActor(actor);
	 			}
	 			break;
	 		}
			case 9: {
	 			int yrr = xr22 + GameScreen.camera.getTileRows();
	 			if (Math.abs(nextY - yrr) < GameScreen.camera.getTag() 
	 		 		&& Math.abs(nextX - xrr3) > Math.abs(nextY - yrr)) {
	 				actor.setX(nextX - (Math.abs(nextX - xrr3) - Math.abs(nextY - yrr)));
	 				activateActor(actor);
	 		 	}
	 			break;
	 		}
			case 10: {
	 			int xrr2 = xrr3 + GameScreen.camera.getTileCols();
	 			int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextY - yrr) < GameScreen.camera.getTag() 
						&& Math.abs(nextX - xrr2) > Math.abs(nextY - yrr)) {
	 				actor.setX(nextX + (Math.abs(nextX - xrr2) - Math.abs(nextY - yrr)));
	 				activateActor(actor);
	 			}
	 			break;
	 		}
			case 12: {
				// Tile 12 snaps to one pixel right of the column's left edge and one pixel above
				// the row's top. Tile 13 snaps to the next column's edge at the row top.
				actor.setX(xrr * GameScreen.camera.getTileCols() + 1);
				actor.setY(tx2 * GameScreen.camera.getTileRows() - 1);
				actor.setDy(0);
				activateActor(actor);
				break;
	 		}
	 		case 13: {
	 			actor.setX((xrr + 1) * GameScreen.camera.getTileCols());
	 			actor.setY(tx2 * GameScreen.camera.getTileRows());
	 			actor.setDy(0);
		 		activateActor(actor);
		 		break;
	 		}
		}
	 	
		actor.applyMove();
	}

	/**
	 * Any surface contact ends a mover's motion: speed 0, grounded, state 3.
	 */
	private static void stopMover(Command actor) {
		actor.setSpeed(0);
		actor.setGrounded(true);
		actor.setState(3);
	}

	

	/**
	 * Same geometry as moveAndCollide with these differences. There are no triggers. The ceiling
	 * hit puts the head exactly on the tile edge, not one pixel below. Every contact stops the
	 * mover. Ledges use a strict < start test, so a mover already on the line does not land again.
	 */
	public static void moveAndCollideMover(Command actor) {
		int tileAtXRange;
		int tileAtXRange2;
		int tileAtYRange;
		int tileAtYRange2;
		if (actor.getDy() < 0) {
			if (actor.isFacing(2)) {
				tileAtXRange = (actor.getX() - actor.offsetLeft)
						/ GameScreen.camera.getTileCols();
				tileAtXRange2 = (actor.getX() - actor.offsetLeft + actor.offsetRight)
						/ GameScreen.camera.getTileCols();
			} else if (actor.isFacing(1)) {
				tileAtXRange = (actor.getX() + actor.offsetLeft - actor.offsetRight)
						/ GameScreen.camera.getTileCols();
				tileAtXRange2 = (actor.getX() + actor.offsetLeft)
						/ GameScreen.camera.getTileCols();
			} else {
				tileAtXRange = actor.getX() / GameScreen.camera.getTileCols();
				tileAtXRange2 = tileAtXRange;
			}
			tileAtYRange = (actor.getY() - actor.offsetTop)
					/ GameScreen.camera.getTileRows();
			tileAtYRange2 = (actor.getY() - actor.offsetTop + actor.getDy())
					/ GameScreen.camera.getTileRows();
			// Without a break, each blocking tile rewrites Y. The last one scanned, in the topmost
			// row, wins.
			for (int i = tileAtYRange; i >= tileAtYRange2; i--) {
				for (int ii = tileAtXRange; ii <= tileAtXRange2; ii++) {
					int interactedTile;
					if (
							(interactedTile = GameScreen.tileAt(i, ii)) == 99
							|| interactedTile == 99
						) {
						actor.setY((i + 1) * GameScreen.camera.getTileRows() + actor.offsetTop);
						actor.setDy(0);
						actor.setState(3);
					}
				}
			}
		} else {
			int newX = actor.getX() / GameScreen.camera.getTileCols();
			int newY = actor.getY() / GameScreen.camera.getTileRows();
			int newYY = (actor.getY() + actor.getDy())
					/ GameScreen.camera.getTileRows();
			for (int j = newY; j <= newYY; ++j) {
				int tile = GameScreen.tileAt(j, newX);

				if (!GameScreen.isGameplayState(tile)) {
					continue;
				}

				if (GameScreen.isActionState(tile)) {
				switch (tile) {
					case 4:
					case 5: {
						int xrr = (actor.getX() - actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols());
						if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - xrr) {
							actor.setDy((j + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
							if (actor.getX() % GameScreen.camera.getTileCols() == 0) 
								actor.setDy(actor.getDy() - 1);
							stopMover(actor);
						}
						break;
					}
					case 6:
		 			case 7: {
						int xrr = (actor.getX() - actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols());
						if (actor.getY() + actor.getDy() >= j * GameScreen.camera.getTileRows() + xrr) {
							actor.setDy(j * GameScreen.camera.getTileRows() + xrr - actor.getY());
							stopMover(actor);
						}
						break;
					}
		 			case 8: {
						int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
						int b2  = GameScreen.camera.getTag();
						if (actor.getX() - bb > b2) {
							int xrr = (actor.getX() - bb);
							if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - xrr) {
								actor.setDy((j + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
								if (actor.getX() % GameScreen.camera.getTileCols() == 0) actor.setDy(actor.getDy() - 1);
								stopMover(actor);
							}
						} else if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
									&& actor.getY() < (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
							actor.setDy((j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
							stopMover(actor);
						}
						break;
					}
					case 9: {
		 		 		int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
		 		 		int b2 = GameScreen.camera.getTileCols() - GameScreen.camera.getTag();
		 		 		if (actor.getX() - bb < GameScreen.camera.getTileCols() - b2) {
		 		 			int xrr = (actor.getX() - bb);
		 		 			if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - xrr) {
		 		 				actor.setDy((j + 1) * GameScreen.camera.getTileRows() - xrr - actor.getY());
		 		 				if (actor.getX() % GameScreen.camera.getTileCols() == 0) actor.setDy(actor.getDy() - 1);
		 		 				stopMover(actor);
		 		 			}
		 		 		} else if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
		 		 			actor.setDy((j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 			case 10: {
		 		 		int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
		 		 		int b2 = GameScreen.camera.getTileCols() - GameScreen.camera.getTag();
		 		 		if (actor.getX() - bb > b2) {
		 		 			int xrr = (actor.getX() - bb);
		 		 			if (actor.getY() + actor.getDy() >= j * GameScreen.camera.getTileRows() + xrr) {
		 		 				actor.setDy(j * GameScreen.camera.getTileRows() + xrr - actor.getY());
		 		 				stopMover(actor);
		 		 			}

		 		 		} else if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
		 		 			actor.setDy((j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 			case 11: {
		 		 		int bb = actor.getX() / GameScreen.camera.getTileCols() * GameScreen.camera.getTileCols();
		 		 		int b2  = GameScreen.camera.getTag();
		 		 		if (actor.getX() - bb < GameScreen.camera.getTileCols() - b2) {
		 		 			int xrr = (actor.getX() - bb);
		 		 			if (actor.getY() + actor.getDy() >= j * GameScreen.camera.getTileRows() + xrr) {
		 		 				actor.setDy(j * GameScreen.camera.getTileRows() + xrr - actor.getY());
		 		 				stopMover(actor);
		 		 			}
		 		 		} else if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
		 		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
		 		 			actor.setDy((j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
		 		 			stopMover(actor);
		 		 		}
		 		 		break;
		 			}
		 		}
				} else if (actor.getY() + actor.getDy() >= (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()
		 		 		&& actor.getY() < (j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag()) {
					actor.setDy((j + 1) * GameScreen.camera.getTileRows() - GameScreen.camera.getTag() - actor.getY());
					stopMover(actor);
				}
			}
		}
		// A stopped mover still commits its last vertical correction before returning.
		if (actor.isStopped()) {
			actor.applyMove();
			return;
		}
		int nextX = actor.getX() + actor.getDx();
		int nextY = actor.getY() + actor.getDy();
		int xrr = nextX / GameScreen.camera.getTileCols();
		int tx2 = nextY / GameScreen.camera.getTileRows();
		int xrr3 = xrr * GameScreen.camera.getTileCols();
		int xr22 = tx2 * GameScreen.camera.getTileRows();
		// The first horizontal contact stops the mover and returns. Tiles without a contact fall
		// through to the end unchanged.
		switch (GameScreen.tileAt(tx2, xrr)) {
			case 12: {
				actor.setX(xrr * GameScreen.camera.getTileCols() + 1);
				actor.setY(tx2 * GameScreen.camera.getTileRows() - 1);
				actor.setDy(0);
				stopMover(actor);
				return;
			}
			case 13: {
				actor.setX((xrr + 1) * GameScreen.camera.getTileCols());
				actor.setY(tx2 * GameScreen.camera.getTileRows());
				actor.setDy(0);
				stopMover(actor);
				return;
			}
			case 6:
			case 7:
			case 11: {
				int xrr2 = xrr3 + GameScreen.camera.getTileCols();
				int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextX - xrr2) <= Math.abs(nextY - yrr))
					break;
				actor.setX(nextX + (Math.abs(nextX - xrr2) - Math.abs(nextY - yrr)));
				stopMover(actor);
				return;
			}
			case 10: {
				int xrr2 = xrr3 + GameScreen.camera.getTileCols();
				int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextY - yrr) >= GameScreen.camera.getTag()
						|| Math.abs(nextX - xrr2) <= Math.abs(nextY - yrr))
					break;
				actor.setX(nextX + (Math.abs(nextX - xrr2) - Math.abs(nextY - yrr)));
				stopMover(actor);
				return;
			}
			case 4:
			case 5:
			case 8: {
				int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextX - xrr3) <= Math.abs(nextY - yrr))
					break;
				actor.setX(nextX - (Math.abs(nextX - xrr3) - Math.abs(nextY - yrr)));
				stopMover(actor);
				return;
			}
			case 9: {
				int yrr = xr22 + GameScreen.camera.getTileRows();
				if (Math.abs(nextY - yrr) >= GameScreen.camera.getTag()
						|| Math.abs(nextX - xrr3) <= Math.abs(nextY - yrr))
					return;
				actor.setX(nextX - (Math.abs(nextX - xrr3) - Math.abs(nextY - yrr)));
				stopMover(actor);
				return;
			}
		}
	}
}
