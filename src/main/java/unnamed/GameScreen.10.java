package unnamed;

public final class GameScreen {
	public static int currentMode;

	private static int lastColumn = -1;

	public static GameCanvas display;

	public static GameScreen instance;

	private static int stage = 0;

	private static int subStage = 0;

	private byte phase;

	private boolean hasPortrait;

	private boolean mirrored;

	private int portraitIndex;

	private int portraitX;

	private int portraitY;

	private int portraitHeight;

	private int offsetX;

	private int offsetY;

	public static boolean paused;

	private static int targetId;

	private static int targetX;

	private static int targetY;

	public static boolean busy;

	public static boolean dialogOpen;

	public static Enemy dialog;

	public static Viewport camera;

	public Controller controller;

	public static boolean dirty2;

	public static int frameSeq;

	public static int frameTick;

	private static int[] frameLengths;

	public static Level level;

	public static Layer[] layers;

	public static EntityList entities;

	private static EntityList activeSprites;

	private static EntityList effectList;

	private static TileMap2[] sprites;

	private Marker[] decorations;

	private int[] markerOrder;

	private int markerCount;

	private int dialogIndex;

	private GameData dialogLines;

	private GameData textBox;

	private ProgressBar cutscene;

	private Event canvasState;

	private int[] positions = { 58, 100, 80, 80 };

	private boolean loaded = false;

	private int menuTick = 0;

	private int screenX;

	private int state2;

	private int menuMode = 0;

	public boolean dirty = false;

	public final void initScreen(int kind) {
		canvasState = new Event();
		canvasState.setKind(kind);
		canvasState.setPosition(320, 180);
		if (GameCanvas.checkState(8)) {
			GameCanvas.changeState(16, 10, false);
		}

		display.suspend();
		display.setState(11);
		GameCanvas.setKeyMode(3);
	}

