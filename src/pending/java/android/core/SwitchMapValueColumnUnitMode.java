/*
 * Builds two case tables: one over ValueColumn function constants numbered 1 to 45, and one over
 * UnitMode numbered 1 to 3. Both are filled in the static initializer, ValueColumn first, and any
 * constant not listed reads 0. Each array is sized from its enum's values(). Every write is
 * guarded, so a constant absent at run time leaves just its own slot at 0.
 */
package android.core;

// Ordinal-to-case tables for switches over ValueColumn and UnitMode.
public abstract class SwitchMapValueColumnUnitMode {
    /**
     * Function case numbers from SIN, 1, through PERCENT, 45, in the order written below.
     */
    public static final int[] $SwitchMap$android$core$ValueColumn;
    /**
     * UnitMode case numbers: QUANTITY 1, UNIT 2, VALUE 3. This differs from SwitchMapUnitMode,
     * where UNIT is 1 and the others 0.
     */
    public static final int[] $SwitchMap$android$core$UnitMode;

    static {
        // Sized by ValueColumn.values(), so every ordinal has a slot and unlisted constants such
        // as PLUS read 0.
        int[] iArr = new int[ValueColumn.values().length];
        try {
            // The twelve trigonometric entries, SIN to ACSC, take 1 to 12; the ten hyperbolic
            // ones, SINH to ACOTH, take 13 to 22.
            iArr[ValueColumn.SIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.COS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.TAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.COT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SEC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CSC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ASIN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ACOS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ATAN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ACOT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ASEC.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ACSC.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SINH.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.COSH.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.TANH.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.COTH.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SECH.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CSCH.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ASINH.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ACOSH.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ATANH.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ACOTH.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            // LN, LOG and LOG2 are 23 to 25 here but 5 to 7 in SwitchMapValueColumnArguments; each
            // number only means something to its own switch.
            iArr[ValueColumn.LN.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.LOG.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.LOG2.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.EXP.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SQRT.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CBRT.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ABS.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            // FLOOR, CEIL and ROUND take 30 to 32 here and 11 to 13 in the arguments table, so
            // renumbering one table never changes the other.
            iArr[ValueColumn.FLOOR.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CEIL.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ROUND.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SIGN.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.FACTORIAL.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.GAMMA.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ERF.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ERFC.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A switch on ValueColumn.DEG reads 38 from this table and runs the branch labelled
            // case 38.
            iArr[ValueColumn.DEG.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.RAD.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.GRAD.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.RECIPROCAL.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.SQUARE.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CUBE.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.NEGATE.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Numbers are unique within this table, so each constant leads to its own branch;
            // PERCENT closes it at 45.
            iArr[ValueColumn.PERCENT.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        // The ValueColumn table is published before the UnitMode one is started, so both fields
        // are set by the time class initialization ends.
        $SwitchMap$android$core$ValueColumn = iArr;
        // A separate array sized by UnitMode.values(), so UnitMode ordinals never index the
        // ValueColumn table.
        int[] iArr2 = new int[UnitMode.values().length];
        try {
            // QUANTITY gets 1, UNIT 2 and VALUE 3; any further UnitMode constant reads 0.
            iArr2[UnitMode.QUANTITY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr2[UnitMode.UNIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr2[UnitMode.VALUE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Assigned last, after all three slots are written.
        $SwitchMap$android$core$UnitMode = iArr2;
    }
}
