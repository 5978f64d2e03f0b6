package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The script runner. enterScene(id, replace) starts scene id from the text resource
 * /scripts.txt (replace: on the play screen, replacing a running scene); update() steps through its commands once a frame. Opcodes 43 to 94 go to
 * ScriptDispatcher. A command that hands control to GameScreen (a load, a camera pan, a text box)
 * calls pauseScene, and GameScreen calls resumeScene when it is done. setWaitState picks the layer
 * ScriptDispatcher.paintLayer draws over the stage (0 none, 1 dialogue, 2 text page, 10 letterbox,
 * 11 demo). The runner's own opcodes:
 * 1 n: wait n frames; 2 d: ask question page d of pack 3, digit keys answer it through
 * GameScreen.handleKeyAction(d, digit); 3: start the scripted intro of a new game (play mode 1);
 * 4 m: set the play mode.
 */
public final class Scene {
    /** A scene is running: the player has no control, the HUD is hidden. */
    public static boolean active;
    public static boolean paused;
    public static int waitState;
    public static int id = -1;
    private static int[][] code;
    private static int pc;
    private static int delay;
    private static int question = -1;
    private static ScriptDispatcher dispatcher;
    private static Hashtable scenes;
    /** {scene id, then level, unit kind, event triples}; -1 matches any level or kind. */
    private static Vector triggers;

    public static void enterScene(int sceneId, boolean replace) {
        if (active && !replace) {
            return;
        }
        load();
        code = (int[][]) scenes.get(new Integer(sceneId));
        if (code == null) {
            System.out.println("Script >> no scene " + sceneId);
            return;
        }
        if (replace && GameCanvas2.currentScreen != 6) {
            GameCanvas2.requestScreen(6);
        }
        id = sceneId;
        pc = 0;
        delay = 0;
        question = -1;
        paused = false;
        waitState = 0;
        active = true;
    }

    public static void pauseScene() {
        paused = true;
    }

    public static void resumeScene() {
        paused = false;
    }

    public static void setWaitState(int state) {
        waitState = state;
    }

    /**
     * A boss reports an event (0/2 the player reached it, 1 its intro ended, 3 and 4 its death).
     * Starts the scene listed for it and tells whether one started.
     */
    public static boolean triggerEvent(int kind, int event) {
        if (active) {
            return false;
        }
        load();
        for (int i = 0; i < triggers.size(); i++) {
            int[] t = (int[]) triggers.elementAt(i);
            for (int k = 1; k + 2 < t.length; k += 3) {
                if ((t[k] < 0 || t[k] == GameScreen.level) && (t[k + 1] < 0 || t[k + 1] == kind) && t[k + 2] == event) {
                    enterScene(t[0], true);
                    return active;
                }
            }
        }
        return false;
    }

    public static void update() {
        if (!active) {
            return;
        }
        if (question >= 0) {
            int key = GameCanvas2.keyCode;
            if (key >= 48 && key <= 57) {
                int asked = question;
                int running = id;
                int at = pc;
                GameCanvas2.keyCode = GameCanvas2.NO_KEY;
                if (GameScreen.handleKeyAction(asked, key - 48)) {
                    if (running == id && at == pc && question == asked) {
                        question = -1;
                        waitState = 0;
                        paused = false;
                    }
                    return;
                }
            }
            if (!paused && question >= 0) {
                // The page was closed without an answer: ask again.
                GameScreen.instance.loadDialogue(question);
            }
            return;
        }
        // A message box on screen, or still closing, holds the scene.
        if (paused || Dialog2.isVisible()) {
            return;
        }
        if (delay > 0) {
            delay--;
            return;
        }
        while (active && !paused && delay == 0 && question < 0) {
            if (pc >= code.length) {
                active = false;
                waitState = 0;
                return;
            }
            int[] c = code[pc++];
            switch (c[0]) {
                case 1:
                    delay = c[1];
                    break;
                case 2:
                    question = c[1];
                    GameScreen.instance.loadDialogue(question);
                    break;
                case 3:
                    paused = true;
                    GameScreen.instance.startNewGame();
                    break;
                case 4:
                    GameScreen.setPlayMode(c[1]);
                    break;
                default:
                    int[] args = new int[4];
                    System.arraycopy(c, 1, args, 0, Math.min(4, c.length - 1));
                    dispatcher().runScriptCommand(c[0], args);
                    break;
            }
        }
    }

    public static void paint(Graphics g) {
        if (waitState != 0) {
            dispatcher().paintLayer(g, waitState);
        }
    }

    private static ScriptDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = new ScriptDispatcher(GameScreen.display);
        }
        return dispatcher;
    }

    /** Reads /scripts.txt once: "@id [level kind event ...]" opens a scene, then one command a line. */
    private static void load() {
        if (scenes != null) {
            return;
        }
        scenes = new Hashtable();
        triggers = new Vector();
        String text;
        try {
            InputStream in = Scene.class.getResourceAsStream("/scripts.txt");
            StringBuffer sb = new StringBuffer();
            int b;
            while ((b = in.read()) >= 0) {
                sb.append((char) b);
            }
            in.close();
            text = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Vector lines = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash).trim();
            }
            if (line.length() == 0) {
                continue;
            }
            boolean head = line.charAt(0) == '@';
            int[] v = numbers(head ? line.substring(1) : line);
            if (head) {
                lines = new Vector();
                scenes.put(new Integer(v[0]), lines);
                if (v.length >= 4) {
                    triggers.addElement(v);
                }
            } else if (lines != null) {
                lines.addElement(v);
            }
        }
        for (java.util.Enumeration e = scenes.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Vector v = (Vector) scenes.get(key);
            int[][] cmds = new int[v.size()][];
            v.copyInto(cmds);
            scenes.put(key, cmds);
        }
    }

    private static int[] numbers(String s) {
        Vector v = new Vector();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
            int j = i;
            while (j < s.length() && s.charAt(j) != ' ') {
                j++;
            }
            if (j > i) {
                v.addElement(s.substring(i, j));
            }
            i = j;
        }
        int[] r = new int[v.size()];
        for (int k = 0; k < r.length; k++) {
            r[k] = Integer.parseInt((String) v.elementAt(k));
        }
        return r;
    }
}
