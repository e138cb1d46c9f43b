/*
 * Tests the engine from Builder.create one operation at a time through evaluateUnary,
 * evaluateBinary, evaluateConstant and convertAngle, reading the result back as the plain text of
 * its number. Fractions and mixed numbers are written as p/q or w r/q, so an exact result can be
 * told apart from its decimal value. Errors arrive as CalcException and are compared by their
 * ErrorCode. The angle unit and complex mode are settings held on the engine, so the tests that
 * rely on them set them before evaluating.
 */
package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.math.BigDecimal

/** The engine behind the classic calculator's keys, called as CalculatorController calls it. */
@RunWith(AppTestRunner::class)
class KeyArithmeticTest {
    private val engine = Builder.create()

    /**
     * Takes the number from a string, so 2.5 or 1E+30 reaches the engine exactly, without a
     * double's rounding.
     */
    private fun n(s: String): Node = CellRules.createNumber(BigDecimal(s))

    /**
     * toPlainString writes no exponent and keeps the scale, so 0.50 would not match "0.5".
     */
    private fun text(node: Node): String = CellRules.getBigDecimal(node).toPlainString()

    private fun binary(op: ActionType2, a: String, b: String) = text(engine.evaluateBinary(op, null, n(a), n(b), false))

    private fun unary(op: ActionType2, x: String) = text(engine.evaluateUnary(op, null, n(x)))

    /**
     * A negative fraction carries its sign in p, as f(-7, 4) stands for −7/4.
     */
    private fun f(p: Int, q: Int): Node = CellRules.fraction(CellRules.createNumber(p), CellRules.createNumber(q))

    /** A number as its digits, a fraction as p/q, a mixed number as w r/q. */
    private fun shown(node: Node): String = when {
        // A mixed node is read as whole part, numerator and denominator children; this branch
        // comes first, so a node that both checks accept is written as w r/q.
        CellRules.isMixed(node) -> text(node.getChildAt(0)) + " " + text(node.getChildAt(1)) + "/" + text(node.getChildAt(2))
        CellRules.isFraction(node) -> text(CellRules.numeratorOf(node)) + "/" + text(CellRules.denominatorOf(node))
        else -> text(node)
    }

    /**
     * Returns OK when job throws nothing, so a test expecting an error fails through the
     * assertEquals mismatch.
     */
    private fun error(job: () -> Unit): ErrorCode =
        try {
            job()
            ErrorCode.OK
        } catch (e: CalcException) {
            e.error
        }

    @Test
    fun fourOperationsAreExact() {
        assertEquals("46", binary(ActionType2.ADD, "12", "34"))
        assertEquals("-3", binary(ActionType2.SUBTRACT, "7", "10"))
        assertEquals("10", binary(ActionType2.MULTIPLY, "2.5", "4"))
        // 1.5 ÷ 7 gives a decimal of 34 significant digits; the last 2 of the repeating 142857
        // rounds up to 3 because an 8 follows.
        assertEquals("0.2142857142857142857142857142857143", binary(ActionType2.DIVIDE, "1.5", "7"))
    }

    @Test
    fun quotientOfWholeNumbersStaysAFraction() {
        // Two whole numbers divide exactly: 2 ÷ 6 comes back as the reduced fraction 1/3 rather
        // than 0.333….
        val third = engine.evaluateBinary(ActionType2.DIVIDE, null, n("2"), n("6"), false)
        assertTrue(CellRules.isFraction(third))
        assertEquals("1", text(CellRules.numeratorOf(third)))
        assertEquals("3", text(CellRules.denominatorOf(third)))
    }

    @Test
    fun fractionsAreComputedExactlyAndReduced() {
        fun op(op: ActionType2, a: Node, b: Node) = shown(engine.evaluateBinary(op, null, a, b, false))
        // 1/3 + 1/6 = 3/6, reduced to 1/2; (2/3)^−2 = (3/2)² = 9/4; a whole result such as 1/3 · 3
        // is written without a denominator.
        assertEquals("1", op(ActionType2.MULTIPLY, f(1, 3), n("3")))
        assertEquals("1/2", op(ActionType2.ADD, f(1, 3), f(1, 6)))
        assertEquals("-1/6", op(ActionType2.SUBTRACT, f(1, 3), f(1, 2)))
        assertEquals("3/2", op(ActionType2.DIVIDE, f(1, 3), f(2, 9)))
        assertEquals("9/4", op(ActionType2.POWER, f(2, 3), n("-2")))
        assertEquals("-1/3", shown(engine.evaluateUnary(ActionType2.NEGATE, null, f(1, 3))))
    }

