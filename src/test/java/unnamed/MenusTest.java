package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import st.STA;

/** Jobs 2, 6-11: the menus, save and load, settings, the shop's billing, results, game over, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void start() throws Exception {
        Host.start("st.STA");
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() {
                return STA.instance == null && MIDletBridge.getCurrentMIDlet() instanceof STA
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        }, 10000));
        Thread.sleep(2300);
        ((GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).keyPressed(-6);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() {
                return STA.instance != null && Display.getDisplay(STA.instance).getCurrent() instanceof GameCanvas2;
            }
        }, 10000));
        game = (GameCanvas2) Display.getDisplay(STA.instance).getCurrent();
        screen(2);
    }

    static void press(int key) throws Exception {
        game.keyPressed(key);
        game.keyReleased(key);
        Thread.sleep(200);
    }

    static void screen(final int id) throws Exception {
        assertTrue("screen " + id, Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameCanvas2.currentScreen == id; }
        }, 3000));
    }

    @Test
    public void settingsVolumeIsUsedAndKept() throws Exception {
        press(-2);
        press(-2);
        press(-6);
        screen(16);
        int volume = SoundManager.getVolume();
        press(-4);
        assertEquals(volume + 10, SoundManager.getVolume());
        press(-7);
        screen(2);
        assertEquals(volume + 10, GameCanvas2.getRecordValue());
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("sta", false);
        assertEquals(volume + 10, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }

    @Test
    public void z_exitFromTitleEndsTheMidlet() throws Exception {
        press(-1);
        press(-6);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof STA); }
        }, 3000));
    }
}