	public final void loadDialogue(int index) {
		textBox = new GameData();
		ResourcePack pack = Controller.openPack(3);
		try {
			// The index counts from 1, so entry 1 is read from pack slot 0.
			textBox.load(pack.getEntry(index + 0 - 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The pack is closed after the try, so it is closed even when loading throws.
		pack.close();
		// Leave room for the portrait when one is shown
		if (hasPortrait) {
			// The text area is shortened by the portrait height plus a 20-pixel gap. For example,
			// a 100-pixel portrait with 20-pixel lines gives (260 - 100 - 20) / 20 = 7 visible
			// lines.
			textBox.layout(600, 260 - MenuScreen.getImage(portraitIndex).getHeight() - 20, "\n", "$", false, true);
			int visibleLines = (260 - MenuScreen.getImage(portraitIndex).getHeight() - 20) / GameData.lineHeight(false, 1);
			// Visible lines are capped at the real line count, so short text never reports more
			// lines than it has.
			if (textBox.lineCount < visibleLines) {
				visibleLines = textBox.lineCount;
			}

			textBox.visibleLines = visibleLines;
		} else {
			textBox.layout(600, 260, "\n", "$", false, true);
			// Without a portrait the full 260 pixels are used. For example, 20-pixel lines give 13
			// visible lines.
			int visibleLines = 260 / GameData.lineHeight(false, 1);
			if (textBox.lineCount < visibleLines) {
				visibleLines = textBox.lineCount;
			}

			textBox.visibleLines = visibleLines;
		}

		textBox.firstLine = 0;
		display.suspend();
		display.setState(2);
	}

	public final void resetMenu() {
		menuMode = 1;
		screenX = 165;
		state2 = 0;
		cutscene = new ProgressBar(false);
		// The bar runs from 0 to 69 in steps of 1 and starts at 63.
		cutscene.setRange(0, 69);
		cutscene.setStep(1);
		cutscene.setValue(63);
		display.suspend();
		display.setState(10);
		GameCanvas.setScreenMode(1);
	}

	public static void issueCommand(int state) {
		display.setState(state);
	}

	public static void setRange(int start, int length) {
		// A length of zero or less opens the bounds to the whole range from 0 to the camera limit.
		if (length <= 0) {
			Viewport.setBounds(0, camera.getLimit());
		} else {
			Viewport.setBounds(start, start + length);
		}
	}

	public static void stopUnit(int unit) {
		// Every path resumes the display and returns to state 0, even when the slot is empty. Only
		// an Enemy is started.
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		if (sprites[unit] instanceof Enemy) {
			((Enemy) sprites[unit]).start();
		}

		display.resume();
		display.setState(0);
	}

	public static void setBusy(boolean value) {
		busy = value;
		// Turning busy on closes any open dialog and drops its reference. Turning it off leaves
		// the dialog alone.
		if (value) {
			dialogOpen = false;
			dialog = null;
		}
	}

	public static void spawnUnit(int type, int x, int y) {
		Item item = new Item();
		item.setType(type);
		item.setPosition(x, y);
		item.setAction(1);
		item.setEnabled(true);
		activeSprites.add(item);
	}

	public static void setUnitFlag(int unit, int state) {
		if (sprites[unit] == null) {
			return;
		}

		// Setting state 0 on an Enemy also gives it a 30-tick cooldown. This method never touches
		// the display.
		if ((state == 0) && ((sprites[unit] instanceof Enemy))) {
			sprites[unit].setCooldown(30);
		}

		sprites[unit].aiState = state;
	}

	public static void setUnitParam(int unit, int value) {
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		sprites[unit].setParam(value);
		display.resume();
		display.setState(0);
	}

	public static void setUnitCount(int unit, int count) {
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		sprites[unit].setCount(count);
		display.resume();
		display.setState(0);
	}

	public static void setUnitEnabled(int unit, boolean enabled) {
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		sprites[unit].setEnabled(enabled);
		display.resume();
		display.setState(0);
	}

	public static void setUnitMove(int unit, int direction) {
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		switch (direction) {
		case 1: {
			sprites[unit].setDirection(1);
			break;
		}
		case 2: {
			sprites[unit].setDirection(2);
			break;
		}
		}

		display.resume();
		display.setState(0);
	}

	public static void moveUnitTo(int unit, int target, int offset, int value) {
		// The display stays suspended after a move starts. It is resumed only on the early-exit
		// paths.
		display.suspend();
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		if (sprites[target] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		if (sprites[unit].isActive() == false) {
			display.resume();
			display.setState(0);
			return;
		}

		sprites[unit].followOffset = offset;
		sprites[unit].followValue = value;
		sprites[unit].followTarget = target;
		sprites[unit].following = true;
		// The unit's heading is chosen relative to the target's facing. With facing 1 the offset
		// is added to the unit, and with facing 2 it is added to the target. When the positions
		// are equal, the current direction is kept.
		switch (sprites[target].getDirection()) {
		case 1: {
			if (sprites[unit].getX() + offset < sprites[target].getX()) {
				sprites[unit].setDirection(2);
			} else {
				if (sprites[unit].getX() + offset <= sprites[target].getX()) {
					break;
				}

				sprites[unit].setDirection(1);
			}

			break;
		}
		case 2: {
			if (sprites[unit].getX() <= sprites[target].getX() + offset) {
				if (sprites[unit].getX() >= sprites[target].getX() + offset) {
					break;
				}

				sprites[unit].setDirection(2);
			} else {
				sprites[unit].setDirection(1);
			}

			break;
		}
		}

		sprites[unit].setAction(2);
		// Direction 1 moves with negative velocity and direction 2 with positive. Any other
		// direction leaves the velocity untouched.
		switch (sprites[unit].getDirection()) {
		case 1: {
			sprites[unit].setVelocity(-sprites[unit].getSpeed());
			return;
		}
		case 2: {
			sprites[unit].setVelocity(sprites[unit].getSpeed());
			return;
		}
		default: {
			return;
		}
		}
	}

	public static void moveUnitToward(int unit, int x, int y) {
		display.suspend();
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		if (sprites[unit].isActive() == false) {
			display.resume();
			display.setState(0);
			return;
		}

		sprites[unit].moveTo(x, y);
		if (sprites[unit].getX() < x) {
			sprites[unit].setDirection(2);
		} else if (sprites[unit].getX() > x) {
			sprites[unit].setDirection(1);
		}

		sprites[unit].setAction(2);
		switch (sprites[unit].getDirection()) {
		case 1: {
			sprites[unit].setVelocity(-sprites[unit].getSpeed());
			return;
		}
		case 2: {
			sprites[unit].setVelocity(sprites[unit].getSpeed());
			return;
		}
		default: {
			return;
		}
		}
	}

	public static void attackUnit(int unit, int x, int speed) {
		display.suspend();
		if (sprites[unit] == null) {
			display.resume();
			display.setState(0);
			return;
		}

		if (sprites[unit].isActive() == false) {
			display.resume();
			display.setState(0);
			return;
		}

		// Only units 17 and 18 can attack. Any other unit just resumes the display. The given
		// speed is used instead of the unit's own speed.
		switch (unit) {
		case 17:
		case 18: {
			sprites[unit].attackX = x;
			sprites[unit].attackSpeed = speed;
			sprites[unit].attacking = true;
			if (sprites[unit].getX() < x) {
				sprites[unit].setDirection(2);
			} else if (sprites[unit].getX() > x) {
				sprites[unit].setDirection(1);
			}

			sprites[unit].setAction(14);
			switch (sprites[unit].getDirection()) {
			case 1: {
				sprites[unit].setVelocity(-speed);
				return;
			}
			case 2: {
				sprites[unit].setVelocity(speed);
				return;
			}
			default: {
				return;
			}
			}
		}
		default: {
			display.resume();
			display.setState(0);
			return;
		}
		}
	}

	public static void markDone() {
		dirty2 = true;
		GameCanvas.screen.setPhase(8);
	}

	public final void nextFrame() {
		// When the tick reaches the frame length, it resets to 0 and sets phase 8 without playing
		// that frame.
		if (++frameTick >= frameLengths[frameSeq]) {
			frameTick = 0;
			setPhase(8);
			return;
		}

		playSegment(Controller.sequenceFirst(frameSeq), Controller.sequenceBase(frameSeq) + frameTick, 1);
	}

	public final void startSequence(int sequence, int tick) {
		frameSeq = sequence;
		frameTick = tick;
		// Starting a sequence plays with -1, while nextFrame plays with 1.
		playSegment(Controller.sequenceFirst(frameSeq), Controller.sequenceBase(frameSeq) + frameTick, -1);
	}

	public final void setPortrait(int portrait, int side, int style) {
		mirrored = side > 0;
		// Portraits count from 1, and 0 or less means none. portraitIndex is still set, to -1 for
		// portrait 0.
		hasPortrait = portrait > 0;
		portraitIndex = portrait - 1;
		if (!hasPortrait) {
			return;
		}

		portraitX = 0;
		portraitY = 0;
		portraitHeight = MenuScreen.getImage(portraitIndex).getHeight();
	}

	public final void setPortraitPosition(int x, int y) {
		portraitX = x;
		portraitY = y;
	}

	public final void setPortraitHeight(int height) {
		portraitHeight = height;
	}

	public final void setTextOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void initMarkers(int capacity) {
		clearMarkers();
		// Markers are stored by id in 20 fixed slots, so ids must be below 20. markerOrder records
		// the order of insertion, up to the given capacity.
		decorations = new Marker[20];
		markerOrder = null;
		markerOrder = new int[capacity];
		markerCount = 0;
	}

	public final void clearMarkers() {
		if (decorations == null) {
			return;
		}

		for (int index = 0; index < decorations.length; index++) {
			if (decorations[index] != null) {
				decorations[index] = null;
			}
		}

		decorations = null;
	}

	public final void addMarker(int mapId, int markerId) {
		// Markers are ignored until initMarkers has allocated storage.
		if (this.decorations == null) {
			return;
		}

		// The marker table is fetched once and then reused for every later lookup.
		if (MarkerTable.rows == null) {
			MarkerTable.rows = Controller.database.getTable(24);
		}

		// Look up the row matching the map and marker ids
		String[] matches;
		Marker marker;
		if ((matches = Controller.query(MarkerTable.rows, new int[] { 0, 1 },
				new String[] { String.valueOf(mapId), String.valueOf(markerId) })) != null && matches.length >= 1) {
			String row = matches[0];
			marker = new Marker();
			marker.id = Controller.column(row, 2);
			marker.kind = Controller.column(row, 3) - 1;
			marker.flipped = Controller.column(row, 6) > 0;
			marker.offset = Controller.column(row, 7);
			// A flipped marker is shifted right by its offset and an unflipped one left. For
			// example, column 4 = 100 with offset 10 gives 110 or 90.
			marker.x = Controller.column(row, 4) + (marker.flipped ? marker.offset : -marker.offset);
			marker.y = Controller.column(row, 5);
			// This divides the offset by 15 and rounds to the nearest step. For example, an offset
			// of 22 gives 29 / 15 = 1 step, and 23 gives 30 / 15 = 2.
			marker.steps = (marker.offset + 7) / 15;
		} else {
			marker = null;
		}

		markerOrder[markerCount] = marker.id;
		markerCount++;
		decorations[marker.id] = marker;
	}

	public final void loadDialogLines(int index) {
		dialogIndex = -1;
		ResourcePack pack = Controller.openPack(1);
		try {
			dialogLines.load(pack.getEntry(index + 0 - 1));
			pack.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void loadScript(int index, int arg) {
		ResourcePack pack = Controller.openPack(2);
		try {
			Script.run(pack.getEntry(index + 0 - 1), arg);
			pack.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void applyLevel(boolean flag) {
		enterLevel(level, flag);
	}

	public final void focusOn(int x, int y) {
		updateTarget(x, y);
		// This scrolls so the updated target sits at the viewport origin.
		camera.scrollTo(targetX - Viewport.originX(), targetY - Viewport.originY());
	}

	public final void resetStage() {
		prepareStage(0);
	}

	public final void autoSave() {
		SaveData.write(0, 113, 3);
		storeSlot(0);
		Script.showMessage("\u5df2\u81ea\u52a8\u5b58\u6863\uff01", -1);
	}
}
