package android.core

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/** Complex arithmetic in doubles and evaluation of nodes to complex numbers, another name of [Evaluator2]. */
typealias ComplexMath = Evaluator2

/** A complex evaluator working in doubles ([Precision.DOUBLE] is the only precision it has). */
fun ComplexMath(precision: Precision): Evaluator2 = Evaluator2()

/** |[x]| (see [Evaluator2.magnitude]). */
fun Evaluator2.abs(x: ComplexDouble): Double = magnitude(x)

/** The [n]-th root of [x] (see [Evaluator2.root]). */
fun Evaluator2.nthRoot(x: ComplexDouble, n: Double): ComplexDouble = root(x, ComplexDouble(n, 0.0))

/** The value of [node] (see [Evaluator2.evaluate]). */
fun Evaluator2.evaluateNode(node: Node): ComplexDouble = evaluate(node)

/** Strict mode: when off, odd roots of negative reals give the real root (see [Evaluator2.principal]). */
fun Evaluator2.setStrict(strict: Boolean) {
    principal = strict
}

/** The real number [x] as a complex number. */
fun Evaluator2.toComplex(x: Double): ComplexDouble = ComplexDouble(x, 0.0)

/** Can [node] be evaluated by this evaluator (see [Evaluator2.isAllowedExpression])? */
fun Evaluator2.supports(node: Node): Boolean = isAllowedExpression(node)

/** [x] rounded to [digits] significant digits. */
fun Evaluator2.Companion.round(x: Double, digits: Int): Double {
    if (x.isNaN() || x.isInfinite() || x == 0.0) return x
    return BigDecimal(x).round(MathContext(digits, RoundingMode.HALF_EVEN)).toDouble()
}

/** Is [x] a whole number exactly? */
fun Evaluator2.Companion.isExactInteger(x: Double): Boolean = !x.isNaN() && !x.isInfinite() && x == Math.floor(x)

/** [x] with parts that are negligible against the other part set to zero. */
fun Evaluator2.Companion.normalize(x: ComplexDouble): ComplexDouble {
    val re = x.real
    val im = x.imaginary
    val scale = Math.max(Math.abs(re), Math.abs(im))
    val eps = scale * 1e-14
    return ComplexDouble(if (Math.abs(re) < eps) 0.0 else re, if (Math.abs(im) < eps) 0.0 else im)
}

/** The complex number [x] as a node: a number, or re + im·i. */
fun Evaluator2.Companion.toNode(evaluator: Any?, x: ComplexDouble): Node {
    val re = CellRules.fromDouble(round(x.real, 15))
    if (x.imaginary == 0.0) return re
    val im = CellRules.makeOperation(
        CellRules.fromDouble(round(x.imaginary, 15)), ActionType2.IMPLICIT_MULTIPLY,
        CellRules.createOperatorNode(ActionType2.IMAGINARY)
    )
    if (x.real == 0.0) return im
    return CellRules.makeOperation(re, ActionType2.ADD, im)
}

/** Converts doubles to number nodes (read as `ComplexMath.converter`). */
val Evaluator2.Companion.converter: Evaluator2.Companion get() = this

/** The double [x] as a number node. */
fun Evaluator2.Companion.toNumberValue(engine: Any?, x: Double): Node = CellRules.fromDouble(x)

/** The real [n]-th root of [x] (odd roots of negative values are negative). */
fun Evaluator2.nthRoot(x: Double, n: Double): Double =
    if (x < 0 && Evaluator2.isNotEven(n)) -Math.pow(-x, 1.0 / n) else Math.pow(x, 1.0 / n)
