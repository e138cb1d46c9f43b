package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

/** The symbolic engine ([Evaluator2] as [Builder]): numeric evaluation, derivatives and equation solving. */
@RunWith(AppTestRunner::class)
class SymbolicEngineTest {
    private val engine = Evaluator2()

    private fun n(v: Int): Node = CellRules.createNumber(v)
    private fun x(): Node = CellRules.createSymbol("x")
    private fun value(node: Node): String = CellRules.getBigDecimal(node).stripTrailingZeros().toPlainString()

    // x^2 + 3·x as the engine builds it
    private fun polynomial(): Node = engine.add(engine.power(x(), n(2)), engine.multiply(n(3), x()))

    @Test
    fun evaluatesATreeWithAVariable() {
        // a symbol is an operation node without operands: the evaluator reads its value
        engine.setVariable("x", 2.0)
        assertEquals(10.0, engine.evaluate(polynomial()).real, 1e-12)
        engine.setVariable("x", 0.5)
        val sinPlusOne = CellRules.makeOperation(CellRules.createOperator(ActionType2.SIN, x()), ActionType2.ADD, n(1))
        assertEquals(1.479425538604203, engine.evaluate(sinPlusOne).real, 1e-12)
    }

    @Test
    fun imaginaryValuesEvaluateOnlyInComplexMode() {
        val i = engine.evaluateConstant(ActionType2.IMAGINARY, null)
        val root = CellRules.createOperator(ActionType2.SQRT, n(-4))
        engine.setComplexEnabled(true)
        assertEquals(ComplexDouble(0.0, 1.0), engine.evaluate(i))
        assertEquals(2.0, engine.evaluate(root).imaginary, 1e-12)
        engine.setComplexEnabled(false)
        for (value in listOf(i, root)) {
            try {
                engine.evaluate(value)
                fail("i and √−4 have no real value")
            } catch (e: CalcException) {
                assertEquals(ErrorCode.COMPLEX_RESULT, e.error)
            }
        }
    }

    @Test
    fun derivativeOfAPolynomialAtAPoint() {
        // d/dx (x^2 + 3x) = 2x + 3, at x = 2: 7 (a power is base first; the power of numbers folds)
        val p = polynomial()
        assertEquals("7", value(engine.differentiate(p.copy(true), x(), n(2), p)))
    }

    @Test
    fun derivativeOfATypedChainFollowsPrecedence() {
        // x^2 + 3 × x as typed: one flat chain
        val typed = ExpressionChain().also {
            it.appendOperand(engine.power(x(), n(2))); it.appendOperator(ActionType2.ADD)
            it.appendOperand(n(3)); it.appendOperator(ActionType2.MULTIPLY); it.appendOperand(x())
        }
        assertEquals("7", value(engine.differentiate(typed.copy(true), x(), n(2), typed)))
    }

    @Test
    fun xOverItsAbsoluteValueHasNoDerivativeAtZero() {
        val typed = ExpressionChain().also {
            it.appendOperand(x()); it.appendOperator(ActionType2.DIVIDE); it.appendOperand(CellRules.createOperator(ActionType2.ABS, x()))
        }
        try {
            engine.differentiate(typed.copy(true), x(), n(0), typed)
            fail("no derivative at 0")
        } catch (e: CalcException) {
            assertEquals(ErrorCode.UNDEFINED_DERIVATIVE, e.error)
        }
    }

    @Test
    fun solvesALinearEquation() {
        // 2x + 3 = 7
        val left = engine.add(engine.multiply(n(2), x()), n(3))
        assertEquals(listOf("2"), EquationSolver(engine).solve(NodePair2(left, n(7)), "x").map { value(it) })
    }

    @Test
    fun solvesAQuadraticTypedAsOneChain() {
        // x^2 − 5 × x + 6 = 0: the terms of a flat chain split at + and −
        val typed = ExpressionChain().also {
            it.appendOperand(engine.power(x(), n(2))); it.appendOperator(ActionType2.SUBTRACT)
            it.appendOperand(n(5)); it.appendOperator(ActionType2.MULTIPLY); it.appendOperand(x())
            it.appendOperator(ActionType2.ADD); it.appendOperand(n(6))
        }
        assertEquals(3, engine.termCount(typed))
        assertEquals(listOf("3", "2"), EquationSolver(engine).solve(NodePair2(typed, n(0)), "x").map { value(it) })
    }

    @Test
    fun sumsStayOneFlatChain() {
        // the solver's degree reads the operands of one chain: 2·x + 3 − 7 has degree 1
        val difference = engine.subtract(engine.add(engine.multiply(n(2), x()), n(3)), n(7))
        assertEquals(1, Solver(engine).degreeOf(difference, "x"))
        // a sum subtracted stays a chain of its own: 1 − (x + 1) is −x
        val nested = engine.subtract(n(1), engine.add(x(), n(1)))
        engine.setVariable("x", 5.0)
        assertEquals(-5.0, engine.evaluate(nested).real, 1e-12)
    }

    // the solution set of a relation as the candidate list asks for it, written (a, b) / [a, b] with ∞
    private fun solutionSet(left: Node, relation: ActionType2, right: Node): String {
        val found = Finder(engine).find(listOf(CellRules.makeOperation(left, relation, right)), "x")!!
        val intervals = if (found is IntervalExpression) listOf(found) else (0 until found.getChildCount()).map { found.getChildAt(it) }
        return intervals.joinToString(" ") {
            val i = it as IntervalExpression
            fun bound(b: Node?) = if (CellRules.isVariableOperator(b)) "∞" else if (CellRules.isFractionGroup(b)) "-∞" else value(b!!)
            (if (i.isLowerClosed()) "[" else "(") + bound(i.getLowerBound()) + ", " + bound(i.getUpperBound()) + (if (i.isUpperClosed()) "]" else ")")
        }
    }

