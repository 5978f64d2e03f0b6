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

/** Job 5: the script runner (Scene) through a new game's opening, a boss's scene and a question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.start("st.STA");
        Host.toTitle(-7);
    }

    /**
     * New game: the prologue's page waits for keys; the scene plays through, its bottom panel over
     * the dimmed stage and its letterbox for its 69 frames; then the player has control (pause).
     */
    @Test
    public void a_openingWaitsForKeysThenHandsBackControl() throws Exception {
        press(-6);
        until("scene 0 shows its first page", new Host.Cond() {
            public boolean ok() { return Scene.active && Scene.id == 0 && Scene.waitState == 2; }
        });
        Thread.sleep(600);
        assertTrue("the page waits for a key", Scene.active && Scene.paused && Scene.waitState == 2);
        java.lang.reflect.Field buffer = Host.field(GameCanvas2.class, "buffer");
        boolean dimmed = false;
        long letterbox = 0;
        long end = System.currentTimeMillis() + 60000;
        while (Scene.active && System.currentTimeMillis() < end) {
            if (Scene.waitState == 10) {
                long start = System.currentTimeMillis();
                while (Scene.waitState == 10) Thread.sleep(10);
                letterbox = System.currentTimeMillis() - start;
            }
            // The sky (0x99E6FA) behind a text panel, dimmed by its translucent black.
            int sky = Host.pixel((javax.microedition.lcdui.Image) buffer.get(null), 320, 20) >> 8 & 0xFF;
            dimmed |= Scene.waitState == 1 && sky > 0x80 && sky < 0xE0;
            press(-5);
        }
        assertFalse("the scene ran to its end", Scene.active);
        assertTrue("the stage shows dimmed behind the panel", dimmed);
        assertTrue("the letterbox plays its 69 frames: " + letterbox, letterbox > 3500);
        state(1);
        press(-6);
        state(7); // the pause key works again
        Thread.sleep(1000);
        press(-7);
        state(1);
    }

    /** A boss's death starts its scene: a message box that closes on a key, then control returns. */
    @Test
    public void b_bossSceneMessageBoxClosesOnKey() throws Exception {
        assertTrue(Scene.triggerEvent(15, 4));
        until("the message box", new Host.Cond() {
            public boolean ok() { return Dialog2.isVisible() && Scene.paused; }
        });
        assertTrue("a second event waits for the scene", !Scene.triggerEvent(15, 4));
        Thread.sleep(500);
        assertTrue("the box waits for a key", Dialog2.isVisible() && Scene.active);
        press(-5);
        until("the scene ends", new Host.Cond() {
            public boolean ok() { return !Scene.active && !Dialog2.isVisible(); }
        });
        assertTrue("the boss is resolved", GameScreen.gameOver);
    }

    /** A question page: the digit key answers it through GameScreen.handleKeyAction, which starts the answer's scene. */
    @Test
    public void c_questionAnswerStartsItsScene() throws Exception {
        GameScreen.level = 12;
        assertTrue(Scene.triggerEvent(15, 4));
        until("the question page", new Host.Cond() {
            public boolean ok() { return Scene.id == 46 && Scene.waitState == 2; }
        });
        press(51);
        until("answer 3 starts scene 37", new Host.Cond() {
            public boolean ok() { return Scene.id == 37; }
        });
    }

    /** The last question's answer 4 wins the game: the results go on, on the confirm key, to the ending's scene, then the title. */
    @Test
    public void d_endingAfterTheLastAnswer() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (Scene.waitState != 2 && System.currentTimeMillis() < end) {
            press(-5);
        }
        press(52);
        until("the results", new Host.Cond() {
            public boolean ok() { return GameScreen.state == 8 && GameScreen.tutorialMode; }
        });
        end = System.currentTimeMillis() + 20000;
        while (!(Scene.active && Scene.id == 38) && System.currentTimeMillis() < end) {
            press(-6);
        }
        assertTrue("the ending's scene after the results", Scene.active && Scene.id == 38);
        end = System.currentTimeMillis() + 30000;
        while (Scene.active && System.currentTimeMillis() < end) {
            press(-5);
        }
        screen(2);
    }
}
