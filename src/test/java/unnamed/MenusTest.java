/*
 * Drives the game through its menus by key presses on one started MIDlet, the tests run in name
 * order so each starts from the screen and state the one before left: play and pause, save screen
 * 17 and load screen 18, the shop (state 99) and purchase screen 122, results (state 8), game over
 * (state 9), settings screen 16, and the title's exit. Host.press, state, screen and until poll
 * the running game between steps, and saved values are checked both in memory and in record 1 of
 * the "sta" record store.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.press;
import static unnamed.Host.screen;
import static unnamed.Host.state;
import static unnamed.Host.until;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import st.STA;

/** Jobs 2, 6-11: pause, save and load, the shop's billing, results, game over, settings, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void start() throws Exception {
        Host.start("st.STA");
        game = Host.toTitle(-6);
    }

    /** A yes/no dialog or panel is fully open (its opening frames drop keys). */
    static void opened() throws Exception {
        // The fixed sleep covers the opening frames that drop keys; the poll then waits until no
        // dialog is open or its expanding flag, read by reflection, is cleared.
        Thread.sleep(700);
        until("the panel grown", new Host.Cond() {
            public boolean ok() throws Exception { return !MenuScreen.dialogOpen || !Host.field(MenuScreen.class, "expanding").getBoolean(null); }
        });
    }

    @Test
    public void a_pauseAndContinue() throws Exception {
        Host.newGame();
        state(1);
        // In play, -6 opens the pause state 7 and -7 goes back to play.
        press(-6);
        state(7);
        opened();
        press(-7);
        state(1);
    }

    @Test
    public void b_saveToSlotAndLoadItBack() throws Exception {
        final Hero hero = GameScreen.getPlayer();
        GameCanvas2.requestScreen(17);
        screen(17);
        // On the save screen -2, then -6, then -6 again once the dialog is open carry out the
        // save; the message box marks it done.
        press(-2);
        press(-6);
        opened();
        press(-6);
        until("saved", new Host.Cond() {
            public boolean ok() { return Dialog2.isVisible(); }
        });
        // The save sets flags[1] to 1 in memory and at byte 8 (7 + 1) of record 1.
        assertEquals(1, GameCanvas2.gameScreen.getFlags()[1]);
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("sta", false);
        assertEquals(1, rs.getRecord(1)[7 + 1]);
        rs.closeRecordStore();
        // Position, coins and health at the save, which the load must bring back.
        final int x = hero.getX();
        final int coins = hero.coins;
        final int hp = hero.getHealth();
        opened();
        // -5 closes the saved message and -7 leaves the save screen for play.
        press(-5);
        opened();
        press(-7);
        state(1);
        // Played on into the level's next scene before the load.
        MapTest.load(0, 1);
        // Coins are raised after the save so that a load is seen to restore the saved count.
        hero.coins = coins + 7;
        // At x 700, where the saved scene has an enemy; this scene's own one there is put out.
        for (int i = 0; i < GameScreen.entities.size; i++)
            if (GameScreen.entities.get(i).getX() < 1000)
                GameScreen.entities.get(i).setActive(false);
        hero.setPosition(700, 336);
        // Lets the game take the new position before the load screen opens.
        Thread.sleep(200);
        GameCanvas2.requestScreen(18);
        screen(18);
        press(-2);
        press(-6);
        opened();
        press(-6);
        state(3);
        // Waiting for the saved coin count shows the saved data, not the played-on data, was
        // applied.
        until("loaded", new Host.Cond() {
            public boolean ok() { return GameScreen.state == 1 && GameScreen.getPlayer().coins == coins; }
        });
        // A second of play at the restored place, so a hit there would show in health.
        Thread.sleep(1000);
        assertEquals("the hero arrives unhurt where he was saved", x, GameScreen.getPlayer().getX());
        assertEquals(hp, GameScreen.getPlayer().getHealth());
        assertEquals("the saved scene (map 0: two enemies) is built, not the one played last (three)", 2, GameScreen.entities.size);
    }

    @Test
    public void c_purchaseEndsUnpaidWithNothingGranted() throws Exception {
        // Noted to check that an unpaid purchase grants nothing.
        final int coins = GameScreen.getPlayer().coins;
        press(-7);
        state(99);
        // A tap on the selected row opens its purchase, as the fire key does; back goes on playing.
        until("a tapped row's purchase", new Host.Cond() {
            public boolean ok() throws Exception {
                if (GameScreen.state == 99 && GameCanvas2.currentScreen == 6) {
                    // Centres the 640x360 layout: on a 640x360 canvas the tap is (320, 115), on an
                    // 800x480 one (400, 175); it repeats each poll until screen 122 shows.
                    int x = 320 + (game.getWidth() - 640) / 2, y = 115 + (game.getHeight() - 360) / 2;
                    game.pointerPressed(x, y);
                    game.pointerReleased(x, y);
                    Thread.sleep(200);
                }
                return GameCanvas2.currentScreen == 122;
            }
        });
        // -7 backs out of the purchase to play; the shop is then reopened and -6 opens the
        // purchase by key.
        press(-7);
        state(1);
        press(-7);
        state(99);
        press(-6);
        screen(122);
        press(-6);
        until("back in play, told", new Host.Cond() {
            public boolean ok() { return GameScreen.state == 1 && Dialog2.isVisible(); }
        });
        // No result code, no revive and the same coins.
        assertEquals(0, ResourceLoader.resultCode);
        assertFalse(GameCanvas2.revived);
        assertEquals(coins, GameScreen.getPlayer().coins);
        opened();
        press(-5);
        // Paid (set by the test alone), the balloons are granted.
        RemoteService.paid = true;
        MenuScreen.openDialog(8);
        opened();
        press(-6);
        screen(122);
        press(-6);
        // Cleared right after the confirm so later steps run unpaid.
        RemoteService.paid = false;
        until("granted", new Host.Cond() {
            public boolean ok() { return GameScreen.getPlayer().coins == coins + 30; }
        });
        opened();
        press(-5);
    }

    @Test
    public void d_resultsGrantRewardsOnce() throws Exception {
        final Hero hero = GameScreen.getPlayer();
        final int exp = hero.experience;
        GameCanvas2.gameScreen.changeState(8);

        until("rewards", new Host.Cond() {
            public boolean ok() { return GameScreen.state == 8 && hero.experience != exp; }
        });
        // The wait lets a second grant show; experience must be up by exactly recordData[3][1].
        Thread.sleep(1500);
        assertEquals(exp + game.ui.recordData[3][1], hero.experience);
    }

    @Test
    public void e_gameOverOffersLoadAndMainMenu() throws Exception {
        GameCanvas2.requestScreen(6);
        GameCanvas2.gameScreen.changeState(9);
        until("game over", new Host.Cond() {
            public boolean ok() { return GameScreen.state == 9; }
        });
        opened();
        // From game over, -6 opens the load screen 18 and -7 leaves it for the title.
        press(-6);
        screen(18);
        press(-7);
        screen(2);
    }

    @Test
    public void f_settingsVolumeIsUsedAndKept() throws Exception {
        press(-2);
        press(-2);
        press(-6);
        screen(16);
        int volume = SoundManager.getVolume();
        // -4 raises the volume by 10; leaving the screen saves it at byte 0 of record 1.
        press(-4);
        assertEquals(volume + 10, SoundManager.getVolume());
        press(-7);
        screen(2);
        assertEquals(volume + 10, GameCanvas2.getSavedVolume());
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("sta", false);
        assertEquals(volume + 10, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }

    @Test
    public void z_exitFromTitleEndsTheMidlet() throws Exception {
        // -1 then -6 picks exit; the test ends once the current MIDlet is no longer STA.
        press(-1);
        press(-6);
        until("ended", new Host.Cond() {
            public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof STA); }
        });
    }
}
