package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Single MIDlet entry point. The static midlet field gives other classes access to it.
 */
public final class MainMidlet extends MIDlet implements CommandListener {
    public static MainMidlet midlet;
    private KeyState gameCanvas;
    private Form logForm;
    private Command backCommand;
    private Command clearCommand;
    public Display display;

    public MainMidlet() {
        // Set in the constructor so the reference exists before startApp is called.
        midlet = this;
        display = Display.getDisplay(this);
        gameCanvas = new KeyState(this);
    }

    public final void startApp() {
        // startApp can run again after pauseApp, so it only makes the canvas current again.
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public final void showGameCanvas() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.setFullScreenMode(true);
    }

    public final void showScreen(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {

    }

    /**
     * Only commands coming from the log form are handled.
     */
    public final void commandAction(Command command, Displayable displayable) {
        StoreUtil.log(" commandAction     "
                + displayable);
        if (displayable == logForm) {
            if (command == backCommand) {
                showGameCanvas();
            } else if (command == clearCommand) {
                // the log form is created lazily before being cleared
                if (logForm == null) {
                    logForm = new Form("LOG", null);
                    if (clearCommand == null) {
                        clearCommand = new Command("清除", Command.OK, 0);
                    }
                    logForm.addCommand(clearCommand);
                    if (backCommand == null) {
                        backCommand = new Command("返回", Command.BACK, 0);
                    }
                    logForm.addCommand(backCommand);
                    logForm.setCommandListener(this);
                }
                logForm.deleteAll();
            }
        }
    }
}
