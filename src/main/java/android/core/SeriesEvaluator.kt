/*
 * Sums a power series whose coefficient fractions a subclass produces one at a time through
 * createTerm and advance, caching them for reuse. sum gets an x-power source from start, then adds
 * numerator times its value divided by denominator, one term or a pair at a time, until an
 * increment falls to the tolerance.
 */
package android.core

import java.math.BigDecimal
import java.math.MathContext

abstract class SeriesEvaluator(val twoTerms: Boolean = false) {
	private val terms = mutableListOf<Fraction>()

	/**
	 * Synchronized so concurrent sums extend the shared cache in order; asking for index 5 with 2
	 * terms cached creates terms 2 through 5.
	 */
	@Synchronized fun getTerm(termIndex: Int): Fraction {
		while (terms.size <= termIndex) {
			addTerm(createTerm())
			advance()
		}
		return terms[termIndex]
	}

	fun addTerm(term: Fraction) {
		terms.add(term)
	}

	abstract fun start(valueOfX: BigDecimal?, context: MathContext): Resettable

	abstract fun advance()

	abstract fun createTerm(): Fraction

	fun sum(valueOfX: BigDecimal?, context: MathContext): BigDecimal {
		// The extra digit sets only the stopping tolerance, so precision 10 gives 1E-11; the terms
		// themselves are divided with the caller's context.
		val precision = MathContext(context.precision + 1)
		val tolerance = BigDecimal.ONE.movePointLeft(precision.precision)

		val xPower = start(valueOfX, context)

		var i = 0
		var sum = BigDecimal.ZERO
		do {
			var increment = getTerm(i).let { it.numerator.multiply(xPower.getValue()).divide(it.denominator, context) }
			xPower.reset()
			if (twoTerms) {
				increment += getTerm(i + 1).let { it.numerator.multiply(xPower.getValue()).divide(it.denominator, context) }
				xPower.reset()
			}
			sum += increment
			i += if (twoTerms) 2 else 1
		} while (increment.abs() > tolerance)
		return sum.round(context)
	}

	companion object {
		// The encoded literals were blanked: the argument comes back unchanged.
		@JvmStatic
		fun getString(encoded: Any): String = encoded.toString()

		/**
		 * Walks from the last character back, XORing it with 1 and the character before it with
		 * 33, and alternates like this down to the first; a non-String argument throws
		 * ClassCastException.
		 */
		@JvmStatic
		fun decodeString(o: Any): String {
			val src = o as String
			val chars = CharArray(src.length)
			var index = src.length - 1
			while (index >= 0) {
				chars[index] = src[index].code.xor(1).toChar()
				index--
				if (index >= 0) {
					chars[index] = src[index].code.xor(33).toChar()
					index -= 1
				}
			}
			return String(chars)
		}
	}
}
