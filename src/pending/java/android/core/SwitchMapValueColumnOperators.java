/*
 * Case numbers 1 to 15, in listed order, for a switch over ValueColumn constants. They cover
 * arithmetic, root, modulo, bitwise, shift, combination and permutation; any other constant maps
 * to 0.
 */
package android.core;

// Ordinal-to-case table for switches over ValueColumn.
public abstract class SwitchMapValueColumnOperators {
    public static final int[] $SwitchMap$android$core$ValueColumn;

    static {
        // Starts all zero, so constants this switch does not handle fall to its default branch.
        int[] iArr = new int[ValueColumn.values().length];
        try {
            // A switch on ValueColumn.PLUS reads this slot, gets 1 and runs its first case.
            iArr[ValueColumn.PLUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MINUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MULTIPLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.DIVIDE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.POWER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ROOT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MODULO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // AND, OR, XOR and NOT take 8 to 11, and the two shifts take 12 and 13.
            iArr[ValueColumn.AND.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.OR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.XOR.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.NOT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SHIFT_LEFT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SHIFT_RIGHT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // If COMBINATIONS or PERMUTATIONS is absent at run time, only its own slot stays at 0;
            // the rest of the table still fills.
            iArr[ValueColumn.COMBINATIONS.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.PERMUTATIONS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$android$core$ValueColumn = iArr;
    }
}
