/*
 * Turns a false condition into a thrown CalculationException, with or without a message. The fail
 * and unreachable methods throw every time and return Nothing, so a caller can use them where a
 * value is expected. isTrue, assertTrue and verify only forward to check.
 */
package android.core

/** Checks of the program's own invariants: a failed check throws [CalculationException]. */
object Assert {
    /**
     * The object itself, exposed as a field for callers that reach it as an instance.
     */
    @JvmField
    val instance: Assert = this

    @JvmStatic
    fun check(z: Boolean) {
        if (!z) {
            throw CalculationException()
        }
    }

    @JvmStatic
    fun check(condition: Boolean, message: String?) {
        if (!condition) {
            throw CalculationException(message)
        }
    }

    @JvmStatic
    fun fail(message: String?): Nothing {
        throw CalculationException(message)
    }

    @JvmStatic
    fun fail(): Nothing {
        throw CalculationException()
    }

    /**
     * Unlike fail(), this passes the message that ErrorStrings.decode returns.
     */
    @JvmStatic
    fun failDefault(): Nothing {
        throw CalculationException(ErrorStrings.decode(""))
    }

    // The same checks under the names other callers use.
    @JvmStatic
    fun isTrue(condition: Boolean) = check(condition)

    @JvmStatic
    fun isTrue(condition: Boolean, message: String?) = check(condition, message)

    @JvmStatic
    fun assertTrue(condition: Boolean) = check(condition)

    @JvmStatic
    fun verify(condition: Boolean) = check(condition)

    @JvmStatic
    fun verify(condition: Boolean, message: String?) = check(condition, message)

    @JvmStatic
    fun unreachable(): Nothing = fail()

    @JvmStatic
    fun unreachable(message: String?): Nothing = fail(message)
}
