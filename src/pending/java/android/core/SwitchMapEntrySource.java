/*
 * Maps EntrySource ordinals to switch case numbers: DESK 1, KEYBOARD 2, and any other constant 0.
 */
package android.core;

// Ordinal-to-case table for switches over EntrySource.
public abstract class SwitchMapEntrySource {
    public static final int[] $SwitchMap$android$core$EntrySource;

    static {
        // Sized from values(), so every ordinal, listed here or not, is a valid index.
        int[] iArr = new int[EntrySource.values().length];
        try {
            iArr[EntrySource.DESK.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[EntrySource.KEYBOARD.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$android$core$EntrySource = iArr;
    }
}
