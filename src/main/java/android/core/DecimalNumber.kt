package android.core

/** The digits of a number as typed (integer part, fraction/exponent part, notation), another name of [NumberBuffer]. */
typealias DecimalNumber = NumberBuffer

/** Sets the notation the digits are written in. */
fun NumberBuffer.setNotation(value: BufferSign?) {
    notation = value
}

/** Sets the position of the decimal point in the digits (−1: none). */
fun NumberBuffer.setDecimalPos(value: Int) {
    decimalPos = value
}

/** Replaces the fraction/exponent part. */
fun NumberBuffer.setFraction(value: StringBuilder?) {
    fraction = value
}

/** Is the number zero (see [NumberBuffer.isZero])? */
fun NumberBuffer.isZero(): Boolean = isZero

/** Has nothing been typed yet (no digits and no fraction part)? */
val NumberBuffer.isUnset: Boolean get() = isEmpty()

/** Are there no digits in the integer part? */
val NumberBuffer.isDigitsEmpty: Boolean get() = isEmptyDigits

/** Deletes the digits from [start] (inclusive) to [end] (exclusive). */
fun NumberBuffer.delete(start: Int, end: Int) = deleteRange(start, end)

/** Do both buffers hold the same number in the given comparison (see [NumberBuffer.isEquivalentTo])? */
fun NumberBuffer.matches(other: NumberBuffer?, comparator: Comparison): Boolean = isEquivalentTo(other, comparator)

/** Marks the digits from [pos] on as the repeating part (the decimal mark position). */
fun NumberBuffer.setFraction(pos: Int) {
    decimalPos = pos
}

/** The digits before the exponent (see [NumberBuffer.digits]). */
val NumberBuffer.mantissa: StringBuilder get() = digits

/** The exponent digits (see [NumberBuffer.fraction]). */
val NumberBuffer.exponent: StringBuilder? get() = fraction

/** Where the repeating digits start (see [NumberBuffer.decimalPos]). */
var NumberBuffer.repeatStart: Int
    get() = decimalPos
    set(value) {
        decimalPos = value
    }
