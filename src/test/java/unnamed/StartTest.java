package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import st.STA;

/** Job 1: st.STA starts the intro, the sound prompt, then the main canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    static Displayable current() {
        return STA.instance == null ? null : Display.getDisplay(STA.instance).getCurrent();
    }

    /** Taps the 640x360 point (x, y) of a canvas drawn centred. */
    static void tap(GameCanvas2 c, int x, int y) throws Exception {
        c.pointerPressed(x + (c.getWidth() - 640) / 2, y + (c.getHeight() - 360) / 2);
        c.pointerReleased(x + (c.getWidth() - 640) / 2, y + (c.getHeight() - 360) / 2);
        Host.latched();
    }

    @Test
    public void a_startRunsIntroThenMainCanvas() throws Exception {
        Host.start("st.STA");
        GameCanvas intro = Host.intro();
        Thread.sleep(2300);
        // A tap in the bottom-left box of the sound prompt turns sound on at 66 and saves it.
        intro.pointerPressed(30 + (intro.getWidth() - 640) / 2, 330 + (intro.getHeight() - 360) / 2);
        assertEquals(66, SoundManager.getVolume());
        assertEquals(66, GameCanvas2.getSavedVolume());
        assertTrue(GameCanvas.running);
        // Paused as the host does in the middle of the animation, it holds; OK resumes it.
        intro.hideNotify();
        Thread.sleep(1500);
        assertTrue(GameCanvas.running);
        intro.keyPressed(-6);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return current() instanceof GameCanvas2; }
        }, 10000));
        assertFalse(GameCanvas.running);
        final GameCanvas2 game = (GameCanvas2) current();
        assertEquals(2, GameCanvas2.currentScreen);

        // Paused, the title takes no taps; resumed, two taps on "help" open screen 3.
        STA.instance.pauseApp();
        Thread.sleep(200);
        tap(game, 320, 110 + 3 * 36 + 5);
        Thread.sleep(300);
        assertEquals(2, GameCanvas2.currentScreen);
        STA.instance.startApp();
        tap(game, 320, 110 + 3 * 36 + 5);
        Thread.sleep(300);
        tap(game, 320, 110 + 3 * 36 + 5);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameCanvas2.currentScreen == 3; }
        }, 2000));
        assertEquals(2, GameCanvas2.previousScreen);
    }

    @Test
    public void b_soundPromptChoiceAndSavedVolume() throws Exception {
        // Sound off (-7): volume 0, nothing saved.
        new GameCanvas(STA.instance).keyPressed(-7);
        assertEquals(0, SoundManager.getVolume());
        assertEquals(66, GameCanvas2.getSavedVolume());
        // Sound on (-6) takes the saved volume and saves it to the record store.
        GameCanvas2.writeInt(40, 1, 0);
        new GameCanvas(STA.instance).keyPressed(-6);
        assertEquals(40, SoundManager.getVolume());
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("sta", false);
        assertEquals(40, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }
}
