package android.core

/** Number base of an entry or a result: decimal [E], and [L] binary, [c] octal, [l] hexadecimal. */
enum class NumberBase(val radix: Int) {
    E(10),
    L(2),
    c(8),
    l(16);

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val DECIMAL: NumberBase = E
        @JvmField val DEC: NumberBase = E
        @JvmField val DEFAULT: NumberBase = E
        @JvmField val STANDARD: NumberBase = E
        @JvmField val AUTO: NumberBase = E
        @JvmField val NONE: NumberBase = E
        @JvmField val EQUATION: NumberBase = E
        @JvmField val equation: NumberBase = E
        @JvmField val NEUTRAL: NumberBase = E
        @JvmField val EXPLICIT: NumberBase = E
        @JvmField val EQUAL: NumberBase = E
        @JvmField val ALPHA: NumberBase = E
        @JvmField val BINARY: NumberBase = L
        @JvmField val BIN: NumberBase = L
        @JvmField val SPACED: NumberBase = L
        @JvmField val BETA: NumberBase = L
        @JvmField val OCTAL: NumberBase = c
        @JvmField val OCT: NumberBase = c
        @JvmField val GAMMA: NumberBase = c
        @JvmField val HEX: NumberBase = l
        @JvmField val HEXADECIMAL: NumberBase = l
        @JvmField val NEGATIVE: NumberBase = l
        @JvmField val ALTERNATE: NumberBase = l
        @JvmField val ACTIVE: NumberBase = l
        @JvmField val EXTENDED: NumberBase = l
        @JvmField val EXPANDED: NumberBase = l
        @JvmField val DELTA: NumberBase = l

        /** The base of the given radix; decimal when no base has it. */
        @JvmStatic
        fun fromRadix(radix: Int): NumberBase = entries.firstOrNull { it.radix == radix } ?: E
    }
}
