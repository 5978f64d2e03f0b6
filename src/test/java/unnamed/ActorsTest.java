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
    static GameCanvas2 game;
    static Hero hero;

    @BeforeClass
    public static void play() throws Exception {
        Host.start("st.STA");
        game = Host.toTitle(-7);
        Host.newGame();
        hero = GameScreen.player;
    }

    /** Waits for cond in play, closing the tips that the game shows on the way. */
    static void waitFor(String what, Host.Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.ok()) {
            assertTrue(what, System.currentTimeMillis() < end);
            if (Dialog2.isVisible())
                press(-5);
            Thread.sleep(20);
        }
    }

    @Test
    public void a_heroWalksAndJumps() throws Exception {
        final int x = hero.getX();
        game.keyPressed(-4);
        waitFor("holding right walks right", new Host.Cond() {
            public boolean ok() { return hero.getX() > x + 20 && hero.isFacing(2); }
        });
        game.keyReleased(-4);
        final int y = hero.getY();
        game.keyPressed(-1);
        waitFor("the jump rises", new Host.Cond() {
            public boolean ok() { return hero.getY() < y - 10; }
        });
        game.keyReleased(-1);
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
        game.keyPressed(-4);
        waitFor("walking right takes the power-up at x 450: the slingshot", new Host.Cond() {
            public boolean ok() { return hero.active; }
        });
        game.keyReleased(-4);
        final int x = hero.getX();
        game.keyPressed(-5);
        waitFor("fire throws a stone with the slingshot, and it flies", new Host.Cond() {
            public boolean ok() {
                return hero.getShots() != null && hero.getShots()[0] != null && hero.getShots()[0].getX() > x + 20;
            }
        });
        game.keyReleased(-5);
        waitFor("the stone flies off", new Host.Cond() {
            public boolean ok() { return hero.getShots()[0] == null && hero.isState(1); }
        });
        hero.coins = 1;
        game.keyPressed(48);
        waitFor("0 throws a water balloon for a coin", new Host.Cond() {
            public boolean ok() { return hero.coins == 0 && hero.getShots()[0] != null; }
        });
        game.keyReleased(48);
    }

    @Test
    public void b_heroIsHurtDiesAndRespawns() throws Exception {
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
        waitFor("respawns for a life with full health", new Host.Cond() {
            public boolean ok() { return hero.getLives() == lives - 1 && hero.getHealth() == hero.getMaxHealth(); }
        });
    }

    @Test
    public void c_enemyIsHurtDiesAndDropsACoinThatIsPickedUp() throws Exception {
        final Actor enemy = new Actor();
        enemy.loadConfig(1);
        enemy.setPosition(hero.getX() + 200, hero.getY());
        enemy.setState(1);
        GameScreen.addEntity(enemy);
        enemy.addPoints(-1);
        assertTrue("hurt", enemy.isState(3));
        enemy.addPoints(-enemy.getHealth());
        assertTrue("dying", enemy.isState(4));
        waitFor("dies after its animation and drops its coin", new Host.Cond() {
            public boolean ok() { return !enemy.isActive() && enemy.getItems()[0].isActive(); }
        });
        final ActionCommand coin = enemy.getItems()[0];
        assertEquals(4, coin.getKind());
        final int coins = hero.coins;
        waitFor("the coin lands", new Host.Cond() {
            public boolean ok() { return coin.isOnGround(); }
        });
        hero.setPosition(coin.getX(), coin.getY());
        waitFor("touching the coin takes it", new Host.Cond() {
            public boolean ok() { return hero.coins == coins + 1 && !coin.isActive(); }
        });
    }

    @Test
    public void d_pickupsGiveHpLivesAndExperience() throws Exception {
        hero.setHealth(1);
        GameScreen.spawnUnit(1, hero.getX(), hero.getY());
        waitFor("kind 1 heals", new Host.Cond() {
            public boolean ok() { return hero.getHealth() == 2; }
        });
        final int lives = hero.getLives();
        GameScreen.spawnUnit(3, hero.getX(), hero.getY());
        waitFor("kind 3 gives a life", new Host.Cond() {
            public boolean ok() { return hero.getLives() == lives + 1; }
        });
        final int exp = hero.experience;
        GameScreen.spawnUnit(7, hero.getX(), hero.getY());
        waitFor("kind 7 gives 10 experience", new Host.Cond() {
            public boolean ok() { return hero.experience == exp + 10; }
        });
    }

    @Test
    public void e_bossHpBarAndDeathEvents() throws Exception {
        final Enemy boss = new Enemy();
        boss.loadConfig(1);
        boss.kind = 15;
        boss.setPosition(hero.getX() + 300, hero.getY());
        boss.reset();
        boss.setState(1);
        GameScreen.gameOver = false;
        GameScreen.dialog = boss;
        GameScreen.bossFight = true;
        final int hp = boss.getHealth();
        boss.takeDamage(-1);
        assertTrue("hurt", boss.isState(3));
        assertEquals(hp - 1, boss.getHealth());
        boss.takeDamage(-hp);
        assertTrue("dying", boss.isState(4));
        for (int i = 0; i < 200 && boss.isActive(); i++) {
            boss.update();
            boss.draw(0, 0);
        }
        assertFalse("gone after its death events", boss.isActive());
        assertTrue("its drop scattered", boss.getItems()[0].isActive());
        waitFor("the HP bar blinks out", new Host.Cond() {
            public boolean ok() { return GameScreen.dialog == null; }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!GameScreen.gameOver && System.currentTimeMillis() < end) {
            press(-5);
        }
        assertTrue("the death event's scene resolves the boss", GameScreen.gameOver);
    }
}

