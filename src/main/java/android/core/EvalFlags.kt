/*
 * Lists the number display formats once as five constants, and in its companion gives extra names
 * for them; each extra name is a field bound to one of the five, so it adds no new value.
 */
package android.core

/** Display format of a number: automatic, fixed places, scientific, engineering, engineering with SI prefixes. */
enum class EvalFlags {
    /**
     * Declaration order sets the ordinals 0 to 4; values() and name know only these five, never
     * the extra names.
     */
    AUTO,
    FIXED,
    SCIENTIFIC,
    ENGINEERING,
    ENGINEERING_SI;

    /**
     * Each field is the same instance as its constant, so == and when-branches treat both alike:
     * AUTO has ten names here, FIXED three, SCIENTIFIC two, ENGINEERING three, ENGINEERING_SI
     * three.
     */
    companion object {
        // Other names under which callers reach the constants above
        @JvmField val c: EvalFlags = AUTO
        @JvmField val DECIMAL: EvalFlags = AUTO
        @JvmField val DEFAULT: EvalFlags = AUTO
        @JvmField val NORMAL: EvalFlags = AUTO
        @JvmField val NONE: EvalFlags = AUTO
        @JvmField val STANDARD: EvalFlags = AUTO
        @JvmField val instance: EvalFlags = AUTO
        @JvmField val ALL: EvalFlags = AUTO
        @JvmField val ROOTS: EvalFlags = AUTO
        @JvmField val EDITABLE: EvalFlags = AUTO
        @JvmField val l: EvalFlags = FIXED
        @JvmField val PREFIX: EvalFlags = FIXED
        @JvmField val ROUNDED: EvalFlags = FIXED
        @JvmField val K: EvalFlags = SCIENTIFIC
        @JvmField val SUFFIX: EvalFlags = SCIENTIFIC
        @JvmField val L: EvalFlags = ENGINEERING
        @JvmField val FULL: EvalFlags = ENGINEERING
        @JvmField val WIDE: EvalFlags = ENGINEERING
        @JvmField val M: EvalFlags = ENGINEERING_SI
        @JvmField val COMPACT: EvalFlags = ENGINEERING_SI
        /**
         * FRACTION is ENGINEERING_SI, not a format of its own.
         */
        @JvmField val FRACTION: EvalFlags = ENGINEERING_SI
    }
}
