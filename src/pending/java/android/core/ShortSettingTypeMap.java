/*
 * Builds at class initialization an int table indexed by SettingType ordinal that maps SHORT_FIRST
 * through SHORT_SIXTH to 1 through 6; other slots stay 0.
 */
package android.core;

// Ordinal lookup table used by switches over SettingType.
public abstract class ShortSettingTypeMap {
    public static final int[] $SwitchMap$android$core$SettingType;

    static {
        int[] map = new int[SettingType.values().length];
        // Each NoSuchFieldError is caught, so a missing constant only leaves its own slot at 0.
        try {
            map[SettingType.SHORT_FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.SHORT_SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.SHORT_THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.SHORT_FOURTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.SHORT_FIFTH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.SHORT_SIXTH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$SettingType = map;
    }
}
