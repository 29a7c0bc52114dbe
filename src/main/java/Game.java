/*
 * Runs a nine-slot shooting gallery on a MIDP canvas, and every method shares game state held in
 * static fields. nextLoadPhase must run phases 0 to 3 in order before play, because phase 2 builds
 * tables from images loaded in phase 1; load_level then resets per-level state. Each frame,
 * gameLoop offsets the scene with shake, draws it, and advances the l_stage machine in
 * action_level, which spawns figures through make_new_object and steps each slot's t_state code by
 * elapsed time in action_object. numKeyPressed and pointerPressed turn presses into shots,
 * mini-game hits, cheat checks and soft-key actions, changing slot codes and the HP, KILLED and
 * FAILED counters. Pausing and resuming shift the stored timestamps so a pause does not count
 * toward slot and stage timers.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds on Menu for the key flags, the screen width W and height H, scene switching, the txt and
 * parsed text buffers drawn each frame, and the load and save steps.
 */
public class Game extends Menu {

    public Game() {
        super();
        // Stores a load count in Menu; nextLoadPhase below acts on phases 0 to 3, and each later
        // phase reads what an earlier one created.
        setloadCnt(0x5);
    }

    /**
     * Background for the current level, picked by LEV % 3, so three backgrounds repeat across
     * levels.
     */
    public static Image back;
    public static Image shot_img;
    /**
     * Four-frame appear animations per enemy kind; frame 3 is the fully shown pose held while
     * waiting, firing and holding, and the retreat plays the frames in reverse.
     */
    public static Image[] pistol_img;
    public static Image[] kalash_img;
    public static Image[] sniper_img;
    public static Image[] shahid_img;

    /**
     * Five-frame death animations, each frame shown for a fifth of the level's DYING_TIME.
     */
    public static Image[] pistol_dying_img;
    public static Image[] kalash_dying_img;
    public static Image[] sniper_dying_img;
    public static Image[] shahid_dying_img;

    /**
     * Frames for the figure behind codes 43, 44, 45 and 53, which adds a FAILED point when shot
     * instead of counting as a kill.
     */
    public static Image[] piece_img;
    /**
     * Pickup image for codes 46 and 54; shooting it refills HP to 100.
     */
    public static Image treat_img;
    /**
     * Appear frames of the mini-game figure drawn at slot 4; the size of frame 3 also bounds the
     * crosshair travel and the tap target.
     */
    public static Image[] minigame_img;
    /**
     * Crosshair drawn at X[12], Y[12] during the mini-game.
     */
    public static Image mini_aim_img;

    /**
     * Three player figures indexed by cop_position, drawn only in portrait layout.
     */
    public static Image[] cop_img;
    /**
     * Mark drawn at each slot whose broaken flag is set.
     */
    public static Image broaken_img;
    /**
     * Overlay on the first dying frame and on the mini-game figure once it is resolved.
     */
    public static Image blood_img;
    /**
     * Sheet split into 2x2 quarters; view_explosion draws one quarter per fragment.
     */
    public static Image explosion_img;

    /**
     * 0, 1 or 2 for the left, middle or right key column last pressed; reset to 1 at level start
     * and after a level ends.
     */
    public static byte cop_position;
    /**
     * Base anchors per background, indexed [LEV % 3][i]: entries 0 to 8 are slot anchors
     * (bottom-centre of a figure, matching keys 1 to 9), and entry 12 is the crosshair origin.
     */
    public static int[][] XX;
    public static int[][] YY;
    /**
     * Current screen anchors: shake rewrites 0 to 8 every frame as XX/YY plus the shake offset,
     * view_aim rewrites 12, and 13 keeps the bottom-centre point where the player figure is drawn.
     */
    public static int[] X;
    public static int[] Y;
    /**
     * State code per slot; 48 means empty, and busy_places, new_place and the direction searches
     * treat any other code as occupied.
     */
    public static short[] t_state;
    /**
     * Millisecond time at which the slot entered its current code; action_object compares now
     * minus this with the Data durations.
     */
    public static long[] t_time;
    /**
     * Per-slot mark flags, cleared when a level ends or restarts.
     */
    public static boolean[] broaken;
    /**
     * Level stage run by action_level: 68 waits for the game scene, 59 shows the intro, 60 is
     * play, 61 the level summary, 62 the loss screen, 63 the final results, and 64 to 67 are the
     * mini-game's appear, aim, hit and miss phases.
     */
    public static short l_stage;
    /**
     * Time of the last spawn attempt; make_new_object tries again once TIME_BETWEEN has passed.
     */
    public static long last_object_time;
    /**
     * Start time of the current l_stage phase, used for its timeouts.
     */
    public static long last_stage_time;

    /**
     * Health, 100 when full; view_HP clamps negatives to 0, and action_level loses the level at 0.
     */
    public static int HP;
    /**
     * Kills this level; the level is won when it reaches Data.NUM_OF_TERRORS[LEV]. The TOTAL_
     * fields add up KILLED and FAILED across levels.
     */
    public static int KILLED;
    public static int TOTAL_KILLED;
    /**
     * Penalties this level; going above Data.NUM_OF_FAILED[LEV] loses the level.
     */
    public static int FAILED;
    public static int TOTAL_FAILED;
    /**
     * Zero-based level index into every Data table; the summary after LEV 11 leads to the final
     * results instead of a next level.
     */
    public static short LEV;

    /**
     * Shake offset added to the background and the slot anchors, kept within plus or minus
     * vibra_move.
     */
    public static int dis_x;
    public static int dis_y;
    /**
     * Crosshair offset from its origin; it moves 3 pixels a step from 0, so it stays a multiple of
     * 3, and it is bounded by about half the mini-game figure's size.
     */
    public static int aim_dis_x;
    public static int aim_dis_y;
    /**
     * Crosshair heading 0 to 7, chosen by set_aim_direct and applied by view_aim.
     */
    public static byte aim_direct;
    public static long last_aim_direct_time;
    public static long last_aim_time;
    /**
     * True while any slot is firing or an explosion runs; shake jitters only while it is set.
     */
    public static boolean VIBRA;
    /**
     * Largest shake offset in pixels, W / 48.
     */
    public static int vibra_move;

    /**
     * Last ten number keys, oldest first; cheats matches each sequence below against its tail.
     */
    public static int cheat_ar[];
    public static int cheat_health[];
    public static int cheat_god[];
    public static int cheat_lev[];
    public static int cheat_game[];
    public static int cheat_killall[];
    public static int cheat_hostages_protect[];
    public static long explosion_begin_time;
    /**
     * Times of the last eight kills, newest last, read by view_massage for the quick-kill texts.
     */
    public static long murder_time[];

    /**
     * True while view_explosion animates; make_new_object spawns nothing meanwhile.
     */
    public static boolean explosion;
    /**
     * When set, gameLoop refills HP to 100 every frame and view_HP draws the bar in amber.
     */
    public static boolean god;
    /**
     * When set, gameLoop zeroes FAILED every frame, and shots at the 43 figure are ignored.
     */
    public static boolean hostage_protect;
    public static long last_intro_time;
    /**
     * Text shown by view_cheat_massage for 2000 ms after cheat_massage_time.
     */
    public static String cheat_massage;
    public static long cheat_massage_time;

    /**
     * Fragments drawn so far in the running explosion, growing by one per frame up to 40.
     */
    public static int explosion_parts;
    /**
     * Per-fragment offsets from the explosion centre, and the quarter of explosion_img each
     * fragment uses; all are fixed in load phase 2.
     */
    public static int explosion_parts_x[];
    public static int explosion_parts_y[];
    public static int explosion_parts_frag_x[];
    public static int explosion_parts_frag_y[];
    /**
     * Explosion centre, taken from the slot that was shot, or from slot 4 for the kill-all key
     * sequence.
     */
    public static int shahid_x;
    public static int shahid_y;
    /**
     * Toggled by the left soft key or a bottom-left tap; shows slot outlines with their key
     * numbers.
     */
    public static boolean tip;
    /**
     * Time play began on this level; level_time holds how long the level took, set when it is won.
     */
    public static long level_begin_time;
    public static long level_time;

    /**
     * Sum of level times in milliseconds across the game.
     */
    public static long game_time;
    /**
     * Time of the latest message event; view_massage clears failed once more than a second has
     * passed since it.
     */
    public static long last_massage_time;
    /**
     * Set when FAILED grows, so view_massage shows the remaining allowance.
     */
    public static boolean failed;

    /**
     * Times the last pickup went away and the last mini-game started (or ended after a miss); each
     * one blocks a new pickup or mini-game until 6 * WAITING_TIME has passed.
     */
    public static long last_treat_time;
    public static long last_minigame_time;

    /**
     * False while paused or before play; gameLoop does nothing while it is false, and shots
     * require it.
     */
    public static boolean playing = false;
    public static long pause_time;

    /**
     * Slot 0 to 8 last fired at; view_fire picks the muzzle side from its column.
     */
    public static byte aim_position;
    public static long fire_time;

    /**
     * Starts at level 0 with cleared totals and saves that state, then resets level state.
     * load_level leaves l_stage at 68, so action_level runs the intro once the game scene shows.
     */
    public void newGame() {
        active = true;
        LEV = 0;
        TOTAL_KILLED = 0;
        TOTAL_FAILED = 0;
        game_time = 0;
        saveGame();
        load_level();
        playing = true;
    }

    /**
     * Records when the pause began; resumeGame uses it to shift the timers.
     */
    public void pauseGame() {
        pause_time = System.currentTimeMillis();
        playing = false;
    }

    /**
     * Adds the pause length to the per-slot timers, the stage timer and the level start, so
     * elapsed-time checks pick up where they stopped. For example, after a 4000 ms pause a slot
     * stamped at 1000 becomes 5000. Other timestamps, such as last_object_time, the cooldown
     * timers and fire_time, are not shifted.
     */
    public void resumeGame() {
        for (int i = 0; i < 9; i++) {
            t_time[i] += System.currentTimeMillis() - pause_time;

        }
        last_stage_time += System.currentTimeMillis() - pause_time;
        level_begin_time += System.currentTimeMillis() - pause_time;
        Snd.stopAllSounds();
        playing = true;
    }

    /**
     * Runs Menu's load first, then rebuilds level state for the current LEV through load_level,
     * which leaves l_stage at 68 so the intro plays again.
     */
    public void loadGame() {
        super.loadGame();
        load_level();
        active = true;
        Snd.stopAllSounds();
        playing = true;
    }

    /**
     * Delegates to Menu; newGame and the move to the next level call it.
     */
    public void saveGame() {
        super.saveGame();
    }

