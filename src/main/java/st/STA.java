/*
 * Runs the MIDlet's two screens in turn: an intro canvas that starts at construction, then the
 * game screen once the intro's static running flag has cleared. Lifecycle calls go to whichever
 * screen that flag says is active.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCanvas2;

public class STA extends MIDlet {
    public static STA instance;
    /**
     * Building the intro canvas here starts its thread while the MIDlet is being constructed, so
     * the intro is under way before startApp runs.
     */
    private GameCanvas canvas = new GameCanvas(this);
    private static GameCanvas2 screen;

    public void startApp() {
        if (GameCanvas.running) {
            Display.getDisplay(this).setCurrent(canvas);            
        } else {
            startGame();
        }
    }

    public void pauseApp() {
        if (GameCanvas.running) {
            if (canvas != null) {
                canvas.hideNotify();
            }
        } else {
            if (screen != null) {
                screen.hideNotify();
            }
        }
    }

    public void destroyApp(boolean unconditional) {

    }

    public final void startGame() {
        // Later calls, such as startApp after a pause, only re-notify the existing game screen
        // instead of building a second one.
        if (screen != null) {
            screen.showNotify();
            return;
        }
        // The intro canvas is dropped, and the static instance is set before the game screen is
        // built and its thread started.
        canvas = null;
        instance = this;
        screen = new GameCanvas2();
        Display.getDisplay(this).setCurrent(screen);        
        new Thread(screen).start();
    }
}
