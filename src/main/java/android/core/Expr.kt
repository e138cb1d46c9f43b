package android.core

import java.math.BigDecimal

/**
 * Roots in expressions: finds the root an expression is ([simplify]) and reads its operand and its exponent
 * (1/2 for √x, 1/3 for ∛x, 1/n for the n-th root, e for a general power x^e).
 */
object Expr {

    /** The root [expr] is (a [RootExpression]), or [expr] itself when it is none. */
    @JvmStatic
    fun simplify(expr: Node?): Node? {
        val n = CellRules.unwrap(expr) ?: return null
        if (n is RootExpression) return n
        if (n is ContainerNode && CellRules.isFunction(n)) {
            val kind = when (n.getType()) {
                ActionType2.SQRT, ActionType2.SQUARE_ROOT -> RootKind.SQUARE
                ActionType2.CUBE_ROOT -> RootKind.CUBE
                ActionType2.NTH_ROOT, ActionType2.ROOT -> RootKind.NTH
                ActionType2.POW, ActionType2.POWER -> RootKind.GENERAL
                else -> return n
            }
            return RootExpression(kind, n.getType(), (0 until n.getChildCount()).map { n.getChildAt(it) })
        }
        if (n is ExpressionChain && n.getChildCount() == 2 && n.getOperator(0) == ActionType2.POW) {
            return RootExpression(RootKind.GENERAL, ActionType2.POW, listOf(n.getChildAt(0), n.getChildAt(1)))
        }
        return n
    }

    /** The value under the root. */
    @JvmStatic
    fun operand(root: Root): Node {
        val node = root as ContainerNode
        return if (root.kind() == RootKind.NTH) node.getChildAt(1) else node.getChildAt(0)
    }

    /** The exponent of the root as an expression: 1/2, 1/3, 1/n or the exponent of the power. */
    @JvmStatic
    fun radicand(root: Root): Node {
        val node = root as ContainerNode
        return when (root.kind()) {
            RootKind.SQUARE -> CellRules.fraction(CellRules.one(), CellRules.two())
            RootKind.CUBE -> CellRules.fraction(CellRules.one(), CellRules.three())
            RootKind.NTH -> CellRules.fraction(CellRules.one(), node.getChildAt(0).copy(true))
            RootKind.GENERAL -> node.getChildAt(1)
        }
    }

    /** The general root [operand]^[exponent]. */
    @JvmStatic
    fun makeRoot(operand: Node, exponent: Node): Root = RootExpression(RootKind.GENERAL, ActionType2.POW, listOf(operand, exponent))

    /** The degree of [radicand] as a number node. */
    @JvmStatic
    fun toExpression(radicand: Radicand): Node = CellRules.createNumber(radicand.degree)

    /** Is [n] a number? */
    @JvmStatic
    fun isDecimal(n: Node?): Boolean = CellRules.isNumber(n)

    /** Is [n] a fraction of two numbers? */
    @JvmStatic
    fun isRational(n: Node?): Boolean = CellRules.isRationalNumber(n)

    /** The value of the number [n]. */
    @JvmStatic
    fun valueOf(n: Node?): BigDecimal = CellRules.getBigDecimal(n)

    /** The root degree whose exponent is the fraction [n] = p/q: q/p. */
    @JvmStatic
    fun toRadicand(n: Node?): Radicand {
        val exponent = CellRules.divideOperands(n) ?: throw EvaluationException(ErrorCode.INVALID_EXPRESSION)
        return Radicand(exponent).inverse()
    }
}

/** The node inside braces, or null when [this] is not in braces. */
fun Node.unwrap(): Node? = if (this is ChainedNode) getChild() else null
