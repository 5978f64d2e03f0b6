/*
 * Intro canvas that shows a logo for two seconds, then a sound prompt until the player turns sound
 * on or off, then plays a scripted logo animation. Each phase is drawn into a 640x360 back buffer
 * that is centred on the real screen. A thread steps through the phases using the flags
 * logoShowing, titleShowing and running, which the key and pointer handlers change. When the
 * animation ends or fails, the thread frees the images and calls STA.startGame. hideNotify sets
 * paused, which holds the animation until OK or the on-screen resume area is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

public final class GameCanvas extends Canvas implements Runnable
{
	private STA midlet;

	/**
	 * Only the key and pointer handlers clear this, and the run loop polls it while the prompt is
	 * shown.
	 */
	private boolean titleShowing = true;
	/**
	 * Static and true from class load. STA reads it to decide which screen gets lifecycle calls,
	 * and it goes false after the last animation row.
	 */
	public static boolean running = true;
	private boolean logoShowing = true;

	private Image logoImage;

	private Image soundPrompt;

	private static int screenWidth;

	private static int screenHeight;

	private Graphics paintGraphics;

	private Graphics backGraphics;

	private Image backBuffer;
	/**
	 * Taken from the application property and null when that property is absent, in which case
	 * paint skips the size check.
	 */
	private static String orientation;

	/**
	 * keyPressed treats -6 as accepting sound and -7 as declining it.
	 */
	private int keyOk = -6;

	private int keyCancel = -7;

	private volatile Thread thread;
	/**
	 * A value of 0 means no frame has been shown yet, so the first frame gets no extra padding
	 * sleep.
	 */
	private long lastFrameTime = 0;
	private static int frameDelayMs = 40;

	private Image logo51Image = null;

	private Image logo52Image = null;
	
	private SoundPlayer sound;

	private Image background = null;
	private Image[] logoImages;
	private int animIndex = 0;
	/**
	 * X centres of the three logo slots.
	 */
	private int[] xPositions = new int[]
	{ 269, 321, 373 };
	private int[] yOffsets = new int[]
	{ 16, 14, 5, 1, -3, -2, 2 };
	private int[] zValues = new int[]
	{ 18, 15, -2, 0 };
	/**
	 * Each row holds three (image, value) pairs for slots 0 to 2 and, at index 6, the time in
	 * milliseconds the row is held. An image of -1 leaves the slot empty. The value is read only
	 * when the image is 5, where it selects a variant.
	 */
	private int[][] animFrames = new int[][]
	
	{
		{2,yOffsets[6],0,yOffsets[6],1,yOffsets[6],500},
		{2,yOffsets[2],0,yOffsets[2],1,yOffsets[2],frameDelayMs},
		{2,yOffsets[1],0,yOffsets[1],1,yOffsets[1],frameDelayMs},
		{2,yOffsets[0],0,yOffsets[0],1,yOffsets[0],frameDelayMs, 2},
		{-1,zValues[0],-1,zValues[0],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[0],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[1],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[2],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[3],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[0],-1,zValues[0],frameDelayMs},
		{-1,zValues[0],5,zValues[1],5,zValues[0],frameDelayMs, 1},
		{-1,zValues[0],5,zValues[2],5,zValues[1],frameDelayMs},
		{5,zValues[0],5,zValues[3],5,zValues[2],frameDelayMs},
		{5,zValues[1],5,zValues[0],5,zValues[3],frameDelayMs},
		{5,zValues[2],5,zValues[1],5,zValues[0],frameDelayMs},
		{5,zValues[3],5,zValues[2],5,zValues[1],frameDelayMs},
		{5,zValues[0],5,zValues[3],5,zValues[2],frameDelayMs},
		{5,zValues[1],5,zValues[0],5,zValues[3],frameDelayMs},		
		{5,zValues[2],2,yOffsets[0],5,zValues[0],frameDelayMs},
		{5,zValues[3],2,yOffsets[1],5,zValues[1],frameDelayMs},
		{5,zValues[0],2,yOffsets[2],5,zValues[2],frameDelayMs},
		{5,zValues[1],2,yOffsets[3],5,zValues[3],frameDelayMs},
		{5,zValues[2],2,yOffsets[4],5,zValues[0],frameDelayMs},
		{5,zValues[3],2,yOffsets[5],5,zValues[1],frameDelayMs},
		{3,yOffsets[0],2,yOffsets[6],5,zValues[2],frameDelayMs},
		{3,yOffsets[1],2,yOffsets[6],5,zValues[3],frameDelayMs},
		{3,yOffsets[2],2,yOffsets[6],5,zValues[0],frameDelayMs},
		{3,yOffsets[3],2,yOffsets[6],5,zValues[1],frameDelayMs},
		{3,yOffsets[4],2,yOffsets[6],5,zValues[2],frameDelayMs},
		{3,yOffsets[5],2,yOffsets[6],5,zValues[3],frameDelayMs},
		{4,yOffsets[0],2,yOffsets[6],3,yOffsets[6],frameDelayMs},
		{4,yOffsets[1],2,yOffsets[6],3,yOffsets[6],frameDelayMs},
		{4,yOffsets[2],2,yOffsets[6],3,yOffsets[6],frameDelayMs},
		{4,yOffsets[6],2,yOffsets[6],3,yOffsets[6],1000},
};

	private volatile boolean paused = false;
	
	/**
	 * GameCanvas2.init runs before the images load. A failed sound load leaves sound null. The
	 * 640x360 size is replaced by the real canvas size, and the thread is started last, once every
	 * field is set.
	 */
	public GameCanvas(STA midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		GameCanvas2.init();
		loadImages();
		
		try {
    		sound = new SoundPlayer("gj");
    		}catch (Exception e) {
    		System.out.println("load sndgj error.");
    		}
		screenWidth = 640;
		screenHeight = 360;

		try
		{
			orientation = (this.midlet.getAppProperty("Nokia-MIDlet-App-Orientation"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		backBuffer = Image.createImage(640, 360);
		backGraphics = backBuffer.getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();

		thread = new Thread(this);
		thread.start();
	}

	protected final void sizeChanged(int w, int h)
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Pause takes precedence: while paused, only OK resumes. On the prompt, OK keeps sound on and
	 * the cancel key mutes it and sets nextScreen to 0. Keys are ignored during the logo and the
	 * animation.
	 */
	public final void keyPressed(int keyCode)
	{
		if (paused)
		{
			if (keyCode == keyOk)
			{
				paused = false;
				return;
			}
		}
		else if (titleShowing)
		{
			if (keyCode == keyOk)
			{
				int volume;
				// A saved volume of 0 is replaced by 66 for both channels.
				if ((volume = GameCanvas2.getSavedVolume()) == 0)
					volume = 66;
				SoundManager.setVolume(volume, volume);
				GameCanvas2.saveRecord();
				GameCanvas2.resumeAll();
				running = true;
				titleShowing = false;
				return;
			}
			
			if (keyCode == keyCancel)
			{
				GameCanvas2.nextScreen = 0;
				SoundManager.setVolume(0, 0);
				running = true;
				titleShowing = false;
				return;
			}
			
		}
	}

	public final void keyReleased(int keyCode)
	{

	}

	/**
	 * Touch points are checked in 640x360 terms by adding the centring offset. For example, on an
	 * 800x480 screen the offset is (80,60), so sound-on covers x 80 to 140 and y 360 to 420.
	 * Resume is the bottom-left 80x35 strip.
	 */
	public final void pointerPressed(int x, int y)
	{
		int offsetX = (screenWidth - 640) / 2;
		int offsetY = (screenHeight - 360) / 2;
		if (paused)
		{
			if (x >= offsetX +0 && x <= offsetX +80 && y >= offsetY +325 && y <= offsetY +360)
			{
				paused = false;
				return;
			}
		}
		else if (titleShowing)
		{
			if (x >= offsetX +0 && x <= offsetX +60 && y >= offsetY +300 && y <= offsetY +360)
			{
				int volume;
				if ((volume = GameCanvas2.getSavedVolume()) == 0)
					volume = 66;
				SoundManager.setVolume(volume, volume);
				GameCanvas2.saveRecord();
				GameCanvas2.resumeAll();
				running = true;
				titleShowing = false;
			}
			// The sound-off box is at the bottom right. It does not overlap the bottom-left box,
			// so one press cannot match both.
			if (x >= offsetX +580 && x <= offsetX +640 && y >= offsetY +300 && y <= offsetY +360)
			{
				GameCanvas2.nextScreen = 0;
				SoundManager.setVolume(0, 0);
				running = true;
				titleShowing = false;
			}
		}
	}

	public final void pointerReleased(int x, int y)
	{

	}

	/**
	 * Copies the back buffer at its own size, centred on a black screen. On 800x480 it lands at
	 * (80,60). Anchor 20 is TOP|LEFT.
	 */
	private void drawScaled(Graphics g)
	{		
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		int offsetX = (screenWidth - 640) / 2;
		int offsetY = (screenHeight - 360) / 2;
		g.drawRegion(backBuffer, 0, 0,backBuffer.getWidth(), backBuffer.getHeight(), 0, offsetX, offsetY, 20);
	}

	/**
	 * With the landscape property set, any screen that is not exactly 640x360 gets only a message.
	 * Otherwise one phase is drawn, checked in this order: paused, logo, prompt, animation, black.
	 */
	public final void paint(Graphics g)
	{
		if (orientation != null)
		{
			if (orientation.equals("landscape"))
			{
				if (getWidth() != 640 || getHeight() != 360)
				{
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(16777215);
					g.drawString("该游戏仅支持640X360横屏！", getWidth() / 2,
							getHeight() / 2, 17);
					return;
				}
			}
			else if (orientation.equals("portrait"))
			{

			}
		}
		// The real Graphics is kept for the final copy, and all drawing below goes to the back
		// buffer.
		paintGraphics = g;
		g = backGraphics;

		if (paused)
		{
			g.setFont(GameCanvas2.font);
			g.setColor(0);
			g.fillRect(0, 0, 640, 360);
			g.setColor(16777215);
			g.drawString("游戏暂停中...", 320, 170,
					17);
			g.drawString("继续游戏", 1, 359,
					36);
			backGraphics = g;
			drawScaled(paintGraphics);
			return;
		}
		g.setClip(0, 0, 640, 360);
		if (logoShowing)
		{
			g.setColor(0);
			g.fillRect(0, 0, 640, 360);
			g.drawImage(logoImage, 320, 180, 3);
			backGraphics = g;
			drawScaled(paintGraphics);
			return;
		}
		
		if (titleShowing)
		{
			g.setColor(0);
			g.fillRect(0, 0, 640, 360);
			g.drawImage(logoImage, 320, 180, 3);
			g.drawImage(soundPrompt, 320, 360, 33);
			backGraphics = g;
			drawScaled(paintGraphics);
			return;
		}
		if (running)
		{
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
			g.setColor(0);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			g.drawImage(background, 0, 0, 0);
			// Image 3 is drawn at slot 0's x and image 4 at slot 2's x. For image 5, value 18
			// draws logo51 nudged by offsets, 15 draws logoImages[5], -2 draws logo52 one pixel
			// lower, and 0 draws nothing. For example, row 12 puts logo51 at x 269, leaves slot 1
			// empty and puts logo52 at (372,175).
			for (int i = 0; i < 3; i++)
			{
				if (animFrames[animIndex][i << 1] != -1)
				{
					int xPos = xPositions[i];
					if (animFrames[animIndex][i << 1] == 3){
						xPos = xPositions[0];
					}else if (animFrames[animIndex][i << 1] == 4){
						xPos = xPositions[2];
					}
					if (animFrames[animIndex][i << 1] == 5)
					{
						int[] offsets = new int[]
						{0, -1, -1};
						if (animFrames[animIndex][(i << 1) + 1] == zValues[0]){
							g.drawImage(logo51Image, xPos+offsets[i], 174, 3);
						}else if (animFrames[animIndex][(i << 1) + 1] == zValues[1]){
							g.drawImage(logoImages[animFrames[animIndex][i << 1]],xPos, 174, 3);
						}
						else if (animFrames[animIndex][(i << 1) + 1] == zValues[2]){
							g.drawImage(logo52Image, xPos+offsets[i], 175, 3);
						}
					}
					else
					{
						g.drawImage(logoImages[animFrames[animIndex][i << 1]],xPos, 174, 3);
					}
				}
			}
			backGraphics = g;
			drawScaled(paintGraphics);
			return;
		}
		else
		{
			g.setColor(0);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			backGraphics = g;
			drawScaled(paintGraphics);
		}
	}

	private synchronized void stopThread()
	{
		if (thread != null)
			thread = null;
	}

	/**
	 * The phases run strictly in order: the logo is shown once for 2000 ms, the prompt repaints
	 * every 200 ms until it is answered, and then the animation plays. The finally block releases
	 * resources and starts the game even when an exception ends the thread early.
	 */
	public final void run()
	{
		try
		{
			if (logoShowing)
			{
				repaint();
				serviceRepaints();
				Thread.sleep(2000L);
				logoShowing = false;
			}

			while (titleShowing)
			{
				repaint();
				serviceRepaints();
				Thread.sleep(200L);
			}
			while (running)
			{
				if (!paused)
				{
					if (animIndex == 0) {
						// The intro sound is started only on the first row.
						GameCanvas2.playSound(sound, false);
					}
					repaint();
					serviceRepaints();
					// Rows are held 500, then 32 times 40, then 1000 ms, about 2780 ms in all. The
					// padding below adds sleep only if less than frameDelayMs has passed since the
					// previous frame.
					Thread.sleep(animFrames[animIndex][6]);
					animIndex++;
					long sleep;
					if (lastFrameTime != 0) {
			            sleep = System.currentTimeMillis() - lastFrameTime;
			            if (sleep < frameDelayMs) {
			                Thread.sleep(frameDelayMs - sleep);
			            }
			            
			        }
					lastFrameTime = System.currentTimeMillis();
					// Leaving the loop also makes STA route lifecycle calls to the game screen
					// from then on.
					if (animIndex >= animFrames.length)
						running = false;
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			stopThread();
			releaseResources();
			midlet.startGame();
		}
	}

	private void loadImages()
	{
		try
		{
			logoImage = Image.createImage("/logo2/gameLogo.png");
			soundPrompt = Image.createImage("/logo2/soundAsk.png");
			background = Image.createImage("/logo2/bg.png");
			logoImages = new Image[6];
			for (int i = 0; i < 6; i++)
				logoImages[i] = Image.createImage("/logo2/logo" + i + ".png");
			logo51Image = Image.createImage("/logo2/logo51.png");
			logo52Image = Image.createImage("/logo2/logo52.png");
		}
		catch (Exception e)
		{
			System.out.println("load g+ image error.");
		}
	}

	/**
	 * Drops the images, buffers and tables, so paint cannot draw any phase afterwards. It runs
	 * only from run's finally block, after the loop has stopped.
	 */
	private void releaseResources()
	{
		logoImage = null;
		soundPrompt = null;
		background = null;
		for (int i = 0; logoImages != null && i < logoImages.length; i++)
			logoImages[i] = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		GameCanvas2.dispose();
		sound = null;
		backGraphics = null;
		paintGraphics = null;
		backBuffer = null;
		xPositions = null;
		yOffsets = null;
		animFrames = null;
	}

	/**
	 * STA.pauseApp calls this. It only sets the flag, and input clears it.
	 */
	public final void hideNotify()
	{
		paused = true;
	}
}