    @Test
    fun solvesALinearInequality() {
        // 2x + 1 > 5: x > 2 (the open bounds are infinity nodes, the real line split at the root)
        assertEquals("(2, ∞)", solutionSet(engine.add(engine.multiply(n(2), x()), n(1)), ActionType2.GREATER, n(5)))
    }

    @Test
    fun quadraticInequalityKeepsTheRightIntervalsAndBounds() {
        // x^2 − 5x + 6: negative between its roots (tested at the midpoint), ≥ 0 outside with the roots included
        val quadratic = engine.add(engine.subtract(engine.power(x(), n(2)), engine.multiply(n(5), x())), n(6))
        assertEquals("(2, 3)", solutionSet(quadratic, ActionType2.LESS, n(0)))
        assertEquals("(-∞, 2] [3, ∞)", solutionSet(quadratic, ActionType2.GREATER_OR_EQUAL, n(0)))
    }

    @Test
    fun aDoubleRootSplitsTheLineOnce() {
        val split = RuleEvaluator(engine).resolveSteps(Finder(engine).initialState(), listOf(n(1), n(1)), "x")!!
        assertEquals(2, split.tokens.size)
    }

    @Test
    fun periodicSolutionsOutsideTheRangeMoveIntoIt() {
        // the range [0, 10] has length 10: −1 moves up to 9, 12 down to 2
        val shifted = RuleEvaluator(engine).expandRange(listOf(CellRules.makeAssignment("x", n(-1)), CellRules.makeAssignment("x", n(12))), n(0), n(10), "x")!!
        assertEquals(listOf("9", "2"), shifted.map { value(CellRules.extractValue(it)!!) })
    }

    @Test
    fun periodOfPeriodicSolutions() {
        // x = π/6 + 2π·n (sin x = 0.5) and x = π/4 + π·n (tan x = 1): the common period is 2π
        val pi = engine.pi()
        val parameter = CellRules.createSymbol("_n")
        val sine = CellRules.makeAssignment("x", engine.add(engine.divide(pi, n(6)), engine.multiply(engine.multiply(n(2), pi), parameter)))
        val tangent = CellRules.makeAssignment("x", engine.add(engine.divide(pi, n(4)), engine.multiply(pi, parameter)))
        assertTrue(Builder.isPeriodicSet(listOf(sine, tangent)))
        assertFalse(Builder.isPeriodicSet(listOf(CellRules.makeAssignment("x", n(2)))))
        val period = SimplifyEngine.findPeriod(engine, listOf(sine, tangent))!!
        assertEquals(2 * Math.PI, CellRules.getBigDecimal(period).toDouble(), 1e-12)
    }

    private fun roots(left: Node): List<Node> = EquationSolver(engine).solve(NodePair2(left, n(0)), "x")

    @Test
    fun productsAndPowersOfSumsAreMultipliedOutBeforeSolving() {
        // (x − 1)·(x + 3) = 0 and (x − 1)^2 − 4 = 0
        val product = engine.multiply(engine.subtract(x(), n(1)), engine.add(x(), n(3)))
        assertEquals(setOf("1", "-3"), roots(product).map { value(it) }.toSet())
        val square = engine.subtract(CellRules.power(engine.subtract(x(), n(1)), n(2)), n(4))
        assertEquals(setOf("3", "-1"), roots(square).map { value(it) }.toSet())
        // typed chains: x ÷ 2 ^ 2 − 1 = 0 divides by 4; x ^ 2 ^ 2 is x^4; x ^ y is no polynomial
        fun chain(vararg parts: Any) = ExpressionChain().also { c -> for (p in parts) if (p is ActionType2) c.appendOperator(p) else c.appendOperand(p as Node) }
        assertEquals(listOf("4"), roots(chain(x(), ActionType2.DIVIDE, n(2), ActionType2.POWER, n(2), ActionType2.SUBTRACT, n(1))).map { value(it) })
        engine.setVariable("x", 2.0)
        engine.setVariable("y", 3.0)
        assertEquals(16.0, engine.evaluate(engine.expand(chain(x(), ActionType2.POWER, n(2), ActionType2.POWER, n(2)))).real, 1e-12)
        assertEquals(8.0, engine.evaluate(engine.expand(chain(x(), ActionType2.POWER, CellRules.createSymbol("y")))).real, 1e-12)
    }

    @Test
    fun theRealCubeRootOfEightIsTwo() {
        // x^3 − 8 = 0: the root's exact coefficients fold, (−1/3)·(−6) is 2
        assertEquals(listOf("2"), roots(engine.subtract(engine.power(x(), n(3)), n(8))).map { value(it) })
    }

    @Test
    fun numericRootOfALinearPolynomial() {
        // −6 + 2x, coefficients from the constant up: the root is 3
        val roots = Solver(engine).complexRoots(listOf(ComplexDouble(-6.0, 0.0), ComplexDouble(2.0, 0.0)))
        assertEquals(listOf(ComplexDouble(3.0, 0.0)), roots)
    }

    @Test
    fun xSquaredPlusOneHasRootsOnlyInComplexMode() {
        val left = engine.add(engine.power(x(), n(2)), n(1))
        try {
            roots(left)
            fail("no real root")
        } catch (e: CalcException) {
            assertEquals(ErrorCode.NO_SOLUTION, e.error)
        }
        engine.setComplexEnabled(true)
        // ±√−4 / 2 (= ±i)
        val root = engine.root(n(-4), n(2))
        assertEquals(listOf(engine.divide(root, n(2)), engine.divide(engine.negate(root), n(2))), roots(left))
    }
}
