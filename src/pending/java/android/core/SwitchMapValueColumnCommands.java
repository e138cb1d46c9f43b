/*
 * Case numbers 1 to 12, in listed order, for a switch over the ValueColumn constants for pi, e,
 * random, answer, the five memory keys, clear, delete and equals. Any other constant maps to 0.
 */
package android.core;

// Ordinal-to-case table for switches over ValueColumn.
public abstract class SwitchMapValueColumnCommands {
    public static final int[] $SwitchMap$android$core$ValueColumn;

    static {
        // Sized by ValueColumn.values(), so it holds a slot for every constant even though only
        // twelve are set.
        int[] iArr = new int[ValueColumn.values().length];
        try {
            iArr[ValueColumn.PI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.EULER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.RANDOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.ANSWER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The memory constants take the consecutive numbers 5 to 9, from recall through clear.
            iArr[ValueColumn.MEMORY_RECALL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MEMORY_STORE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MEMORY_ADD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MEMORY_SUBTRACT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.MEMORY_CLEAR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.CLEAR.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.DELETE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ValueColumn.EQUALS.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        // Stored in the static field only once every slot is set, so the table is complete when
        // class initialization ends.
        $SwitchMap$android$core$ValueColumn = iArr;
    }
}
