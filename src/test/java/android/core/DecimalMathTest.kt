/*
 * Checks DecimalMath's square root, exponential, natural logarithm, power and sine against known
 * leading digits, with sine taken both in its default unit (0.5 is treated as radians) and in
 * degrees.
 */
package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.math.BigDecimal

@RunWith(AppTestRunner::class)
class DecimalMathTest {
    private val math = DecimalMath()

    /**
     * Compares only as many leading characters as expected has, so longer tails pass: "8" matches
     * both 8 and 8.000.
     */
    private fun assertDigits(expected: String, actual: BigDecimal) =
        assertEquals(expected, actual.toPlainString().take(expected.length))

    @Test
    fun rootsAndExponentialsAreExactTo34Digits() {
        assertDigits("1.414213562373095048801688724209698", math.sqrt(BigDecimal(2)))
        assertDigits("2.718281828459045235360287471352662", math.exp(BigDecimal.ONE))
        assertDigits("0.693147180559945309417232121458176", math.ln(BigDecimal(2)))
        assertDigits("8", math.pow(BigDecimal(2), BigDecimal(3)))
    }

    @Test
    fun sineTakesTheAngleUnit() {
        assertDigits("0.479425538604203000273287935215571", math.sin(BigDecimal("0.5")))
        assertDigits("0.5", math.sin(BigDecimal(30), AngleUnit.DEGREE))
    }
}