    /**
     * Resets per-level state for the current LEV and reloads its background; for example, LEV 4
     * gives 4 % 3 + 1 = 2. It writes into broaken, so load phase 2 must have allocated that array
     * first. If the background fails to load, the exception is printed and the previous image
     * stays.
     */
    public static void load_level() {
        try {
            back = Image.createImage("/bckg" + (LEV % 3 + 1) + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A fresh key buffer stops keys pressed before the level from completing a cheat sequence.
        cheat_ar = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        god = false;
        HP = 100;
        KILLED = 0;
        FAILED = 0;
        l_stage = 68;
        dis_x = 0;
        dis_y = 0;
        aim_dis_x = 0;
        aim_dis_y = 0;
        aim_direct = 7;
        VIBRA = false;
        explosion = false;
        explosion_parts = 0;
        explosion_begin_time = System.currentTimeMillis() - 350;
        tip = false;
        cop_position = 1;
        for (int i = 0; i < 9; i++) {
            broaken[i] = false;
        }
        // The 10000 in the last entry keeps both streak spans in view_massage at 2000 ms or more
        // until real kills replace the entries.
        murder_time = new long[]{0, 0, 0, 0, 0, 0, 0, 10000};
        t_time = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Every slot starts empty (48).
        t_state = new short[]{48, 48, 48, 48, 48, 48, 48, 48, 48};
        last_object_time = System.currentTimeMillis();
        last_stage_time = System.currentTimeMillis();
        level_begin_time = System.currentTimeMillis();
        level_time = 0;
        last_massage_time = System.currentTimeMillis();
        failed = false;
        last_treat_time = System.currentTimeMillis();
        last_minigame_time = System.currentTimeMillis();
    }

    /**
     * Per-frame update and draw. Soft keys are handled first and end the frame early. Otherwise
     * the scene is painted back to front: background, marks, slot outlines, HP bar, the slots
     * through action_level, explosion, muzzle line, player figure, messages, and soft-key labels
     * last.
     */
    public void gameLoop(Graphics g) {
        if (!playing) {
            return;
        }

        // Right soft key: clears the flag so it fires once, pauses, and returns to the main scene
        // without drawing.
        if (keys[SOFT_R]) {
            keys[SOFT_R] = false;
            pauseGame();
            Snd.sndPlay(0);
            setNextScene(SCENE_MAIN);
            return;
        }

        // Left soft key toggles the slot outlines and skips drawing for this frame.
        if (keys[SOFT_L]) {
            keys[SOFT_L] = false;
            if (tip) {
                tip = false;
            } else {
                tip = true;
            }
            return;
        }

        // With hostage protection on, penalties are wiped every frame, so the loss check in
        // action_level never sees them.
        if (hostage_protect) {
            FAILED = 0;
        }
        // Runs before any drawing so that the background and every slot anchor use this frame's
        // offset.
        shake();

        //back
        g.setClip(0, 0, W, H);
        g.drawImage(back, 0 + dis_x, 0 + dis_y, Graphics.TOP | Graphics.LEFT);

        view_broaken(g);
        view_tip(g);
        view_HP(g);
        action_level(g);
        // The explosion is drawn only during play, on top of the slots that action_level has just
        // drawn.
        if (l_stage == 60) {
            view_explosion(g);
        }
        view_fire(g);
        view_cop(g);

        if (l_stage == 60 || l_stage == 64 || l_stage == 65 || l_stage == 66 || l_stage == 67) {
            view_massage(g);
        }
        view_cheat_massage(g);
        view_soft(g);
        // The shared text buffer is drawn in the summary, loss and result stages, after a penalty,
        // and when KILLED is above 0 and the number of enemies left is a multiple of ten. With a
        // quota of 30, that happens at 10, 20 and 30 kills.
        if (l_stage == 61 || l_stage == 63 || l_stage == 62 || failed || ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0 && KILLED > 0)) {
            FontText.renderParseText(g, txt, parsed, 0, new int[]{0, H / 2 - 15, W, H}, 5);
        }
        // God mode refills HP after action_level has applied this frame's damage, so the next
        // frame's loss check never sees it. The bar is drawn again so it shows the refilled value.
        if (god) {
            HP = 100;
        }
        view_HP(g);
    }

    /**
     * Loads the game in four steps: 0 reads options and the first background, 1 loads every
     * sprite, 2 builds the position tables, cheat sequences and explosion fragments and resets
     * level state, and 3 resets timers and loads sounds. Phase 2 reads minigame_img and allocates
     * broaken, so it needs phase 1 done and must come before load_level. Each image load catches
     * and prints its own IOException, leaving that image null.
     */
    public void nextLoadPhase(int loadPhase) {
        switch (loadPhase) {
            case 0:
                Menu.loadOpt();
                try {
                    back = Image.createImage("/bckg1.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                pistol_img = new Image[4];
                kalash_img = new Image[4];
                sniper_img = new Image[4];
                shahid_img = new Image[4];

                pistol_dying_img = new Image[5];
                kalash_dying_img = new Image[5];
                sniper_dying_img = new Image[5];
                shahid_dying_img = new Image[5];

                piece_img = new Image[4];
                minigame_img = new Image[4];
                // All six images of one index share a try, so one failed load leaves the remaining
                // images of that index null as well.
                for (int i = 0; i < 4; i++) {
                    try {
                        pistol_img[i] = Image.createImage("/tB" + (i + 1) + ".png");
                        kalash_img[i] = Image.createImage("/tC" + (i + 1) + ".png");
                        sniper_img[i] = Image.createImage("/tA" + (i + 1) + ".png");
                        shahid_img[i] = Image.createImage("/tD" + (i + 1) + ".png");
                        piece_img[i] = Image.createImage("/h" + (i + 1) + ".png");
                        minigame_img[i] = Image.createImage("/th" + (i + 1) + ".png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // Same pattern for the five death frames of each enemy kind.
                for (int i = 0; i < 5; i++) {
                    try {
                        pistol_dying_img[i] = Image.createImage("/tBd" + (i + 1) + ".png");
                        kalash_dying_img[i] = Image.createImage("/tCd" + (i + 1) + ".png");
                        sniper_dying_img[i] = Image.createImage("/tAd" + (i + 1) + ".png");
                        shahid_dying_img[i] = Image.createImage("/tDd" + (i + 1) + ".png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    treat_img = Image.createImage("/treat.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    shot_img = Image.createImage("/fire.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    mini_aim_img = Image.createImage("/aim.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cop_img = new Image[3];
                try {
                    cop_img[0] = Image.createImage("/cop1.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    cop_img[1] = Image.createImage("/cop2.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    cop_img[2] = Image.createImage("/cop3.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    broaken_img = Image.createImage("/shot.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    blood_img = Image.createImage("/blood.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    explosion_img = Image.createImage("/explosion.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // Three rows, one per background; columns 0 to 8 are slot anchors and column 12 is
                // the crosshair origin.
                XX = new int[][]{{21, 69, 104, 27, 68, 109, 20, 63, 107, Game.W >> 1, 20, Game.W - 35, 68, Game.W >> 1},
                    {20, 64, 105, 18, 68, 107, 16, 66, 103, Game.W >> 1, 20, Game.W - 35, 68, Game.W >> 1},
                    {16, 58, 103, 29, 70, 107, 23, 62, 107, Game.W >> 1, 20, Game.W - 35, 70, Game.W >> 1}};
                YY = new int[][]{{30, 28, 25, 65, 71, 63, 109, 108, 107, 2, 2, 2, 60, Game.H},
                    {22, 19, 20, 64, 65, 75, 108, 105, 107, 2, 2, 2, 54, Game.H},
                    {30, 27, 28, 64, 64, 63, 102, 104, 101, 2, 2, 2, 53, Game.H}};

                // Starting screen anchors; X[13] and Y[13] place the player figure bottom-centre
                // on screen, and Y[12] reads minigame_img[3], which needs phase 1's images.
                X = new int[]{Game.W / 6 + 50, Game.W >> 46, 5 * Game.W / 6 + 25, Game.W / 6, (Game.W >> 1) + 20, 5 * Game.W / 6 + 20, Game.W / 6, (Game.W >> 1) + 10, 5 * Game.W / 6, Game.W >> 1, 20, Game.W - 35, (Game.W >> 1) + 20, Game.W >> 1};
                Y = new int[]{Game.H / 6 + 25, Game.H / 6 + 25, Game.H / 6 + 25, Game.H >> 1, Game.H >> 1, Game.H >> 1, 5 * Game.H / 6, 5 * Game.H / 6 - 10, 5 * Game.H / 6 - 10, 2, 2, 2, (Game.H >> 1) - (minigame_img[3].getHeight() >> 1), Game.H};

                cheat_ar = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Key sequences for the cheats; each is compared with the newest entries of
                // cheat_ar, so both length and order matter.
                cheat_health = new int[]{0, 4, 4, 3, 3, 2, 5, 5, 5, 0};
                cheat_god = new int[]{0, 4, 6, 6, 6, 3, 0};
                cheat_lev = new int[]{0, 5, 5, 5, 3, 3, 8, 8, 8, 0};
                cheat_game = new int[]{0, 4, 2, 6, 3, 3, 0};
                cheat_killall = new int[]{0, 5, 5, 4, 4, 4, 5, 5, 5, 0};
                cheat_hostages_protect = new int[]{0, 0, 3, 3, 3, 6, 0};
                god = false;
                HP = 100;
                KILLED = 0;
                FAILED = 0;
                l_stage = 68;
                dis_x = 0;
                dis_y = 0;
                aim_dis_x = 0;
                aim_dis_y = 0;
                aim_direct = 7;
                VIBRA = false;
                // For a 240 px wide screen this allows at most 5 px of shake each way.
                vibra_move = Game.W / 48;
                explosion = false;
                explosion_parts = 0;
                explosion_begin_time = System.currentTimeMillis() - 350;
                explosion_parts_x = new int[40];
                explosion_parts_y = new int[40];
                explosion_parts_frag_x = new int[40];
                explosion_parts_frag_y = new int[40];
                tip = false;
                // rand(140) - 70 spans -70 to 69, scaled by i / 40, so fragment 0 sits at the
                // centre and later fragments may lie further out. For i = 20 and a roll of 100,
                // the offset is 30 * 20 / 40 = 15. Each frag value of 0 or 1 picks the half of the
                // sheet used on that axis.
                for (int i = 0; i < 40; i++) {
                    explosion_parts_x[i] = (rand(140) - 70) * i / 40;
                    explosion_parts_y[i] = (rand(140) - 70) * i / 40;
                    explosion_parts_frag_x[i] = rand(2);
                    explosion_parts_frag_y[i] = rand(2);
                }
                cop_position = 1;
                // Twelve flags are allocated, though only slots 0 to 8 are read or drawn by the
                // code here.
                broaken = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
                murder_time = new long[]{0, 0, 0, 0, 0, 0, 0, 10000};
                break;
            case 3:
                t_time = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
                t_state = new short[]{48, 48, 48, 48, 48, 48, 48, 48, 48};
                last_object_time = System.currentTimeMillis();
                last_stage_time = System.currentTimeMillis();
                level_begin_time = System.currentTimeMillis();
                level_time = 0;
                game_time = 0;
                last_massage_time = System.currentTimeMillis();
                failed = false;
                last_treat_time = System.currentTimeMillis();
                last_minigame_time = System.currentTimeMillis();
                playing = false;
                Snd.load_sounds();
                break;
        }
    }

    /**
     * Draws a tracer for 300 ms after a shot, from a muzzle point on the player figure toward the
     * slot last fired at.
     */
    public void view_fire(Graphics g) {
        if (System.currentTimeMillis() - fire_time > 300) {
            return;
        }
        // Only portrait layouts draw the player figure, so the tracer is skipped otherwise.
        if (W >= H) {
            return;
        }
        // The muzzle sits four fifths of the figure's height above the bottom edge; its x follows
        // the target's key column: the left edge of the figure for 0, 3, 6, the centre for 1, 4,
        // 7, and the right edge for 2, 5, 8.
        int x0 = W >> 1, y0 = H - 4 * cop_img[0].getHeight() / 5;
        if (aim_position == 0 || aim_position == 3 || aim_position == 6) {
            x0 = (W >> 1) - (cop_img[0].getWidth() >> 1);
        } else if (aim_position == 1 || aim_position == 4 || aim_position == 7) {
            x0 = W >> 1;
        } else if (aim_position == 2 || aim_position == 5 || aim_position == 8) {
            x0 = (W >> 1) + (cop_img[0].getWidth() >> 1);
        }
        g.setClip(0, 0, W, H);
        g.setColor(255, 191, 0);
        // Draws only the middle third of the muzzle-to-target segment, using the unshaken XX/YY
        // anchor. With x0 = 120 and a target at 30, the line runs from 120 - 30 = 90 to 30 + 30 =
        // 60.
        g.drawLine(x0 + (XX[LEV % 3][aim_position] - x0) / 3, y0 + (YY[LEV % 3][aim_position] - y0) / 3, XX[LEV % 3][aim_position] - (XX[LEV % 3][aim_position] - x0) / 3, YY[LEV % 3][aim_position] - (YY[LEV % 3][aim_position] - y0) / 3);
        g.drawImage(shot_img, x0, y0, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Outlines every slot and labels it with its key number (slot index plus one), using the fully
     * shown pistol frame's size as the slot box.
     */
    public void view_tip(Graphics g) {
        if (!tip) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            g.setClip(X[i] - (pistol_img[3].getWidth() >> 1), Y[i] - pistol_img[3].getHeight(), pistol_img[3].getWidth(), pistol_img[3].getHeight());
            g.setColor(0xffffff);
            g.drawRect(X[i] - (pistol_img[3].getWidth() >> 1), Y[i] - pistol_img[3].getHeight(), pistol_img[3].getWidth() - 1, pistol_img[3].getHeight() - 1);
            FontText.renderSymbol(g, i + 1, X[i], Y[i] - (pistol_img[3].getHeight() >> 1), 5);
        }
    }

    /**
     * Finds the occupied slot to move to when going right from slot from, judged by the XX/YY
     * anchors of the current background. It returns from when no other slot is occupied. Otherwise
     * the first other occupied slot is the starting candidate, and one pass over all occupied
     * slots replaces the candidate under the rules below. The effect is the nearest slot to the
     * right, with ties in a column going below from, wrapping to the leftmost.
     */
    public byte set_next_right_position(byte from) {
        boolean got = false;
        byte ret = 0;
        for (byte j = 0; j < 9; j++) {
            if (t_state[j] != 48 && j != from) {
                ret = j;
                got = true;
                break;
            }
        }
        if (!got) {
            return from;
        }
        for (byte i = 0; i < 9; i++) {
            if (t_state[i] != 48) {
                // Candidate is left of from, which means a wrap: any slot right of from, any slot
                // further left, or a slot below from in its column replaces it.
                if (XX[LEV % 3][ret] < XX[LEV % 3][from]) {
                    if (XX[LEV % 3][i] > XX[LEV % 3][from]
                            || XX[LEV % 3][i] < XX[LEV % 3][ret]
                            || (XX[LEV % 3][i] == XX[LEV % 3][from] && YY[LEV % 3][i] > YY[LEV % 3][from])) {
                        ret = i;
                    }
                } else if (XX[LEV % 3][ret] > XX[LEV % 3][from]) {
                    if ((XX[LEV % 3][i] > XX[LEV % 3][from] && XX[LEV % 3][i] < XX[LEV % 3][ret])
                            || (XX[LEV % 3][i] == XX[LEV % 3][from] && YY[LEV % 3][i] > YY[LEV % 3][from])) {
                        ret = i;
                    }
                } else if (XX[LEV % 3][ret] == XX[LEV % 3][from] && YY[LEV % 3][ret] > YY[LEV % 3][from]) {
                    if (XX[LEV % 3][i] == XX[LEV % 3][from]
                            && YY[LEV % 3][i] > YY[LEV % 3][from]
                            && YY[LEV % 3][i] < YY[LEV % 3][ret]) {
                        ret = i;
                    }
                } else if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] < YY[LEV % 3][from])) {
                    if (XX[LEV % 3][i] != XX[LEV % 3][from]
                            || YY[LEV % 3][i] >= YY[LEV % 3][from]
                            || YY[LEV % 3][i] <= YY[LEV % 3][ret]) {
                        ret = i;
                    }
                }
            }
        }
        // got is always true here, since the empty case returned earlier.
        if (got) {
            return ret;
        } else {
            return from;
        }
    }

    /**
     * Mirror of set_next_right_position for going left: the nearest occupied slot to the left,
     * with ties in a column going above from, and wrapping to the rightmost slot. It returns from
     * when no other slot is occupied.
     */
    public byte set_next_left_position(byte from) {
        boolean got = false;
        byte ret = 0;
        for (byte j = 0; j < 9; j++) {
            if (t_state[j] != 48 && j != from) {
                ret = j;
                got = true;
                break;
            }
        }
        if (!got) {
            return from;
        }
        for (byte i = 0; i < 9; i++) {
            if (t_state[i] != 48) {
                // Candidate is right of from, which means a wrap: a slot left of from, one further
                // right, or one above from in its column replaces it.
                if (XX[LEV % 3][ret] > XX[LEV % 3][from]) {
                    if (XX[LEV % 3][i] < XX[LEV % 3][from]
                            || XX[LEV % 3][i] > XX[LEV % 3][ret]
                            || (XX[LEV % 3][i] == XX[LEV % 3][from] && YY[LEV % 3][i] < YY[LEV % 3][from])) {
                        ret = i;
                    }
                } else if (XX[LEV % 3][ret] < XX[LEV % 3][from]) {

                    if ((XX[LEV % 3][i] < XX[LEV % 3][from] && XX[LEV % 3][i] > XX[LEV % 3][ret])
                            || (XX[LEV % 3][i] == XX[LEV % 3][from] && YY[LEV % 3][i] < YY[LEV % 3][from])) {
                        ret = i;
                    }

                } else if (XX[LEV % 3][ret] == XX[LEV % 3][from] && YY[LEV % 3][ret] < YY[LEV % 3][from]) {
                    if (XX[LEV % 3][i] == XX[LEV % 3][from]
                            && YY[LEV % 3][i] < YY[LEV % 3][from]
                            && YY[LEV % 3][i] > YY[LEV % 3][ret]) {
                        ret = i;
                    }
                } else if ((XX[LEV % 3][ret] == XX[LEV % 3][from]) && (YY[LEV % 3][ret] > YY[LEV % 3][from])) {
                    if (XX[LEV % 3][i] != XX[LEV % 3][from]
                            || YY[LEV % 3][i] <= YY[LEV % 3][from]
                            || YY[LEV % 3][i] >= YY[LEV % 3][ret]) {
                        ret = i;
                    }
                }
            }
        }
        if (got) {
            return ret;
        } else {
            return from;
        }
    }

    /**
     * Same search with the axes swapped, going up: the nearest occupied slot with a smaller YY,
     * with ties in a row going to the left of from, and wrapping to the lowest slot. It returns
     * from when no other slot is occupied.
     */
    public byte set_next_top_position(byte from) {
        boolean got = false;
        byte ret = 0;
        for (byte j = 0; j < 9; j++) {
            if (t_state[j] != 48 && j != from) {
                ret = j;
                got = true;
                break;
            }
        }
        if (!got) {
            return from;
        }
        for (byte i = 0; i < 9; i++) {
            if (t_state[i] != 48) {
                if (YY[LEV % 3][ret] > YY[LEV % 3][from]) {
                    if (YY[LEV % 3][i] < YY[LEV % 3][from]
                            || YY[LEV % 3][i] > YY[LEV % 3][ret]
                            || (YY[LEV % 3][i] == YY[LEV % 3][from] && XX[LEV % 3][i] < XX[LEV % 3][from])) {
                        ret = i;
                    }
                } else if (YY[LEV % 3][ret] < YY[LEV % 3][from]) {

                    if ((YY[LEV % 3][i] < YY[LEV % 3][from] && YY[LEV % 3][i] > YY[LEV % 3][ret])
                            || (YY[LEV % 3][i] == YY[LEV % 3][from] && XX[LEV % 3][i] < XX[LEV % 3][from])) {
                        ret = i;
                    }

                } else if (YY[LEV % 3][ret] == YY[LEV % 3][from] && XX[LEV % 3][ret] < XX[LEV % 3][from]) {
                    if (YY[LEV % 3][i] == YY[LEV % 3][from]
                            && XX[LEV % 3][i] < XX[LEV % 3][from]
                            && XX[LEV % 3][i] > XX[LEV % 3][ret]) {
                        ret = i;
                    }
                } else if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] > XX[LEV % 3][from])) {
                    if (YY[LEV % 3][i] != YY[LEV % 3][from]
                            || XX[LEV % 3][i] <= XX[LEV % 3][from]
                            || XX[LEV % 3][i] >= XX[LEV % 3][ret]) {
                        ret = i;
                    }
                }
            }
        }
        if (got) {
            return ret;
        } else {
            return from;
        }
    }

    /**
     * Same search going down: the nearest occupied slot with a larger YY, with ties in a row going
     * to the right of from, and wrapping to the topmost slot. It returns from when no other slot
     * is occupied.
     */
    public byte set_next_bottom_position(byte from) {
        boolean got = false;
        byte ret = 0;
        for (byte j = 0; j < 9; j++) {
            if (t_state[j] != 48 && j != from) {
                ret = j;
                got = true;
                break;
            }
        }
        if (!got) {
            return from;
        }
        for (byte i = 0; i < 9; i++) {
            if (t_state[i] != 48) {
                if (YY[LEV % 3][ret] < YY[LEV % 3][from]) {
                    if (YY[LEV % 3][i] > YY[LEV % 3][from]
                            || YY[LEV % 3][i] < YY[LEV % 3][ret]
                            || (YY[LEV % 3][i] == YY[LEV % 3][from] && XX[LEV % 3][i] > XX[LEV % 3][from])) {
                        ret = i;
                    }
                } else if (YY[LEV % 3][ret] > YY[LEV % 3][from]) {

                    if ((YY[LEV % 3][i] > YY[LEV % 3][from] && YY[LEV % 3][i] < YY[LEV % 3][ret])
                            || (YY[LEV % 3][i] == YY[LEV % 3][from] && XX[LEV % 3][i] > XX[LEV % 3][from])) {
                        ret = i;
                    }

                } else if (YY[LEV % 3][ret] == YY[LEV % 3][from] && XX[LEV % 3][ret] > XX[LEV % 3][from]) {
                    if (YY[LEV % 3][i] == YY[LEV % 3][from]
                            && XX[LEV % 3][i] > XX[LEV % 3][from]
                            && XX[LEV % 3][i] < XX[LEV % 3][ret]) {
                        ret = i;
                    }
                } else if ((YY[LEV % 3][ret] == YY[LEV % 3][from]) && (XX[LEV % 3][ret] < XX[LEV % 3][from])) {
                    if (YY[LEV % 3][i] != YY[LEV % 3][from]
                            || XX[LEV % 3][i] >= XX[LEV % 3][from]
                            || XX[LEV % 3][i] <= XX[LEV % 3][ret]) {
                        ret = i;
                    }
                }
            }
        }
        if (got) {
            return ret;
        } else {
            return from;
        }
    }

    /**
     * Paints a black 14 px box in each bottom corner and a font symbol in each as the soft-key
     * labels.
     */
    public void view_soft(Graphics g) {
        g.setColor(0);
        g.setClip(1, H - 18, 14, 14);
        g.fillRect(1, H - 18, 14, 14);
        g.setClip(W - 15, H - 18, 14, 14);
        g.fillRect(W - 15, H - 18, 14, 14);
        FontText.renderSymbol(g, 206, 8, H - 11, 5);
        FontText.renderSymbol(g, 230, W - 8, H - 14, 5);
    }

    /**
     * VIBRA is true when any slot is in a firing code (29, 33, 37 or 41) or an explosion is
     * running.
     */
    public void set_vibra() {
        VIBRA = false;
        for (int i = 0; i < 9; i++) {
            if (t_state[i] == 29 || t_state[i] == 33 || t_state[i] == 37 || t_state[i] == 41) {
                VIBRA = true;
            }
        }
        if (explosion) {
            VIBRA = true;
        }
    }

    /**
     * The cheat text stays on screen for 2000 ms after the sequence matched.
     */
    public void view_cheat_massage(Graphics g) {
        if (System.currentTimeMillis() - cheat_massage_time < 2000) {
            g.setClip(0, 0, W, H);
            byte text[] = FontText.stringToByte(cheat_massage);
            FontText.renderText(g, text, W / 2, 2 * H / 5, 5);
        }
    }

    /**
     * During play, the offset takes a random walk while VIBRA holds and snaps back to zero when it
     * clears. In other stages the offset is left unchanged.
     */
    public void shake() {
        if (l_stage == 60) {
            set_vibra();
            if (VIBRA) {
                int a, b;
                a = rand(3);
                b = rand(3);
                // Each axis steps -1, 0 or +1 per frame, because rand(3) gives 0, 1 or 2, and the
                // step is refused at plus or minus vibra_move.
                if (a == 0 && dis_x > -vibra_move) {
                    dis_x--;
                } else if (a == 2 && dis_x < vibra_move) {
                    dis_x++;
                }

                if (b == 0 && dis_y > -vibra_move) {
                    dis_y--;
                } else if (b == 2 && dis_y < vibra_move) {
                    dis_y++;
                }
            } else {
                dis_x = 0;
                dis_y = 0;
            }
        }
        // Slot anchors are rebuilt every frame in every stage, so they always follow the current
        // offset.
        for (int i = 0; i < 9; i++) {
            X[i] = XX[LEV % 3][i] + dis_x;
            Y[i] = YY[LEV % 3][i] + dis_y;
        }

    }

    /**
     * Draws a non-negative number digit by digit, left to right, advancing x by the width that
     * renderSymbol returns, and returns the total width. For 347 it draws 3, 4 and 7; a negative
     * number draws nothing and returns 0.
     */
    public int paint_int(Graphics g, int num, int x, int y) {
        if (num >= 1000) {
            int tho = FontText.renderSymbol(g, num / 1000 + 0, x, y, 0);
            int hun = FontText.renderSymbol(g, num % 1000 / 100 + 0, x + tho, y, 0);
            int dec = FontText.renderSymbol(g, num % 100 / 10 + 0, x + tho + hun, y, 0);
            int un = FontText.renderSymbol(g, num % 10 + 0, x + tho + hun + dec, y, 0);
            return tho + hun + dec + un;
        }
        if (num < 1000 && num >= 100) {
            int hun = FontText.renderSymbol(g, num / 100 + 0, x, y, 0);
            int dec = FontText.renderSymbol(g, num % 100 / 10 + 0, x + hun, y, 0);
            int un = FontText.renderSymbol(g, num % 10 + 0, x + hun + dec, y, 0);
            return hun + dec + un;
        }
        if (num < 100 && num >= 10) {
            int dec = FontText.renderSymbol(g, num / 10 + 0, x, y, 0);
            int un = FontText.renderSymbol(g, num % 10 + 0, x + dec, y, 0);
            return dec + un;
        }
        if (num < 10 && num >= 0) {
            int un = FontText.renderSymbol(g, num + 0, x, y, 0);
            return un;
        }
        return 0;
    }

    /**
     * Draws the text centred at the screen middle, using Menu's itemTop anchor value.
     */
    public void paint_massage(Graphics g, String text) {
        byte temp[] = FontText.stringToByte(text);
        FontText.renderText(g, temp, W / 2, H / 2, itemTop);
    }

    /**
     * Draws a 2 px health bar on a black strip at the bottom. Its width is W * HP / 100, so with W
     * = 240 and HP = 45 the bar is 108 px and yellow. Green is used from 60, red below 30, and
     * amber in god mode whatever the HP.
     */
    public void view_HP(Graphics g) {
        // Clamps negative HP in place, so the stored value itself stops at 0.
        if (HP < 0) {
            HP = 0;
        }

        g.setClip(0, H - 3, W, H);
        g.setColor(0);
        g.fillRect(0, H - 3, W, H);
        if (HP >= 60) {
            g.setColor(0x00FF00);
        } else if (HP >= 30 && HP < 60) {
            g.setColor(0xFFFF00);
        } else if (HP >= 0 && HP < 30) {
            g.setColor(0xFF0000);
        }
        if (god) {
            g.setColor(0xFFBF00);
        }
        g.fillRect(0, H - 2, W * HP / 100, H);
    }

    /**
     * Draws the mark for each flagged slot, bottom-centred on the slot's shaken anchor, and clips
     * to the mark's box.
     */
    public void view_broaken(Graphics g) {
        for (int i = 0; i < 9; i++) {
            if (broaken[i]) {
                g.setClip(X[i] - (broaken_img.getWidth() >> 1), Y[i] - broaken_img.getHeight(), broaken_img.getWidth(), broaken_img.getHeight());
                g.drawImage(broaken_img, X[i] - (broaken_img.getWidth() >> 1), Y[i] - broaken_img.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Picks a new heading once aim_dis_x enters a band; between bands the heading is kept. Bands
     * are 4 px wide at about plus or minus a sixth, a third and a half of the figure width, so a
     * crosshair moving in 3 px steps from 0 always lands in each band it crosses. With a 60 px
     * figure, the bands are x <= -27, -20 to -17, -10 to -7, 0, 7 to 10, 17 to 20, and x >= 27.
     * The upper and lower halves (sign of aim_dis_y) map bands to different headings.
     */
    public void set_aim_direct() {
        if (aim_dis_y < 0) {
            if (aim_dis_x <= -minigame_img[3].getWidth() / 2 + 3) {
                aim_direct = 2;
            } else if (aim_dis_x <= -minigame_img[3].getWidth() / 3 + 3 && aim_dis_x >= -minigame_img[3].getWidth() / 3) {
                aim_direct = 1;
            } else if (aim_dis_x <= -minigame_img[3].getWidth() / 6 + 3 && aim_dis_x >= -minigame_img[3].getWidth() / 6) {
                aim_direct = 0;
            } else if (aim_dis_x == 0) {
                // At the exact centre the heading is chosen at random between 7 and 5.
                int t = rand(2);
                if (t == 0) {
                    aim_direct = 7;
                } else if (t == 1) {
                    aim_direct = 5;
                }
            } else if (aim_dis_x <= minigame_img[3].getWidth() / 6 + 3 && aim_dis_x >= minigame_img[3].getWidth() / 6) {
                aim_direct = 4;
            } else if (aim_dis_x <= minigame_img[3].getWidth() / 3 + 3 && aim_dis_x >= minigame_img[3].getWidth() / 3) {
                aim_direct = 3;
            } else if (aim_dis_x >= minigame_img[3].getWidth() / 2 - 3) {
                aim_direct = 2;
            }
        } else {
            if (aim_dis_x <= -minigame_img[3].getWidth() / 2 + 3) {
                aim_direct = 3;
            } else if (aim_dis_x <= -minigame_img[3].getWidth() / 3 + 3 && aim_dis_x >= -minigame_img[3].getWidth() / 3) {
                aim_direct = 4;
            } else if (aim_dis_x <= -minigame_img[3].getWidth() / 6 + 3 && aim_dis_x >= -minigame_img[3].getWidth() / 6) {
                aim_direct = 5;
            } else if (aim_dis_x == 0) {
                int t = rand(2);
                if (t == 0) {
                    aim_direct = 7;
                } else if (t == 1) {
                    aim_direct = 5;
                }
            } else if (aim_dis_x <= minigame_img[3].getWidth() / 6 + 3 && aim_dis_x >= minigame_img[3].getWidth() / 6) {
                aim_direct = 7;
            } else if (aim_dis_x <= minigame_img[3].getWidth() / 3 + 3 && aim_dis_x >= minigame_img[3].getWidth() / 3) {
                aim_direct = 0;
            } else if (aim_dis_x >= minigame_img[3].getWidth() / 2 - 3) {
                aim_direct = 1;
            }
        }

    }

    /**
     * Moves the crosshair one step when at least a millisecond has passed, which in practice means
     * once per frame, then draws it.
     */
    public void view_aim(Graphics g) {
        if ((System.currentTimeMillis() - last_aim_time) >= 1) {

            set_aim_direct();
            // Headings: 0 left, 1 left-down, 2 down, 3 right-down, 4 right, 5 right-up, 6 up, 7
            // left-up (screen y grows downward). Each axis stops moving once it reaches half the
            // figure's size, and the crosshair holds there until set_aim_direct turns it.
            switch (aim_direct) {

                // direct 0,1,2
                case 0:
                    if (aim_dis_x > -(minigame_img[3].getWidth() >> 1)) {
                        aim_dis_x -= 3;
                    }
                    break;
                case 1:
                    if (aim_dis_x > -(minigame_img[3].getWidth() >> 1)) {
                        aim_dis_x -= 3;
                    }
                    if (aim_dis_y < minigame_img[3].getHeight() >> 1) {
                        aim_dis_y += 3;
                    }
                    break;
                case 2:
                    if (aim_dis_y < minigame_img[3].getHeight() / 2) {
                        aim_dis_y += 3;
                    }
                    break;
                // direct 3,4,5
                case 3:
                    if (aim_dis_x < minigame_img[3].getWidth() >> 1) {
                        aim_dis_x += 3;
                    }
                    if (aim_dis_y < minigame_img[3].getHeight() >> 1) {
                        aim_dis_y += 3;
                    }
                    break;
                case 4:
                    if (aim_dis_x < minigame_img[3].getWidth() >> 1) {
                        aim_dis_x += 3;
                    }
                    break;
                case 5:
                    if (aim_dis_x < minigame_img[3].getWidth() >> 1) {
                        aim_dis_x += 3;
                    }
                    if (aim_dis_y > -(minigame_img[3].getHeight() >> 1)) {
                        aim_dis_y -= 3;
                    }
                    break;
                // direct 6,7
                case 6:
                    if (aim_dis_y > -(minigame_img[3].getHeight() >> 1)) {
                        aim_dis_y -= 3;
                    }
                    break;
                case 7:
                    if (aim_dis_x > -(minigame_img[3].getWidth() >> 1)) {
                        aim_dis_x -= 3;
                    }
                    if (aim_dis_y > -(minigame_img[3].getHeight() >> 1)) {
                        aim_dis_y -= 3;
                    }
                    break;

            }
            last_aim_time = System.currentTimeMillis();
        }
        // The crosshair uses the XX/YY origin directly, so it ignores the shake offset.
        X[12] = XX[LEV % 3][12] + aim_dis_x;
        Y[12] = YY[LEV % 3][12] + aim_dis_y;
        g.setClip(X[12] - (mini_aim_img.getWidth() >> 1), Y[12] - (mini_aim_img.getHeight() >> 1), mini_aim_img.getWidth(), mini_aim_img.getHeight());
        g.drawImage(mini_aim_img, X[12], Y[12], Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Tries to fill an empty slot once every TIME_BETWEEN, unless the level quota is reached or an
     * explosion is running. A spawn also requires on-screen figures plus kills to stay under the
     * quota, and on-screen figures to stay under NUM_ON_DISP.
     */
    public void make_new_object() {
        if (KILLED == Data.NUM_OF_TERRORS[LEV] || explosion) {
            return;
        }
        if (System.currentTimeMillis() - last_object_time >= Data.TIME_BETWEEN[LEV]) {
            // busy_places counts every non-empty slot, including dying and retreating ones.
            if (KILLED + busy_places() < Data.NUM_OF_TERRORS[LEV] && busy_places() < Data.NUM_ON_DISP[LEV]) {
                int kind;
                int newplace = new_place();
                // The slot is chosen and stamped before the roll, so a roll that spawns nothing
                // still leaves its t_time updated.
                t_time[newplace] = System.currentTimeMillis();
                // With HP above 30, the roll of 0 to 99 gives: 0-39 code 27, 40-59 code 31, 60-69
                // code 35, 70-79 code 39, 80-84 the 43 figure, 85-94 the mini-game, and 95-99 a
                // pickup. The last two apply only when their cooldown has passed; otherwise that
                // roll spawns nothing.
                kind = rand(100);
                if (HP > 30) {
                    if (kind >= 0 && kind < 40) {
                        t_state[newplace] = 27;
                    } else if (kind >= 40 && kind < 60) {
                        t_state[newplace] = 31;
                    } else if (kind >= 60 && kind < 70) {
                        t_state[newplace] = 35;
                    } else if (kind >= 70 && kind < 80) {
                        t_state[newplace] = 39;
                    } else if (kind >= 80 && kind < 85) {
                        t_state[newplace] = 43;
                    } else if (kind >= 85 && kind < 95 && System.currentTimeMillis() - last_minigame_time > 6 * Data.WAITING_TIME[LEV]) {
                        // Starting the mini-game sends every figure into its retreat, and stage 64
                        // takes over the frame loop.
                        all_disapear();
                        last_stage_time = System.currentTimeMillis();
                        l_stage = 64;
                        last_minigame_time = System.currentTimeMillis();
                    } else if (kind >= 95 && kind < 100 && System.currentTimeMillis() - last_treat_time > 6 * Data.WAITING_TIME[LEV]) {
                        t_state[newplace] = 46;
                    }

                } else if (HP <= 30) {
                    if (kind >= 0 && kind < 40) {
                        t_state[newplace] = 27;
                    } else if (kind >= 40 && kind < 55) {
                        t_state[newplace] = 31;
                    } else if (kind >= 55 && kind < 60) {
                        t_state[newplace] = 35;
                    } else if (kind >= 60 && kind < 70) {
                        t_state[newplace] = 39;
                    } else if (kind >= 70 && kind < 75) {
                        t_state[newplace] = 43;
                    } else if (kind >= 75 && kind < 85 && System.currentTimeMillis() - last_minigame_time > 6 * Data.WAITING_TIME[LEV]) {
                        all_disapear();
                        last_stage_time = System.currentTimeMillis();
                        l_stage = 64;
                        last_minigame_time = System.currentTimeMillis();
                    } else if (kind >= 85 && kind < 100 && System.currentTimeMillis() - last_treat_time > 6 * Data.WAITING_TIME[LEV]) {
                        t_state[newplace] = 46;
                    }

                }
            }
            // The spawn timer restarts even when the caps block a spawn, so the next attempt comes
            // a full TIME_BETWEEN later.
            last_object_time = System.currentTimeMillis();
        }

    }

    /**
     * Draws random slots 0 to 8 until one holds 48; callers must ensure some slot is empty, or the
     * loop never ends.
     */
    public int new_place() {
        int place;
        do {
            place = rand(9);
        } while (t_state[place] != 48);
        return place;
    }
    /**
     * Single generator seeded from the clock at class load, shared by all random choices.
     */
    public static Random r = new Random(System.currentTimeMillis());

    /**
     * Masks the next int to 15 bits, giving 0 to 32767 with no sign, then takes the remainder, so
     * the result runs from 0 to mod - 1; for example, rand(3) yields 0, 1 or 2. mod must be
     * positive.
     */
    public int rand(int mod) {
        return (r.nextInt() & 0x7FFF) % mod;
    }

    /**
     * Counts slots whose code is anything other than 48.
     */
    public int busy_places() {
        short num = 0;
        for (int i = 0; i < 9; i++) {
            if (t_state[i] != 48) {
                num++;
            }
        }
        return num;
    }

    /**
     * Sends every visible, waiting, firing or holding figure into its retreat code and restarts
     * its timer; make_new_object calls it when the mini-game starts. Pickups go to 47, which frees
     * them on the next frame and starts their cooldown. Dying and already-retreating slots keep
     * their codes.
     */
    public void all_disapear() {
        for (int i = 0; i < 9; i++) {
            if (t_state[i] == 46 || t_state[i] == 54) {
                t_state[i] = 47;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 43 || t_state[i] == 53) {
                t_state[i] = 44;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 27 || t_state[i] == 49 || t_state[i] == 29 || t_state[i] == 55) {
                t_state[i] = 28;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 31 || t_state[i] == 50 || t_state[i] == 33 || t_state[i] == 56) {
                t_state[i] = 32;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 35 || t_state[i] == 51 || t_state[i] == 37 || t_state[i] == 57) {
                t_state[i] = 36;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 39 || t_state[i] == 52 || t_state[i] == 41 || t_state[i] == 58) {
                t_state[i] = 40;
                t_time[i] = System.currentTimeMillis();
                continue;
            }

        }
    }

    /**
     * Runs the level stage stored in l_stage once per frame, drawing what the stage needs and
     * switching stages by timers, counters and the Data tables for LEV.
     */
    public void action_level(Graphics g) {
        switch (l_stage) {
            // Waits until Menu shows the game scene, then starts the intro timer and falls into 59
            // on the same frame.
            case 68:
                if (curScene == SCENE_GAME) {
                    Snd.stopAllSounds();
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 59;
                }
                // falls through to the level intro
            case 59:
                Snd.stopAllSounds();
                //загрузка уровня  анимация
                if (System.currentTimeMillis() - last_stage_time < 2000) {
                    FontText.renderText(g, 1, W >> 1, (H >> 1) - 60, 5);
                    FontText.renderText(g, FontText.stringToByte("" + (LEV + 1)), (W >> 1) + FontText.textWidth(1, FontText.curLang) / 2 + 10, (H >> 1) - 60, 4);
                    FontText.renderText(g, 38, W / 2, H / 2, 5);
                    FontText.renderText(g, FontText.stringToByte("" + Data.NUM_OF_TERRORS[LEV]), W / 2, H / 2 + 15, 5);
                    FontText.renderText(g, 39, W / 2, H / 2 + 26, 5);

                } else if (System.currentTimeMillis() - last_stage_time >= 2000 && System.currentTimeMillis() - last_stage_time < 3000) {
                    g.setClip(0, 0, W, H);
                    FontText.renderText(g, 33, W / 2, H / 2, 5);
                } else {//загрузка уровня окончена
                    // Play starts with full HP, zeroed counters, no explosion, and the aim on the
                    // middle slot.
                    last_stage_time = System.currentTimeMillis();
                    HP = 100;
                    FAILED = 0;
                    KILLED = 0;
                    level_begin_time = System.currentTimeMillis();
                    playing = true;
                    aim_position = 4;
                    explosion = false;
                    l_stage = 60;
                }

                break;
            case 60:

                // Loss is checked before spawning. FAILED must exceed NUM_OF_FAILED, not just
                // reach it, so with an allowance of 3 the fourth penalty loses.
                if (KILLED < Data.NUM_OF_TERRORS[LEV]) {
                    if (HP <= 0 || FAILED > Data.NUM_OF_FAILED[LEV]) {
                        last_stage_time = System.currentTimeMillis();
                        for (int i = 0; i < 9; i++) {
                            t_state[i] = 48;
                        }
                        l_stage = 62;
                        break;
                    }
                    make_new_object();
                    for (int i = 0; i < 9; i++) {
                        action_object(g, i);
                    }

                } else {//уровень вроде окончен
                    // Quota reached: all slots are cleared so the summary starts empty, shaking
                    // stops, and the level's play time is recorded.
                    last_stage_time = System.currentTimeMillis();
                    VIBRA = false;
                    for (int i = 0; i < 9; i++) {
                        t_state[i] = 48;
                    }
                    level_time = System.currentTimeMillis() - level_begin_time;
                    l_stage = 61;
                }
                break;
            case 61:
                // After level index 11 there is no next level: the totals are added once, and the
                // final results take over.
                if (LEV == 11) {
                    game_time += level_time;
                    TOTAL_KILLED += KILLED;
                    TOTAL_FAILED += FAILED;
                    l_stage = 63;
                    break;
                }
                // For 5000 ms the summary text (time in whole seconds, kills, penalties) is
                // rebuilt into txt and parsed, which gameLoop then renders.
                if (System.currentTimeMillis() - last_stage_time < 5000) {
                    for (int i = 0; i < 9; i++) {
                        action_object(g, i);
                    }
                    FontText.renderText(g, 34, W >> 1, H >> 2, 5);
                    txt = FontText.textByIndex(44, FontText.curLang);
                    txt = FontText.concatTexts(txt, FontText.stringToByte("" + (level_time / 1000)), (byte) -1);
                    txt = FontText.concatTexts(txt, FontText.textByIndex(46, FontText.curLang), (byte) -1);
                    txt = FontText.concatTexts(txt, FontText.stringToByte("" + KILLED), (byte) -2);
                    txt = FontText.concatTexts(txt, FontText.textByIndex(42, FontText.curLang), (byte) -1);
                    txt = FontText.concatTexts(txt, FontText.stringToByte("" + FAILED), (byte) -2);
                    txt = FontText.concatTexts(txt, FontText.textByIndex(43, FontText.curLang), (byte) -1);
                    parsed = FontText.parseText(txt, 0, txt.length, W * 9 / 10);
                } else {//переход на след уровень
                    // The next background is picked from LEV + 1 before LEV is incremented;
                    // saveGame then runs at the new level, and the intro plays again.
                    for (int i = 0; i < 9; i++) {
                        broaken[i] = false;
                    }
                    game_time += level_time;
                    TOTAL_FAILED += FAILED;
                    TOTAL_KILLED += KILLED;
                    FAILED = 0;
                    KILLED = 0;
                    HP = 100;
                    aim_position = 4;
                    try {
                        back = Image.createImage("/bckg" + ((LEV + 1) % 3 + 1) + ".png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    cop_position = 1;
                    last_stage_time = System.currentTimeMillis();
                    LEV++;
                    saveGame();
                    l_stage = 59;
                }
                break;

            case 62:
                // Loss: the loss text stays for 3000 ms, then the same level restarts from the
                // intro, since LEV is unchanged.
                if (System.currentTimeMillis() - last_stage_time < 3000) {
                    txt = FontText.textByIndex(35, FontText.curLang);
                    parsed = FontText.parseText(txt, 0, txt.length, W * 9 / 10);
                } else {
                    for (int i = 0; i < 9; i++) {
                        broaken[i] = false;
                    }
                    cop_position = 1;
                    FAILED = 0;
                    KILLED = 0;
                    HP = 100;
                    aim_position = 4;
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 59;
                }
                break;
            case 63:
                // Final results are rebuilt every frame from the game totals; no branch here
                // leaves this stage.
                FontText.renderText(g, 45, W >> 1, (H >> 2) - 15, 5);
                FontText.renderText(g, 47, W >> 1, (H >> 2) + 15, 5);
                txt = FontText.textByIndex(44, FontText.curLang);
                txt = FontText.concatTexts(txt, FontText.stringToByte("" + (game_time / 1000)), (byte) -1);
                txt = FontText.concatTexts(txt, FontText.textByIndex(46, FontText.curLang), (byte) -1);
                txt = FontText.concatTexts(txt, FontText.stringToByte("" + TOTAL_KILLED), (byte) -2);
                txt = FontText.concatTexts(txt, FontText.textByIndex(42, FontText.curLang), (byte) -1);
                txt = FontText.concatTexts(txt, FontText.stringToByte("" + TOTAL_FAILED), (byte) -2);
                txt = FontText.concatTexts(txt, FontText.textByIndex(43, FontText.curLang), (byte) -1);
                parsed = FontText.parseText(txt, 0, txt.length, W * 9 / 10);
                break;
            case 64:
                // Mini-game entry: the figure at slot 4 plays its four appear frames over
                // APPEARING_TIME, then aiming begins.
                if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, minigame_img[0], X[4], Y[4]);
                } else if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, minigame_img[1], X[4], Y[4]);
                } else if (System.currentTimeMillis() - last_stage_time < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, minigame_img[2], X[4], Y[4]);
                } else if (System.currentTimeMillis() - last_stage_time < Data.APPEARING_TIME[LEV]) {
                    view_image(g, minigame_img[3], X[4], Y[4]);
                } else {//переход на этап мини игры
                    cop_position = 1;
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 65;
                }
                break;
            case 65:
                // The countdown shows the whole seconds left: with a 5000 ms limit and 1200 ms
                // elapsed, it shows 3800 / 1000 = 3.
                if (System.currentTimeMillis() - last_stage_time < Data.MINI_GAME_TIME[LEV]) {
                    view_image(g, minigame_img[3], X[4], Y[4]);
                    view_aim(g);
                    paint_int(g, (int) ((Data.MINI_GAME_TIME[LEV] - System.currentTimeMillis() + last_stage_time) / 1000), W >> 1, H >> 2);
                } else {
                    // Time ran out: this counts as a penalty and leads to the miss phase.
                    last_stage_time = System.currentTimeMillis();
                    Snd.sndPlay(1);
                    FAILED++;
                    l_stage = 67;
                }
                break;
            case 66:
                // Hit: the figure is shown with blood on its left quarter for DYING_TIME, then
                // play resumes with every slot empty.
                if (System.currentTimeMillis() - last_stage_time < Data.DYING_TIME[LEV]) {
                    view_image(g, minigame_img[3], X[4], Y[4]);
                    view_image(g, blood_img, X[4] - (minigame_img[3].getWidth() >> 2), Y[4]);

                } else {
                    for (int i = 0; i < 9; i++) {
                        t_state[i] = 48;
                    }
                    last_stage_time = System.currentTimeMillis();
                    aim_position = 4;
                    l_stage = 60;
                }
                break;
            case 67:
                // Miss: blood goes on the right quarter. last_minigame_time restarts at the end,
                // so the next mini-game waits the full cooldown from here.
                if (System.currentTimeMillis() - last_stage_time < Data.DYING_TIME[LEV]) {
                    view_image(g, minigame_img[3], X[4], Y[4]);
                    view_image(g, blood_img, X[4] + (minigame_img[3].getWidth() >> 2), Y[4]);
                } else {
                    for (int i = 0; i < 9; i++) {
                        t_state[i] = 48;
                    }
                    last_stage_time = System.currentTimeMillis();
                    last_minigame_time = System.currentTimeMillis();
                    l_stage = 60;
                    aim_position = 4;
                }
                break;
        }
    }

    /**
     * Draws img centred on x with its bottom edge at y, clipped to its own box. A 40 x 60 image at
     * (100, 200) gets clip (80, 140, 40, 60) and its centre at (100, 170).
     */
    public void view_image(Graphics g, Image img, int x, int y) {
        g.setClip(x - (img.getWidth() >> 1), y - img.getHeight(), img.getWidth(), img.getHeight());
        g.drawImage(img, x, y - (img.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Advances and draws one slot by its t_state code and the time since t_time, using the Data
     * durations for LEV. An enemy goes from appear (27, 31, 35, 39) to wait (49-52), fire (29, 33,
     * 37, 41), hold (55-58), retreat (28, 32, 36, 40) and then empty; a shot sends it to dying
     * (30, 34, 38, 42). The 43 figure goes 43, 53, 44, or to 45 when shot; a pickup goes 46, 54,
     * 47. Each change into a timed code restarts t_time.
     */
    public void action_object(Graphics g, int i) {
        switch (t_state[i]) {
            //////////////pist
            case 27:
                // The frame is picked by elapsed time in quarters of APPEARING_TIME: with 800 ms,
                // frames switch at 200, 400 and 600 ms and the slot moves to waiting at 800, still
                // drawing the last frame so it does not blink.
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, pistol_img[0], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, pistol_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, pistol_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, pistol_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 49;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, pistol_img[3], X[i], Y[i]);
                }
                break;

            // Retreat plays the appear frames backwards over the same time, then frees the slot.
            case 28:
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, pistol_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, pistol_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, pistol_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, pistol_img[0], X[i], Y[i]);
                } else {
                    t_state[i] = 48;
                }
                break;

            // Firing pose for SHOT_TIME; the flash shows only when the clock reading is even,
            // which makes it flicker. Its y offset puts the flash centre on the figure's centre: a
            // 60 px figure and a 20 px flash give Y - 20, so the flash spans Y - 40 to Y - 20,
            // centred on Y - 30.
            case 29:
                if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
                    view_image(g, pistol_img[3], X[i], Y[i]);
                    if (System.currentTimeMillis() % 2 == 0) {
                        view_image(g, shot_img, X[i], Y[i] + (shot_img.getHeight() - pistol_img[3].getHeight() >> 1));
                    }
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 55;
                    view_image(g, pistol_img[3], X[i], Y[i]);

                }
                break;
            // Each dying frame takes a fifth of DYING_TIME, with blood only on the first; then the
            // slot is freed.
            case 30:
                if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
                    view_image(g, pistol_dying_img[0], X[i], Y[i]);
                    view_image(g, blood_img, X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, pistol_dying_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, pistol_dying_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, pistol_dying_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
                    view_image(g, pistol_dying_img[4], X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 48;
                }
                break;
            //////////////kalash
            case 31:
                // Same cycle as the 27 group, using kalash_img and codes 31, 50, 33, 56, 32 and
                // 34.
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, kalash_img[0], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, kalash_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, kalash_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, kalash_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 50;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, kalash_img[3], X[i], Y[i]);
                }
                break;

            case 32:
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, kalash_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, kalash_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, kalash_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, kalash_img[0], X[i], Y[i]);
                } else {
                    view_image(g, kalash_img[0], X[i], Y[i]);
                    t_state[i] = 48;
                }
                break;
            case 33:
                if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
                    view_image(g, kalash_img[3], X[i], Y[i]);
                    if (System.currentTimeMillis() % 2 == 0) {
                        view_image(g, shot_img, X[i], Y[i] + (shot_img.getHeight() - kalash_img[3].getHeight() >> 1));
                    }
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 56;
                    view_image(g, kalash_img[3], X[i], Y[i]);
                }
                break;
            case 34:
                if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
                    view_image(g, kalash_dying_img[0], X[i], Y[i]);
                    view_image(g, blood_img, X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, kalash_dying_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, kalash_dying_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, kalash_dying_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
                    view_image(g, kalash_dying_img[4], X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 48;
                }
                break;
            ///////////////sniper
            case 35:
                // Same cycle using sniper_img and codes 35, 51, 37, 57, 36 and 38.
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, sniper_img[0], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, sniper_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, sniper_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, sniper_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 51;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, sniper_img[3], X[i], Y[i]);
                }
                break;

            case 36:
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, sniper_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, sniper_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, sniper_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, sniper_img[0], X[i], Y[i]);
                } else {
                    view_image(g, sniper_img[0], X[i], Y[i]);
                    t_state[i] = 48;
                }
                break;
            case 37:
                if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
                    view_image(g, sniper_img[3], X[i], Y[i]);
                    if (System.currentTimeMillis() % 2 == 0) {
                        view_image(g, shot_img, X[i], Y[i] + (shot_img.getHeight() - sniper_img[3].getHeight() >> 1));
                    }
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 57;
                    view_image(g, sniper_img[3], X[i], Y[i]);
                }
                break;
            case 38:
                if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
                    view_image(g, sniper_dying_img[0], X[i], Y[i]);
                    view_image(g, blood_img, X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, sniper_dying_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, sniper_dying_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, sniper_dying_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
                    view_image(g, sniper_dying_img[4], X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 48;
                }
                break;
            //////////////shahid
            case 39:
                // Same cycle using shahid_img and codes 39, 52, 41, 58, 40 and 42.
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, shahid_img[0], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, shahid_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, shahid_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, shahid_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 52;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, shahid_img[3], X[i], Y[i]);
                }
                break;

            case 40:
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, shahid_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, shahid_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, shahid_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, shahid_img[0], X[i], Y[i]);
                } else {
                    view_image(g, shahid_img[0], X[i], Y[i]);
                    t_state[i] = 48;
                }
                break;
            case 41:
                if (System.currentTimeMillis() - t_time[i] < Data.SHOT_TIME[LEV]) {
                    view_image(g, shahid_img[3], X[i], Y[i]);
                    if (System.currentTimeMillis() % 2 == 0) {
                        view_image(g, shot_img, X[i], Y[i] + (shot_img.getHeight() - shahid_img[3].getHeight() >> 1));
                    }
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 58;
                    view_image(g, shahid_img[3], X[i], Y[i]);
                }
                break;
            case 42:
                if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV] / 5) {
                    view_image(g, shahid_dying_img[0], X[i], Y[i]);
                    view_image(g, blood_img, X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 2 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, shahid_dying_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, shahid_dying_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 4 * Data.DYING_TIME[LEV] / 5) {
                    view_image(g, shahid_dying_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
                    view_image(g, shahid_dying_img[4], X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 48;
                }
                break;

            /////////////piece
            case 43:
                // The 43 figure appears like an enemy but never fires; after waiting it goes
                // straight to retreat (44).
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, piece_img[0], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, piece_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, piece_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, piece_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 53;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, piece_img[3], X[i], Y[i]);
                }
                break;

            case 44:
                if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 2) {
                    view_image(g, piece_img[3], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV] >> 1) {
                    view_image(g, piece_img[2], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < 3 * (Data.APPEARING_TIME[LEV] >> 2)) {
                    view_image(g, piece_img[1], X[i], Y[i]);
                } else if (System.currentTimeMillis() - t_time[i] < Data.APPEARING_TIME[LEV]) {
                    view_image(g, piece_img[0], X[i], Y[i]);
                } else {
                    t_state[i] = 48;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, piece_img[0], X[i], Y[i]);
                }
                break;
            // A shot 43 figure is shown with blood for DYING_TIME, then freed.
            case 45:
                if (System.currentTimeMillis() - t_time[i] < Data.DYING_TIME[LEV]) {
                    view_image(g, piece_img[3], X[i], Y[i]);
                    view_image(g, blood_img, X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 48;
                }
                break;
///////////////////treat
            case 46:
                // The pickup is drawn for one frame here and moves straight to its waiting code
                // 54.
                view_image(g, treat_img, X[i], Y[i]);
                t_state[i] = 54;
                t_time[i] = System.currentTimeMillis();
                break;
            // Pickup leaving, whether it timed out or was cleared by all_disapear: stamps
            // last_treat_time so the next pickup waits out the cooldown, and frees the slot
            // without drawing.
            case 47:
                last_treat_time = System.currentTimeMillis();
                t_time[i] = System.currentTimeMillis();
                t_state[i] = 48;
                break;
            // After WAITING_TIME the figure fires: HP drops by this kind's damage once, on the
            // frame of the change, and the slot enters its firing code.
            case 49:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, pistol_img[3], X[i], Y[i]);
                } else {
                    Snd.sndPlay(1);
                    t_state[i] = 29;
                    HP -= Data.PISTOL_DAMAGE[LEV];
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, pistol_img[3], X[i], Y[i]);
                }
                break;
            case 50:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, kalash_img[3], X[i], Y[i]);
                } else {
                    Snd.sndPlay(2);
                    t_state[i] = 33;
                    HP -= Data.KALASH_DAMAGE[LEV];
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, kalash_img[3], X[i], Y[i]);
                }
                break;
            case 51:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, sniper_img[3], X[i], Y[i]);
                } else {
                    Snd.sndPlay(3);
                    t_state[i] = 37;
                    HP -= Data.SNIPER_DAMAGE[LEV];
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, sniper_img[3], X[i], Y[i]);
                }
                break;
            case 52:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, shahid_img[3], X[i], Y[i]);
                } else {
                    Snd.sndPlay(1);
                    t_state[i] = 41;
                    HP -= Data.SHAHID_DAMAGE[LEV];
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, shahid_img[3], X[i], Y[i]);
                }
                break;
            // The 43 figure waits like the others but then retreats without firing.
            case 53:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, piece_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 44;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, piece_img[3], X[i], Y[i]);
                }
                break;
            // The pickup stays for WAITING_TIME, then goes to 47, which frees it on the next
            // frame.
            case 54:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, treat_img, X[i], Y[i]);
                } else {
                    t_time[i] = System.currentTimeMillis();
                    t_state[i] = 47;
                }
                break;
            // After firing, the figure holds for WAITING_TIME before retreating, and it can still
            // be shot during the hold.
            case 55:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, pistol_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 28;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, pistol_img[3], X[i], Y[i]);
                }
                break;
            case 56:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, kalash_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 32;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, kalash_img[3], X[i], Y[i]);
                }
                break;
            case 57:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, sniper_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 36;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, sniper_img[3], X[i], Y[i]);
                }
                break;
            case 58:
                if (System.currentTimeMillis() - t_time[i] < Data.WAITING_TIME[LEV]) {
                    view_image(g, shahid_img[3], X[i], Y[i]);
                } else {
                    t_state[i] = 40;
                    t_time[i] = System.currentTimeMillis();
                    view_image(g, shahid_img[3], X[i], Y[i]);
                }
                break;
        }
    }

    /**
     * Resolves every occupied slot at once and starts the explosion. Pickups vanish; the 43 figure
     * adds a penalty and sets failed; each enemy in an appear, wait, fire, hold or retreat code
     * counts a kill and starts dying. Slots already dying are left alone, and murder_time is not
     * updated here, so these kills do not feed the streak texts.
     */
    public void kill_all() {
        for (int i = 0; i < 9; i++) {
            if (t_state[i] == 46 || t_state[i] == 54 || t_state[i] == 47) {
                t_time[i] = System.currentTimeMillis();
                t_state[i] = 48;
                continue;
            }
            if (t_state[i] == 43 || t_state[i] == 53 || t_state[i] == 44) {
                FAILED++;
                failed = true;
                t_state[i] = 45;
                t_time[i] = System.currentTimeMillis();
                continue;
            }

            if (t_state[i] == 27 || t_state[i] == 49 || t_state[i] == 29 || t_state[i] == 55 || t_state[i] == 28) {
                KILLED++;
                t_state[i] = 30;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 31 || t_state[i] == 50 || t_state[i] == 33 || t_state[i] == 56 || t_state[i] == 32) {
                KILLED++;
                t_state[i] = 34;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 35 || t_state[i] == 51 || t_state[i] == 37 || t_state[i] == 57 || t_state[i] == 36) {
                KILLED++;
                t_state[i] = 38;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
            if (t_state[i] == 39 || t_state[i] == 52 || t_state[i] == 41 || t_state[i] == 58 || t_state[i] == 40) {
                KILLED++;
                t_state[i] = 42;
                t_time[i] = System.currentTimeMillis();
                continue;
            }
        }
        explosion_begin_time = System.currentTimeMillis();
        explosion = true;
        Snd.playVibra();
    }

    /**
     * Adds one fragment per frame: frame n draws fragments 0 to n - 1 around shahid_x and
     * shahid_y, shifted by the shake offset. After 40 frames the explosion ends and the count
     * resets.
     */
    public void view_explosion(Graphics g) {
        if (!explosion) {
            return;
        }
        if (explosion_parts < 40) {
            for (int i = 0; i < explosion_parts; i++) {
                // The clip is a half-size box centred on the fragment's point. The image is
                // shifted by one or three quarters of its size, so the chosen quarter of the sheet
                // fills the box: with a 64 px wide sheet, frag_x 0 shifts by 16 and shows columns
                // 0 to 31, while frag_x 1 shifts by 48 and shows columns 32 to 63.
                g.setClip(dis_x + (shahid_x + explosion_parts_x[i] - (explosion_img.getWidth() >> 2)), dis_y + (shahid_y + explosion_parts_y[i] - (explosion_img.getHeight() >> 2)), explosion_img.getWidth() >> 1, explosion_img.getHeight() >> 1);
                g.drawImage(explosion_img, dis_x + (shahid_x + explosion_parts_x[i] - (1 + 2 * explosion_parts_frag_x[i]) * (explosion_img.getWidth() >> 2)), dis_y + (shahid_y + explosion_parts_y[i] - (1 + 2 * explosion_parts_frag_y[i]) * (explosion_img.getHeight() >> 2)), Graphics.LEFT | Graphics.TOP);
            }
            explosion_parts++;
        } else {
            explosion = false;
            explosion_parts = 0;
        }

    }

    /**
     * The player figure is drawn only in portrait layout, bottom-centred on X[13], Y[13], in the
     * pose for the last key column.
     */
    public void view_cop(Graphics g) {
        if (H <= W) {
            return;
        }
        view_image(g, cop_img[cop_position], X[13], Y[13]);
    }

    /**
     * Drops the oldest kill time and appends the current time, keeping the entries in time order.
     */
    public void refresh_murder_time() {
        for (int i = 0; i < murder_time.length - 1; i++) {
            murder_time[i] = murder_time[i + 1];
        }
        murder_time[murder_time.length - 1] = System.currentTimeMillis();
    }

    /**
     * Picks one message by priority: after a penalty, the remaining allowance; when the enemies
     * left are a multiple of ten, that count; otherwise a kill-streak text. The first two only
     * fill txt and parsed for gameLoop to render, while the streak text is drawn here directly.
     */
    public void view_massage(Graphics g) {
        // The allowance text needs a non-negative allowance and protection off. failed is cleared
        // once more than a second has passed since the penalty stamped last_massage_time, so the
        // text stays for about a second.
        if (failed && Data.NUM_OF_FAILED[LEV] - FAILED >= 0 && !hostage_protect) {
            txt = FontText.stringToByte("" + (Data.NUM_OF_FAILED[LEV] - FAILED));
            txt = FontText.concatTexts(txt, FontText.textByIndex(41, FontText.curLang), (byte) -1);
            parsed = FontText.parseText(txt, 0, txt.length, W * 9 / 10);
            if (System.currentTimeMillis() - last_massage_time > 1000) {
                failed = false;
                last_massage_time = System.currentTimeMillis();
            }
            return;
        }
        // For example, a quota of 30 with 10 killed leaves 20 and builds this text; it stays as
        // long as the count left stays there.
        if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0 && KILLED > 0) {
            txt = FontText.stringToByte("" + (Data.NUM_OF_TERRORS[LEV] - KILLED));
            txt = FontText.concatTexts(txt, FontText.textByIndex(40, FontText.curLang), (byte) -1);
            parsed = FontText.parseText(txt, 0, txt.length, W * 9 / 10);
            if (System.currentTimeMillis() - last_massage_time > 1000) {
                last_massage_time = System.currentTimeMillis();
            }
            return;
        }
        // kill5 is the span of the newest six kill times and kill7 the span of all eight. Text 36
        // is shown when all eight fall within 2000 ms, otherwise text 37 when the newest six do.
        long kill5 = murder_time[murder_time.length - 1] - murder_time[murder_time.length - 6];
        long kill7 = murder_time[murder_time.length - 1] - murder_time[murder_time.length - 8];
        if (kill7 < 2000) {
            g.setClip(0, 0, W, H);
            FontText.renderText(g, 36, W / 2, H / 2, 5);
        } else if (kill5 < 2000) {
            g.setClip(0, 0, W, H);
            FontText.renderText(g, 37, W / 2, H / 2, 5);
        }
    }

    /**
     * Returns true when the last cheat.length entries of cheat_ar equal cheat in order. For a
     * seven-key sequence against the ten-key buffer, cheat[0] is compared with cheat_ar[3] and
     * cheat[6] with cheat_ar[9]. A sequence longer than the buffer never matches.
     */
    public boolean cheats(int cheat[]) {
        if (cheat_ar.length < cheat.length) {
            return false;
        }
        for (int i = cheat.length - 1; i >= 0; i--) {
            if (cheat_ar[i + cheat_ar.length - cheat.length] != cheat[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a number key: records it in cheat_ar, moves the player figure to the key's column,
     * then acts by stage. In stage 65 it resolves the mini-game; in stage 60 it checks the cheat
     * sequences and then treats keys 1 to 9 as shots at slots 0 to 8. In other stages only the key
     * and the column are recorded.
     */
    public void numKeyPressed(int key) {
        // Shifts the buffer left by one and appends the key, so it always holds the ten latest
        // keys, oldest first.
        for (int i = 0; i < cheat_ar.length - 1; i++) {
            cheat_ar[i] = cheat_ar[i + 1];
        }
        cheat_ar[cheat_ar.length - 1] = key;
        System.out.println(key);
        // Key 0 matches no column and leaves cop_position as it was.
        if (key == 2 || key == 5 || key == 8) {
            cop_position = 1;
        } else if (key == 1 || key == 4 || key == 7) {
            cop_position = 0;
        } else if (key == 3 || key == 6 || key == 9) {
            cop_position = 2;
        }
        if (l_stage == 65) {
            // Key 5 fires at the mini-game figure. A crosshair left of its origin (aim_dis_x below
            // 0) counts as a kill and leads to stage 66; anything else counts as a penalty and
            // leads to stage 67.
            if (key == 5 && playing) {
                if (aim_dis_x < 0) {
                    Snd.sndPlay(5);
                    KILLED++;
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 66;
                } else {
                    Snd.sndPlay(5);
                    FAILED++;
                    last_stage_time = System.currentTimeMillis();
                    failed = true;
                    last_massage_time = System.currentTimeMillis();
                    l_stage = 67;
                }
                return;
            }
            // Any other key marks the slot numbered key minus one; key 0 is skipped so the index
            // never becomes -1.
            if (key == 0) {
                return;
            }
            broaken[key - 1] = true;
            return;
        }
        // The cheat checks run before the shot, so the key that completes a sequence is also fired
        // at its slot.
        if (l_stage == 60) {
            if (cheats(cheat_game)) {
                cheat_massage_time = System.currentTimeMillis();
                cheat_massage = "!You are real cheater:)!";
                VIBRA = false;
                last_stage_time = System.currentTimeMillis();
                // This jump skips the level summary, so this level's elapsed time and counters are
                // added to the totals here.
                game_time += System.currentTimeMillis() - level_begin_time;
                TOTAL_FAILED += FAILED;
                TOTAL_KILLED += KILLED;
                l_stage = 63;
            }
            // Jumps to the summary as if the quota had been reached, with the level time measured
            // from now.
            if (cheats(cheat_lev)) {
                Snd.sndPlay(9);
                cheat_massage_time = System.currentTimeMillis();
                cheat_massage = "!You are cheater:)!";
                VIBRA = false;
                for (int i = 0; i < 9; i++) {
                    t_state[i] = 48;
                }
                last_stage_time = System.currentTimeMillis();
                level_time = System.currentTimeMillis() - level_begin_time;
                l_stage = 61;
            }
            // The kill-all explosion is centred on slot 4.
            if (cheats(cheat_killall)) {
                shahid_x = X[4];
                shahid_y = Y[4];
                kill_all();
            }
            if (cheats(cheat_god)) {
                cheat_massage_time = System.currentTimeMillis();
                if (!god) {
                    god = true;
                    cheat_massage = "!!GOD!!";
                    Snd.sndPlay(6);
                } else {
                    god = false;
                    cheat_massage = "!!GOD - off!!";
                    Snd.sndPlay(7);
                }
            }
            if (cheats(cheat_health)) {
                HP = 100;
                cheat_massage_time = System.currentTimeMillis();
                cheat_massage = "!health up!";
                Snd.sndPlay(8);
            }
            if (cheats(cheat_hostages_protect)) {
                cheat_massage_time = System.currentTimeMillis();
                if (!hostage_protect) {
                    hostage_protect = true;
                    cheat_massage = "!!hostage protect!!";
                    Snd.sndPlay(6);
                } else {
                    hostage_protect = false;
                    cheat_massage = "!!hostage protect - off!!";
                    Snd.sndPlay(7);
                }
            }
            // Keys 1 to 9 become slot indexes 0 to 8; key 0 becomes -1 and fires nothing.
            key--;
            if (key >= 0 && key <= 8 && playing) {
                aim_position=(byte)key;
                // Every target except a pickup code gets a tracer, so collecting a pickup shows no
                // muzzle line.
                if (t_state[aim_position] != 46 && t_state[aim_position] != 54 && t_state[aim_position] != 47) {
                    fire_time = System.currentTimeMillis();
                }
                // Shooting a pickup refills HP and frees the slot at once, so the 47 step and its
                // cooldown stamp are skipped.
                if (t_state[key] == 46 || t_state[key] == 54 || t_state[key] == 47) {
                    HP = 100;
                    t_time[key] = System.currentTimeMillis();
                    t_state[key] = 48;
                    // When the enemies left are a multiple of ten, the message timer restarts;
                    // each branch below repeats this before returning.
                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }
                // The 43 figure adds a penalty and starts its blood phase unless protection is on,
                // in which case the shot has no effect on it.
                if (t_state[key] == 43 || t_state[key] == 53 || t_state[key] == 44) {

                    if (!hostage_protect) {
                        Snd.sndPlay(5);
                        failed = true;
                        last_massage_time = System.currentTimeMillis();
                        FAILED++;
                        t_state[key] = 45;
                        t_time[key] = System.currentTimeMillis();
                    }


                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }
                // An enemy in any appear, wait, fire, hold or retreat code is killed: the kill is
                // counted, the streak times are updated, and the dying animation starts.
                if (t_state[key] == 27 || t_state[key] == 49 || t_state[key] == 29 || t_state[key] == 55 || t_state[key] == 28) {
                    Snd.sndPlay(5);
                    KILLED++;
                    refresh_murder_time();
                    t_state[key] = 30;
                    t_time[key] = System.currentTimeMillis();
                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }


                if (t_state[key] == 31 || t_state[key] == 50 || t_state[key] == 33 || t_state[key] == 56 || t_state[key] == 32) {
                    Snd.sndPlay(5);
                    KILLED++;
                    refresh_murder_time();
                    t_state[key] = 34;
                    t_time[key] = System.currentTimeMillis();
                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }


                if (t_state[key] == 35 || t_state[key] == 51 || t_state[key] == 37 || t_state[key] == 57 || t_state[key] == 36) {
                    Snd.sndPlay(5);
                    KILLED++;
                    refresh_murder_time();
                    t_state[key] = 38;
                    t_time[key] = System.currentTimeMillis();
                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }


                // Shooting the 39 group is not counted here; kill_all counts it along with every
                // other figure on screen and starts the explosion at this slot.
                if (t_state[key] == 39 || t_state[key] == 52 || t_state[key] == 41 || t_state[key] == 58 || t_state[key] == 40) {
                    refresh_murder_time();
                    Snd.sndPlay(5);
                    shahid_x = X[key];
                    shahid_y = Y[key];
                    kill_all();
                    if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                        last_massage_time = System.currentTimeMillis();
                    }
                    return;
                }

                // A shot at an empty slot leaves a mark. Slots already dying (30, 34, 38, 42, 45)
                // take the shot with no effect beyond the tracer.
                if (t_state[key] == 48) {
                    Snd.sndPlay(5);
                    broaken[key] = true;
                }
                if ((Data.NUM_OF_TERRORS[LEV] - KILLED) % 10 == 0) {
                    last_massage_time = System.currentTimeMillis();
                }
            }

        }
    }

    /**
     * Touch input: during stage 65 a tap on the mini-game figure resolves it, and taps along the
     * bottom edge act as the soft keys.
     */
    protected void pointerPressed(int x, int y) {
        System.out.println(x + ":" + y);
        if (l_stage == 65) {
            // The hit box is the figure's image box, centred on X[4] with its bottom at Y[4]; the
            // tap resolves exactly like key 5.
            if (x >= X[4] - (minigame_img[3].getWidth() >> 1)
                    && x <= X[4] + (minigame_img[3].getWidth() >> 1)
                    && y >= Y[4] - minigame_img[3].getHeight()
                    && y <= Y[4]) {
                if (aim_dis_x < 0) {
                    Snd.sndPlay(5);
                    KILLED++;
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 66;
                } else {
                    Snd.sndPlay(5);
                    FAILED++;
                    failed = true;
                    last_massage_time = System.currentTimeMillis();
                    last_stage_time = System.currentTimeMillis();
                    l_stage = 67;
                }
            }
        }
        // Right soft area: the bottom 30 px, more than 20 px right of centre. While playing it
        // pauses and goes to the main scene.
        if (y > H - 30 && x > (W >> 1) + 20) {
            if (playing) {
                keys[SOFT_R] = false;
                pauseGame();
                setNextScene(SCENE_MAIN);
                return;
            }
            // When not playing, the tap is passed to Menu as a right soft-key press, and the flag
            // is cleared afterward so it does not stay pressed.
            Menu.keys[Menu.SOFT_R] = true;
            Menu.processSoft();
            Menu.keys[Menu.SOFT_R] = false;
        }
        // Left soft area: the bottom 30 px, more than 20 px left of centre. While playing it
        // toggles the slot outlines; otherwise it goes to Menu as a left soft-key press.
        if (y > H - 30 && x < (W >> 1) - 20) {
            if (playing) {
                keys[SOFT_L] = false;
                if (tip) {
                    tip = false;
                } else {
                    tip = true;
                }
                return;
            }
            Menu.keys[Menu.SOFT_L] = true;
            Menu.processSoft();
            Menu.keys[Menu.SOFT_L] = false;
        }
    }

    /**
     * Releases are ignored; all touch handling happens on press.
     */
    protected void pointerReleased(int x, int y) {
    }
}
