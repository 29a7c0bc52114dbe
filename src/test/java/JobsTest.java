import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// One short test a job of JOBS.md, played through Mid in MicroEmulator. Name order: the exit is last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Arrows, the centre key and the soft keys are negative codes here. Digits go as their char
     * codes, '1' being 49, MIDP's KEY_NUM1.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    // the main menu with the cursor on the item that opens scene
    static void open(int scene) throws InterruptedException {
        // curList holds pairs (text, target scene). The scene must be reachable from the main
        // menu, or the loop below never ends.
        Menu.setNextScene(Menu.SCENE_MAIN);
        while (Menu.curList[Menu.curItem * 2 + 1] != scene) Phone.press(DOWN);
        Phone.press(FIRE);
        scene(scene);
    }

    static void scene(int scene) throws InterruptedException {
        Phone.waitFor(() -> Menu.curScene == scene, 1000);
    }

    static void deleteStores() {
        // Both stores are deleted so the next start has no saved options or game. A missing store
        // throws, which is ignored.
        for (String name : new String[]{Menu.RS_OPT, Menu.RS_GAME}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
    }

    static int busyWindow() {
        // 48 is the empty-window state that Phone.level sets.
        for (int i = 0; i < 9; i++) if (Game.t_state[i] != 48) return i;
        return -1;
    }

    @Test
    public void j01_start() {
        assertEquals(Arrays.asList(Menu.SCENE_LOGO, Menu.SCENE_LOAD, Menu.SCENE_LANG), Phone.startScenes);
        // The logo shows for about 3 s; the 100 ms slack covers polling.
        assertTrue("l0 shown 3 s", Phone.logoMillis >= 2900);
        assertEquals(2, FontText.getFontCng());
        assertNotNull(Game.minigame_img[3]);
        assertNotNull(Game.shahid_dying_img[4]);
        assertNotNull(Game.cop_img[2]);
        assertNotNull(Snd.massPlayers[9]);
    }

    @Test
    public void j02_language() throws Exception {
        Menu.setNextScene(Menu.SCENE_LANG);
        deleteStores();
        assertEquals(2, Menu.itemCnt);
        // The second item is the Russian language name, decoded with its own font 1.
        assertEquals("Русский", Phone.text(FontText.textByIndex(Menu.curList[2], 0), 1));
        Phone.press(DOWN);
        Phone.press(FIRE);
        scene(Menu.SCENE_SOUND_QUERY);
        assertEquals(1, FontText.curLang);
        assertEquals("Звук", Phone.text(FontText.textByIndex(Menu.header, FontText.curLang), 1));
        DataInputStream opt = Phone.record(Menu.RS_OPT);
        opt.readBoolean();
        opt.readBoolean();
        // The options record holds sound, then vibration, then the language byte.
        assertEquals(1, opt.readByte());
    }

    @Test
    public void j03_soundQuestion() throws Exception {
        Data.isSoundOn = false;
        Menu.setNextScene(Menu.SCENE_SOUND_QUERY);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
        assertFalse(Data.isSoundOn);
        Menu.setNextScene(Menu.SCENE_SOUND_QUERY);
        Phone.press(SOFT_L);
        scene(Menu.SCENE_MAIN);
        assertTrue(Data.isSoundOn);
        assertTrue("answer saved", Phone.record(Menu.RS_OPT).readBoolean());
    }

    @Test
    public void j04_mainMenu() throws Exception {
        deleteStores();
        Menu.active = false;
        Menu.setNextScene(Menu.SCENE_MAIN);
        // The first item is text 2 without a saved game, and 8 (Continue) with one.
        assertEquals(2, Menu.curList[0]);
        // The cursor wraps, so up from item 0 goes to the last item.
        Phone.press(UP);
        assertEquals(Menu.itemCnt - 1, Menu.curItem);
        Phone.press(DOWN);
        assertEquals(0, Menu.curItem);
        open(Menu.SCENE_HELP);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_EXIT_QUERY);
        Menu.instance.saveGame();
        Menu.setNextScene(Menu.SCENE_MAIN);
        assertEquals("a saved game: Continue first", 8, Menu.curList[0]);
    }

    @Test
    public void j05_options() throws Exception {
        Data.isSoundOn = false;
        Data.isVibraOn = true;
        open(Menu.SCENE_OPTIONS);
        Phone.press(FIRE);
        assertTrue(Data.isSoundOn);
        Phone.press(DOWN);
        Phone.press(FIRE);
        assertFalse(Data.isVibraOn);
        FontText.curLang = 0;
        assertEquals("Sound: on", Phone.text(FontText.textByIndex(Menu.curList[0], 0), 0));
        assertEquals("Vibration: off", Phone.text(FontText.textByIndex(Menu.curList[2], 0), 0));
        Phone.press(DOWN);
        Phone.press(FIRE);
        scene(Menu.SCENE_LANG);
        Phone.press(FIRE);
        scene(Menu.SCENE_MAIN);
        Data.isSoundOn = false;
        Data.isVibraOn = true;
        // Re-reading the record shows the toggles were saved.
        Menu.loadOpt();
        assertTrue(Data.isSoundOn);
        assertFalse(Data.isVibraOn);
        open(Menu.SCENE_OPTIONS);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
    }

    @Test
    public void j06_helpAndAbout() throws Exception {
        FontText.curLang = 0;
        open(Menu.SCENE_HELP);
        int lines = Menu.parsed.length / 2;
        // The help area is H less two item heights, and scrolling stops at lines - visible.
        int visible = (Menu.H - 2 * Menu.itemH) / FontText.font.getHeight();
        assertTrue("help is longer than the screen", lines > visible);
        for (int i = 0; i <= lines; i++) Phone.press(DOWN);
        assertEquals(lines - visible, Menu.scroll);
        Phone.press(UP);
        assertEquals(lines - visible - 1, Menu.scroll);
        Phone.press(SOFT_R);
        open(Menu.SCENE_ABOUT);
        Phone.press(DOWN);
        // About fits on one screen, so DOWN leaves scroll at 0.
        assertEquals(0, Menu.scroll);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
    }

    @Test
    public void j07_newGameAndLevel() throws Exception {
        // A new game must reset LEV to 0.
        Game.LEV = 5;
        open(Menu.SCENE_GAME);
        assertEquals(0, Game.LEV);
        Phone.waitFor(() -> Game.l_stage == 59, 1000);
        Game.last_stage_time -= 3000;
        Phone.waitFor(() -> Game.l_stage == 60, 1000);
        // Keeps the mini-game from starting during this test.
        Game.last_minigame_time = System.currentTimeMillis() + 3600000;
        Phone.waitFor(() -> busyWindow() >= 0, 10000);
        int i = busyWindow();
        Phone.type("" + (i + 1));
        // The target may leave before the key lands, so either a count rose or the window is
        // empty.
        assertTrue(Game.KILLED + Game.FAILED >= 1 || Game.t_state[i] == 48);
        // Windows form 3 columns, e.g. window 7 is in column 1.
        assertEquals("the policeman turns to the column", i % 3, Game.cop_position);
        Game.last_object_time = System.currentTimeMillis() + 3600000;
        for (int j = 0; j < 9; j++) Game.t_state[j] = 48;
        Game.HP = 100;
        // Backdating by WAITING_TIME makes state 49 fire: HP 100 - 5 = 95.
        Game.t_time[8] = System.currentTimeMillis() - Data.WAITING_TIME[0];
        Game.t_state[8] = 49;
        Phone.waitFor(() -> Game.t_state[8] != 49, 1000);
        assertEquals(100 - Data.PISTOL_DAMAGE[0], Game.HP);
    }

    @Test
    public void j08_levelEnd() throws Exception {
        FontText.curLang = 0;
        Phone.level(0);
        Game.KILLED = Data.NUM_OF_TERRORS[0] - 1;
        Game.t_state[0] = 49;
        Phone.type("1");
        Phone.waitFor(() -> Game.l_stage == 61, 1000);
        Phone.waitFor(() -> Phone.text(Game.txt, 0).startsWith("Time:"), 1000);
        assertTrue(Phone.text(Game.txt, 0).matches("Time: \\d+ sec\\|10 terrorists killed\\|0 hostages killed"));
        // Skips the result screen; LEV 1 is saved as the first int of RS_GAME.
        Game.last_stage_time -= 5000;
        Phone.waitFor(() -> Game.l_stage == 59, 1000);
        assertEquals(1, Game.LEV);
        assertEquals(1, Phone.record(Menu.RS_GAME).readInt());

        Game.last_stage_time -= 3000;
        Phone.waitFor(() -> Game.l_stage == 60, 1000);
        Game.HP = 0;
        // HP 0 fails the level, and the same level restarts.
        Phone.waitFor(() -> Game.l_stage == 62, 1000);
        Phone.waitFor(() -> "Level failed".equals(Phone.text(Game.txt, 0)), 1000);
        Game.last_stage_time -= 3000;
        Phone.waitFor(() -> Game.l_stage == 59, 1000);
        assertEquals(1, Game.LEV);

        Phone.level(11);
        Game.KILLED = Data.NUM_OF_TERRORS[11] - 1;
        Game.t_state[0] = 49;
        Phone.type("1");
        // After the last level the end is stage 63, not 61.
        Phone.waitFor(() -> Game.l_stage == 63, 1000);
        Phone.waitFor(() -> Phone.text(Game.txt, 0).contains(Data.NUM_OF_TERRORS[11] + " terrorists killed"), 1000);
    }

    @Test
    public void j09_suicideBomber() throws Exception {
        Phone.level(0);
        Game.t_state[4] = 52;
        Game.t_state[0] = 53;
        Game.t_state[8] = 49;
        Phone.type("5");
        // The blast counts the bomber and window 8's 49 as kills, and window 0's 53 as a hostage
        // lost.
        assertEquals(2, Game.KILLED);
        assertEquals(1, Game.FAILED);
        assertEquals(42, Game.t_state[4]);
        assertTrue(Game.explosion);
        // The screen shakes during the blast, then dis_x and dis_y settle back to 0.
        Phone.waitFor(() -> Game.dis_x != 0 || Game.dis_y != 0, 1000);
        Phone.waitFor(() -> !Game.explosion && Game.dis_x == 0 && Game.dis_y == 0, 3000);
    }

    @Test
    public void j10_hostageMiniGame() throws Exception {
        Phone.level(0);
        Game.last_stage_time = System.currentTimeMillis();
        Game.l_stage = 64;
        Phone.waitFor(() -> Game.l_stage == 65, 1000);
        Game.last_aim_time = System.currentTimeMillis() + 3600000;
        Thread.sleep(50);
        Game.aim_dis_x = -3;
        Phone.type("5");
        assertEquals(66, Game.l_stage);
        assertEquals(1, Game.KILLED);
        Phone.waitFor(() -> Game.l_stage == 60, 1000);
    }

    @Test
    public void j11_tips() throws Exception {
        Phone.level(0);
        Phone.press(SOFT_L);
        assertTrue(Game.tip);
        Phone.press(SOFT_L);
        assertFalse(Game.tip);
    }

    @Test
    public void j12_pauseAndContinue() throws Exception {
        Phone.level(0);
        Game.t_time[0] = System.currentTimeMillis();
        Game.t_state[0] = 49;
        long shot = Game.t_time[0];
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
        assertFalse(Game.playing);
        assertEquals(8, Menu.curList[0]);
        // Paused time is not counted: t_time moves on by the pause, so the terrorist has not fired
        // yet.
        Thread.sleep(Data.WAITING_TIME[0]);
        Phone.press(FIRE);
        scene(Menu.SCENE_CONTINUE);
        assertTrue(Game.playing);
        assertTrue(Game.t_time[0] >= shot + Data.WAITING_TIME[0]);
        assertEquals(60, Game.l_stage);
        assertEquals(49, Game.t_state[0]);

        // Pausing the MIDlet stops play, and starting it again shows the main menu.
        Mid.ins.pauseApp();
        assertFalse(Game.playing);
        Mid.ins.startApp();
        scene(Menu.SCENE_MAIN);
    }

    @Test
    public void j13_continueSavedGame() throws Exception {
        Phone.level(0);
        Game.LEV = 3;
        Game.TOTAL_KILLED = 42;
        Menu.instance.saveGame();
        Menu.active = false;
        Game.LEV = 0;
        Game.TOTAL_KILLED = 0;
        open(Menu.SCENE_CONTINUE);
        assertEquals(3, Game.LEV);
        assertEquals(42, Game.TOTAL_KILLED);
        assertTrue(Game.playing);
        Game.last_stage_time -= 3000;
        Phone.waitFor(() -> Game.l_stage == 60, 1000);
    }

    @Test
    public void j14_cheats() throws Exception {
        Phone.level(0);
        Game.HP = 40;
        Phone.type("0443325550");
        assertEquals(100, Game.HP);
        assertEquals("!health up!", Game.cheat_massage);
        Phone.type("0466630");
        assertTrue(Game.god);
        Phone.type("0466630");
        assertFalse(Game.god);
        Phone.type("0033360");
        assertTrue(Game.hostage_protect);
        Phone.type("0033360");
        assertFalse(Game.hostage_protect);
        Game.t_state[8] = 49;
        Phone.type("0554445550");
        assertEquals(1, Game.KILLED);
        assertTrue(Game.explosion);
        Phone.type("0555338880");
        assertEquals(61, Game.l_stage);
        assertEquals("!You are cheater:)!", Game.cheat_massage);
        Phone.level(0);
        Phone.type("0426330");
        assertEquals(63, Game.l_stage);
    }

    @Test
    public void j15_touch() throws Exception {
        Phone.level(0);
        // The bottom corners act as soft keys: left is SOFT_L, right is SOFT_R.
        Phone.tap(5, Menu.H - 5);
        assertTrue(Game.tip);
        Phone.tap(Menu.W - 5, Menu.H - 5);
        scene(Menu.SCENE_MAIN);
        assertFalse(Game.playing);
        Phone.tap(Menu.W - 5, Menu.H - 5);
        scene(Menu.SCENE_EXIT_QUERY);
        Phone.tap(Menu.W - 5, Menu.H - 5);
        scene(Menu.SCENE_MAIN);
        Phone.tap(5, Menu.H - 5);
        scene(Menu.SCENE_CONTINUE);
        assertTrue(Game.playing);
    }

    @Test
    public void j16_soundsAndVibration() throws Exception {
        Data.isSoundOn = true;
        Phone.level(0);
        Phone.type("1");
        // A shot plays player 5 and the menu plays player 0. With sound off, curPlayer stays as it
        // was.
        assertSame(Snd.massPlayers[5], Snd.curPlayer);
        Phone.press(SOFT_R);
        assertSame(Snd.massPlayers[0], Snd.curPlayer);
        Data.isSoundOn = false;
        Phone.press(FIRE);
        Phone.type("2");
        assertSame(Snd.massPlayers[0], Snd.curPlayer);

        Data.isVibraOn = true;
        Phone.vibrations.clear();
        Game.t_state[4] = 52;
        Phone.type("5");
        // The blast gives one 500 ms vibration, and only while vibration is on.
        assertEquals(Arrays.asList(500), Phone.vibrations);
        Data.isVibraOn = false;
        Game.t_state[4] = 52;
        Phone.type("5");
        assertEquals(1, Phone.vibrations.size());
    }

    @Test
    public void j17_exit() throws Exception {
        Menu.setNextScene(Menu.SCENE_MAIN);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_EXIT_QUERY);
        Phone.press(SOFT_R);
        scene(Menu.SCENE_MAIN);
        Phone.press(SOFT_R);
        // The exit query's right soft key goes back. Only the left one ends the MIDlet, which is
        // why this test runs last.
        assertSame(Mid.ins, MIDletBridge.getCurrentMIDlet());
        Phone.press(SOFT_L);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Mid.ins, 2000);
    }
}
