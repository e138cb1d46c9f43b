/*
 * Builds, once at class initialization, an int table indexed by SettingType ordinal that maps
 * FULL_FIRST through FULL_THIRTEENTH to 1 through 13 and leaves every other constant's slot at 0.
 */
package android.core;

// Ordinal lookup table used by switches over SettingType.
public abstract class FullSettingTypeMap {
    public static final int[] $SwitchMap$android$core$SettingType;

    static {
        // Sized from values() at run time, so every ordinal of the loaded enum is a valid index.
        int[] map = new int[SettingType.values().length];
        // Each assignment is guarded on its own: if a constant is missing from the loaded
        // SettingType, the NoSuchFieldError is swallowed and only that slot stays 0, instead of
        // class initialization failing.
        try {
            map[SettingType.FULL_FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_FOURTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_FIFTH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_SIXTH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_SEVENTH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_EIGHTH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_NINTH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_TENTH.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_ELEVENTH.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_TWELFTH.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            map[SettingType.FULL_THIRTEENTH.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$core$SettingType = map;
    }
}
