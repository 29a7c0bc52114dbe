import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Per-sound tables are indexed by sound id. Loading covers ids 0..CNT_SND-1, so each table needs
 * at least CNT_SND entries.
 */
public final class Snd {
    public static Sound massSounds[] = null;
    public static Player massPlayers[] = null;
    public static Player curPlayer = null;
    public static int iPlayCycleSound = 1;    // переменная для хранения номера мелодии для зацикливания ,-1 - без мелодии фона
    public static long lLastSoundDelay = 0;        // переменная контроля последнего проигрывания
    private static int indLastSound = -1;        // переменная контроля последнего звука
    private static final int AMR = 0;    // формат амр
    private static final int MIDI = 1;    // формат миди

    // стакан для типов звуков
    public static final short massSoundTypes[] = new short[]
            {
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
                    MIDI,
            };

    // стакан для задержек между звуками
    public static final short massSoundDelays[] = new short[]
            {
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
            };

    // стакан приоритетности звуков
    public static final boolean massSoundPriority[] = new boolean[]
            {
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
            };

    // стакан виброзвонков
    public static final boolean massSoundVibra[] = new boolean[]
            {
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
            };

    private static int CNT_SND = 10;

    // загрузка звуков формат амр
    public static void loadSoundAmr(int i) {
        try {
            // Arrays are created on the first load and sized CNT_SND.
            if (Snd.massSounds == null) massSounds = new Sound[Snd.CNT_SND];  // create array
            InputStream is = Mid.ins
                    .getClass()
                    .getResourceAsStream("/" + i + ".amr");
            // A single read into a fixed buffer of 20000 bytes for sound 0 and 5000 for the
            // others. Longer files are cut, and the read may return fewer bytes.
            byte buf[] = new byte[i == 0 ? 20000 : 5000];
            is.read(buf);
            massSounds[i] = new Sound(buf, 5);
            buf = null;
            // Each AMR sound is played and stopped once right after it is created.
            massSounds[i].play(1);
            massSounds[i].stop();
        } catch (Exception ignored) {
        }
    }

    // загрузка звуков формат миди
    public static void loadSoundMidi(int i) {
        try {
            Player plr;
            if (Snd.massPlayers == null) massPlayers = new Player[Snd.CNT_SND];
            InputStream is = Mid.ins
                    .getClass()
                    .getResourceAsStream("/" + i + ".mid");
            // A missing file leaves the slot null, and playSound skips it.
            if (is == null) return;

            plr = Manager.createPlayer(is, "audio/midi");
            massPlayers[i] = plr;
            // Realizing and prefetching at load time moves that work out of start().
            plr.realize();
            plr.prefetch();
        } catch (Exception ignored) {
        }
    }

    // загрузка всех звуков по их типам
    public static void load_sounds() {
        for (int indSound = 0; indSound < CNT_SND; indSound++)
            if (massSoundTypes[indSound] == AMR){
           		loadSoundAmr(indSound);
           	}
            else if (massSoundTypes[indSound] == MIDI)
            loadSoundMidi(indSound);
    }

    // функция проверки флага включения звука
    public static boolean isEnabled() {
        return Data.isSoundOn;
    }

    // функция изменения звуковых настроек игры
    public static void setEnabled(boolean value) {
        //Set sound values
        stopAllSounds();
        Data.isSoundOn = value;
    }

    // функция проверки флага включения вибры
    public static boolean isEnabledVibra() {
        return Data.isVibraOn;
    }

    // функция изменения настроек виброзвонка
    public static void setEnabledVibra(boolean value) {
        //Set vibration values
        Data.isVibraOn = value;
    }

    // функция остановки всех звуков
    public static void stopAllSounds() {
        try {
            //Stop all sounds
            if (curPlayer != null)
                curPlayer.stop(); // текущий плеер

            // если маситв звуков загружен то
            if (massPlayers != null && indLastSound >= 0)
                // если текущий есть ну массив то
                if (massPlayers[indLastSound] != null)
                    // остановим последний звук
                    massPlayers[indLastSound].stop();

            if (massSounds != null && indLastSound >= 0)
                // если текущий есть ну массив то
                if (massSounds[indLastSound] != null)
                    // остановим последний звук
                    massSounds[indLastSound].stop();

            // After this no last sound is tracked until one is set again.
            indLastSound = -1;

            // Stopping everything also cancels the background loop.
            stopPlayCycle();
        }
        catch (Exception ignored) {
        }
    }

    // Функция проигрывания мелодии
    public static void playSound(int indSound) {
        if (massSoundTypes[indSound] == MIDI) {
            if (massPlayers[indSound] != null) {
                try {
                    // Only one MIDI player sounds at a time; the previous one is stopped first.
                    stopAllSounds();
                    curPlayer = massPlayers[indSound];
                    curPlayer.start();
                }
                catch (Exception ignored) {
                }
            }
        }
        else if (massSounds[indSound] != null) {
    		massSounds[indSound].play(1);
    		massSounds[indSound].stop();
            massSounds[indSound].play(1);
    	}
    }

    // функция проигрывания виброзвонка 500 милисекнд
    public static void playVibra() {
        // если в настройках вибра включён то
        if (!isEnabledVibra()) return;

        try {
            // Включем виброзвонок 500 милисекунд
            Display.getDisplay(Mid.ins).vibrate(500);
        } catch (Exception e) {
            // при ошибке выключить вибрацию
            Data.isVibraOn = false;
        }
    }

    // функция проигрывания звуков нужно передать индекс звука
    public static void sndPlay(int indSound) {
        // A sound plays if its delay has passed or it is marked priority. With delay 300,
        // non-priority sounds are blocked for 300 ms. The delay and vibration apply even when
        // sound is off.
        if ((System.currentTimeMillis() - lLastSoundDelay) > 0 || massSoundPriority[indSound]) {
            if (isEnabled())
                playSound(indSound);

            if (isEnabledVibra() && massSoundVibra[indSound])
                playVibra();

            lLastSoundDelay = massSoundDelays[indSound] + System.currentTimeMillis();// Устанавливаем задержку до следующего звука
        }
    }

    // проиграть фоновую мелодию
    public static void sndPlayCycle(int indSound) {
        // iPlayCycleSound starts at 1, so a new loop is ignored until stopPlayCycle or
        // stopAllSounds clears it.
        if (iPlayCycleSound == -1) {
            iPlayCycleSound = indSound;
            lLastSoundDelay = 0;
        }
    }

    // остановить фоновую мелодию
    public static void stopPlayCycle() {
        iPlayCycleSound = -1;
        lLastSoundDelay = 0;
    }

    // табатывает по циклу проверки, нужно ли проигрывать новый кусок
    public static void playCycleSound() {
        // Must be called repeatedly. With zero delays it replays as soon as the clock passes the
        // last play time.
        if (iPlayCycleSound != -1) {
            if (System.currentTimeMillis() > lLastSoundDelay)
                sndPlay(iPlayCycleSound);
        }
    }
}
