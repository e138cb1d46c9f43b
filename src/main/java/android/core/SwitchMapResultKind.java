/*
 * Maps ResultKind ordinals to switch case numbers: VALUE 1, FORMULA 2, ERROR 3, and any other
 * constant 0.
 */
package android.core;

// Ordinal-to-case table for switches over ResultKind.
public abstract class SwitchMapResultKind {
    public static final int[] $SwitchMap$android$core$ResultKind;

    static {
        int[] iArr = new int[ResultKind.values().length];
        // If a constant is absent from the enum at run time, its NoSuchFieldError is swallowed and
        // only that slot stays 0.
        try {
            iArr[ResultKind.VALUE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[ResultKind.FORMULA.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[ResultKind.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$android$core$ResultKind = iArr;
    }
}