    @Test
    fun aFractionMeetingADecimalOrAFunctionIsTakenAsItsValue() {
        // A decimal operand turns the sum into a decimal: 1/3 + 0.5 rounded to 34 digits, the last
        // 3 kept because the next digit is also 3.
        assertEquals("0.8333333333333333333333333333333333", shown(engine.evaluateBinary(ActionType2.ADD, null, f(1, 3), n("0.5"), false)))
        // √(1/4) and log(1/100) come back as the decimals 0.5 and −2, while ABS keeps −1/3 exact
        // as 1/3.
        assertEquals("0.5", shown(engine.evaluateUnary(ActionType2.SQRT, null, f(1, 4))))
        assertEquals("-2", shown(engine.evaluateUnary(ActionType2.LOG, null, f(1, 100))))
        assertEquals("1/3", shown(engine.evaluateUnary(ActionType2.ABS, null, f(-1, 3))))
    }

    @Test
    fun fractionToggleShowsAResultAsFractionMixedNumberOrDecimal() {
        // Formats through an Evaluator given only the engine and a display policy: FRACTION turns
        // 0.25 into 1/4, and MIXED turns 1.75 and −7/4 into 1 3/4 and −1 3/4, with the sign on the
        // whole part.
        fun display(policy: Policy, node: Node) = shown(Evaluator(engine, null, policy, null, null, null).also { it.simplify = true }.format(node))
        assertEquals("1/4", display(Policy.FRACTION, n("0.25")))
        assertEquals("0.25", display(Policy.PLAIN, f(1, 4)))
        assertEquals("1 3/4", display(Policy.MIXED, n("1.75")))
        assertEquals("-1 3/4", display(Policy.MIXED, f(-7, 4)))
        // PLAIN writes 1/3 as 34 rounded digits.
        assertEquals("0.3333333333333333333333333333333333", display(Policy.PLAIN, f(1, 3)))
        // unsimplified 6/3 as a mixed number is the whole number 2
        assertEquals("2", shown(Evaluator(engine, null, Policy.MIXED, null, null, null).also { it.simplify = false }.format(f(6, 3))))
    }

    @Test
    fun typedFractionsAndMixedNumbersKeepTheirExactValue() {
        // Evaluates the node as typed input is evaluated and reads the result stored on it: 2/6
        // gives 1/3, and the mixed number 2 1/3 gives the improper 7/3 (2·3 + 1 = 7).
        fun typed(node: Node): String {
            val editor = Editor(null)
            editor.evaluator = engine
            editor.expression = node
            editor.run()
            return shown(node.getResult()!!)
        }
        assertEquals("1/3", typed(f(2, 6)))
        assertEquals("7/3", typed(CellRules.mixedFraction(n("2"), n("1"), n("3"))))
    }

    @Test
    fun bitwiseOperatorsOnWholeNumbersBindBelowAddition() {
        // 12 = 1100₂ and 10 = 1010₂, so AND is 1000₂ = 8, OR is 1110₂ = 14 and XOR is 0110₂ = 6; a
        // negative operand is out of range and 2.5 is not an integer.
        assertEquals("8", binary(ActionType2.BITWISE_AND, "12", "10"))
        assertEquals("14", binary(ActionType2.BITWISE_OR, "12", "10"))
        assertEquals("6", binary(ActionType2.BITWISE_XOR, "12", "10"))
        assertEquals(ErrorCode.OUT_OF_RANGE, error { binary(ActionType2.BITWISE_AND, "-1", "3") })
        assertEquals(ErrorCode.NOT_INTEGER, error { binary(ActionType2.BITWISE_OR, "2.5", "1") })
        // The precedence values place the bitwise operators below subtraction and above EVALUATE.
        assertTrue(ActionType2.BITWISE_XOR.precedence() < ActionType2.SUBTRACT.precedence())
        assertTrue(ActionType2.BITWISE_AND.precedence() > ActionType2.EVALUATE.precedence())
    }

