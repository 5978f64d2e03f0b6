package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.pixel;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map of a scene read from the "map" archive, the camera that follows a target, the scroll
 * buffer; then, on the main canvas, a level built by the loading steps and its exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    static Image screen;

    @BeforeClass
    public static void device() throws Exception {
        Host.device();
        screen = Image.createImage(640, 360);
        GameCanvas2.graphics = screen.getGraphics();
    }

    @Test
    public void a_levelMapTilesCollisionAndObjects() {
        Viewport camera = new Viewport(Controller.screenRect());
        // Level 12 (world 3) starts at scene 8; its second scene is map 65 + 9 = 74.
        camera.loadLevel(Controller.getMap(11), Controller.getFirstScene(11) + 1);
        assertEquals(72 * 32, camera.getWidth());
        assertEquals(12 * 32, camera.getHeight());
        assertEquals(0, Viewport.getLeftLimit());
        assertEquals(72 * 32, Viewport.getRightLimit());
        assertEquals(32, camera.getTileWidth());
        assertEquals(72, camera.getCols());
        assertEquals(12, camera.getRows());
        // Floor, solid ground, the pit, and out of the map.
        assertEquals(1, camera.queryTile(10, 0));
        assertEquals(99, camera.queryTile(11, 71));
        assertEquals(-1, camera.queryTile(10, 31));
        assertEquals(-1, camera.queryTile(12, 0));
        assertEquals(-1, camera.queryTile(5, -1));
        assertEquals(7, camera.getObjectCount());
        assertArrayEquals(new int[] {2200, 336, 2, 0, 0, 0, 0}, camera.getObjects()[6]);
        assertArrayEquals(new int[] {1300, 320, 3, 0, 1, 1, 0}, camera.getObjects()[5]);
        // Loading another scene replaces the map and puts the view back at the origin.
        camera.scrollBy(500, 10);
        camera.loadLevel(1, 0);
        assertEquals(0, Viewport.getScrollX());
        assertEquals(9, camera.getObjectCount());
    }

    @Test
    public void b_cameraFollowsTheTargetAndTheBufferScrollsWithIt() {
        Viewport camera = new Viewport(Controller.screenRect());
        camera.loadLevel(1, 1);
        // At most 20 px a tick toward the point 20 px ahead of the target, placed at (320, 200).
        camera.tick(1000, 336, true, true, true);
        assertEquals(20, Viewport.getScrollX());
        assertEquals(20, Viewport.getScrollY());
        for (int i = 0; i < 60; i++)
            camera.tick(1000, 336, true, true, true);
        assertEquals(700, Viewport.getScrollX());
        assertEquals(384 - 360, Viewport.getScrollY());
        seenFrom700(camera);
        // Facing left looks 20 px the other way.
        for (int i = 0; i < 5; i++)
            camera.tick(1000, 336, true, true, false);
        assertEquals(660, Viewport.getScrollX());
        // The view stops at the map's right edge.
        for (int i = 0; i < 80; i++)
            camera.tick(2300, 336, true, true, true);
        assertEquals(72 * 32 - 640, Viewport.getScrollX());
        for (int i = 0; i < 80; i++)
            camera.tick(1000, 336, true, true, true);
        assertEquals(700, Viewport.getScrollX());
        seenFrom700(camera);
        // A jump of the view redraws the whole buffer.
        camera.scrollBy(-700, 0);
        camera.updateView();
        assertEquals(0x4A7A3A, pixel(screen, 300, 330));
        assertEquals(0x99E7FF, pixel(screen, 300, 100));
    }

    /**
     * Starts scene s of level l as a script's opcode 43 does, on the play screen: loading (state
     * 3), then play (state 1).
     */
    static void load(int l, int s) throws Exception {
        GameCanvas2.gameScreen.startSequence(l, s);
        GameCanvas2.requestScreen(6);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameScreen.state == 3; }
        }, 2000));
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameScreen.state == 1; }
        }, 10000));
    }

    @Test
    public void c_levelLoadsInStepsItsExitLoadsTheNextSceneAndThePitCostsALife() throws Exception {
        // The intro's sound prompt (-7: off) hands over to the main canvas.
        GameCanvas2 game = Host.toTitle(-7);
        load(0, 0);
        // The hero stands on the floor row at the entry point (64, 320) of map 0.
        assertEquals(72 * 32, GameScreen.camera.getWidth());
        assertEquals(72, GameScreen.player.getX());
        assertEquals(336, GameScreen.player.getY());
        // Walking right past the middle of the view, the camera follows.
        game.keyPressed(-4);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return Viewport.getScrollX() > 0; }
        }, 8000));
        game.keyReleased(-4);
        // The exit at x 2200 loads the level's second scene, back at its entry point.
        GameScreen.player.setPosition(2200, 336);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameScreen.subLevel == 1 && GameScreen.state == 1 && GameScreen.player.getX() == 72; }
        }, 10000));
        assertEquals(0, Viewport.getScrollX());
        // Walking into the pit (x 960-1055) costs a life and puts the hero back at the entry point.
        final int lives = GameScreen.player.getLives();
        GameScreen.player.setPosition(900, 336);
        game.keyPressed(-4);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameScreen.player.getLives() == lives - 1 && GameScreen.player.getX() == 72; }
        }, 10000));
        game.keyReleased(-4);
    }

    @Test
    public void d_afterALoadTheHeroStandsSoTheDoorOpensTheSaveScreen() throws Exception {
        load(0, 0);
        assertTrue(GameScreen.player.isOnGround());
        // Key 5 on the door at x 500 opens the save screen.
        GameScreen.player.setPosition(500, 336);
        Thread.sleep(300);
        Host.game.keyPressed(53);
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return GameCanvas2.currentScreen == 17; }
        }, 5000));
    }

    @Test
    public void d_aSecondLoadCountsOnlyItsOwnMapsRows() throws Exception {
        load(0, 0);
        load(0, 0);
        // Map 0 holds two action rows (object 20) and one mover (object 23).
        assertEquals(2, Host.field(GameScreen.class, "actionCount").getInt(GameScreen.instance));
        assertEquals(1, Host.field(GameScreen.class, "moverCount").getInt(null));
    }

    /** Puts the hero on the floor at x, on a pickup, and waits for what it gives past its tip. */
    static void take(int x, String what, Host.Cond cond) throws Exception {
        GameScreen.player.setPosition(x, 336);
        ActorsTest.waitFor(what, cond);
    }

    @Test
    public void e_eachPickupOfLevel0ChangesWhatTheHudShows() throws Exception {
        load(0, 0);
        final Hero hero = GameScreen.player;
        final int level = hero.level, lives = hero.getLives(), max = hero.getMaxHealth();
        // Map 0: 50 experience at x 1150 levels up a hero 50 short of it, and a level gives a life.
        hero.experience = 300 * level - 50;
        take(1150, "50 experience: a level up", new Host.Cond() {
            public boolean ok() { return hero.level == level + 1 && hero.experience == 0 && hero.getLives() == lives + 1; }
        });
        take(1700, "max hp", new Host.Cond() {
            public boolean ok() { return hero.getMaxHealth() == max + 1 && hero.getHealth() == max + 1; }
        });
        take(2200, "the exit to map 1", new Host.Cond() {
            public boolean ok() { return GameScreen.subLevel == 1 && GameScreen.state == 1 && hero.getX() == 72; }
        });
        take(600, "5 experience", new Host.Cond() {
            public boolean ok() { return hero.experience == 5; }
        });
        final int coins = hero.coins;
        take(1200, "a coin", new Host.Cond() {
            public boolean ok() { return hero.coins == coins + 1; }
        });
        hero.changeUnits(-1);
        take(1240, "hp", new Host.Cond() {
            public boolean ok() { return hero.getHealth() == max + 1; }
        });
        take(1700, "a life", new Host.Cond() {
            public boolean ok() { return hero.getLives() == lives + 2; }
        });
        take(2000, "10 experience", new Host.Cond() {
            public boolean ok() { return hero.experience == 15; }
        });
    }

    // The buffer redraws the columns that come into view. The pit (columns 30-32, x 960-1055)
    // shows the sky, the ground beside it the tiles, and the front tiles of row 9 (x 1280-1343)
    // lie over the scene.
    static void seenFrom700(Viewport camera) {
        camera.updateView();
        assertEquals(0x99E7FF, pixel(screen, 300, 330));
        assertEquals(0x4A7A3A, pixel(screen, 200, 330));
        assertEquals(0x4A7A3A, pixel(screen, 1290 - 700, 300 - 24));
        assertEquals(0x99E7FF, pixel(screen, 1250 - 700, 300 - 24));
    }
}
