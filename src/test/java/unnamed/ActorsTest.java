/*
 * Drives a running game through its own loop to check the hero's moves, hurt, death and respawn,
 * an enemy's death and coin drop, level power-ups, an enemy's shot, two boss types' attacks and
 * the level-2 boss fight. The class setup starts st.STA once, reaches the title and begins a new
 * game. Every test then shares the static game canvas and hero, so the NAME_ASCENDING order
 * matters: each test starts where the one before stopped, and f_ clears the gameOver flag that e_
 * leaves set. Most checks poll with waitFor, which also closes any dialog in the way.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.press;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job: the hero, enemies, pickups and a boss in a level, through the game's own loop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorsTest {
    /**
     * Set once in play() and shared by every test, so positions, health, coins and shots carry
     * over from one test to the next.
     */
    static GameCanvas2 game;
    static Hero hero;

    @BeforeClass
    public static void play() throws Exception {
        // Host.start runs the MIDlet on a daemon thread and returns at once, so each step below
        // polls until the game reaches it.
        Host.start("st.STA");
        // Answers the intro's sound prompt with -7, the answer Host.toTitle documents as off.
        game = Host.toTitle(-7);
        Host.newGame();
        // Read only after newGame, once the game screen has made its player.
        hero = GameScreen.player;
    }

    /** Waits for cond in play, closing the tips that the game shows on the way. */
    static void waitFor(String what, Host.Cond cond) throws Exception {
        // A fixed 10 s budget per call; the assert fails with what as soon as it is passed.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.ok()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // Any dialog showing is dismissed with -5, the key the rest of the file presses to go
            // on through scenes and tips, before the next poll.
            if (Dialog2.isVisible())
                press(-5);
            Thread.sleep(20);
        }
    }

    @Test
    public void a_heroWalksAndJumps() throws Exception {
        // Kept final so the anonymous Cond below can read it.
        final int x = hero.getX();
        // Held rather than tapped, so the hero keeps walking until keyReleased; more than 20
        // pixels of movement plus isFacing(2) count as walking right.
        game.keyPressed(-4);
        waitFor("holding right walks right", new Host.Cond() {
            public boolean ok() { return hero.getX() > x + 20 && hero.isFacing(2); }
        });
        game.keyReleased(-4);
        final int y = hero.getY();
        // y grows downward here: rising means getY drops more than 10 below the take-off y.
        game.keyPressed(-1);
        waitFor("the jump rises", new Host.Cond() {
            public boolean ok() { return hero.getY() < y - 10; }
        });
        game.keyReleased(-1);
        // Landing needs all three: on the ground, back in state 1, and no higher than the take-off
        // y.
        waitFor("and lands", new Host.Cond() {
            public boolean ok() { return hero.isOnGround() && hero.isState(1) && hero.getY() >= y; }
        });
    }

    @Test
    public void ab_heroCrouchesAndThrows() throws Exception {
        game.keyPressed(-2);
        waitFor("down crouches", new Host.Cond() {
            public boolean ok() { return hero.isState(8); }
        });
        game.keyReleased(-2);
        waitFor("and stands up", new Host.Cond() {
            public boolean ok() { return hero.isState(1); }
        });
        // Sets by hand the same flag that d_'s power-up pickup sets, so the fire key below throws
        // a stone.
        hero.setActive(true);
        final int x = hero.getX();
        game.keyPressed(-5);
        waitFor("fire throws a stone with the slingshot, and it flies", new Host.Cond() {
            public boolean ok() {
                // getShots is null before any shot exists, so both nulls are checked before slot
                // 0's x is read.
                return hero.getShots() != null && hero.getShots()[0] != null && hero.getShots()[0].getX() > x + 20;
            }
        });
        game.keyReleased(-5);
        waitFor("the stone flies off", new Host.Cond() {
            public boolean ok() { return hero.getShots()[0] == null && hero.isState(1); }
        });
        // Exactly one coin, so the balloon's cost shows as the count going from 1 to 0.
        hero.coins = 1;
        game.keyPressed(48);
        waitFor("0 throws a water balloon for a coin", new Host.Cond() {
            public boolean ok() { return hero.coins == 0 && hero.getShots()[0] != null; }
        });
        game.keyReleased(48);
    }

    @Test
    public void b_heroIsHurtDiesAndRespawns() throws Exception {
        // Health 2 means the first changeUnits(-1) only hurts (state 17, health 1) and the second,
        // given once the blink timer is back at 0, kills (state 18).
        hero.setHealth(2);
        hero.changeUnits(-1);
        assertTrue("hurt", hero.isState(17));
        assertEquals(1, hero.getHealth());
        assertTrue("blinks while hurt", hero.timer > 0);
        final int lives = hero.getLives();
        waitFor("recovers", new Host.Cond() {
            public boolean ok() { return hero.timer == 0; }
        });
        hero.changeUnits(-1);
        assertTrue("dies", hero.isState(18));
        // Respawn shows as one life fewer and health back at getMaxHealth.
        waitFor("respawns for a life with full health", new Host.Cond() {
            public boolean ok() { return hero.getLives() == lives - 1 && hero.getHealth() == hero.getMaxHealth(); }
        });
    }

    @Test
    public void c_enemyIsHurtDiesAndDropsACoinThatIsPickedUp() throws Exception {
        // A fresh enemy of config 1, placed 200 right of the hero and added to GameScreen's
        // entities so the game loop plays its death and drop.
        final Actor enemy = new Actor();
        enemy.loadConfig(1);
        enemy.setPosition(hero.getX() + 200, hero.getY());
        enemy.setState(1);
        GameScreen.addEntity(enemy);
        // One point of damage gives state 3; then subtracting all remaining health gives state 4.
        enemy.changeHealth(-1);
        assertTrue("hurt", enemy.isState(3));
        enemy.changeHealth(-enemy.getHealth());
        assertTrue("dying", enemy.isState(4));
        waitFor("dies after its animation and drops its coin", new Host.Cond() {
            public boolean ok() { return !enemy.isActive() && enemy.getItems()[0].isActive(); }
        });
        // The drop sits in item slot 0; kind 4 is what this test takes as the coin.
        final ActionCommand coin = enemy.getItems()[0];
        assertEquals(4, coin.getKind());
        final int coins = hero.coins;
        waitFor("the coin lands", new Host.Cond() {
            public boolean ok() { return coin.isOnGround(); }
        });
        // Moving the hero onto the landed coin is enough for the loop's touch check to collect it.
        hero.setPosition(coin.getX(), coin.getY());
        waitFor("touching the coin takes it", new Host.Cond() {
            public boolean ok() { return hero.coins == coins + 1 && !coin.isActive(); }
        });
    }

    @Test
    public void d_level1sPowerUpGivesTheSlingshotAndAnEnemyShootsAtTheHero() throws Exception {
        // A new level begins without the power-up (MenuScreen.advanceStage), so its pickup shows.
        hero.setVisible(false);
        // Level 1, scene 0, with the hero hidden while the map loads.
        MapTest.load(1, 0);
        MapTest.take(450, "the power-up at x 450: the slingshot", new Host.Cond() {
            public boolean ok() { return hero.active; }
        });
        Actor2 shooter = null;
        // Keeps the last entity whose type is 3; the cast to Actor is only for isType.
        for (int i = 0; i < GameScreen.entities.size; i++)
            if (((Actor) GameScreen.entities.get(i)).isType(3))
                shooter = GameScreen.entities.get(i);
        final Actor2 enemy = shooter;
        final int hp = hero.getHealth();
        // At x 1100 the hero is 200 short of the shooter at x 1300, inside its range; its shot
        // counts once it has moved left past x 1280.
        hero.setPosition(1100, 336);
        waitFor("the type-3 enemy at x 1300 shoots at the hero in its range", new Host.Cond() {
            public boolean ok() { return enemy.getShots() != null && enemy.getShots()[0] != null && enemy.getShots()[0].getX() < 1280; }
        });
        waitFor("its shot hurts the hero", new Host.Cond() {
            public boolean ok() { return hero.getHealth() < hp; }
        });
    }

    @Test
    public void e_theBossWaitsForItsIntroThenFightsOnTheMap() throws Exception {
        // Level 2 begins without the power-up; its first scene holds one, and then a stone flies.
        hero.setVisible(false);
        // Level 2, scene 0; its power-up at x 450 must be taken before the stone check below.
        MapTest.load(2, 0);
        MapTest.take(450, "level 2's power-up", new Host.Cond() {
            public boolean ok() { return hero.active; }
        });
        game.keyPressed(-5);
        waitFor("a stone flies", new Host.Cond() {
            public boolean ok() { return hero.getShots() != null && hero.getShots()[0] != null; }
        });
        game.keyReleased(-5);
        SoundManager.setVolume(66, 66);
        // 48 is this test's answer to the boss's question; f_ answers 49 and sees the guard stand
        // aside instead.
        final Enemy boss = meetTheBoss(48);
        // curLoopSound is private, so it is read by reflection; it must be m9 once the intro has
        // played.
        assertEquals("the guard's intro and fight play the boss track", "m9", Host.field(SoundManager.class, "curLoopSound").get(null));
        waitFor("then it attacks", new Host.Cond() {
            // A state above 10 is taken as the boss attacking.
            public boolean ok() { return boss.getState() > 10; }
        });
        // 15 checks 200 ms apart, about 3 s of fighting, each requiring the boss bar up and the
        // boss's x within 0 up to the camera's width.
        for (int i = 0; i < 15; i++) {
            assertTrue("its HP bar shows", GameScreen.bossFight && GameScreen.boss == boss);
            assertTrue("it stays on the map", boss.getX() >= 0 && boss.getX() < GameScreen.camera.getWidth());
            Thread.sleep(200);
        }
        // Minus its full health takes it to zero in one call, so it goes straight to state 4.
        boss.takeDamage(-boss.getHealth());
        assertTrue("dying", boss.isState(4));
        waitFor("gone after its death events, its drop scattered", new Host.Cond() {
            public boolean ok() { return !boss.isActive() && boss.getItems()[0].isActive(); }
        });
        waitFor("the HP bar blinks out", new Host.Cond() {
            public boolean ok() { return GameScreen.boss == null; }
        });
        // Presses -5, each press with Host.press's own waits, for up to 20 s until the death
        // event's scene sets gameOver.
        long end = System.currentTimeMillis() + 20000;
        while (!GameScreen.gameOver && System.currentTimeMillis() < end) {
            press(-5);
        }
        assertTrue("the death event's scene resolves the boss", GameScreen.gameOver);
    }

    /** Level 2's boss scene: the hero walks into the boss's intro and gives the answer key. */
    static Enemy meetTheBoss(int answer) throws Exception {
        // Level 2, scene 1, the boss's scene, with the hero healed so the entry check below starts
        // from full health.
        MapTest.load(2, 1);
        hero.setHealth(hero.getMaxHealth());
        final int hp = hero.getHealth();
        // Standing 3 s at the entry must cost no health, and no boss may be set yet.
        Thread.sleep(3000);
        assertEquals("nothing charges the hero at the entry", hp, hero.getHealth());
        assertNull(GameScreen.boss);
        // Past the scene's two enemies, on to the boss's area (x 1620-1980).
        hero.setPosition(1400, 336);
        // Held right from x 1400 until the intro scene turns Scene.active on.
        game.keyPressed(-4);
        Host.until("walking into the boss's area starts its intro", new Host.Cond() {
            public boolean ok() { return Scene.active; }
        });
        game.keyReleased(-4);
        final Enemy boss = GameScreen.boss;
        // The boss must still stand at x 1800, inside its 1620-1980 area.
        assertEquals("the boss waited where it stands", 1800, boss.getX());
        // After this, the loop presses answer whenever Scene.waitState is 2 and -5 otherwise,
        // failing if the scene is still active after 30 s.
        assertEquals(hp, hero.getHealth());
        // The message, then the question (page 17) and the answer's scene.
        for (long end = System.currentTimeMillis() + 30000; Scene.active; press(Scene.waitState == 2 ? answer : -5))
            assertTrue("the intro ends", System.currentTimeMillis() < end);
        return boss;
    }

    @Test
    public void ea_aType5BossHoldsItsDashWindUpOnFrame0() throws Exception {
        // Level 12's boss: its dash (mode 14) winds up for 12 ticks on frame 0, the highest it allows.
        Enemy boss = new Enemy();
        // Config 5, state 14; the area set far off at -1000 keeps this test off the level's map.
        boss.loadConfig(5);
        boss.setArea(-1000, 0, 10, 10);
        boss.setActive(true);
        boss.setState(14);
        // 11 ticks are checked, one fewer than the 12-tick wind-up, each one an update then a
        // manual advance, since this enemy is not in the game's entity list.
        for (int tick = 0; tick < 11; tick++) {
            boss.update();
            assertEquals("wind-up tick " + tick, 0, boss.getAnimation().getFrame());
            boss.getAnimation().advance();
        }
    }

    @Test
    public void eb_aType6EnemysAimedShotArcsDownToTheHero() throws Exception {
        // Level 13's enemies (type 6) aim their shots (mode 12) at the hero, 60 above him.
        Enemy above = aimAt(0);
        // Even straight above the hero (dx 0) it must shoot.
        assertNotNull("right above the hero it shoots", above.getShots()[0]);
        Command shot = aimAt(200).getShots()[0];
        assertTrue("200 away, the height gap pulls its shot down", shot.getVelocityY() > -15);
    }

    /** A type-6 enemy dx from the hero and 60 above him, ticked through its aimed shot's wind-up. */
    static Enemy aimAt(int dx) {
        Enemy enemy = new Enemy();
        enemy.loadConfig(6);
        enemy.setArea(-1000, 0, 10, 10);
        enemy.setPosition(hero.getX() + dx, hero.getY() - 60);
        enemy.setActive(true);
        enemy.setState(12);
        // Up to 30 ticks, stopping as soon as slot 0 holds a shot; if none comes, the enemy is
        // returned without one and the caller's check fails.
        for (int tick = 0; tick < 30 && (enemy.getShots() == null || enemy.getShots()[0] == null); tick++) {
            enemy.update();
            enemy.getAnimation().advance();
        }
        return enemy;
    }

    @Test
    public void f_theGuardAnsweredLetsTheHeroPass() throws Exception {
        // The death event's scene closes; the level begins again with its boss, as advanceStage sets it.
        for (long end = System.currentTimeMillis() + 10000; Scene.active; press(-5))
            assertTrue(System.currentTimeMillis() < end);
        // Cleared by hand because e_ ended with the death scene setting it.
        GameScreen.gameOver = false;
        // Answer 49: afterwards no boss bar may show.
        final Enemy boss = meetTheBoss(49);
        assertFalse("the HP bar goes", GameScreen.bossFight);
        final int hp = hero.getHealth();
        // 40 left of the boss, then 3 s beside it with no health lost.
        hero.setPosition(boss.getX() - 40, 336);
        Thread.sleep(3000);
        assertEquals("the guard stood aside and hurts the hero beside it no more", hp, hero.getHealth());
        // Walking on to x 2200 must take the game out of play state 1.
        MapTest.take(2200, "the hero walks on to the exit", new Host.Cond() {
            public boolean ok() { return GameScreen.state != 1; }
        });
    }
}