    @Test
    fun percentSignSquareAndReciprocal() {
        // PERCENT divides by 100, so 50 gives 0.5; RECIPROCAL of 4 is read back as the number
        // 0.25.
        assertEquals("0.5", unary(ActionType2.PERCENT, "50"))
        assertEquals("-5", unary(ActionType2.NEGATE, "5"))
        assertEquals("9", unary(ActionType2.SQUARE, "-3"))
        assertEquals("0.25", unary(ActionType2.RECIPROCAL, "4"))
    }

    @Test
    fun rootsAndPowersAreTakenTo34Digits() {
        // √2 and 2^0.5 agree in all 34 digits, and TEN_POWER of 0.5 is √10; odd roots of negative
        // numbers stay real: ∛−27 = −3, and NTH_ROOT takes the index second, so (−8, 3) gives −2.
        assertEquals("1.414213562373095048801688724209698", unary(ActionType2.SQRT, "2"))
        assertEquals("1.5", unary(ActionType2.SQRT, "2.25"))
        assertEquals("-3", unary(ActionType2.CUBE_ROOT, "-27"))
        assertEquals("-2", binary(ActionType2.NTH_ROOT, "-8", "3"))
        assertEquals("1.414213562373095048801688724209698", binary(ActionType2.POWER, "2", "0.5"))
        assertEquals("3.162277660168379331998893544432719", unary(ActionType2.TEN_POWER, "0.5"))
        assertEquals("1024", binary(ActionType2.POWER, "2", "10"))
    }

    @Test
    fun complexModeKeepsTheEvenRootOfANegativeNumber() {
        // With complex mode on, √−1 raises no error and is kept as a POWER node, and the IMAGINARY
        // constant stays an IMAGINARY operator instead of a number.
        engine.setComplexEnabled(true)
        val root = engine.evaluateUnary(ActionType2.SQRT, null, n("-1"))
        assertTrue(CellRules.isOperator(root, ActionType2.POWER))
        assertTrue(CellRules.isOperator(engine.evaluateConstant(ActionType2.IMAGINARY, null), ActionType2.IMAGINARY))
    }

    @Test
    fun factorialOfWholeNumbers() {
        // 5! = 120; the factorial of 2.5 is refused with NOT_INTEGER.
        assertEquals("120", unary(ActionType2.FACTORIAL, "5"))
        assertEquals(ErrorCode.NOT_INTEGER, error { unary(ActionType2.FACTORIAL, "2.5") })
    }

    @Test
    fun logarithmsAndExponential() {
        // LN 2 has 34 digits ending …1766, which DecimalMathTest's shorter prefix …176 also
        // matches; LOG is base 10, and LOG_BASE takes the base second, so (8, 2) gives 3.
        assertEquals("0.6931471805599453094172321214581766", unary(ActionType2.LN, "2"))
        assertEquals("3", unary(ActionType2.LOG, "1000"))
        assertEquals("3", binary(ActionType2.LOG_BASE, "8", "2"))
        assertEquals("2.718281828459045235360287471352662", unary(ActionType2.EXP, "1"))
    }

    @Test
    fun trigonometryInTheEnginesAngleUnit() {
        // In degrees sin 30, cos 60 and tan 45 come out exact and cos 90 is exactly 0; the unit
        // stays set until changed, and since gradians have 400 to a turn, sin 100 is 1.
        engine.setAngleUnit(AngleUnit.DEG)
        assertEquals("0.5", unary(ActionType2.SIN, "30"))
        assertEquals("0.5", unary(ActionType2.COS, "60"))
        assertEquals("1", unary(ActionType2.TAN, "45"))
        assertEquals("0", unary(ActionType2.COS, "90"))
        assertEquals("30", unary(ActionType2.ARCSIN, "0.5"))
        assertEquals("60", unary(ActionType2.ARCCOS, "0.5"))
        assertEquals("45", unary(ActionType2.ARCTAN, "1"))
        engine.setAngleUnit(AngleUnit.GRAD)
        assertEquals("1", unary(ActionType2.SIN, "100"))
        engine.setAngleUnit(AngleUnit.RAD)
        assertEquals("0.841470984807896506652502321630299", unary(ActionType2.SIN, "1"))
    }

