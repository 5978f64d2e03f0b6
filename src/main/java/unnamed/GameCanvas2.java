package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

/**
 * The main canvas: the 640x360 back buffer and its static Graphics, the 15 fps loop, key and
 * pointer input, the record-store values, the sound wrappers and the screen machine.
 */
public final class GameCanvas2 extends Canvas implements Runnable
{
	/** The latched key code when no key was pressed this frame. */
	public static final int NO_KEY = 268435455;

	public static Graphics graphics;
	public static Font font;
	public static int lineHeight;
	/** The key or hotspot code latched for this frame, NO_KEY when none. */
	public static int keyCode = NO_KEY;
	private static int pendingKey = NO_KEY;
	private static boolean[] heldKeys = new boolean[256];

	private static int[] hotspots = new int[5 * 32];
	private static int hotspotCount;

	private static Random rnd = new Random();

	/** The screen shown now, the one asked for (-1 = none), the one before and the one queued after. */
	public static int currentScreen = 2;
	private static int pendingScreen = -1;
	public static int previousScreen;
	public static int nextScreen;

	/** The shop and its purchase offers are on (the purchase itself still goes through billing). */
	public static boolean shopEnabled = true;
	public static boolean revived;
	public static boolean cheatMode;
	public static boolean unlockAll;
	public static boolean demoMode;
	public static boolean quickMode;
	public static boolean inputLocked;
	public static int score;
	public static int paymentIndex;

	/** The screen fill colour (setColor), the running effect (8 fade-out, 16 fade-in, 0 none). */
	private static int clearColor;
	private static int effect;
	private static int effectFrames;
	private static int effectLength;
	private static boolean effectResumes;

	/** The record store image: one record, values placed by key = byteOffset << 4 | bytesPerValue. */
	private static final String STORE_NAME = "sta";
	private static final int RECORD_SIZE = 643;
	private static byte[] record;

	/** Music tracks 3..9 play "m3".."m9", effect ids 0..17 play "s0".."s17" (SoundPlayer). */
	private static String[] effectNames;
	private static SoundPlayer introSound;

	/** The menus and panels (MenuScreen) and the game (GameScreen). */
	public MenuScreen ui;
	public static GameScreen gameScreen;
	private static Image buffer;
	private static GameCanvas2 instance;
	private boolean paused;
	/** The shop item being bought: 1 slingshot, 2 water balloons, 3 power; 0 none. */
	public int itemId;
	public boolean waitingNet;
	/** Set by the demo (3) and the letterbox (1); nothing reads them. */
	private static int keyMode;
	private static int screenMode;
	private int touchCode = NO_KEY;
	private int selectedIndex;
	private static final String[] titleLabels = new String[]
	{ "新游戏", "读取记录", "系统设置", "游戏帮助", "退出游戏" };
	private static final int[] titleScreens = new int[]
	{ 6, 18, 16, 3, -1 };

	public GameCanvas2()
	{
		setFullScreenMode(true);
		instance = this;
		init();
		buffer = Image.createImage(640, 360);
		graphics = buffer.getGraphics();
		graphics.setFont(font);
		effectNames = new String[18];
		for (int i = 0; i < effectNames.length; i++)
			effectNames[i] = "s" + i;
		SoundManager.loadSounds(effectNames);
		new ResourceLoader(this);
		ui = new MenuScreen(this);
		gameScreen = new GameScreen(this);
		gameScreen.init();
		Dialog2.resetLayout();
		requestScreen(2);
	}

