package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import st.STA;

/** Test helper: starts a MIDlet in MicroEmulator's headless host, as a user's run does, and drives the game's start. */
public class Host {
    /** The main canvas, once toTitle has reached it. */
    static GameCanvas2 game;

    public static void start(final String midlet) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Waits up to ms for cond to hold. */
    public static boolean waitFor(Cond cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    public interface Cond { boolean ok() throws Exception; }

    /** Starts st.STA for MicroEmulator's device, which images need, and sets up the canvas's font and record store. */
    static void device() throws Exception {
        start("st.STA");
        assertTrue("the MIDlet", waitFor(new Cond() {
            public boolean ok() { return MIDletBridge.getCurrentMIDlet() instanceof STA; }
        }, 10000));
        GameCanvas2.init();
    }

    /** The RGB of the pixel (x, y) of img. */
    static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** Waits up to 15 s for cond, failing with what. */
    static void until(String what, Cond cond) throws Exception {
        assertTrue(what, waitFor(cond, 15000));
    }

    /** Waits for the main canvas to show screen id. */
    static void screen(final int id) throws Exception {
        until("screen " + id, new Cond() {
            public boolean ok() { return GameCanvas2.currentScreen == id; }
        });
    }

    /** Waits for the game screen (6) in state id. */
    static void state(final int id) throws Exception {
        until("state " + id, new Cond() {
            public boolean ok() { return GameScreen.state == id && GameCanvas2.currentScreen == 6; }
        });
    }

    /**
     * Waits for st.STA's intro canvas. The MIDlet's Display is asked for only once the MIDlet has
     * made it (a second one made at the same time would not be the one it shows).
     */
    static GameCanvas intro() throws Exception {
        assertTrue("the intro", waitFor(new Cond() {
            public boolean ok() {
                return STA.instance == null && MIDletBridge.getCurrentMIDlet() instanceof STA
                        && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        }, 30000));
        return (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Answers the intro's sound prompt with soundKey (-6 on, -7 off); the main canvas on the title. */
    static GameCanvas2 toTitle(int soundKey) throws Exception {
        GameCanvas intro = intro();
        Thread.sleep(2300);
        intro.keyPressed(soundKey);
        until("the title", new Cond() {
            public boolean ok() {
                return STA.instance != null && Display.getDisplay(STA.instance).getCurrent() instanceof GameCanvas2;
            }
        });
        screen(2);
        return game = (GameCanvas2) Display.getDisplay(STA.instance).getCurrent();
    }

    /** Presses and lets go of key on the main canvas, then gives the loop time to take it. */
    static void press(int key) throws Exception {
        game.keyPressed(key);
        game.keyReleased(key);
        latched();
        Thread.sleep(200);
    }

    /** Waits for a frame, slow or not (a screen's first loads its art), to take the key, so the next press doesn't replace it. */
    static void latched() throws Exception {
        waitFor(new Cond() {
            public boolean ok() throws Exception { return field(GameCanvas2.class, "pendingKey").getInt(null) == GameCanvas2.NO_KEY; }
        }, 5000);
    }

    static java.lang.reflect.Field field(Class c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A new game from the title: OK, then fire through the opening's scene and tips until play. */
    static void newGame() throws Exception {
        press(-6);
        long end = System.currentTimeMillis() + 60000;
        while (GameScreen.state != 1 || Scene.active) {
            assertTrue("a new game reaches play", System.currentTimeMillis() < end);
            press(-5);
        }
    }
}
