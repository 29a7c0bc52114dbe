import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

// Starts the MIDlet Mid once in MicroEmulator without a display (the same classes the tests see)
// and plays it as a player does: keys, taps, and short bounded waits on the game's own state.
public class Phone {

    public static final List<Integer> startScenes = new ArrayList<>();
    public static long logoMillis;
    public static final List<Integer> vibrations = new ArrayList<>();

    public static synchronized void start() throws Exception {
        // Starts only once; later calls return, so all test classes share one running MIDlet.
        if (Mid.ins != null) return;
        Headless.main(new String[]{"--usesystemclassloader", "Mid"});
        waitFor(() -> Menu.curScene == Menu.SCENE_LOGO, 10000);
        long logo = System.currentTimeMillis();
        int scene; // read once a pass: the game's thread moves it on meanwhile
        while ((scene = Menu.curScene) != Menu.SCENE_LANG && scene != Menu.SCENE_MAIN) {
            // Each scene is recorded once, when it changes. logoMillis is taken when loading first
            // shows.
            if (startScenes.isEmpty() || startScenes.get(startScenes.size() - 1) != scene) {
                startScenes.add(scene);
                if (scene == Menu.SCENE_LOAD) logoMillis = System.currentTimeMillis() - logo;
            }
            assertTrue("start stalls", System.currentTimeMillis() - logo < 30000);
            Thread.sleep(2);
        }
        startScenes.add(scene);
        // the phone's vibrator, watched
        final Device device = DeviceFactory.getDevice();
        // Installed after start, so only later vibrations are recorded. Every call is forwarded to
        // the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                (proxy, method, args) -> {
                    // vibrate's argument is the duration in ms.
                    if (method.getName().equals("vibrate")) vibrations.add((Integer) args[0]);
                    return method.invoke(device, args);
                }));
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Fails the test at the deadline; the state is polled every 5 ms.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    // a key as the phone sends it, held until the game has taken it
    public static void press(int key) throws InterruptedException {
        Menu.instance.keyPressed(key);
        // Waits up to 300 ms for the game to clear the key, then holds it 50 ms more so a tick
        // that reads keys still sees it.
        long end = System.currentTimeMillis() + 300;
        while (anyKey() && System.currentTimeMillis() < end) Thread.sleep(5);
        Thread.sleep(50);
        Menu.instance.keyReleased(key);
    }

    private static boolean anyKey() {
        for (boolean k : Menu.keys) if (k) return true;
        return false;
    }

    public static void type(String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            // A digit's char code is its MIDP key code, '1' being 49. Press and release are sent
            // back to back.
            Menu.instance.keyPressed(c);
            Menu.instance.keyReleased(c);
        }
    }

    public static void tap(int x, int y) {
        ((Game) Menu.instance).pointerPressed(x, y);
        ((Game) Menu.instance).pointerReleased(x, y);
    }

    // a running level, past its intro, nothing in the windows and nothing new appearing
    public static Game level(int lev) throws InterruptedException {
        Menu.setNextScene(Menu.SCENE_GAME);
        Game.LEV = (short) lev;
        waitFor(() -> Game.l_stage == 59, 2000);
        // Backdating by 3000 ms ends the intro, stage 59, at once.
        Game.last_stage_time -= 3000;
        waitFor(() -> Game.l_stage == 60, 2000);
        // An hour ahead keeps new targets from appearing.
        Game.last_object_time = System.currentTimeMillis() + 3600000;
        for (int i = 0; i < 9; i++) Game.t_state[i] = 48;
        Game.god = false;
        Game.hostage_protect = false;
        return (Game) Menu.instance;
    }

    public static String text(byte[] text, int lang) {
        StringBuilder s = new StringBuilder();
        // & 0xFF reads codes above 127 that are stored as negative bytes.
        if (text != null) for (byte b : text) s.append(b == -1 ? ' ' : b == -2 ? '|' : FontText.fonts[lang][b & 0xFF]);
        return s.toString();
    }

    public static DataInputStream record(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        // Each store is read as holding its data in record 1.
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
