/*
 * Evaluates a tree of calculator nodes to a ComplexDouble, walking it recursively from evaluate
 * through evaluateNode to handlers for numbers, operator sequences and function containers.
 * Sequences are reduced with two stacks, one of operands and one of operators, so that precedence
 * and left-to-right order hold. Each arithmetic and function helper can consult shared settings:
 * angleUnit for trigonometry, complexAllowed and principal for roots and powers, and
 * checkMagnitude for cancellation tracking. The inexact flag carries across calls until
 * evaluateFresh clears it. evaluateToDouble turns off complex results for one evaluation and
 * restores the setting afterwards, even if evaluation throws.
 */
package android.core

import kotlin.math.E
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.acos
import kotlin.math.acosh
import kotlin.math.asin
import kotlin.math.asinh
import kotlin.math.atan
import kotlin.math.atanh
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.math.tanh

class Evaluator2 {

    /**
     * Trig functions read their argument in this unit, and inverse trig functions return their
     * result in it.
     */
    var angleUnit = AngleUnit.RADIANS
    /**
     * While true, checkRealResult lets nonzero imaginary parts through unless a caller passes
     * complexOK = true.
     */
    var complexAllowed = true

    /**
     * Built on first use by isAllowedExpression and never changed afterwards.
     */
    private var allowedFunctions: HashSet<NodeType>? = null
    /**
     * Values for VARIABLE leaves, keyed by label; setVariable replaces any earlier value under the
     * same name.
     */
    private val variables = HashMap<String, ComplexDouble>()
    private var overflowed: Boolean = false
    /**
     * Only evaluateFresh resets it, so it stays set across plain evaluate calls.
     */
    var inexact = false  // Has catastrophic cancellation been detected?
        private set
    /**
     * Gates checkCancellation; while false, add and subtract never touch inexact.
     */
    var checkMagnitude = false
    var principal = false  // If false, odd roots of negative reals give the real root.

    /** Settings of the engine's node arithmetic (see BuilderSettings.kt). */
    @JvmField
    val builderState = BuilderState()

    /**
     * Sets the angle unit; the other settings keep their defaults.
     */
    constructor(unit: AngleUnit) {
        angleUnit = unit
    }

    constructor()

    fun clearVariables() {
        variables.clear()
    }

    // True if there are only allowed functions and variables.
    fun isAllowedExpression(node: Node): Boolean {
        // The allowed set is built lazily here, so calling isAllowed directly before this point
        // would fail on the null set.
        if (allowedFunctions == null) initAllowedFunctions()
        return isAllowed(node)
    }

    private fun initAllowedFunctions() {
        allowedFunctions = arrayOf(
            NodeType.ADD,
            NodeType.SUBTRACT,
            NodeType.MULTIPLY,
            NodeType.DIVIDE,
            NodeType.MOD,
            NodeType.VARIABLE,
            NodeType.PI,
            NodeType.E,
            NodeType.IMAGINARY_UNIT,
            NodeType.NEGATE,
            NodeType.SQUARE,
            NodeType.CUBE,
            NodeType.SQUARE_ROOT,
            NodeType.CUBE_ROOT,
            NodeType.RECIPROCAL,
            NodeType.EXP,
            NodeType.POW10,
            NodeType.LN,
            NodeType.LOG10,
            NodeType.SIGN,
            NodeType.ABS,
            NodeType.SIN,
            NodeType.COS,
            NodeType.TAN,
            NodeType.ASIN,
            NodeType.ACOS,
            NodeType.ATAN,
            NodeType.ACOT,
            NodeType.SINH,
            NodeType.COSH,
            NodeType.TANH,
            NodeType.ASINH,
            NodeType.ACOSH,
            NodeType.ATANH,
            NodeType.DEG_TO_RAD,
            NodeType.DEG_TO_GRAD,
            NodeType.RAD_TO_DEG,
            NodeType.RAD_TO_GRAD,
            NodeType.GRAD_TO_DEG,
            NodeType.GRAD_TO_RAD,
            NodeType.LAMBERT_W,
            NodeType.ROOT,
            NodeType.POWER,
            NodeType.LOG_BASE,
            NodeType.INFINITY
        ).toHashSet()
    }

