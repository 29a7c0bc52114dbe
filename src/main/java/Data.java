// настройки игры и таблицы уровней, индекс - Game.LEV (12 уровней), время в миллисекундах
public class Data {

    /**
     * FontText.textByIndex(-2) reads this to pick its label: text 15 when on, 16 when off.
     * isVibraOn picks 17 or 18 the same way.
     */
    public static boolean isSoundOn = false;
    public static boolean isVibraOn = true;

    // террористов убить за уровень
    public static final int NUM_OF_TERRORS[] = {10, 20, 20, 30, 30, 40, 40, 50, 50, 60, 60, 70};
    // заложников можно потерять
    public static final int NUM_OF_FAILED[] = {3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0};
    // целей в окнах одновременно (не больше 9)
    public static final int NUM_ON_DISP[] = {2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9};
    /**
     * Each table holds exactly 12 values, one per Game.LEV; adding a level means extending every
     * table, or indexing by Game.LEV throws.
     */
    public static final int TIME_BETWEEN[] = {1500, 1400, 1300, 1200, 1100, 1000, 900, 850, 800, 750, 700, 600};
    public static final int APPEARING_TIME[] = {600, 600, 560, 520, 480, 440, 400, 380, 360, 340, 320, 300};
    public static final int WAITING_TIME[] = {2000, 1900, 1800, 1700, 1600, 1500, 1400, 1300, 1200, 1100, 1000, 900};
    public static final int SHOT_TIME[] = {300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300};
    public static final int DYING_TIME[] = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    public static final int MINI_GAME_TIME[] = {5000, 5000, 4500, 4500, 4000, 4000, 3500, 3500, 3000, 3000, 3000, 3000};

    // урон от выстрела, из 100
    public static final int PISTOL_DAMAGE[] = {5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8};
    public static final int KALASH_DAMAGE[] = {10, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15};
    public static final int SNIPER_DAMAGE[] = {20, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25};
    public static final int SHAHID_DAMAGE[] = {30, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35};
}
