package android.core

/** Number base of an entry or a result: decimal [E], and [L] hexadecimal, [c] octal, [l] binary. */
enum class NumberBase(val radix: Int) {
    E(10),
    L(16),
    c(8),
    l(2);

    /** True for any base other than decimal. */
    fun isNonDecimal(): Boolean = this != E

    companion object {
        /** Another name of [E]. */
        @JvmField val DECIMAL: NumberBase = E
        /** Another name of [E]. */
        @JvmField val DEC: NumberBase = E
        /** Another name of [E]. */
        @JvmField val DEFAULT: NumberBase = E
        /** Another name of [E]. */
        @JvmField val STANDARD: NumberBase = E
        /** Another name of [E]. */
        @JvmField val AUTO: NumberBase = E
        /** Another name of [E]. */
        @JvmField val NONE: NumberBase = E
        /** Another name of [E]. */
        @JvmField val EQUATION: NumberBase = E
        /** Another name of [E]. */
        @JvmField val equation: NumberBase = E
        /** Another name of [E]. */
        @JvmField val NEUTRAL: NumberBase = E
        /** Another name of [E]. */
        @JvmField val EXPLICIT: NumberBase = E
        /** Another name of [E]. */
        @JvmField val EQUAL: NumberBase = E
        /** Another name of [E]. */
        @JvmField val ALPHA: NumberBase = E
        /** Another name of [L]. */
        @JvmField val HEX: NumberBase = L
        /** Another name of [L]. */
        @JvmField val HEXADECIMAL: NumberBase = L
        /** Another name of [L]. */
        @JvmField val NEGATIVE: NumberBase = L
        /** Another name of [L]. */
        @JvmField val ALTERNATE: NumberBase = L
        /** Another name of [L]. */
        @JvmField val ACTIVE: NumberBase = L
        /** Another name of [L]. */
        @JvmField val EXTENDED: NumberBase = L
        /** Another name of [L]. */
        @JvmField val EXPANDED: NumberBase = L
        /** Another name of [L]. */
        @JvmField val BETA: NumberBase = L
        /** Another name of [c]. */
        @JvmField val OCTAL: NumberBase = c
        /** Another name of [c]. */
        @JvmField val OCT: NumberBase = c
        /** Another name of [c]. */
        @JvmField val GAMMA: NumberBase = c
        /** Another name of [l]. */
        @JvmField val BINARY: NumberBase = l
        /** Another name of [l]. */
        @JvmField val BIN: NumberBase = l
        /** Another name of [l]. */
        @JvmField val SPACED: NumberBase = l
        /** Another name of [l]. */
        @JvmField val DELTA: NumberBase = l
    }
}
