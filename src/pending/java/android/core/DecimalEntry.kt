package android.core

import java.math.BigDecimal

/** A number entry of the tree (node type "Number"): the [Atom] of the first commit. */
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

/** The typed digits of the entry, or null when it holds an exact value only. */
val Atom.digits: StringBuilder? get() = buffer?.digits
