package android.core

/*
 * Small operations of the classic/RPN session (CalculatorController) on the number being typed: its repeating
 * part, its sign, and the texts of its exponent.
 */

/** Whether a repeating part is marked in the digits (see [NumberBuffer.repeatStart]). */
fun NumberBuffer.hasRepeat(): Boolean = decimalPos >= 0

/** Removes the mark of the repeating part. */
fun NumberBuffer.clearRepeat() = resetDecimalPos()

/** Marks [this] node as out of date; with [up] its ancestors too, so that they are computed again. */
fun Node.invalidate(up: Boolean) = markDirty(true, up, false)

/**
 * Takes the leading minus of an entry shown as "−(n)" into the number [n] itself: the number is negated, so that
 * it is typed on as the negative number it stood for.
 */
fun Atom.normalize() = negate()

/** Whether an exponent text holds no digit typed yet (empty, or a sign alone). */
fun Messages.isPlaceholder(text: String): Boolean = text.none { Character.isLetterOrDigit(it) }

/** The text of the number [value] as it is typed into an exponent. */
fun Messages.forValue(value: Int): String = value.toString()