	/** Sets up the font and reads the record store; the intro calls it before this canvas exists. */
	public static void init()
	{
		if (font == null)
		{
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			lineHeight = font.getHeight();
		}
		if (record == null)
		{
			record = new byte[RECORD_SIZE];
			try
			{
				javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(STORE_NAME, true);
				if (rs.getNumRecords() > 0)
				{
					byte[] data = rs.getRecord(1);
					System.arraycopy(data, 0, record, 0, Math.min(data.length, RECORD_SIZE));
				}
				rs.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			onLoad();
		}
	}

	public final void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			if (!paused)
			{
				keyCode = pendingKey;
				pendingKey = NO_KEY;
				if (pendingScreen >= 0)
					changeScreen();
				hotspotCount = 0;
				graphics.setClip(0, 0, 640, 360);
				switch (currentScreen)
				{
					case 2:
						drawTitle(graphics);
						break;
					// The game: play (6), the results (10) and game over (11) are GameScreen's states.
					case 6:
					case 10:
					case 11:
						gameScreen.handleInput();
						gameScreen.update();
						gameScreen.applyPendingState();
						Scene.update();
						gameScreen.paint(graphics);
						Scene.paint(graphics);
						ui.drawDialog(graphics);
						Dialog2.paint(graphics);
						break;
					case 3:
						drawHelp(graphics);
						break;
					case 16:
						drawSettings(graphics);
						break;
					case 17:
					case 18:
						ui.drawRecordScreen(graphics, currentScreen == 18);
						ui.drawDialog(graphics);
						Dialog2.paint(graphics);
						break;
					case 122:
						ui.drawConfirmPanel(graphics);
						break;
					case 33:
						clearScreen(0);
						drawOutlinedText(graphics, "请稍候...", 320, 170, 17, 16777215, 0);
						break;
					// The play screen (6), menus 3/16/17/18/122/33 and screen 115 are drawn here by
					// the classes that hold them (GameScreen, MenuScreen).
					default:
						clearScreen(0);
						break;
				}
				drawEffect();
				keyCode = NO_KEY;
			}
			repaint();
			serviceRepaints();
			long sleep = 66 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(sleep > 5 ? sleep : 5);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/** Switches to the screen asked for by requestScreen; the previous one is kept for "back". */
	public final void changeScreen()
	{
		if (pendingScreen < 0)
			return;
		previousScreen = currentScreen;
		currentScreen = pendingScreen;
		pendingScreen = -1;
		resetInput();
		if (currentScreen == 2)
			selectedIndex = 0;
		if (currentScreen == 17 || currentScreen == 18)
			ui.resetSelection();
		if (currentScreen == 122)
		{
			// The purchase confirm panel asks about the chosen shop item.
			paymentIndex = itemId;
			ui.confirmText.setText("是否购买" + itemNames[itemId - 1] + "?\n选择确认 购买\n选择返回 继续游戏");
			ui.confirmText.setSize(620, 320);
		}
	}

	/** The title screen: its entries, up/down to choose, OK or a tap to take one. */
	private void drawTitle(Graphics g)
	{
		clearScreen(0);
		g.setFont(font);
		for (int row = 0; row < titleLabels.length; row++)
		{
			int rowY = 110 + row * 36;
			if (row == selectedIndex)
				fillRoundRect(g, 220, rowY - 4, 200, lineHeight + 8, 16, 16, 16318378);
			drawOutlinedText(g, titleLabels[row], 320, rowY, 17, row == selectedIndex ? 0 : 16777215, row == selectedIndex ? 16777215 : 0);
			addHotspot(4096 + row, 220, rowY - 4, 200, 36);
		}
		drawLeftText("确定", 16777215);
		switch (keyCode)
		{
			case -1:
			case 50:
				selectedIndex = prevIndex(selectedIndex, titleLabels.length, true);
				break;
			case -2:
			case 56:
				selectedIndex = nextIndex(selectedIndex, titleLabels.length, true);
				break;
			case -5:
			case -6:
			case 53:
				selectTitle(selectedIndex);
				break;
			default:
				if (keyCode >= 4096 && keyCode < 4096 + titleLabels.length)
				{
					if (selectedIndex == keyCode - 4096)
						selectTitle(selectedIndex);
					else
						selectedIndex = keyCode - 4096;
				}
				break;
		}
	}

	private static final String[] itemNames = new String[] { "强力弹弓", "补充水球", "增加动力" };
	private static final String[] helpLines = new String[]
	{ "4/6: 左右移动    2: 跳跃    8: 下蹲", "5: 弹弓    0: 水球", "左软键: 菜单    右软键: 商店" };

	/** The help screen (3): the keys; any soft key goes back. */
	private void drawHelp(Graphics g)
	{
		clearScreen(0);
		g.setFont(font);
		drawOutlinedText(g, "游戏帮助", 320, 40, 17, 16773120, 0);
		for (int i = 0; i < helpLines.length; i++)
			drawOutlinedText(g, helpLines[i], 320, 110 + i * 40, 17, 16777215, 0);
		drawRightText("返回", 16777215);
		if (keyCode == -7 || keyCode == -6 || keyCode == -5)
		{
			playSound(1);
			requestScreen(previousScreen);
		}
	}

	/** The settings screen (16): left/right set the sound volume; leaving saves it. */
	private void drawSettings(Graphics g)
	{
		clearScreen(0);
		g.setFont(font);
		int volume = SoundManager.getVolume();
		drawOutlinedText(g, "系统设置", 320, 40, 17, 16773120, 0);
		drawOutlinedText(g, "<  音量 " + volume + "  >", 320, 140, 17, 16777215, 0);
		fillRoundRect(g, 220, 180, 200, 16, 8, 8, 4210752);
		fillRoundRect(g, 220, 180, volume * 2, 16, 8, 8, 16318378);
		addHotspot(-3, 160, 130, 140, 70);
		addHotspot(-4, 340, 130, 140, 70);
		drawRightText("返回", 16777215);
		switch (keyCode)
		{
			case -3:
			case 52:
				volume = volume > 10 ? volume - 10 : 0;
				break;
			case -4:
			case 54:
				volume = volume < 90 ? volume + 10 : 100;
				break;
			case -5:
			case -6:
			case -7:
				saveRecord();
				playSound(1);
				requestScreen(previousScreen);
				return;
			default:
				return;
		}
		SoundManager.setVolume(volume, volume);
		playSound(0);
	}

	private void selectTitle(int row)
	{
		playSound(1);
		if (titleScreens[row] < 0)
		{
			STA.instance.notifyDestroyed();
			return;
		}
		if (titleScreens[row] == 6)
		{
			// A new game, as MenuScreen's new-game dialog starts it: the first scene, on screen 6.
			GameScreen.setPlayMode(0);
			gameScreen.resetGame();
			Scene.enterScene(0, true);
			return;
		}
		requestScreen(titleScreens[row]);
	}

	protected final void paint(Graphics g)
	{
		int offsetX = (getWidth() - 640) / 2;
		int offsetY = (getHeight() - 360) / 2;
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (paused)
		{
			g.setFont(font);
			g.setColor(16777215);
			g.drawString("游戏暂停中...", getWidth() / 2, getHeight() / 2, 17);
			g.drawString("继续游戏", offsetX + 1, offsetY + 359, 36);
			return;
		}
		g.drawImage(buffer, offsetX, offsetY, 20);
	}

	public final void showNotify()
	{
		resumeAll();
	}

	public final void hideNotify()
	{
		paused = true;
		SoundManager.hideNotify();
	}

	/** Resumes the loop and the music (the intro calls it once sound is switched on). */
	public static void resumeAll()
	{
		if (instance != null)
			instance.paused = false;
		SoundManager.showNotify();
	}

	// ----- input

	protected final void keyPressed(int code)
	{
		if (paused)
		{
			if (code == -6)
				resumeAll();
			return;
		}
		heldKeys[code & 255] = true;
		pendingKey = code;
	}

	protected final void keyReleased(int code)
	{
		heldKeys[code & 255] = false;
	}

	protected final void pointerPressed(int x, int y)
	{
		x -= (getWidth() - 640) / 2;
		y -= (getHeight() - 360) / 2;
		if (paused)
		{
			if (x >= 0 && x <= 80 && y >= 325 && y <= 360)
				resumeAll();
			return;
		}
		// The hotspot added last lies on top.
		for (int i = hotspotCount - 1; i >= 0; i--)
		{
			int p = i * 5;
			if (x >= hotspots[p + 1] && x < hotspots[p + 1] + hotspots[p + 3] && y >= hotspots[p + 2] && y < hotspots[p + 2] + hotspots[p + 4])
			{
				touchCode = hotspots[p];
				heldKeys[touchCode & 255] = true;
				pendingKey = touchCode;
				return;
			}
		}
	}

	protected final void pointerReleased(int x, int y)
	{
		heldKeys[touchCode & 255] = false;
		touchCode = NO_KEY;
	}

	/** Whether the key is held down now. */
	public final boolean isKeyPressed(int code)
	{
		return heldKeys[code & 255];
	}

	/** Clears the latched key and every held key. */
	public static void resetInput()
	{
		keyCode = NO_KEY;
		pendingKey = NO_KEY;
		for (int i = 0; i < heldKeys.length; i++)
			heldKeys[i] = false;
	}

	public static void releaseKey(int code)
	{
		heldKeys[code & 255] = false;
		if (keyCode == code)
			keyCode = NO_KEY;
	}

	/** A touch area for this frame: a tap inside it latches code as keyCode. */
	public static void addHotspot(int code, int x, int y, int w, int h)
	{
		if (hotspotCount * 5 >= hotspots.length)
		{
			int[] grown = new int[hotspots.length * 2];
			System.arraycopy(hotspots, 0, grown, 0, hotspots.length);
			hotspots = grown;
		}
		int p = hotspotCount++ * 5;
		hotspots[p] = code;
		hotspots[p + 1] = x;
		hotspots[p + 2] = y;
		hotspots[p + 3] = w;
		hotspots[p + 4] = h;
	}

	public static int nextIndex(int i, int n, boolean wrap)
	{
		return i + 1 < n ? i + 1 : wrap ? 0 : n - 1;
	}

	public static int prevIndex(int i, int n, boolean wrap)
	{
		return i > 0 ? i - 1 : wrap ? n - 1 : 0;
	}

	/** A random number from lo to hi, both included. */
	public static int random(int lo, int hi)
	{
		return lo + rnd.nextInt(hi - lo + 1);
	}

	// ----- screens and effects

	/** Asks for a screen; the loop switches to it at the start of the next frame. */
	public static void requestScreen(int screen)
	{
		pendingScreen = screen;
	}

	public static boolean hasEffect(int kind)
	{
		return effect == kind;
	}

	/** Starts fade-out (8, the screen stays black) or fade-in (16) over frames frames. */
	public static void startEffect(int kind, int frames, boolean resume)
	{
		effect = kind;
		effectLength = frames > 0 ? frames : 1;
		effectFrames = effectLength;
		effectResumes = resume;
	}

	private static void drawEffect()
	{
		if (effect == 0)
			return;
		int alpha = 255 * (effectLength - effectFrames) / effectLength;
		if (effect == 16)
			alpha = 255 - alpha;
		if (effectFrames > 0)
			effectFrames--;
		else if (effect == 16)
			effect = 0;
		// A scene that paused for this effect (script opcodes 86, 87) goes on once it has run.
		if (effectFrames == 0 && effectResumes)
		{
			effectResumes = false;
			Scene.resumeScene();
		}
		ImageDraw.fillArea(0, 0, 640, 360, 0, alpha);
	}

	// ----- drawing helpers

	public static void clearScreen(int color)
	{
		graphics.setClip(0, 0, 640, 360);
		graphics.setColor(color);
		graphics.fillRect(0, 0, 640, 360);
	}

	/** The screen fill colour of the play screen. */
	public static void setColor(int color)
	{
		clearColor = color;
	}

	/** Draws part of an image at x, y; an empty part (w or h not above 0) draws nothing. */
	public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h)
	{
		if (w <= 0 || h <= 0)
			return;
		graphics.drawRegion(img, sx, sy, w, h, 0, x, y, 20);
	}

