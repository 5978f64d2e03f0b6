package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The community canvas. It turns a key into the code the screens test (1 UP, 2 LEFT, 5 RIGHT,
 * 6 DOWN, 8 FIRE, 98 left soft key = home, 99 right soft key = back), and runs the screen manager
 * on its own thread, one key a frame, painting the current screen and the open dialog.
 */
public final class KeyState extends Canvas implements Runnable {
    public static int currentKey;
    public static int heldKey;
    public static String statusText;
    volatile int pending;

    KeyState(MainMidlet midlet) {
        setFullScreenMode(true);
        AppState.midlet = midlet;
        AppState.GAME_CANVAS = this;
        new Thread(this).start();
    }

    protected void keyPressed(int key) {
        if (key == -6)
            pending = 98;
        else if (key == -7)
            pending = 99;
        else
            pending = getGameAction(key);
        heldKey = pending;
    }

    protected void keyReleased(int key) {
        heldKey = 0;
    }

    public void run() {
        AppState.login();
        AppState.screenManager.nextScreen = 0;
        while (true) {
            currentKey = pending;
            pending = 0;
            AppState.tick();
            currentKey = 0;
            repaint();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setFont(Theme.mainFont);
        BaseScreen screen = AppState.screenManager.screen;
        if (screen != null)
            screen.paint(g);
        if (AppState.dialogs[1] != null)
            AppState.dialogs[1].paint(g, getWidth(), getHeight());
        if (AppState.loading) {
            StoreUtil.fillBox(g, 0x393535, getWidth() / 2 - 60, getHeight() / 2 - 15, 120, 30);
            g.setColor(0xFFFFFF);
            g.drawString("加载中...", getWidth() / 2, getHeight() / 2 - 9, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
