package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import java.math.BigDecimal

/** Bounded integral, polynomial division and factorisation, cross product, linear regression, graph and prime factor items. */
@RunWith(AppTestRunner::class)
class CalculusTest {
    private val engine = Evaluator2()
    private val matrices = MatrixOps(engine)

    private fun n(v: Int): Node = CellRules.createNumber(v)
    private fun x(): Node = CellRules.createSymbol("x")
    private fun value(node: Node): String = CellRules.getBigDecimal(node).stripTrailingZeros().toPlainString()

    private fun row(vararg v: Int): Grid {
        val g = Grid()
        g.resize(1, v.size)
        for (i in v.indices) g.setCellAt(0, i, n(v[i]))
        return g
    }

    private fun cells(g: Node): List<String> = (0 until (g as Grid).columnCount(false)).map { value(g.getCellAt(0, it)) }

    /** [node] in x at the point [at], as the double evaluator computes it. */
    private fun at(node: Node, at: Double): Double {
        engine.setVariable("x", at)
        return engine.evaluate(node).real
    }

    private fun error(job: () -> Unit): ErrorCode =
        try {
            job()
            fail("expected an error")
            ErrorCode.OK
        } catch (e: CalcException) {
            e.error
        }

    @Test
    fun boundedIntegralOfAPolynomial() {
        // ∫0..1 x² dx = 1/3, entry by entry of a matrix
        val square = Grid().also { it.resize(1, 1); it.setCellAt(0, 0, engine.power(x(), n(2))) }
        val integral = matrices.applyNamedOperationRange(square, "x", n(0), n(1)) as Grid
        assertEquals(1.0 / 3, CellRules.getBigDecimal(integral.getCellAt(0, 0)).toDouble(), 1e-12)
        // an exact fraction in the integrand: ∫0..2 (1/2)·x dx = 1
        val half = CellRules.fraction(n(1), n(2))
        assertEquals(1.0, CellRules.getBigDecimal(engine.applyWithSymbolRange(engine.multiply(half, x()), x(), n(0), n(2))).toDouble(), 1e-12)
        // the bounds swapped change the sign; a bound that is no number is an invalid range
        assertEquals(-1.0 / 3, CellRules.getBigDecimal(engine.applyWithSymbolRange(engine.power(x(), n(2)), x(), n(1), n(0))).toDouble(), 1e-12)
        assertEquals(ErrorCode.INVALID_RANGE, error { engine.applyWithSymbolRange(x(), x(), x(), n(1)) })
    }

    @Test
    fun polynomialDivisionWithoutRemainder() {
        // (x² − 1) ÷ (x − 1) = x + 1 remainder 0
        val q = engine.divide(engine.subtract(engine.power(x(), n(2)), n(1)), engine.subtract(x(), n(1)), null, false)!!
        assertEquals(4.0, at(q.quotient, 3.0), 1e-12)
        assertEquals(-1.0, at(q.quotient, -2.0), 1e-12)
        assertEquals("0", value(q.getRemainder()))
    }

    @Test
    fun polynomialDivisionKeepsTheRemainder() {
        // (2x³ + x + 5) ÷ (x² + 1) = 2x remainder −x + 5
        val dividend = engine.add(engine.add(engine.multiply(n(2), engine.power(x(), n(3))), x()), n(5))
        val divisor = engine.add(engine.power(x(), n(2)), n(1))
        assertFalse(engine.isDivisible(divisor, dividend, false))
        val q = engine.divide(dividend, divisor, null, false)!!
        assertEquals(6.0, at(q.quotient, 3.0), 1e-12)
        assertEquals(2.0, at(q.getRemainder(), 3.0), 1e-12)
        assertEquals(null, engine.divide(divisor, dividend, null, false))
    }

    @Test
    fun factorisationOfAQuadratic() {
        // x² − 5x + 6 = (x − 2)(x − 3)
        val solver = Solver(engine)
        val quadratic = engine.add(engine.subtract(engine.power(x(), n(2)), engine.multiply(n(5), x())), n(6))
        val factors = solver.factorize(quadratic, "x")!!
        assertEquals(setOf(listOf(-2.0, 1.0), listOf(-3.0, 1.0)), factors.entries().map { it.coefficients() }.toSet())
        assertEquals(0.0, at(solver.toExpression(factors, "x"), 2.0), 1e-12)
        assertEquals(2.0, at(solver.toExpression(factors, "x"), 4.0), 1e-12)
        // a common factor is kept apart: 2x² − 8 = 2(x − 2)(x + 2)
        val scaled = solver.factorize(engine.subtract(engine.multiply(n(2), engine.power(x(), n(2))), n(8)), "x")!!
        assertEquals("2", value(scaled.factor()))
        assertEquals(setOf(listOf(-2.0, 1.0), listOf(2.0, 1.0)), scaled.entries().map { it.coefficients() }.toSet())
        assertEquals(10.0, at(solver.toExpression(scaled, "x"), 3.0), 1e-12)
    }