    /**
     * Check the result of a subtraction or addition for possible catastrophic cancellation.
     * Sets [inexact] if the magnitudes of the operands differ by more than 12 orders of magnitude.
     *
     * @param x
     * @param y
     */
    private fun checkCancellation(x: ComplexDouble, y: ComplexDouble) {
        // Zeros and infinities are skipped because log10 of them is infinite, which would exceed
        // the 12-digit threshold on every call.
        if (checkMagnitude) {
            if (isZeroOf(x) || isZeroOf(y) ||
                isInfiniteOf(x) || isInfiniteOf(y)) return
            // Example: 1e15 + 1 gives |15 − 0| = 15 > 12, so inexact is set; the imaginary parts
            // are tested only when the real parts pass.
            if (abs(log10(abs(x.real)) - log10(abs(y.real))) > 12.0) {
                inexact = true
                return
            }
            if (abs(log10(abs(x.imaginary)) - log10(abs(y.imaginary))) > 12.0) {
                inexact = true
            }
        }
    }

    /**
     * Throws if x has a nonzero imaginary part.
     * While complex values are allowed the check is skipped, unless complexOK is true.
     */
    private fun checkRealResult(x: ComplexDouble, complexOK: Boolean = false) {
        // Example: with complexAllowed true, multiply passes (0,1)·(0,1) through unchecked, while
        // rootValue passes complexOK = true and so still rejects any imaginary part.
        if (complexAllowed && !complexOK) return
        if (x.imaginary != 0.0)
            throw CalcException(ErrorCode.COMPLEX_RESULT)
    }

    // Real-valued functions reject complex arguments.
    private fun requireReal(x: ComplexDouble) {
        if (x.imaginary != 0.0)
            throw CalcException(ErrorCode.UNSUPPORTED)
    }

    /**
     * Works on real inputs and throws COMPLEX_RESULT whatever complexAllowed is; an odd root of a
     * negative number can still return a real value through root.
     */
    fun rootValue(x: Double, y: Double): Double {
        val result = root(ComplexDouble(x, 0.0), ComplexDouble(y, 0.0))
        checkRealResult(result, true) // No complex results
        return result.real
    }

    fun setVariable(`var`: String, value: Double) {
        variables.put(`var`, ComplexDouble(value, 0.0))
    }

    fun setVariable(`var`: String, value: ComplexDouble) {
        variables.put(`var`, value)
    }

    /**
     * An unset label throws INVALID_EXPRESSION; a complex value throws COMPLEX_RESULT while
     * complex results are disallowed.
     */
    fun variableValue(ct: ContainerNode): ComplexDouble {
        val value = variables[ct.label] ?: throw CalcException(ErrorCode.INVALID_EXPRESSION)
        checkRealResult(value)
        return value
    }

    private fun applyOperator(x: ComplexDouble, op: NodeType, y: ComplexDouble): ComplexDouble {
        when (op) {
            NodeType.ADD -> return add(x, y)
            NodeType.SUBTRACT -> return subtract(x, y)
            NodeType.MULTIPLY -> return multiply(x, y)
            NodeType.DIVIDE -> return divide(x, y)
            NodeType.MOD -> return modOf(x, y)
            else -> throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }
    }

    /**
     * Pops and applies the top operator while its precedence is at least that of op, or
     * unconditionally for END. The loop relies on operators holding exactly one entry fewer than
     * args whenever it is called. Because the test uses >=, equal precedences fold left to right:
     * 8 − 3 − 2 reduces to 5 − 2 before the second minus is pushed.
     */
    private fun reduceOperators(
        args: MutableList<ComplexDouble>,
        operators: MutableList<NodeType>,
        op: NodeType
    ) {
        while (args.size > 1 && (operators[operators.size - 1].precedence() >= op.precedence() || op == NodeType
                .END)) {
            val size = args.size
            val operatorSize = operators.size
            // The two topmost operands are replaced by one result at the same position, so the
            // stack shrinks by one operand and one operator on each pass.
            val newElement = applyOperator(args[size - 2], operators[operatorSize - 1], args[size - 1])
            args.removeAt(size - 1)
            args.removeAt(size - 2)
            operators.removeAt(operatorSize - 1)
            args.add(size - 2, newElement)
        }
    }

