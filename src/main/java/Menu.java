/*
 * Runs the game's menu system as a full-screen canvas that a background thread repaints roughly
 * every 20 ms. Each scene is one row of SC_DATA. setNextScene and constructScene copy that row's
 * header, soft labels, picture and list or text into static fields. On each frame, updateScene and
 * processSoft change those fields according to the key flags set by keyPressed, and renderScene
 * draws them. The flow runs from the logo images to the load phases, then to the language or main
 * menu. Options and saved games are each kept as a single record in a record store. The game hooks
 * such as newGame, gameKey and gameLoop are empty in this class.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Menu extends Canvas implements Runnable {

    /**
     * Flags indexed by UP..SOFT_R. keyPressed sets them, updateScene and processSoft clear each
     * one as they use it, and resetKeys clears them all on any key release or scene change.
     */
    public static boolean keys[] = new boolean[7];
    public static int UP=0, DOWN=1, LEFT=2, RIGHT=3, FIRE=4, SOFT_L=5, SOFT_R=6;
    /**
     * Milliseconds each logo image stays on screen before the next one is tried.
     */
    private static long LOGO_DELAY = 3000;
    /**
     * Time the current logo appeared; zero makes the first logo scene update load image 0 at once.
     */
    private static long lastTime;
    /**
     * Set by newGame; while true the main menu offers the continue item, and the continue scene
     * resumes instead of loading the save.
     */
    protected static boolean active=false;
    public static Menu instance;
    /**
     * Cleared by the exit query; this ends the loop in run, which then destroys the MIDlet.
     */
    private static boolean running;
    public static int W, H;

    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x28241d);
        g.fillRect(x, y ,w, h);
        g.setColor(0);
        g.drawRect(x, y ,w, h);
    }

    /**
     * Draws one list row of height itemH, in light colours when selected, and passes the row
     * centre to FontText for the label.
     */
    private static void drawButton(Graphics g, int x, int y, boolean active, int w, int txt) {
        g.setClip(x, y, w, itemH);
        g.setColor(active ? 0xcdb175 : 0x524e31);
        g.fillRect(x, y, w, itemH);
        g.setColor(active ? 0xe2cb99 : 0x2b2818);
        g.drawRect(x, y, w-1, itemH-1);
        FontText.renderText(g, txt, x+w/2, y+itemH/2, 5);
    }

    private static void drawHeader(Graphics g, int header) {
        g.setClip(0, 0, W, itemH);
        g.setColor(0x524e31);
        g.fillRect(0, 0, W, itemH);
        g.setColor(0x524e31);
        g.drawRect(0, 0, W-1, itemH-1);
        FontText.renderText(g, header, W/2, 0, 1);
    }

    /**
     * Bar width grows with the load phase in curItem: with loadCnt 4 and curItem 3 it is W*3/6,
     * half the screen.
     */
    public static void drawLoadBar(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, W, H);
        g.fillRect(0, H-itemH, W, itemH);
        g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xff0000);
        g.fillRect(0, H-itemH, W * curItem / (loadCnt+2), itemH);
    }

    /**
     * Draws a black strip of height itemH along the bottom; a label of -1 is not drawn.
     */
    public static void drawSoftBar(Graphics g, int softL, int softR) {
        g.setClip(0, H-itemH, W, H);
        g.setColor(0);
        g.fillRect(0, H-itemH, W, H);
        g.setColor(0);
        g.drawRect(0, H-itemH, W-1, H-1);
        if (softL != -1) drawSoftL(g, softL);
        if (softR != -1) drawSoftR(g, softR);
    }

    public static void drawSoftL(Graphics g, int softL) {
        // Anchored at the bottom-left corner; drawSoftR uses the bottom-right corner.
        FontText.renderText(g, softL, 0, H, 8);
    }

    public static void drawSoftR(Graphics g, int softR) {
        FontText.renderText(g, softR, W, H, 10);
    }

    private static boolean isActive() {
        return active;
    }

    /**
     * Called by updateScene once per frame for each game load phase, with phase numbers counting
     * from 0.
     */
    public void nextLoadPhase(int phase) {
    }

    public void newGame() {
        active = true;
    }

    public void pauseGame() {
    }

    public void resumeGame() {

    }

    public Menu() {
        // The static instance must be set before the thread starts, because the static scene code
        // calls hooks through it.
        instance=this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    /**
     * Draws nothing until run has read the screen size and set up the first scene. Game scenes
     * hand the whole frame to gameLoop. Other scenes advance their state inside paint, once per
     * frame, before drawing.
     */
    protected void paint(Graphics g) {
        if (!running) return;
        if (SC_DATA[curScene][0] == Menu.SC_TYPE_GAME) {
            gameLoop(g);
            return;
        }
        updateScene();
        drawBG(g);
        renderScene(g);
    }

    public void run() {
        // Screen size is read on the repaint thread, once the canvas exists.
        this.W = getWidth();
        this.H = getHeight();
        setNextScene(Menu.SCENE_LOGO);
        running = true;
        // Each pass asks for a repaint and waits for it, then sleeps 20 ms.
        while (running) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        try {
            Mid.ins.destroyApp(true);
        } catch (Exception e) {
        }
    }

    private static void resetKeys() {
        // Any key release clears every flag, so letting go of one key also drops the others that
        // are still held.
        for (int i=0; i<keys.length; i++) keys[i] = false;
    }

    protected void keyReleased(int key) {
        resetKeys();
    }

    /**
     * Each digit key and its negative code set the same flag. Each press also calls gameKey, and
     * digit keys also call numKeyPressed with their digit; the soft keys have no digit.
     */
    protected void keyPressed(int key) {
        switch (key) {
            case KEY_NUM6:
            case -4:
                keys[RIGHT] = true;
                gameKey(RIGHT);
                numKeyPressed(6);
                break;
            case KEY_NUM4: 
            case -3: 
                keys[LEFT] = true;
                gameKey(LEFT);
                numKeyPressed(4);
                break;
            case KEY_NUM2:  
            case -1:
                keys[UP] = true;
                gameKey(UP);
                numKeyPressed(2);
                break;
            case KEY_NUM8: 
            case -2:
                keys[DOWN] = true;
                gameKey(DOWN);
                numKeyPressed(8);
                break;
            case KEY_NUM5:
            case -5:
                keys[FIRE] = true;
                gameKey(FIRE);
                numKeyPressed(5);
                break;
            case -6:
                keys[SOFT_L] = true;
                gameKey(SOFT_L);
                break;
            case -7:
                keys[SOFT_R] = true;
                gameKey(SOFT_R);
                break;
            case KEY_NUM3: numKeyPressed(3); break;
            case KEY_NUM1: numKeyPressed(1); break;
            case KEY_NUM0: numKeyPressed(0); break;
            case KEY_NUM7: numKeyPressed(7); break;
            case KEY_NUM9: numKeyPressed(9); break;
        }
    }

    public void drawBG(Graphics g) {
        g.setClip(0, 0, W, H);
        g.setColor(0x222222);
        g.fillRect(0, 0, W, H);
    }

    public void gameKey(int keyCode) {
    }

    public void numKeyPressed(int keyCode) {
    }

    /**
     * Index into SC_DATA of the scene being shown.
     */
    public static int curScene = 0;
    /**
     * renderScene draws the scene picture only for types of 0 or more, so the picture is never
     * drawn over logo, load or game scenes.
     */
    public static final int SC_TYPE_LIST = 0;
    public static final int SC_TYPE_LOGO = -2;
    public static final int SC_TYPE_LOAD = -1;
    public static final int SC_TYPE_TEXT = 2;
    public static final int SC_TYPE_GAME = -3;

    public static final int SCENE_MAIN = 0;
    public static final int SCENE_HELP = 1;
    public static final int SCENE_ABOUT = 2;
    public static final int SCENE_SOUND_QUERY = 3;
    public static final int SCENE_LOAD = 4;
    public static final int SCENE_LOGO = 5;
    public static final int SCENE_OPTIONS = 6;
    public static final int SCENE_EXIT_QUERY = 7;
    public static final int SCENE_GAME = 8;
    public static final int SCENE_CONTINUE = 9;
    public static final int SCENE_LANG = 10;

    /*
    scene data, indexed by scene id:
    0 - scene type (SC_TYPE_*)
    1 - header (or -1)
    2 - softL (or -1)
    3 - softR (or -1)
    4 - picture (or -1)
    5 - scene on softR
    6 - scene on fire (if type != 0)
    7 - text (if type = 2)
    8 - item list (if type = 0), -1 - language list
    */

    public static Image img;

    /**
     * Rows are indexed by the SCENE_* ids. The load, logo and game rows are shorter, since only
     * list rows read column 8. The language row has softR target -1, so its right soft key leaves
     * the scene unchanged.
     */
    public static final short SC_DATA[][] = {
    // type header  soft1 soft2 pic  softR fire text list
    {
    	SC_TYPE_LIST, 9, 23, 7, -1, SCENE_EXIT_QUERY, -1, -1, 0
    },
    {
    	SC_TYPE_TEXT, 4, -1, 9, -1, SCENE_MAIN, -1, 26
    },
    {
    	SC_TYPE_TEXT, 5, -1, 9, -1, SCENE_MAIN, -1, 27
    },
		{
    	SC_TYPE_TEXT, 11, 21, 22, -1, SCENE_MAIN, -1, 28
    },
    {
    	SC_TYPE_LOAD, -1, -1, -1, -1, -1, -1, -1
    },
    {
    	SC_TYPE_LOGO, -1, -1, -1, -1, -1, -1, -1
    },
    {
    	SC_TYPE_LIST, 3, 23, 10, -1, SCENE_MAIN, -1, -1, 2
    },
    {
    	SC_TYPE_TEXT, 7, 21, 22, -1, SCENE_MAIN, -1, 7
    },
    {
    	SC_TYPE_GAME, -1, -1, -1, -1, -1, -1
    },
    {
    	SC_TYPE_GAME, -1, -1, -1, -1, -1, -1
    },
    {
    	SC_TYPE_LIST, 14, 23, -1, -1, -1, -1, -1, -1
    }
    };

    // pairs of item text and target scene
    public static final int itemList[][] = {
    	// SCENE_MAIN
    	{
    		2,
    		SCENE_GAME,
    		3,
    		SCENE_OPTIONS,
    		5,
    		SCENE_ABOUT,
    		4,
    		SCENE_HELP,
    		7,
    		SCENE_EXIT_QUERY
    	},
    	// SCENE_MAIN with continue
    	{
    		8,
    		SCENE_CONTINUE,
    		2,
    		SCENE_GAME,
    		3,
    		SCENE_OPTIONS,
    		5,
    		SCENE_ABOUT,
    		4,
    		SCENE_HELP,
    		7,
    		SCENE_EXIT_QUERY
    	},
    	// OPTIONS
    	{
    		-2,
    		-1,
    		-3,
    		-1,
    		14,
    		-1
    	}
    };

    /**
     * Number of list rows that fit on screen at once.
     */
    public static int itemMaxVis = 0;

    /**
     * curItem is also the phase counter on the load scene and the image number on the logo scene.
     */
    public static int itemCnt= 0, curItem = 0, itemShift = 0;

    /**
     * Flat pairs of text id and target scene; the options rows hold -1 as their target, because
     * processSoft acts on the row index instead.
     */
    public static int curList[];

    /**
     * Y position of the first visible list row.
     */
    public static int itemTop = 0, header= 0, softL = 0, softR = 0;

    // text
    public static short parsed[];
    public static byte txt[];
    /**
     * Scroll position returned by FontText.renderParseText and passed back to it on the next
     * frame.
     */
    public static int scroll;

    // [INT] DEFINES
    public static int itemH = 20, loadCnt = 0;

    // RMS
    public static final String RS_GAME = "bobr.save";
    /**
     * The options store name is built from the save store name.
     */
    public static final String RS_OPT = RS_GAME+".opt";

    /**
     * The order matters here. Leaving the options or language scene saves the options even when
     * nextScene is -1. A target of -1 keeps the current scene but still clears the keys and stops
     * or starts the music. constructScene runs before curScene changes.
     */
    public static void setNextScene(int nextScene) {
        resetKeys();
        if (nextScene == SCENE_MAIN) Snd.sndPlay(0);
        else Snd.stopAllSounds();
        if (curScene == SCENE_OPTIONS || curScene == SCENE_LANG) saveOpt();
        if (nextScene == -1) {
        	return;
        }
        constructScene(nextScene);
        curScene = nextScene;
    }

    public static void constructScene(int scene) {
        // Copies the header and soft labels from the scene's row. The picture loads from a
        // resource named after the number in column 4, and img is cleared when that column is -1.
        short sceneData[] = Menu.SC_DATA[scene];
        int scType = sceneData[0];
        header = sceneData[1];
        softL = sceneData[2];
        softR = sceneData[3];
        if (sceneData[4] != -1) {
        	try {
        		img = Image.createImage("/" + sceneData[4] + ".png");
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        else img = null;
        switch (scType) {
            case Menu.SC_TYPE_TEXT:
                // Wraps the scene's text to the screen width.
                parsed = FontText.parseText(sceneData[7], W);
                break;
            case Menu.SC_TYPE_LIST:
            	try {
            		// itemTop first covers the header and any picture, to work out how many rows
            		// fit. It is then recomputed to centre the rows. For example, with H 320,
            		// itemH 20, no picture and 5 items, (320-20-20)/23 gives 12 rows, so all 5
            		// show, and itemTop becomes 160-115/2 = 103.
            		itemTop = itemH;
            		if (img != null) itemTop += img.getHeight();
            		curItem = 0;
					itemShift = 0;
					if (sceneData[8] == -1) {
						
						// Builds the language list, two slots for each language, where language k
						// gets -10-k in both slots. With 3 languages this gives
						// {-10,-10,-11,-11,-12,-12}. The target slots are never read, because
						// processSoft handles the language scene first.
						curList = new int[FontText.getFontCng() * 2];
						for (int i=0; i<curList.length; i++) curList[i] = - 10 - i / 2;
					}
					else {
						curList = Menu.itemList[sceneData[8]];
	            		// Only on the main menu, the next itemList row, which adds the continue
	            		// item, is used when a save exists or a game is active.
	            		if ((Menu.hasRS(Menu.RS_GAME) || Menu.isActive()) && scene == Menu.SCENE_MAIN)
	            			curList = Menu.itemList[sceneData[8]+1];
					}
            		itemCnt = curList.length / 2;
            		itemMaxVis = Math.min(itemCnt, (H-itemH-itemTop)/(itemH+3));
            		itemTop = H/2 - itemMaxVis*(itemH+3)/2;
            	}
            	catch (Exception e) {
            	}
                break;
            case Menu.SC_TYPE_LOAD:
                // The load scene counts its phases in curItem and shows the splash image behind
                // the progress bar.
                curItem = 0;
                try {
            		img = Image.createImage("/splash.png");
            	}
            	catch (Exception e) {
            	}
            	break;
            case Menu.SC_TYPE_LOGO:
            	curItem = 0;
            	lastTime = 0;
            	break;
            case Menu.SC_TYPE_GAME:
            	// SCENE_GAME starts a new game. SCENE_CONTINUE resumes an active game, or else
            	// reads the saved one.
            	if (scene == SCENE_GAME) {
            		instance.newGame();
            	}
            	else if (isActive()) {
            		instance.resumeGame();
            	}
            	else {
            		instance.loadGame();
            	}
            	break;
	}
    System.gc();
    }

    /**
     * Paints in layers: background, header, soft bar, picture, then the body for the scene type.
     */
    public static void renderScene(Graphics g) {
        g.setClip(0, 0, W, H);
        g.setColor(0x373421);
        g.fillRect(0, 0, W, H);
        int buttH = itemH;
        if (header != -1) drawHeader(g, header);
        drawSoftBar(g, softL, softR);
        if (img != null && SC_DATA[curScene][0] >= 0) {
        	g.setClip(0, 0, W, H);
        	g.drawImage(img, W/2, buttH+2, Graphics.HCENTER | Graphics.TOP);
        }

        switch (SC_DATA[curScene][0]) {
            case Menu.SC_TYPE_LIST: {
                // Draws the visible window of rows itemShift to itemShift+itemMaxVis-1, spaced
                // buttH+3 apart. Each label comes from the even slot of curList.
                for (int i=0; i<itemMaxVis; i++)
                    drawButton(g, W/40, itemTop + i*(buttH+3), (i+itemShift==curItem), W*19/20, curList[(i+itemShift)*2]);
            } break;
            case Menu.SC_TYPE_LOGO:
            	g.setClip(0, 0, W, H);
            	g.setColor(0xffffff);
            	g.fillRect(0, 0, W, H);
            	g.drawImage(img, W/2, H/2, Graphics.HCENTER | Graphics.VCENTER);
            	break;
            case Menu.SC_TYPE_LOAD:
                drawLoadBar(g);
                g.setClip(0, 0, W, H);
                g.setColor(0xffffff);
                break;
            case Menu.SC_TYPE_TEXT: {
                // The text area lies between the header and the soft bar.
                drawBox(g, 0, buttH, W, H - buttH*2);
                scroll = FontText.renderParseText(g, parsed, scroll, new int[]{0, buttH, W, H - buttH}, 5);
            } break;
            default: break;
        }
    }

    public static void updateScene() {
        if (SC_DATA[curScene][0] == SC_TYPE_LOAD) {
            // Runs one phase per frame, so the bar is redrawn between phases. Phase 0 loads the
            // fonts and phase 1 the texts. Later phases call nextLoadPhase(curItem-2) until
            // curItem passes loadCnt+1. Then it goes to the main menu if options were saved, or
            // else to language choice.
            switch (curItem) {
            case 0:
                FontText.loadFonts("f");
                break;
            case 1:
            	FontText.loadTexts("t");
            	break;
            default:
            	if (curItem > loadCnt+1) { // фазы 0 и 1 - шрифты и тексты, дальше фазы игры
	            		if (hasRS(RS_OPT)) {
	            			loadOpt();
	            			setNextScene(SCENE_MAIN);
	            		}
	            		else {
	            			setNextScene(SCENE_LANG);
	            		}
                    // Returning here skips curItem++ and processSoft; soft keys are never read
                    // during loading.
                    return;
                }
                instance.nextLoadPhase(curItem-2);
            }
            curItem++;
            return;
        }
        else if (SC_DATA[curScene][0] == SC_TYPE_LOGO) {
        	try {
	        	W = instance.getWidth();
	            H = instance.getHeight();
        		long time = System.currentTimeMillis();
	        	// Every LOGO_DELAY ms it loads /l0.png, /l1.png and so on. The first missing image
	        	// throws, which leads to the load scene, so the number of logos is the number of
	        	// images found in sequence.
	        	if (time - lastTime > LOGO_DELAY) {
	        		img = Image.createImage("/l" + curItem + ".png");
	        		curItem++;
	        		lastTime = time;
	        	}
	        	// While logos remain, processSoft is skipped, so keys cannot skip them.
	        	return;
        	}
        	catch (Exception e) {
        		// логотипы кончились
        	}
        	setNextScene(SCENE_LOAD);
        } else if (SC_DATA[curScene][0] == SC_TYPE_LIST) {
            // Each flag is cleared as it is used, so a press moves the selection once. At the top
            // of the window it scrolls up, or wraps to the last item with the window at the end.
            // For example, with 6 items and 4 visible, item 0 at shift 0 becomes item 5 at shift
            // 2.
            if (keys[UP]) {
            	keys[UP] = false;
                if (curItem <= itemShift) {
                	if (itemShift > 0) {
                		itemShift--;
                		curItem--;
                	}
                	else {
                		curItem = itemCnt - 1;
                		itemShift = Math.max(itemCnt - itemMaxVis, 0);
                	}
                }
                else {
                	curItem--;
                }
            } else
            if (keys[DOWN]) {
                keys[DOWN] = false;
                // At the bottom of the window it scrolls down, or wraps to the top. For example,
                // with 6 items and 4 visible, item 3 at shift 0 becomes item 4 at shift 1, and
                // item 5 at shift 2 becomes item 0 at shift 0.
                if (curItem < itemMaxVis + itemShift - 1) {
                	if (curItem < itemCnt - 1) {
	                	curItem++;
	                }
                	else {
	                	curItem = 0;
	                }
                }
                else if (itemShift < itemCnt - itemMaxVis) {
                	itemShift++;
                	curItem++;
                }
                else {
                	curItem = 0;
                	itemShift = 0;
                }
            }
        }
        processSoft();
    }

    public static void processSoft() {
        // The right soft key goes to column 5 of the scene's row. Fire and the left soft key are
        // handled together below, and the scenes with their own handling are checked first.
        if (keys[SOFT_R]) {
            keys[SOFT_R] = false;
            setNextScene(SC_DATA[curScene][5]);
        }
        else if (keys[SOFT_L] || keys[FIRE]) {
            keys[FIRE] = false;
            keys[SOFT_L] = false;
            if (curScene == SCENE_SOUND_QUERY) {
            	// Confirming turns sound on; the right soft key goes back to the main menu without
            	// changing the setting.
            	Data.isSoundOn = true;
            	saveOpt();
            	setNextScene(SCENE_MAIN);
            	return;
            }
            if (curScene == SCENE_LANG) {
		        // The selected row index becomes the language. On first run, with no options saved
		        // yet, it goes on to the sound query. setNextScene saves the options because the
		        // scene being left is the language scene.
		        FontText.curLang = curItem;
		        if (hasRS(RS_OPT)) {
		        	setNextScene(SCENE_MAIN);
		        }
		        else {
		        	setNextScene(SCENE_SOUND_QUERY);
		        }
		        return;
            }
            if (curScene == SCENE_OPTIONS) {
            	// Rows 0 and 1 toggle sound and vibration, and any other row opens language
            	// choice. The change is saved straight away, and the options scene stays shown.
            	if (curItem == 0) Data.isSoundOn = !Data.isSoundOn;
            	else if (curItem == 1) Data.isVibraOn = !Data.isVibraOn;
            	else setNextScene(SCENE_LANG);
            	saveOpt();
            	return;
            }
            if (curScene == SCENE_EXIT_QUERY) {
            	try {
            		// Clearing running ends the loop in run, which then destroys the MIDlet.
            		running = false;
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            	return;
            }
            // Column 6 is -1 in every row, so fire on a text scene keeps the current scene. On a
            // list scene the target comes from the selected item's odd slot.
            int next = SC_DATA[curScene][6];
            if (SC_DATA[curScene][0] == SC_TYPE_LIST) next = curList[curItem*2 + 1];
            setNextScene(next);
        }
    }

	public void gameLoop(Graphics g) {
	}
	
	public static void setloadCnt(int count) {
		// Adds 2 to count. For example, count 2 gives loadCnt 4, so nextLoadPhase is called with 0
		// to 3 and the bar's divisor is 6.
		loadCnt = count + 2;		
	}

	// !!! RMS !!!
    public void loadGame() {
        try{
            // Reads the fields in the order saveGame writes them. If there is no save, recordGet
            // returns null, the read fails and is caught, and the game fields keep their values.
            DataInputStream dis = recordGet(RS_GAME);
            Game.LEV = (short)dis.readInt() ;
            System.out.println("load level " + (Game.LEV + 1));
            Game.TOTAL_KILLED = dis.readInt();
            Game.TOTAL_FAILED = dis.readInt();
            Game.game_time = dis.readLong();
            Data.isSoundOn = dis.readBoolean() ;
			dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGame() {
        try {
            // DataOutputStream does not buffer, so the byte array already holds every written
            // field when recordSet reads it.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(Game.LEV);
            dos.writeInt(Game.TOTAL_KILLED);
            dos.writeInt(Game.TOTAL_FAILED);
            dos.writeLong(Game.game_time);
            dos.writeBoolean(Data.isSoundOn);
            recordSet(baos, RS_GAME);
            dos.close();
            baos.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	public static void loadOpt() {
        try{
            // Record layout: sound flag, vibration flag, then the language as one byte. If no
            // record exists, the current values stay.
            DataInputStream dis = recordGet(RS_OPT);
            Data.isSoundOn = dis.readBoolean();
            Data.isVibraOn = dis.readBoolean();
            FontText.curLang = dis.readByte();
			dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static void saveOpt() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(Data.isSoundOn);
			dos.writeBoolean(Data.isVibraOn);
			dos.writeByte(FontText.curLang);
			recordSet(baos, RS_OPT);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Opens the store without creating it and reads record 1. The store is closed in finally, but
     * the returned stream reads from a byte array that is already copied. Any failure returns
     * null.
     */
    private static final DataInputStream recordGet(String recordName) {
        try {
			RecordStore record = RecordStore.openRecordStore(recordName, false);
			try {
				byte[] data = record.getRecord(1);
				return new DataInputStream(new ByteArrayInputStream(data));
			} finally {
				record.closeRecordStore();
			}
        } catch (Exception e) {
			return null;
        }
    }

    /**
     * Checks that a store exists by opening it without creating one, then waits 100 ms before
     * returning true.
     */
    public static final boolean hasRS(String n) {
		try {
			RecordStore rs = RecordStore.openRecordStore(n, false);
			rs.closeRecordStore();
			try	{
				Thread.sleep(100);
			} catch (Exception e) {
			}
			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

    // сохранение данных
    public static boolean recordSet(ByteArrayOutputStream baos, String name) {
        // Stays false unless the store opened and the write finished.
        boolean result = false;
        try {
        	RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				// Overwrites record 1. In a new store that record does not exist yet, so setRecord
				// throws and addRecord adds the data as the first record.
				rs.setRecord(1, baos.toByteArray(), 0, baos.size());
			}
			catch (Exception e) {
				rs.addRecord(baos.toByteArray(), 0, baos.size());
				e.printStackTrace();
			}
			finally {
				rs.closeRecordStore();
			}
			result = true;
        }
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    // проверка наличия ресурса
    public static boolean fileExist(String fileName) {
    	boolean result = false;
    	// Looks the name up as a resource through the MIDlet's class; a missing resource gives
    	// null and so false.
    	try {
    		InputStream is = Mid.ins.getClass()
			.getResourceAsStream(fileName);
    		if (is != null) {
    			result = true;
    			is.close();
    		}
    	}
    	catch (Exception e) {
    		result = false;
    	}
    	return result;
    }

    protected void hideNotify() {
        // Called when the canvas is hidden and by Mid.pauseApp; it calls the pause hook and then
        // stops all sound.
        pauseGame();
        Snd.stopAllSounds();
    }
    
    protected void showNotify() {
        // Coming back to a game scene drops to the main menu, which then offers continue.
        if (SC_DATA[curScene][0] == SC_TYPE_GAME) {
        	setNextScene(SCENE_MAIN);
        }
    }
}