    @Test
    fun crossProductOfThreeVectors() {
        assertEquals(listOf("0", "0", "1"), cells(matrices.crossProduct(row(1, 0, 0), row(0, 1, 0))))
        assertEquals(listOf("-3", "6", "-3"), cells(matrices.crossProduct(row(1, 2, 3), row(4, 5, 6))))
        assertEquals(ErrorCode.CROSS_PRODUCT_DIMENSION, error { matrices.crossProduct(row(1, 2), row(3, 4)) })
        assertEquals(ErrorCode.NOT_A_VECTOR, error { matrices.crossProduct(n(1), row(1, 2, 3)) })
    }

    @Test
    fun linearRegressionOfADataList() {
        // (1, 2), (2, 4), (3, 6): slope 2, intercept 0; (0, 1), (1, 3), (2, 2): slope 0.5, intercept 1.5
        val stats = NumericEngine(engine)
        fun pairs(vararg xy: Int) = Grid().also { g ->
            g.resize(2, xy.size / 2)
            for (i in 0 until xy.size / 2) { g.setCellAt(0, i, n(xy[2 * i])); g.setCellAt(1, i, n(xy[2 * i + 1])) }
        }
        fun fit(vararg xy: Int) = stats.linearCoefficients(pairs(*xy), engine)
        val line = fit(1, 2, 2, 4, 3, 6)
        assertEquals("2", value(line.beta))
        assertEquals("0", value(line.alpha))
        // the detail items on the fitted line: coefficient of determination and correlation 1
        // (√ of the exact variances leaves fractions in the correlation, which the double evaluator works out)
        val data = pairs(1, 2, 2, 4, 3, 6)
        assertEquals(1.0, CellRules.getBigDecimal(stats.rSquared(data, stats.linearFit(data))).toDouble(), 1e-12)
        assertEquals(1.0, engine.evaluate(stats.pairCorrelation(data)).real, 1e-12)
        val scattered = fit(0, 1, 1, 3, 2, 2)
        assertEquals(0.5, CellRules.getBigDecimal(scattered.beta).toDouble(), 1e-12)
        assertEquals(1.5, CellRules.getBigDecimal(scattered.alpha).toDouble(), 1e-12)
    }

    /** [item] over the result [root], evaluated first as the display holds it, in the engine's session. */
    private fun <T : DetailBase> item(root: Node, make: (Node) -> T): T {
        Editor(engine, root, null).run()
        return make(root).also { it.setSession(engine) }
    }

    @Test
    fun graphOfSineSamplesThroughTheEvaluator() {
        // the detail graph of sin x: one branch in x, sampled over [−π, π]
        val graph = item(CellRules.createOperator(ActionType2.SIN, x())) { ExpressionRoots(it) }
        assertTrue(graph.isLoadable)
        assertEquals("x", graph.variable)
        val sine = graph.getResults()!!.single().items.single().expression!!
        val xs = listOf(-Math.PI, -Math.PI / 2, 0.0, Math.PI / 2, Math.PI)
        assertEquals(listOf(0.0, -1.0, 0.0, 1.0, 0.0), xs.map { Math.round(graph.evaluateAt(sine, it) * 1e12) / 1e12 + 0.0 })
        // no break points in sin x; a point outside the domain (ln of −1) is a gap, not an error
        assertEquals(emptyList<Double>(), graph.getResults()!!.single().items.single().tokens)
        assertTrue(graph.evaluateAt(CellRules.createOperator(ActionType2.LN, x()), -1.0).isNaN())
    }

    @Test
    fun primeFactorsItem() {
        // 360 = 2^3·3^2·5
        fun factors(v: Long) = item(CellRules.createNumber(java.math.BigDecimal.valueOf(v))) { PercentResult(it, NumberBase.DECIMAL) }
        val item = factors(360).also { it.setResultFlag(true) }  // results loaded at once, as the list's strict setting does
        assertTrue(item.isLoadable)
        val product = item.getResult() as ExpressionChain
        assertEquals(listOf("2^3", "3^2", "5"), (0 until product.childCount).map {
            val f = product.operandAt(it)
            if (CellRules.isFunction(f)) value(f.getChildAt(0)) + "^" + value(f.getChildAt(1)) else value(f)
        })
        assertEquals(360.0, engine.evaluate(product).real, 1e-9)
        // the list's other items are handed copies of the result, not the stored one
        assertNotSame(product, item.getNodeList()!!.single())
        // 1 and numbers from the factorisation's bound 10^12 on are refused
        assertFalse(factors(1).isLoadable)
        assertTrue(factors(999_999_999_989).isLoadable)
        assertFalse(factors(1_000_000_000_000).isLoadable)
    }

    @Test
    fun wordResultOfAFractionTakesItsRoundedWholeNumber() {
        val item = item(CellRules.createNumber(BigDecimal("123.4"))) { ModeResult(it, NumberBase.DECIMAL, false) }.also { it.setResultFlag(true) }
        assertEquals("123", value(item.getResult()!!))
    }

    @Test
    fun resultInAnotherBaseOnlyWhenItFits() {
        // the HEX item of the default word size (four hex digits): 65535 fits, 65536 and 10^30 don't
        val hex = BaseConversionTask(n(1), NumberBase.DECIMAL, NumberBase.HEX)
        fun fits(v: String) = hex.isWithinBase(CellRules.createNumber(BigDecimal(v)), NumberBase.HEX)
        assertTrue(fits("65535"))
        assertFalse(fits("65536"))
        assertFalse(fits("1E30"))
    }
}
