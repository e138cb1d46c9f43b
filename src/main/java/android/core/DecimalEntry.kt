package android.core

import java.math.BigDecimal

/** A number entry of the tree (node type "Number"), another name of [Atom]. */
typealias DecimalEntry = Atom

/** The digit buffer of the entry (see [Atom.buffer]). */
fun Atom.getBuffer(): NumberBuffer? = buffer

/** Is the entry being typed (see [Atom.isEntering])? */
fun Atom.isEntering(): Boolean = isEntering

/** Does the entry hold a special value (see [Atom.isSpecialValue])? */
fun Atom.isSpecialValue(): Boolean = isSpecialValue

/** The exact value of the entry (see [Atom.exactValue]). */
fun Atom.value(): BigDecimal? = exactValue

/** Is the exact value of the entry greater than zero? */
fun Atom.isPositive(): Boolean = (exactValue?.signum() ?: 0) > 0

/** Changes the sign of the entry: of the typed digits when there are any, else of the exact value. */
fun Atom.negate(reevaluate: Boolean) {
    if (buffer != null) toggleSign(reevaluate) else negate()
}

/** The entry mode of the number (see [Atom.mode]). */
val Atom.formatMode: FormatMode? get() = mode

/** The exact value of the entry (see [Atom.exactValue]). */
val Atom.decimalValue: BigDecimal? get() = exactValue

/** The exact value of the entry, or null while it is only typed (see [Atom.exactValue]). */
fun Atom.isExact(): BigDecimal? = exactValue

/** The typed digits of the entry (its buffer), or null when it holds an exact value only. */
val Atom.digits: NumberBuffer? get() = buffer

/** Is the exponent (fraction) part being typed (see [Atom.isEntering])? */
var Atom.hasExponent: Boolean
    get() = isEntering
    set(value) {
        isEntering = value
    }

/** Do the typed digits start with a minus sign? */
fun Atom.hasSign(): Boolean = buffer?.isMinusSign == true

/** The part [beginIndex] (inclusive) to [endIndex] (exclusive) of the typed digits as a new entry (see [Atom.substring2]). */
fun Atom.substring(beginIndex: Int, endIndex: Int): Atom = substring2(beginIndex, endIndex)

/** Deletes the typed characters [beginIndex] (inclusive) to [endIndex] (exclusive) (see [Atom.delete]). */
fun Atom.deleteRange(beginIndex: Int, endIndex: Int, regroup: Boolean = true) = delete(beginIndex, endIndex, regroup)

/** The entry mode (see [Atom.mode]). */
fun Atom.getMode(): FormatMode? = mode

/** The cursor position in the typed text (see [Node.getCursor]). */
fun Atom.getCursorOffset(): Int = getCursor()

/** Is the cursor in the exponent (fraction) part (see [Atom.isInSecondary])? */
fun Atom.isInSecondary(): Boolean = isInSecondary

/** The typed digits (see [Atom.buffer]). */
val Atom.number: NumberBuffer? get() = buffer