	public static void drawImage(Image img, int x, int y, int anchor, int transform)
	{
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outline)
	{
		g.setColor(outline);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH, int color)
	{
		g.setColor(color);
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH, int color)
	{
		g.setColor(color);
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	/** The -7 button, drawn at the bottom right: an image (or none) and its label. */
	public static void drawRightButton(Image img, String label, int color, int outline)
	{
		if (img != null)
			graphics.drawImage(img, 639, 359, 40);
		drawOutlinedText(graphics, label, 636, 356, 40, color, outline);
		addHotspot(-7, 560, 312, 80, 48);
	}

	/** The -6 button, drawn at the bottom left. */
	public static void drawLeftButton(Image img, String label, int color, int outline)
	{
		if (img != null)
			graphics.drawImage(img, 0, 359, 36);
		drawOutlinedText(graphics, label, 4, 356, 36, color, outline);
		addHotspot(-6, 0, 312, 80, 48);
	}

	/** The -6 soft-key label at the bottom left. */
	public static void drawLeftText(String label, int color)
	{
		graphics.setColor(color);
		graphics.drawString(label, 4, 356, 36);
		addHotspot(-6, 0, 312, 80, 48);
	}

	/** The -7 soft-key label at the bottom right. */
	public static void drawRightText(String label, int color)
	{
		graphics.setColor(color);
		graphics.drawString(label, 636, 356, 40);
		addHotspot(-7, 560, 312, 80, 48);
	}

	/** The -6 soft key with its icon (1 menu, 2 save, 3 load, 7 ok) at the bottom left. */
	public static void drawLeftKey(Graphics g, int icon)
	{
		addHotspot(-6, 0, 312, 80, 48);
	}

	/** The -7 soft key with its icon (8 back) at the bottom right. */
	public static void drawRightKey(Graphics g, int icon)
	{
		addHotspot(-7, 560, 312, 80, 48);
	}

	// ----- record store

	/** Reads the value at idx of key (byteOffset << 4 | bytesPerValue); 1-byte values are signed. */
	public static int readInt(int key, int idx)
	{
		int size = key & 15;
		int p = (key >> 4) + idx * size;
		if (size == 1)
			return record[p];
		return (record[p] & 255) << 24 | (record[p + 1] & 255) << 16 | (record[p + 2] & 255) << 8 | record[p + 3] & 255;
	}

	public static void writeInt(int value, int key, int idx)
	{
		int size = key & 15;
		int p = (key >> 4) + idx * size;
		if (size == 1)
		{
			record[p] = (byte) value;
			return;
		}
		record[p] = (byte) (value >> 24);
		record[p + 1] = (byte) (value >> 16);
		record[p + 2] = (byte) (value >> 8);
		record[p + 3] = (byte) value;
	}

	/** Writes the record to the record store. */
	public static void commit()
	{
		try
		{
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, record, 0, record.length);
			else
				rs.addRecord(record, 0, record.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** The saved sound volume (byte 0), 0 when none is saved. */
	public static int getSavedVolume()
	{
		return readInt(1, 0);
	}

	/** Puts the kept purchase (byte 1) into the record before a save commits it. */
	public static void onSaved()
	{
		writeInt(revived ? 1 : 0, 17, 0);
	}

	/** Takes the kept purchase from the record. */
	public static void onLoad()
	{
		revived = readInt(17, 0) == 1;
	}

	/** Clears the state of one game: the score and the input lock. */
	public static void resetAll()
	{
		score = 0;
		inputLocked = false;
	}

	/** Saves the current sound volume. */
	public static void saveRecord()
	{
		writeInt(SoundManager.getVolume(), 1, 0);
		commit();
	}

	// ----- sound

	/** Plays a clip at the current volume, once or looping, and keeps it for dispose. */
	public static void playSound(SoundPlayer clip, boolean loop)
	{
		introSound = clip;
		if (clip == null || SoundManager.getVolume() == 0)
			return;
		try
		{
			SoundSettings.volume = SoundManager.getVolume();
			if (clip.player == null && !clip.load())
				return;
			clip.player.setLoopCount(loop ? -1 : 1);
			clip.play();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Stops and frees the clip of playSound(SoundPlayer, boolean). */
	public static void dispose()
	{
		if (introSound != null && introSound.player != null)
		{
			introSound.stop();
			introSound.player.close();
			introSound.player = null;
		}
		introSound = null;
	}

	/** Plays effect id (0 cursor, 1 ok/back/close, 2 open, 3 saved, 4-7 pickups, 9 hurt, 17 handle). */
	public static void playSound(int id)
	{
		if (id >= 0 && id < effectNames.length)
			SoundManager.playEffect(effectNames[id]);
	}

	/** Loops music track (3 menu, 4-8 levels, 9 boss). */
	public static void playMusic(int track)
	{
		playMusic(track, true);
	}

	public static void playMusic(int track, boolean loop)
	{
		if (loop)
			SoundManager.playLoop("m" + track);
		else
			SoundManager.playSound("m" + track);
	}

	public static void stopMusic()
	{
		SoundManager.stopSound();
	}

	/** Stops the music. */
	public static void releaseSounds()
	{
		SoundManager.stopSound();
	}

	public static void setKeyMode(int mode)
	{
		keyMode = mode;
	}

	public static void setScreenMode(int mode)
	{
		screenMode = mode;
	}

	/** Ends the game on the way back to the title: its state is cleared and the sound stops. */
	public final void resetAndStop()
	{
		resetAll();
		releaseSounds();
	}

	/** The quit-to-title question (MenuScreen's dialog 1). */
	public final void showExitPrompt(boolean show)
	{
		if (show)
			MenuScreen.openDialog(1);
	}

	// ----- billing (the listener of ResourceLoader)

	/** The code sent with the payment request of shop item index. */
	public static String paymentCode(int index)
	{
		return String.valueOf(index);
	}

	/** The billing answer: the item is granted only when the service said paid (resultCode 1). */
	public final void onRequestDone(int code)
	{
		boolean paid = code == 1 && ResourceLoader.resultCode == 1;
		if (paid && itemId == 1)
		{
			// The slingshot is kept for good (record byte 1).
			revived = true;
			onSaved();
			commit();
			GameScreen.player.setActive(true);
		}
		else if (paid && itemId == 2)
			GameScreen.player.addCoins(30);
		else if (paid && itemId == 3)
			GameScreen.player.setLives(GameScreen.player.getLives() + 3);
		Dialog2.showText(itemId == 0 ? (paid ? "提交成功!" : "提交失败!") : (paid ? "购买成功!" : "购买失败!"), -1);
		itemId = 0;
		requestScreen(6);
		gameScreen.changeState(1);
	}
}