    @Test
    fun hyperbolicFunctions() {
        // ARSINH of −10^30 is close to −ln(2·10^30) = −(ln 2 + 30 ln 10) ≈ −69.77, still given to
        // full precision for so large an argument; ARTANH 0.5 = ½ ln 3.
        assertEquals("1.175201193643801456882381850595601", unary(ActionType2.SINH, "1"))
        assertEquals("0", unary(ActionType2.ARCOSH, "1"))
        assertEquals("-69.7706999703813158299569757619891", unary(ActionType2.ARSINH, "-1E+30"))
        assertEquals("0.5493061443340548456976226184612629", unary(ActionType2.ARTANH, "0.5"))
    }

    @Test
    fun constantsAndAngleConversionTo34Digits() {
        // 180° converts to π in radians, and 100 gradians to 100 · 360/400 = 90°.
        assertEquals("3.141592653589793238462643383279503", text(engine.evaluateConstant(ActionType2.PI, null)))
        assertEquals("2.718281828459045235360287471352662", text(engine.evaluateConstant(ActionType2.EULER, null)))
        assertEquals("3.141592653589793238462643383279503", text(engine.convertAngle(n("180"), AngleUnit.DEG, AngleUnit.RAD)))
        assertEquals("90", text(engine.convertAngle(n("100"), AngleUnit.GRAD, AngleUnit.DEG)))
    }

    @Test
    fun divisionByZeroIsAnArithmeticError() {
        // A zero divisor gives ARITHMETIC whether it comes from DIVIDE, from RECIPROCAL or from
        // dividing an exact fraction.
        assertEquals(ErrorCode.ARITHMETIC, error { binary(ActionType2.DIVIDE, "1", "0") })
        assertEquals(ErrorCode.ARITHMETIC, error { unary(ActionType2.RECIPROCAL, "0") })
        assertEquals(ErrorCode.ARITHMETIC, error { engine.evaluateBinary(ActionType2.DIVIDE, null, f(1, 3), n("0"), false) })
    }

    @Test
    fun argumentsOutsideTheRealDomainAreErrors() {
        // an even root of a negative number has a complex value (as Evaluator2 and the solver name it); the others none
        engine.setAngleUnit(AngleUnit.DEG)
        // Without complex mode, √−1 reports COMPLEX_RESULT, while ln 0, log −1, arcsin 2 and tan
        // 90° have no value and report DOMAIN_ERROR; tan 90 falls in that group only because
        // degrees were set first.
        assertEquals(ErrorCode.COMPLEX_RESULT, error { unary(ActionType2.SQRT, "-1") })
        assertEquals(ErrorCode.DOMAIN_ERROR, error { unary(ActionType2.LN, "0") })
        assertEquals(ErrorCode.DOMAIN_ERROR, error { unary(ActionType2.LOG, "-1") })
        assertEquals(ErrorCode.DOMAIN_ERROR, error { unary(ActionType2.ARCSIN, "2") })
        assertEquals(ErrorCode.DOMAIN_ERROR, error { unary(ActionType2.TAN, "90") })
    }

    @Test
    fun anEvaluatedOperandCarriesItsResultForTheController() {
        // Runs 2 + 3 through an Editor and checks that the result and error code are left on the
        // operation node itself; compareTo ignores the scale, so 5 and 5.0 both pass.
        val node = CellRules.makeOperation(n("2"), ActionType2.ADD, n("3"))
        val editor = Editor(null)
        editor.evaluator = engine
        editor.expression = node
        editor.run()
        assertEquals(ErrorCode.OK, node.getErrorCode())
        assertEquals(0, CellRules.getBigDecimal(node.getResult()).compareTo(BigDecimal(5)))
    }
}