    // True if the node and all its descendants use only allowed functions and operators.
    private fun isAllowed(node: Node): Boolean {
        val cellRules = CellRules
        // A placeholder counts as allowed exactly when needsParentheses() returns true; other
        // nodes are rejected as soon as their own type or any operator or child fails.
        return if (cellRules.isPlaceholder(node)) (node as Empty).needsParentheses()
        else if (cellRules.isFunction(node) && !allowedFunctions!!.contains((node as ContainerNode).nodeType)) false
        else
            if (cellRules.isSequence(node)) {
                val sn = node as Sequence
                for (i in 0 until sn.operatorCount()) {
                    // Sequence operators are tested against the same set as function types, which
                    // is why ADD, SUBTRACT, MULTIPLY, DIVIDE and MOD appear in it.
                    if (!allowedFunctions!!.contains(sn.getOperator(i))) return false
                }
                for (i in 0 until node.childCount) {
                    if (!isAllowed(node.getChildAt(i))) return false
                }
                true
            } else {
                for (i in 0 until node.childCount) if (!isAllowed(node.getChildAt(i))) return false
                true
            }

    }

    private fun evaluateLeaf(value: ContainerNode): ComplexDouble {
        return when (value.nodeType) {
            NodeType.VARIABLE -> variableValue(value)
            NodeType.PI -> ComplexDouble(PI, 0.0)
            NodeType.E -> ComplexDouble(E, 0.0)
            NodeType.INFINITY -> ComplexDouble(Double.POSITIVE_INFINITY, 0.0)
            NodeType.IMAGINARY_UNIT -> imaginaryUnit()
            else -> throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }
    }

    // The imaginary unit.
    private fun imaginaryUnit(): ComplexDouble {
        val unitI = ComplexDouble(0.0, 1.0)
        // While complex results are disallowed this throws COMPLEX_RESULT, so any use of i fails
        // early.
        checkRealResult(unitI)
        return unitI
    }

    private fun evaluateAtom(value: Atom): ComplexDouble {
        // Converting the BigDecimal to double may round it, or give infinity for magnitudes beyond
        // the double range.
        val v = CellRules.getBigDecimal(value).toDouble()
        return ComplexDouble(v, 0.0)
    }

    /**
     * Compute the magnitude (absolute value) of a complex number.
     */
    fun magnitude(value: ComplexDouble): Double {
        // Real values skip the complex check, so abs works on real inputs even when complex
        // results are disallowed. Example: 3 + 4i gives sqrt(9 + 16) = 5.
        if (value.imaginary == 0.0) return abs(value.real)
        checkRealResult(value)
        return sqrt(value.real * value.real + value.imaginary * value.imaginary)
    }

    fun signOf(x: ComplexDouble): ComplexDouble {
        requireReal(x)
        return ComplexDouble(sign(x.real), 0.0)
    }

    /**
     * Example: −7 mod 3 first gives −7 % 3 = −1, and adding 3 makes 2. Complex operands throw
     * UNSUPPORTED.
     */
    fun modOf(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        requireReal(x)
        requireReal(y)
        // Java % has behavior different from mathematical mod for negative x.
        var m = x.real % y.real
        if (m < 0) m += y.real
        return ComplexDouble(m, 0.0)
    }

    /**
     * Example: 90 degrees gives 90·PI/180 = PI/2 radians, and 90 degrees gives 90·10/9 = 100
     * gradians. Equal units return arg unchanged. Only real arguments are accepted.
     */
    fun convertAngle(arg: ComplexDouble, from: AngleUnit, to: AngleUnit): ComplexDouble {
        requireReal(arg)
        if (from == to) return arg
        var result: Double
        if (from == AngleUnit.DEGREES) {
            result = if (to == AngleUnit.RADIANS) arg.real * PI / 180 else arg.real * 10.0 / 9
        } else if (from == AngleUnit.RADIANS)
        // to was not RADIANS
            result = arg.real * (if (to == AngleUnit.DEGREES) 180.0 else 200.0) / PI
        else
        // from was GRADIANS
            result = if (to == AngleUnit.DEGREES) arg.real * 9.0 / 10 else arg.real * PI / 200
        return ComplexDouble(result, 0.0)
    }

