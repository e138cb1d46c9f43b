/*
 * Case table for switches over PartPlacement ordinals: BEFORE 1, AFTER 2, BOTH 3, and any other
 * constant 0.
 */
package android.core;

// Ordinal-to-case table for switches over PartPlacement.
public abstract class SwitchMapPartPlacement {
    public static final int[] $SwitchMap$android$core$PartPlacement;

    static {
        int[] iArr = new int[PartPlacement.values().length];
        // Each entry has its own try, so a constant absent at run time leaves only its own slot at
        // 0.
        try {
            iArr[PartPlacement.BEFORE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[PartPlacement.AFTER.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[PartPlacement.BOTH.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$android$core$PartPlacement = iArr;
    }
}
