import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// The rules the jobs rest on: what a shot hits and how it counts, cheat matching, losing a level, the mini-game.
public class GameRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        FontText.curLang = 0;
    }

    @Test
    public void aShotKillsEveryLiveStateOfATerroristOnce() throws Exception {
        Phone.level(11);
        // Each row lists five states of one kind, then the state a shot must leave for all five.
        int[][] kinds = {{27, 49, 29, 55, 28, 30}, {31, 50, 33, 56, 32, 34}, {35, 51, 37, 57, 36, 38}};
        int killed = 0;
        for (int[] kind : kinds) {
            for (int s = 0; s < 5; s++) {
                Game.t_time[0] = System.currentTimeMillis();
                Game.t_state[0] = (short) kind[s];
                // Digit key n shoots window n-1.
                Phone.type("1");
                assertEquals(kind[5], Game.t_state[0]);
                assertEquals(++killed, Game.KILLED);
            }
        }
        Phone.type("1");
        assertEquals("a dying terrorist is not killed again", killed, Game.KILLED);
        assertFalse(Game.broaken[0]);
    }

    @Test
    public void aShotHostageCountsAsFailedUnlessProtected() throws Exception {
        Phone.level(0);
        Game.t_time[0] = System.currentTimeMillis();
        Game.t_state[0] = 53;
        Phone.type("1");
        assertEquals(45, Game.t_state[0]);
        assertEquals(1, Game.FAILED);
        assertEquals(0, Game.KILLED);
        // NUM_OF_FAILED[0] is 3, so one loss leaves 2.
        Phone.waitFor(() -> Phone.text(Game.txt, 0).equals("2 more hostages may die"), 1000);

        Game.hostage_protect = true;
        Game.t_time[1] = System.currentTimeMillis();
        Game.t_state[1] = 43;
        Phone.type("2");
        assertEquals(43, Game.t_state[1]);
        Phone.waitFor(() -> Game.FAILED == 0, 1000);
    }

    @Test
    public void aFirstAidKitRestoresHealthAndAnEmptyWindowBreaks() throws Exception {
        Phone.level(0);
        Game.HP = 40;
        Game.t_time[2] = System.currentTimeMillis();
        Game.t_state[2] = 54;
        Phone.type("3");
        assertEquals(100, Game.HP);
        assertEquals(48, Game.t_state[2]);
        assertFalse(Game.broaken[2]);
        // arrows and the centre key shoot windows 2, 8, 4, 6 and 5
        int[] keys = {-1, -2, -3, -4, -5};
        int[] windows = {1, 7, 3, 5, 4};
        for (int i = 0; i < keys.length; i++) {
            Menu.instance.keyPressed(keys[i]);
            Menu.instance.keyReleased(keys[i]);
            assertTrue(Game.broaken[windows[i]]);
        }
        assertEquals(0, Game.KILLED + Game.FAILED);
    }

    @Test
    public void theRestShowsAtEachTenTerrorists() throws Exception {
        Phone.level(1);
        // 20 - 11 = 9 killed; this kill makes 10, leaving 10.
        Game.KILLED = Data.NUM_OF_TERRORS[1] - 11;
        Game.t_state[0] = 49;
        Phone.type("1");
        Phone.waitFor(() -> Phone.text(Game.txt, 0).equals("10 terrorists left"), 1000);
    }

    @Test
    public void aCheatIsOnlyItsWholeSequenceAndOnlyInPlay() throws Exception {
        Phone.level(0);
        Game.HP = 40;
        // Neither a wrong first digit nor a wrong last digit counts, while extra leading digits do
        // not spoil a sequence.
        Phone.type("0443325551");
        Phone.type("1443325550");
        assertEquals(40, Game.HP);
        Phone.type("9990443325550");
        assertEquals(100, Game.HP);
        Game.HP = 40;
        Game.last_stage_time = System.currentTimeMillis();
        Game.l_stage = 62;
        Phone.type("0443325550");
        assertEquals(40, Game.HP);
    }

    @Test
    public void tooManyDeadHostagesLoseTheLevel() throws Exception {
        Phone.level(0);
        Game.FAILED = Data.NUM_OF_FAILED[0];
        // Gives the game thread time to react: FAILED equal to the limit keeps the level running,
        // and one more loses it.
        Thread.sleep(100);
        assertEquals(60, Game.l_stage);
        Game.FAILED++;
        Phone.waitFor(() -> Game.l_stage == 62, 1000);
    }

    @Test
    public void theMiniGameHostageSideTimeOutAndTouch() throws Exception {
        Phone.level(0);
        miniGame(3);
        Phone.type("2");
        assertTrue("other digits break windows", Game.broaken[1]);
        assertEquals(65, Game.l_stage);
        Phone.type("5");
        assertEquals(67, Game.l_stage);
        assertEquals(1, Game.FAILED);

        Phone.waitFor(() -> Game.l_stage == 60, 1000);
        miniGame(3);
        // Moving the start back by MINI_GAME_TIME[0] (5000 ms) times the mini-game out at once,
        // which fails the hostage.
        Game.last_stage_time -= Data.MINI_GAME_TIME[0];
        Phone.waitFor(() -> Game.l_stage == 67, 1000);
        assertEquals(2, Game.FAILED);

        Phone.waitFor(() -> Game.l_stage == 60, 1000);
        // Offset 3 makes the centre shot a failure (67), and -3 makes it a kill (66).
        miniGame(-3);
        // A tap outside window 4 changes nothing.
        Phone.tap(Menu.W / 2, 5);
        assertEquals(65, Game.l_stage);
        Phone.tap(Game.X[4], Game.Y[4] - 5);
        assertEquals(66, Game.l_stage);
        assertEquals(1, Game.KILLED);
    }

    // the hostage mini-game as make_new_object starts it, its sight held at aim_dis_x
    static void miniGame(int aim) throws InterruptedException {
        Game.last_stage_time = System.currentTimeMillis();
        Game.l_stage = 64;
        Phone.waitFor(() -> Game.l_stage == 65, 1000);
        // An hour ahead stops the sight from moving. The sleep lets a pass already running finish
        // before aim_dis_x is written.
        Game.last_aim_time = System.currentTimeMillis() + 3600000;
        Thread.sleep(50);
        Game.aim_dis_x = aim;
    }
}