    fun acosOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        // acos and asin return NaN for arguments outside [−1, 1]; the NaN passes through the unit
        // conversion unchanged.
        val rawResult = acos(arg.real) // rad
        return convertAngle(ComplexDouble(rawResult, 0.0), AngleUnit.RADIANS, angleUnit)
    }

    private fun arccot(a: ComplexDouble): ComplexDouble {
        // Computed as atan(1/a) in the current angle unit. A zero argument divides to +infinity,
        // so its atan is a quarter turn.
        val a1 = atanOf(reciprocal(a))
        // A negative real result is shifted up by an amount chosen by angleUnit, which makes the
        // result non-negative for the shifts shown.
        return if (a1.real < 0.0 && a1.imaginary == 0.0) {
            val aModPi = a1.real
            ComplexDouble(
                aModPi + when (angleUnit) {
                    AngleUnit.HiPER -> 180.0
                    AngleUnit.c -> 200.0
                    AngleUnit.M -> DecimalMath.helper.bigG().toDouble()
                }, 0.0
            )
        } else a1
    }

    fun asinOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = asin(arg.real) // rad
        return convertAngle(ComplexDouble(rawResult, 0.0), AngleUnit.RADIANS, angleUnit)
    }

    fun atanOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = atan(arg.real) // rad
        return convertAngle(ComplexDouble(rawResult, 0.0), AngleUnit.RADIANS, angleUnit)
    }

    fun sinOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        // The argument is converted from angleUnit to radians before the library call, so 90 in
        // degree mode becomes PI/2.
        val converted = convertAngle(arg, angleUnit, AngleUnit.RADIANS)
        val rawResult = sin(converted.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun cosOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val converted = convertAngle(arg, angleUnit, AngleUnit.RADIANS)
        val rawResult = cos(converted.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun tanOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val converted = convertAngle(arg, angleUnit, AngleUnit.RADIANS)
        var result = tan(converted.real)

        // Ensure that we saturate to +/- infinity.
        if (result > 1.0e15) {
            overflowed = true
            result = Double.POSITIVE_INFINITY
        } else if (result < -1.0e15) {
            overflowed = true
            result = Double.NEGATIVE_INFINITY
        }
        return ComplexDouble(result, 0.0)
    }

    fun sinhOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = sinh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun coshOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = cosh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun tanhOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = tanh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun asinhOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = asinh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun acoshOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = acosh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun atanhOf(arg: ComplexDouble): ComplexDouble {
        requireReal(arg)
        val rawResult = atanh(arg.real)
        return ComplexDouble(rawResult, 0.0)
    }

    /**
     * Computes the principal branch of Lambert W for real input by Halley iteration. 0 gives 0,
     * NEG_INV_E gives −1, and anything below NEG_INV_E gives NaN. Complex input throws
     * UNSUPPORTED.
     */
    private fun lambertW(arg: ComplexDouble): ComplexDouble {
        if (arg.imaginary != 0.0) throw CalcException(ErrorCode.UNSUPPORTED)
        val x = arg.real

        if (x == 0.0) return ComplexDouble.ZERO
        if (x == NEG_INV_E) return ComplexDouble.MINUS_ONE
        if (x < NEG_INV_E) return ComplexDouble.NAN

        var w = if (x < 1.0) x else {
            // initial guess for x ≥ 1
            val lx = ln(x)
            // The guess ln x − ln ln x is skipped when ln x is infinite or NaN, and also when x =
            // 1, where ln ln x would be ln 0.
            if (!(lx.absoluteValue <= Double.MAX_VALUE) || lx == 0.0) x  // x = Infinity or NaN, or x = 1
            else lx - ln(lx)
        }

        // Halley's method
        for (i in 0 until 50) {
            // With f = w·e^w − x, f' = (w+1)e^w and f'' = (w+2)e^w, the step is 2ff'/(2f'² −
            // ff''). Example: for x = E the guess is 1 − ln 1 = 1, f is 0, and the loop stops with
            // w = 1 on the first pass.
            val ew = exp(w)
            val wewx = w * ew - x
            val wwn = (w + 1.0) * ew
            val numerator = wewx * 2.0 * wwn
            val denominator = 2.0 * wwn * wwn - wewx * ((w + 2.0) * ew)
            if (denominator == 0.0) break
            val dw = numerator / denominator
            w -= dw
            // Stops once the step is below about 1e-16 of |w|. The 1e-08 offset keeps the bound
            // nonzero when w is near 0. If neither stop triggers, the loop ends after 50 passes.
            if (abs(dw) < abs(1e-08 + w) * 1e-16) break
        }
        return ComplexDouble(w, 0.0)
    }

    fun logBase(arg: ComplexDouble, base: ComplexDouble): ComplexDouble {
        requireReal(arg)
        requireReal(base)
        // Computes ln(arg)/ln(base) in the library call, so base 1 or a non-positive argument
        // gives an infinite or NaN result rather than an exception.
        val rawResult = log(arg.real, base.real)
        return ComplexDouble(rawResult, 0.0)
    }

    fun add(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        // The cancellation check runs on the operands before the sum is formed, so it sees the
        // original magnitudes.
        checkCancellation(x, y)
        val result = ComplexDouble(x.real + y.real, x.imaginary + y.imaginary)
        checkRealResult(result)
        return result
    }

    fun subtract(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        checkCancellation(x, y)
        val result = ComplexDouble(x.real - y.real, x.imaginary - y.imaginary)
        checkRealResult(result)
        return result
    }

    fun multiply(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        val result = ComplexDouble(
            x.real * y.real - x.imaginary * y.imaginary,
            x.real * y.imaginary + x.imaginary * y.real
        )
        checkRealResult(result)
        return result
    }

    fun divide(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        // A zero divisor only sets overflowed and does not stop the division. Example: for real
        // operands 1/0 follows IEEE rules and gives +infinity.
        if (isZeroOf(y)) {
            overflowed = true
        }
        // Purely real operands take this short path and skip checkRealResult.
        if (x.imaginary == 0.0 && y.imaginary == 0.0)
            return ComplexDouble(x.real / y.real, 0.0)
        val denominator = y.real * y.real + y.imaginary * y.imaginary
        val result = ComplexDouble(
            (x.real * y.real + x.imaginary * y.imaginary) / denominator,
            (x.imaginary * y.real - x.real * y.imaginary) / denominator
        )
        checkRealResult(result)
        return result
    }

    fun reciprocal(x: ComplexDouble): ComplexDouble {
        return divide(ComplexDouble.ONE, x)
    }

    fun negate(x: ComplexDouble): ComplexDouble {
        // Rejects a complex operand while complex results are disallowed, even though negation
        // alone creates no imaginary part.
        checkRealResult(x)
        return ComplexDouble(-x.real, -x.imaginary)
    }

    fun ln(x: ComplexDouble): ComplexDouble {
        requireReal(x)
        return ComplexDouble(ln(x.real), 0.0)
    }

    fun log10Of(x: ComplexDouble): ComplexDouble {
        requireReal(x)
        return ComplexDouble(log10(x.real), 0.0)
    }

    // Compute a complex power.
    fun power(x: ComplexDouble, y: ComplexDouble, exponentNode: Node? = null): ComplexDouble {
        // An exponent of exactly 1 returns x unchanged; it still passes the complex check.
        if (y == ComplexDouble.ONE) {
            checkRealResult(x)
            return x
        }
        // 0^0 throws INDETERMINATE. Every later branch therefore has a nonzero base or a nonzero
        // exponent.
        if (x.isZero && y.isZero) throw CalcException(ErrorCode.INDETERMINATE)
        // Either x != 0 or y != 0.
        if (x.imaginary == 0.0 && y.imaginary == 0.0) {
            // Example: 2^0.5 and (−2)^3 are computed directly as real powers, while (−8)^(1/3)
            // cannot be and falls through.
            if (x.real > 0 || isWhole(y.real))
                return ComplexDouble(x.real.pow(y.real), 0.0)
            // With complex results disallowed and an exponent written as an integer fraction p/q,
            // the value is the q-th root of x^p. Example: (−8)^(1/3) becomes root(−8, 3), whose
            // odd-root branch gives −2.
            if (!complexAllowed && exponentNode != null && CellRules.isPairOperation(exponentNode)) {
                val numerator = CellRules.getBigDecimal(CellRules.numeratorOf(exponentNode))
                val denominator = CellRules.getBigDecimal(CellRules.denominatorOf(exponentNode))
                if (DecimalMath.helper.isInteger(denominator) &&
                    DecimalMath.helper.isInteger(numerator)
                ) {
                    val result = root(
                        power(x, ComplexDouble(numerator.toDouble(), 0.0)),
                        ComplexDouble(denominator.toDouble(), 0.0)
                    )
                    checkRealResult(result)
                    return result
                }
            }
            // Fall through.
        }
        // The general case uses x^y = |x|^(Re y)·e^(−Im y·θ)·(cos φ + i sin φ), where φ = Re y·θ +
        // Im y·ln|x|; the term ln(xmmod2)/2 is ln|x|. Example: (−1)^0.5 has θ = PI, scale 1 and φ
        // = PI/2, giving about (6e-17, 1).
        val xpolar = toPolar(x)
        val xmmod2 = x.real * x.real + x.imaginary * x.imaginary
        val newtheta = y.real * xpolar.theta + y.imaginary * ln(xmmod2) / 2
        val scale = xmmod2.pow(y.real / 2)
        val result = multiply(
            multiply(ComplexDouble(cos(newtheta), sin(newtheta)), ComplexDouble(scale, 0.0)),
            ComplexDouble(exp(-y.imaginary * xpolar.theta), 0.0)
        )
        checkRealResult(result)
        return result
    }

    /**
     * Computes the y-th root of x. Square roots of non-negative reals go straight to sqrt, and
     * every other case except the odd real root below becomes power(x, 1/y).
     */
    fun root(x: ComplexDouble, y: ComplexDouble): ComplexDouble {
        if (y == ComplexDouble.ONE) {
            checkRealResult(x)
            return x
        }
        if (x.imaginary == 0.0 && x.real >= 0.0 && y == ComplexDouble.TWO)
            return ComplexDouble(sqrt(x.real), 0.0)
        // While principal is false, an odd integer root of a negative real keeps the real sign.
        // Example: root(−27, 3) gives −(27^(1/3)) = −3, not the complex principal value.
        if (!principal && x.real < 0.0 && isNotEven(y.real) &&
            x.imaginary == 0.0 && y.imaginary == 0.0
        )
            return ComplexDouble(
                -((-x.real).pow(1 / y.real)),
                0.0
            ) // Odd integer root of negative is real value.
        return power(x, reciprocal(y))
    }


    // Convert to polar form (magnitude and angle in radians).
    private fun toPolar(c: ComplexDouble): Polar {
        var rho: Double
        var theta: Double
        // On the imaginary axis, atan(im/re) would divide by zero, so the angle is set directly to
        // ±PI/2, or to 0 for a zero or NaN imaginary part.
        if (c.real == 0.0) {
            rho = abs(c.imaginary)
            val s = sign(c.imaginary)
            theta = if (s == 1.0) PI / 2
            else if (s == -1.0) -PI / 2
            else
                0.0  // sign = 0.0 or NaN
        } else {
            rho = hypot(c.real, c.imaginary)
            theta = atan(c.imaginary / c.real)
            // atan only returns angles in (−PI/2, PI/2), so left-half-plane points are moved by
            // PI. Example: (−1, −1) has atan(1) = PI/4, which becomes −3PI/4. A zero angle becomes
            // PI, so (−1, 0) maps to PI.
            if (sign(c.real) == -1.0) {
                if (sign(theta) == -1.0) theta += PI
                else if (sign(theta) == 1.0) theta -= PI
                else  // sign == 0.0 or NaN
                    theta = PI
            }
        }
        return Polar(rho, theta)
    }

    /**
     * Operand i sits between operators i−1 and i, and childCount here is the operand count.
     * Example: for 2 + 3 × 4 − 1, the product 3 × 4 is only reduced when − arrives, giving 14 − 1
     * = 13. This assumes precedence() ranks MULTIPLY above ADD and SUBTRACT, and ranks those two
     * equally.
     */
    private fun evaluateSequence(value: Sequence): ComplexDouble {
        // A placeholder as first operand counts as zero.
        val args = ArrayList<ComplexDouble>()
        val operators = ArrayList<NodeType>()
        val firstOperand = value.operandAt(0)
        if (CellRules.isPlaceholder(firstOperand))
            // Example: a sequence whose first operand is empty and whose operator is minus,
            // followed by 5, evaluates as 0 − 5.
            args.add(ComplexDouble.ZERO)
        else
            args.add(evaluate(value.operandAt(0)))
        operators.add(value.getOperator(0))
        // Now iterate through remaining arguments and operators, doing precedence-based evaluation.
        for (i in 1 until value.childCount - 1) {
            val newOp = value.getOperator(i)
            val newArg = evaluate(value.operandAt(i))
            args.add(newArg)
            // Reduction runs before the new operator is pushed, so all pending operators of equal
            // or higher precedence are applied first.
            reduceOperators(args, operators, newOp)
            operators.add(newOp)
        }
        // Iterate to finish remaining ops.
        args.add(evaluate(value.operandAt(value.childCount - 1)))
        // END forces every remaining operator to be applied, leaving a single value at args[0].
        reduceOperators(args, operators, NodeType.END)
        return args[0]
    }

    private fun evaluateContainer(value: ContainerNode): ComplexDouble {
        // The child count alone picks the handler: constants and variables, one-argument
        // functions, or two-argument functions. Any other count is rejected.
        when (value.childCount) {
            0 -> return evaluateLeaf(value)
            1 -> return evaluateUnary(value)
            2 -> return evaluateBinary(value)
            else -> throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }
    }

    private fun evaluateUnary(value: ContainerNode): ComplexDouble {
        val opcode = value.nodeType
        // The operand is evaluated before the opcode is checked, so an unknown opcode still
        // evaluates its child first. EXP and POW10 go through power with e or 10 as the base.
        val arg = evaluate(value.operandAt(0))
        return when (opcode) {
            NodeType.NEGATE -> negate(arg)
            NodeType.SQUARE -> power(arg, ComplexDouble.TWO)
            NodeType.CUBE -> power(arg, ComplexDouble.THREE)
            NodeType.SQUARE_ROOT -> root(arg, ComplexDouble.TWO)
            NodeType.CUBE_ROOT -> root(arg, ComplexDouble.THREE)
            NodeType.RECIPROCAL -> reciprocal(arg)
            NodeType.EXP -> power(ComplexDouble.E, arg)
            NodeType.POW10 -> power(ComplexDouble.TEN, arg)
            NodeType.LN -> ln(arg)
            NodeType.LOG10 -> log10Of(arg)
            NodeType.SIGN -> signOf(arg)
            NodeType.ABS -> ComplexDouble(magnitude(arg), 0.0)
            NodeType.SIN -> sinOf(arg)
            NodeType.COS -> cosOf(arg)
            NodeType.TAN -> tanOf(arg)
            NodeType.ASIN -> asinOf(arg)
            NodeType.ACOS -> acosOf(arg)
            NodeType.ATAN -> atanOf(arg)
            NodeType.ACOT -> arccot(arg)
            NodeType.SINH -> sinhOf(arg)
            NodeType.COSH -> coshOf(arg)
            NodeType.TANH -> tanhOf(arg)
            NodeType.ASINH -> asinhOf(arg)
            NodeType.ACOSH -> acoshOf(arg)
            NodeType.ATANH -> atanhOf(arg)
            NodeType.DEG_TO_RAD -> convertAngle(arg, AngleUnit.DEGREES, AngleUnit.RADIANS)
            NodeType.DEG_TO_GRAD -> convertAngle(arg, AngleUnit.DEGREES, AngleUnit.GRADIANS)
            NodeType.RAD_TO_DEG -> convertAngle(arg, AngleUnit.RADIANS, AngleUnit.DEGREES)
            NodeType.RAD_TO_GRAD -> convertAngle(arg, AngleUnit.RADIANS, AngleUnit.GRADIANS)
            NodeType.GRAD_TO_DEG -> convertAngle(arg, AngleUnit.GRADIANS, AngleUnit.DEGREES)
            NodeType.GRAD_TO_RAD -> convertAngle(arg, AngleUnit.GRADIANS, AngleUnit.RADIANS)
            NodeType.LAMBERT_W -> lambertW(arg)
            else -> throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }
    }

    private fun evaluateBinary(value: ContainerNode): ComplexDouble {
        val opcode = value.nodeType
        // Both operands are evaluated left to right before dispatch. For ROOT and LOG_BASE the
        // first operand is the degree or base, so the arguments are swapped when calling root and
        // logBase.
        val arg1 = evaluate(value.operandAt(0))
        val arg2Node = value.operandAt(1)
        val arg2 = evaluate(arg2Node)
        return when (opcode) {
            NodeType.ROOT -> root(arg2, arg1)
            // The exponent node is passed on so power can read an integer fraction exponent
            // exactly.
            NodeType.POWER -> power(arg1, arg2, arg2Node)
            NodeType.LOG_BASE -> logBase(arg2, arg1)
            NodeType.FRACTION -> divide(arg1, arg2)
            else -> throw CalcException(ErrorCode.INVALID_EXPRESSION)
        }
    }

    // Dispatches on the node kind; node kinds that cannot be evaluated numerically throw.
    private fun evaluateNode(value: Node): ComplexDouble {
        // Tests run in this order and the first match wins, so a node that is not evaluable is
        // rejected before any function test.
        if (CellRules.isNumber(value)) {
            return evaluateAtom(value as Atom)
        } else if (CellRules.isSequence(value)) {
            return evaluateSequence(value as Sequence)
        } else if (CellRules.isNotEvaluable(value)) {
            throw CalcException(
                ErrorCode
                    .UNSUPPORTED
            )
        } else if (CellRules.isFunction(value)) {
            return evaluateContainer(value as ContainerNode)
        } else if (CellRules.isOperatorList(value)) {
            throw CalcException(ErrorCode.UNSUPPORTED)
        } else if (CellRules.isPlaceholder(value)) {
            Checks.fail("$value")
        } else if (CellRules.isInvalid(value)) {
            Checks.fail("$value")
        }
        Checks.fail("$value")
        throw CalcException(ErrorCode.UNSUPPORTED)
    }

    fun evaluate(value: Node): ComplexDouble {
        // Every nested evaluate call also resets overflowed, because the handlers recurse through
        // this method.
        overflowed = false
        try {
            return evaluateNode(value)
        } catch (e: ArithmeticException) {
            throw CalcException(ErrorCode.ARITHMETIC)
        }

    }

    fun evaluateFresh(value: Node): ComplexDouble {
        inexact = false
        return evaluate(value)
    }

    // Returns null if evaluation throws an ArithmeticException.
    fun evaluateOrNull(expr: Node): Double? {
        return try {
            evaluateToDouble(expr)
        } catch (ade: ArithmeticException) {
            null
        }

    }

    /**
     * Turns complex results off for the duration of the call, so checkRealResult throws on any
     * nonzero imaginary part. Only the real part is returned. The finally block restores the
     * caller's setting even when evaluation throws.
     */
    fun evaluateToDouble(expr: Node): Double {
        val oldComplexAllowed = complexAllowed
        try {
            complexAllowed = false
            val result = evaluateFresh(expr)
            return result.real
        } finally {
            complexAllowed = oldComplexAllowed
        }
    }

    /** Tests on the points a series is sampled at. */
    object Literals {
        /** Whether [node] is a number or a symbol. */
        @JvmStatic
        fun isLiteral(node: Node?): Boolean = CellRules.isLiteral(node)

        /** Whether [node] is a named constant. */
        @JvmStatic
        fun isConstant(node: Node?): Boolean = CellRules.isConstant(node)
    }

    companion object {
        /**
         * At exactly this input lambertW returns −1; below it, lambertW returns NaN.
         */
        private val NEG_INV_E = -0.36787944117144233

        private fun isZeroOf(x: ComplexDouble): Boolean = x.real == 0.0 && x.imaginary == 0.0

        private fun isInfiniteOf(x: ComplexDouble): Boolean = x.real.isInfinite() || x.imaginary.isInfinite()

        /**
         * Example: 2.0 and −3.0 are whole and 2.5 is not. NaN is never whole, since NaN == NaN is
         * false.
         */
        fun isWhole(x: Double): Boolean = x == floor(x)

        // True for odd integers.
        fun isNotEven(x: Double): Boolean = abs(x % 2.0) == 1.0
    }
}
