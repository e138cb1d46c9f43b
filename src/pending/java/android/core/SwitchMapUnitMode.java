/*
 * Only UNIT is mapped, to case 1; every other UnitMode constant reads 0 and so falls to the
 * switch's default branch.
 */
package android.core;

// Ordinal-to-case table for switches over UnitMode.
public abstract class SwitchMapUnitMode {
    public static final int[] $SwitchMap$android$core$UnitMode;

    static {
        int[] iArr = new int[UnitMode.values().length];
        try {
            iArr[UnitMode.UNIT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$android$core$UnitMode = iArr;
    }
}
