/*
 * Case numbers 1 to 16, in the order listed, for one switch over ValueColumn. It covers brackets,
 * comma, exponent, logarithms, complex parts, rounding, argument and two variables; any other
 * constant maps to 0.
 */
package android.core;

// Ordinal-to-case table for switches over ValueColumn.
public abstract class SwitchMapValueColumnArguments {
    public static final int[] $SwitchMap$android$core$ValueColumn;

    static {
        // One slot per ValueColumn constant, so no ordinal falls outside the array.
        int[] iArr = new int[ValueColumn.values().length];
        try {
            // A switch reads iArr[column.ordinal()], so OPEN_BRACKET leads to case 1 whatever its
            // ordinal is.
            iArr[ValueColumn.OPEN_BRACKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CLOSE_BRACKET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.COMMA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.EXPONENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            // These numbers belong to this switch alone: LN, LOG and LOG2 are 5 to 7 here but 23
            // to 25 in SwitchMapValueColumnUnitMode.
            iArr[ValueColumn.LN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.LOG.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.LOG2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.REAL_PART.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.IMAGINARY_PART.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CONJUGATE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            // FLOOR, CEIL and ROUND are likewise 11 to 13 here but 30 to 32 in the function table.
            iArr[ValueColumn.FLOOR.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CEIL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ROUND.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ARGUMENT.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.VARIABLE_X.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.VARIABLE_Y.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$android$core$ValueColumn = iArr;
    }
}
