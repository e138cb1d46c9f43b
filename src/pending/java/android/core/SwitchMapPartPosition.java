/*
 * Same layout as the PartPlacement table, but for the separate PartPosition enum: BEFORE 1, AFTER
 * 2, BOTH 3, others 0.
 */
package android.core;

// Ordinal-to-case table for switches over PartPosition.
public abstract class SwitchMapPartPosition {
    public static final int[] $SwitchMap$android$core$PartPosition;

    static {
        int[] iArr = new int[PartPosition.values().length];
        try {
            iArr[PartPosition.BEFORE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[PartPosition.AFTER.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[PartPosition.BOTH.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        // Published only after all three slots are written, so readers of the field see the
        // finished table.
        $SwitchMap$android$core$PartPosition = iArr;
    }
}
