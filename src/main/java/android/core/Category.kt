package android.core

import java.math.BigDecimal

/** Category of a value tested by rule conditions. */
enum class Category {
    ACCEPTED,
    C,
    CONSTANT,
    Constant,
    DEFAULT,
    REAL,
    TARGET,
    VALUE;

    /**
     * Whether [node] is of this category: the constant categories hold numbers and named constants,
     * [REAL] and [VALUE] nodes with a finite real value, the others any node.
     */
    fun contains(node: Node?): Boolean {
        if (node == null) return false
        return when (this) {
            CONSTANT, Constant, C -> CellRules.isNumeric(node)
            REAL, VALUE -> instance.isInRange(node)
            ACCEPTED, DEFAULT, TARGET -> true
        }
    }

    /** Reads the numeric value of a matched node for category tests. */
    class ValueReader {
        /** The real value of [node] in floating point, or `null` when it has none. */
        fun compare(engine: Builder, node: Node?): Double? {
            if (node == null) return null
            return engine.evaluateOrNull(node)
        }

        /** The real value of [node], or `null` when it has none. */
        fun evaluateNumber(engine: Builder, node: Node?): BigDecimal? {
            val value = compare(engine, node) ?: return null
            if (value.isNaN() || value.isInfinite()) return null
            return BigDecimal.valueOf(value)
        }

        /** Whether [node] has a finite real value. */
        fun isInRange(node: Node?): Boolean {
            return evaluateNumber(Evaluator2(), node) != null
        }
    }

    companion object {
        @JvmField
        val instance = ValueReader()

        @JvmField
        val valueHelper = instance

        /** The largest value a number may have (see [Limits.maxValue]). */
        @JvmStatic
        fun getUpperBound(): BigDecimal = Limits.maxValue()
    }
}
