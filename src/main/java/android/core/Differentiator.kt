/*
 * Builds the symbolic derivative of an expression tree with respect to a named variable, making
 * new nodes through the builder. differentiateNode dispatches on node kind. Numbers become zero,
 * flat operator chains are reduced by precedence with a derivative carried beside each value, and
 * grids go to MatrixOps. Function nodes are split by child count into leaf, chain-rule,
 * power/root, fraction and log-base cases. substituteAndEvaluate is the outer path: it may fork
 * the builder, rejects x/|x| at zero, differentiates, then optionally evaluates the result at a
 * point. Failures surface as CalcException codes, mostly NOT_DIFFERENTIABLE and
 * UNDEFINED_DERIVATIVE.
 */
package android.core

import java.math.BigDecimal
import java.util.ArrayList

/**
 * substituteAndEvaluate and simplifyExpression reassign the builder to a fork when the variable
 * name already resolves to a function call. Every later call on this instance then uses that fork.
 */
internal class Differentiator(private var builder: Evaluator2) {

    /**
     * Central dispatcher that every other derivative method calls back into for subexpressions.
     * Placeholder, unknown and unmatched kinds are passed to Assert.fail with the node's text
     * instead of being given a derivative.
     */
    fun differentiateNode(node: TreeNode, variable: String): TreeNode {
        val simplifier = ExpressionSimplifier2
        return when {
            simplifier.isNumber(node) -> differentiateConstant(node as DecimalEntry, variable)
            simplifier.isSequence(node) -> reduceChain(node as ExpressionChain, variable)
            simplifier.isGrid(node) -> differentiateSymbol(node as Grid, variable)
            simplifier.isFunction(node) -> differentiateByArity(node as ContainerNode, variable)
            simplifier.isPlaceholder(node) -> Assert.fail(node.toString())
            simplifier.isUnknownKind(node) -> Assert.fail(node.toString())
            else -> Assert.fail(node.toString())
        }
    }

    /**
     * Returns null in every case where it does not throw, so it acts only as a guard. For the
     * shape variable/|variable| evaluated at a zero point it raises UNDEFINED_DERIVATIVE.
     */
    fun simplifyPattern(expression: TreeNode, variable: String, point: TreeNode?, source: TreeNode): TreeNode? {
        val simplifier = ExpressionSimplifier2
        if (matchesSquarePattern(expression, variable) && simplifier.isZero(point)) {
            throw CalcException(ErrorCode.UNDEFINED_DERIVATIVE)
        }
        return null
    }

    /**
     * Uses the general rule d(u^v) = u^v·(u'·v/u + ln(u)·v'), which covers constant and variable
     * exponents alike. Example: ROOT(2, x) takes base x and exponent 2, and the exponent becomes
     * 1/2. The result is √x·(1·(1/2)/x + ln(x)·0), i.e. √x/(2x).
     */
    private fun differentiateCompound(node: ContainerNode, variable: String): TreeNode {
        val nodeType = node.nodeType
        val simplifier = ExpressionSimplifier2
        // a power is written (base, exponent), a root (degree, radicand)
        val base = if (nodeType == ActionType2.POWER) simplifier.firstOperand(node) else simplifier.getLastOperand(node)
        var exponent = if (nodeType == ActionType2.POWER) simplifier.getLastOperand(node) else simplifier.firstOperand(node)
        val baseDerivative = differentiateNode(base, variable)
        // When the exponent counts as trivial, the node is treated as its bare base and the base
        // derivative is returned as is.
        if (simplifier.isTrivialExponent(exponent)) {
            return baseDerivative
        }
        // a root is handled as a power with the reciprocal exponent
        if (nodeType == ActionType2.ROOT) {
            exponent = builder.reciprocal(exponent)
        }
        // For a root, the exponent derivative is taken of the already inverted exponent, so a
        // degree that depends on the variable is still handled.
        val exponentDerivative = differentiateNode(exponent, variable)
        val scaled = builder.multiply(baseDerivative, exponent)
        val ratio = builder.divide(scaled, base)
        val bracket = builder.add(ratio, builder.multiply(builder.ln(base), exponentDerivative))
        return builder.multiply(node, bracket)
    }

    /**
     * Chooses a rule by child count. None is a leaf, and one applies the chain rule f'(u)·u'. Two
     * covers power, root, fraction and log with a base, and three allows only TERNARY_CONSTANT.
     * Example: sin(x·x) gives cos(x·x) times the derivative of x·x.
     */
    fun differentiateByArity(node: ContainerNode, variable: String): TreeNode {
        val nodeType = node.nodeType
        val arity = node.childCount
        return when (arity) {
            0 -> differentiateLeaf(node, variable)
            1 -> {
                val outerDerivative = chainRuleDerivative(node, variable)
                val innerDerivative = differentiateNode(node.operandAt(0), variable)
                builder.multiply(outerDerivative, innerDerivative)
            }
            2 -> when {
                nodeType == ActionType2.POWER || nodeType == ActionType2.ROOT -> differentiateCompound(node, variable)
                // the engine writes a quotient of numbers as a fraction node
                nodeType == ActionType2.FRACTION ->
                    combineOperands(node.operandAt(0), null, ActionType2.DIVIDE, node.operandAt(1), null, variable)
                // Uses d/dx log_b(u) = u'/(u·ln b), with the base treated as a constant. Unlike
                // the other branches, the argument derivative goes through simplifyExpression, so
                // it may fork the builder and runs evaluateInto on the argument first. Example:
                // log_2(x) yields 1·((1/x)/ln 2).
                nodeType == ActionType2.LOG_BASE -> {
                    val base = node.operandAt(0).copy(false)
                    val lnBase = builder.ln(base)
                    val argument = node.operandAt(1)
                    val argumentDerivative = simplifyExpression(argument, variable)
                    val invNode = builder.reciprocal(argument)
                    val mulNode = builder.divide(invNode, lnBase)
                    builder.multiply(argumentDerivative, mulNode)
                }
                else -> throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
            }
            3 -> {
                // A TERNARY_CONSTANT node is constant with respect to the variable, so its
                // derivative is zero; any other three-child node is rejected.
                if (nodeType == ActionType2.TERNARY_CONSTANT) {
                    return ExpressionSimplifier2.createNumber(BigDecimal.ZERO)
                } else {
                    throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
                }
            }
            else -> {
                throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
            }
        }
    }

    /**
     * Grids are delegated to a new MatrixOps built on the current builder, with null as the third
     * argument.
     */
    fun differentiateSymbol(grid: Grid, variable: String): TreeNode {
        return MatrixOps(builder).applyNamedOperation(grid, variable, null)
    }

    /**
     * Applies the sum, difference, product and quotient rules to one binary step. Bracketed
     * operands are first replaced by their last operand. A precomputed derivative is reused when
     * given; otherwise it is computed here. Example for DIVIDE with x and x+1: (1·(x+1) −
     * x·1)/((x+1)·(x+1)).
     */
    fun combineOperands(left: TreeNode, leftDerivative: TreeNode?, operator: ActionType2?, right: TreeNode, rightDerivative: TreeNode?, variable: String): TreeNode {
        val simplifier = ExpressionSimplifier2
        var leftNode = left
        var rightNode = right
        if (simplifier.isBracketed(leftNode)) {
            leftNode = simplifier.getLastOperand(leftNode as ContainerNode)
        }
        if (simplifier.isBracketed(rightNode)) {
            rightNode = simplifier.getLastOperand(rightNode as ContainerNode)
        }
        val leftDiff: TreeNode = leftDerivative ?: differentiateNode(leftNode, variable)
        val rightDiff: TreeNode = rightDerivative ?: differentiateNode(rightNode, variable)
        return when (operator) {
            ActionType2.PLUS -> builder.add(leftDiff, rightDiff)
            ActionType2.MINUS -> builder.subtract(leftDiff, rightDiff)
            ActionType2.TIMES -> builder.add(builder.multiply(leftNode, rightDiff), builder.multiply(leftDiff, rightNode))
            ActionType2.DIVIDE -> {
                val numerator = builder.subtract(builder.multiply(leftDiff, rightNode), builder.multiply(leftNode, rightDiff))
                builder.divide(numerator, builder.multiply(rightNode, rightNode))
            }
            else -> throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
        }
    }

    /**
     * Builds the combined value of one binary step of a chain. It unwraps brackets the same way as
     * combineOperands, so the value and its derivative refer to the same operands. The value is
     * needed when this result becomes a factor in a later product or quotient rule.
     */
    fun applyBinaryOp(left: TreeNode, operator: ActionType2, right: TreeNode): TreeNode {
        val simplifier = ExpressionSimplifier2
        var leftNode = left
        var rightNode = right
        if (simplifier.isBracketed(leftNode)) {
            leftNode = simplifier.getLastOperand(leftNode as ContainerNode)
        }
        if (simplifier.isBracketed(rightNode)) {
            rightNode = simplifier.getLastOperand(rightNode as ContainerNode)
        }
        return when (operator) {
            ActionType2.TIMES -> builder.multiply(leftNode, rightNode)
            ActionType2.MINUS -> builder.subtract(leftNode, rightNode)
            ActionType2.DIVIDE -> builder.divide(leftNode, rightNode)
            ActionType2.PLUS -> builder.add(leftNode, rightNode)
            else -> throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
        }
    }

    /**
     * The outer derivative of |u| is u/|u|, and the caller multiplies it by u'. This quotient has
     * the x/|x| shape that simplifyPattern rejects at a zero point.
     */
    fun differentiateUnary(node: TreeNode, variable: String): TreeNode {
        val dxDerivative = ExpressionSimplifier2.createOperatorNode(ActionType2.ABS, node)
        return builder.divide(node, dxDerivative)
    }

    /**
     * Entry point. It runs the optional fork, the x/|x| guard and differentiation, then evaluates
     * at the point if one is given and it is not a placeholder. Without such a point the symbolic
     * derivative is returned.
     */
    fun substituteAndEvaluate(expression: TreeNode, prompt: String, point: TreeNode?, source: TreeNode): TreeNode {
        val existingName = builder.findFunctionCall(prompt)
        if (existingName?.node != null) {
            builder = builder.fork()
            builder.bindName(prompt)
        }
        val patternResult = simplifyPattern(expression, prompt, point, source)
        if (patternResult != null) {
            return patternResult
        }
        // simplifyExpression repeats the function-call lookup and evaluateInto on the same
        // expression before differentiating.
        builder.evaluateInto(expression)
        val simplifiedExpr = simplifyExpression(expression, prompt)
        if (point != null) {
            val simplifier = ExpressionSimplifier2
            if (!simplifier.isPlaceholder(point)) {
                // Strict mode is switched off while evaluating at the point. The angle unit and
                // strict flag are saved, and the finally block restores them whether evaluation
                // succeeds or throws.
                val savedAngle = builder.angleUnit
                val savedStrict = builder.isStrict()
                builder.setStrict(false)
                try {
                    val placeholderResult = simplifier.evaluateNode(builder.evaluate(simplifiedExpr, prompt, point))
                    // When the point is not a symbol, the source is also evaluated there on a deep
                    // copy. A null result means the function itself is undefined. A DOMAIN_ERROR
                    // from that evaluation is ignored, and any other error is rethrown.
                    if (!simplifier.isSymbolNamed(point)) {
                        // the original expression must also be defined at the point
                        val secondTry = source.copy(true)
                        try {
                            if (simplifier.evaluateNode(builder.evaluate(secondTry, prompt, point)) == null) {
                                throw CalcException(ErrorCode.UNDEFINED_DERIVATIVE)
                            }
                        } catch (innerError: CalcException) {
                            if (innerError.error != ErrorCode.DOMAIN_ERROR) {
                                throw innerError
                            }
                        }
                    }
                    // A null derivative value counts as undefined.
                    return placeholderResult ?: throw CalcException(ErrorCode.UNDEFINED_DERIVATIVE)
                } catch (ex: CalcException) {
                    throw CalcException(ErrorCode.UNDEFINED_DERIVATIVE)
                } finally {
                    builder.angleUnit = savedAngle
                    builder.setStrict(savedStrict)
                }
            }
        }
        return simplifiedExpr
    }

    /**
     * Numbers are constant, so the derivative is zero whatever the variable.
     */
    fun differentiateConstant(entry: DecimalEntry, variable: String): TreeNode {
        return ExpressionSimplifier2.createNumber(BigDecimal.ZERO)
    }

    /**
     * Only a VARIABLE whose label equals the variable name gives 1. Other variables are treated as
     * constants and give 0, as do CONSTANT, PI and EULER. Any other leaf is not differentiable.
     */
    fun differentiateLeaf(node: ContainerNode, variable: String): TreeNode {
        return when (node.nodeType) {
            ActionType2.VARIABLE -> {
                if (node.label == variable) ExpressionSimplifier2.createNumber(BigDecimal.ONE)
                else ExpressionSimplifier2.createNumber(BigDecimal.ZERO)
            }
            ActionType2.CONSTANT, ActionType2.PI, ActionType2.EULER -> ExpressionSimplifier2.createNumber(BigDecimal.ZERO)
            else -> throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
        }
    }

    /**
     * Reduces a flat chain of operand, operator, operand … by precedence, keeping parallel stacks
     * of values, derivatives and operators. Operator i lies between operands i and i+1. Derivative
     * slots start as null and are filled by combineOperands when two entries merge. Example for x
     * + 2 × x: × outranks +, so nothing reduces until END. END merges 2×x (derivative 2·1 + 0·x),
     * then x + 2x (derivative 1 + that).
     */
    fun reduceChain(chain: ExpressionChain, variable: String): TreeNode {
        val valueStack = ArrayList<TreeNode>()
        val derivativeStack = ArrayList<TreeNode?>()
        val operatorStack = ArrayList<ActionType2>()
        val simplifier = ExpressionSimplifier2
        val firstOp = chain.operandAt(0)
        // A leading placeholder becomes zero, so a chain that starts with an operator such as − x
        // reduces as 0 − x.
        if (simplifier.isPlaceholder(firstOp)) {
            valueStack.add(simplifier.createNumber(BigDecimal.ZERO))
        } else {
            valueStack.add(chain.operandAt(0))
        }
        derivativeStack.add(null)
        operatorStack.add(chain.getOperator(0))
        var idx = 1
        val lastIdx = chain.childCount - 1
        while (idx < lastIdx) {
            val nextOp = chain.getOperator(idx)
            valueStack.add(chain.operandAt(idx))
            derivativeStack.add(null)
            reduceStacks(valueStack, derivativeStack, operatorStack, nextOp, variable)
            operatorStack.add(nextOp)
            idx++
        }
        valueStack.add(chain.operandAt(lastIdx))
        derivativeStack.add(null)
        // END forces every remaining pair to merge, leaving one entry whose derivative is the
        // result.
        reduceStacks(valueStack, derivativeStack, operatorStack, ActionType2.END, variable)
        return derivativeStack[0]!!
    }

    /**
     * Merges the top two values while the top operator's priority is at least the incoming one's,
     * or unconditionally for END. Equal priority also merges, which gives left-to-right grouping:
     * a − b + c becomes (a − b) + c. While merging, the operator stack holds one entry fewer than
     * the value stack.
     */
    private fun reduceStacks(values: MutableList<TreeNode>, derivatives: MutableList<TreeNode?>, operators: MutableList<ActionType2>, nextOperator: ActionType2, variable: String) {
        while (values.size > 1 && (operators[operators.size - 1].priority >= nextOperator.priority || nextOperator == ActionType2.END)) {
            val valSizeBeforeLast = values.size
            val opSizeBeforeLast = operators.size
            val op1 = values[valSizeBeforeLast - 2]
            val drv1 = derivatives[valSizeBeforeLast - 2]
            val op2 = values[valSizeBeforeLast - 1]
            val drv2 = derivatives[valSizeBeforeLast - 1]
            val prevOp = canonicalOperator(operators[opSizeBeforeLast - 1])
            val baseResult = applyBinaryOp(op1, prevOp, op2)
            val drvResult = combineOperands(op1, drv1, prevOp, op2, drv2, variable)
            // The higher index is removed first so the lower index still points at the right
            // entry. The merged value and derivative are then inserted at that lower index.
            values.removeAt(valSizeBeforeLast - 1)
            values.removeAt(valSizeBeforeLast - 2)
            operators.removeAt(opSizeBeforeLast - 1)
            values.add(valSizeBeforeLast - 2, baseResult)
            derivatives.removeAt(valSizeBeforeLast - 1)
            derivatives.removeAt(valSizeBeforeLast - 2)
            derivatives.add(valSizeBeforeLast - 2, drvResult)
        }
    }

    // Chains write +, − and × under other names too (ADD, SUBTRACT, MULTIPLY, IMPLICIT_MULTIPLY).
    private fun canonicalOperator(op: ActionType2): ActionType2 = when (op) {
        ActionType2.ADD -> ActionType2.PLUS
        ActionType2.SUBTRACT -> ActionType2.MINUS
        ActionType2.MULTIPLY, ActionType2.IMPLICIT_MULTIPLY, ActionType2.IMPLICIT -> ActionType2.TIMES
        else -> op
    }

    /**
     * Matches exactly a two-child DIVIDE chain whose first child is the variable's symbol and
     * whose second child is ABS of that same symbol, i.e. x/|x| for variable x.
     */
    private fun matchesSquarePattern(node: TreeNode, variable: String): Boolean {
        val simplifier = ExpressionSimplifier2
        if (!simplifier.isSequence(node)) {
            return false
        }
        if (node.childCount != 2) {
            return false
        }
        val seq = node as ExpressionChain
        if (seq.getOperator(0) != ActionType2.DIVIDE) {
            return false
        }
        if (!simplifier.isSymbolNamed(seq.getChildAt(0), variable)) {
            return false
        }
        val secondChild = seq.getChildAt(1)
        if (!simplifier.isOperatorOf(secondChild, ActionType2.ABS)) {
            return false
        }
        if (!simplifier.isSymbolNamed(secondChild.getChildAt(0), variable)) {
            return false
        }
        return true
    }

    /**
     * Forks the builder when the variable name already resolves to a function call, and binds the
     * name on the fork. It then runs evaluateInto on the expression before differentiating it.
     */
    fun simplifyExpression(expression: TreeNode, promptx: String): TreeNode {
        val existingName = builder.findFunctionCall(promptx)
        if (existingName?.node != null) {
            builder = builder.fork()
            builder.bindName(promptx)
        }
        builder.evaluateInto(expression)
        return differentiateNode(expression, promptx)
    }

    /**
     * Returns only the outer derivative f'(u) at the inner argument u; differentiateByArity
     * multiplies it by u'. EXP and E_POWER fall through and return the node itself. TEN_POWER
     * returns node·ln 10, and every other case returns directly.
     */
    fun chainRuleDerivative(node: ContainerNode, variable: String): TreeNode {
        var result: TreeNode = node
        val labelType = node.nodeType
        val innerArg = node.operandAt(0)
        val simplifier = ExpressionSimplifier2
        when (labelType) {
            ActionType2.EXP, ActionType2.E_POWER -> {
                // the outer derivative is the function itself
            }
            ActionType2.TEN_POWER -> {
                val lnTen = simplifier.createOperatorNode(ActionType2.LN, simplifier.createNumber(BigDecimal.TEN))
                result = builder.multiply(node, lnTen)
            }
            // the engine writes −u as a negation node
            ActionType2.NEGATE, ActionType2.NEGATION -> {
                return simplifier.createNumber(BigDecimal.ONE.negate())
            }
            ActionType2.LN -> {
                return builder.reciprocal(innerArg)
            }
            ActionType2.LOG10 -> {
                val lnTen = simplifier.createOperatorNode(ActionType2.LN, simplifier.createNumber(BigDecimal.TEN))
                return builder.divide(builder.reciprocal(innerArg), lnTen)
            }
            ActionType2.SIN -> {
                return simplifier.createOperatorNode(ActionType2.COS, innerArg)
            }
            ActionType2.COS -> {
                return builder.negate(simplifier.createOperatorNode(ActionType2.SIN, innerArg))
            }
            ActionType2.TAN -> {
                // tan' = 1 + tan², built by squaring the original node.
                val squared = builder.multiply(node, node)
                return builder.add(simplifier.createNumber(BigDecimal.ONE), squared)
            }
            ActionType2.ARCSIN -> {
                val oneMinusX2 = builder.subtract(simplifier.createNumber(BigDecimal.ONE), builder.multiply(innerArg, innerArg))
                // Gives 1/√(1 − u²).
                return builder.reciprocal(builder.root(oneMinusX2, simplifier.createNumber(DecimalConstants.two())))
            }
            ActionType2.ARCCOS -> {
                val oneMinusX2 = builder.subtract(simplifier.createNumber(BigDecimal.ONE), builder.multiply(innerArg, innerArg))
                return builder.negate(builder.reciprocal(builder.root(oneMinusX2, simplifier.createNumber(DecimalConstants.two()))))
            }
            ActionType2.ARCTAN -> {
                val onePlusX2 = builder.add(simplifier.createNumber(BigDecimal.ONE), builder.multiply(innerArg, innerArg))
                return builder.reciprocal(onePlusX2)
            }
            ActionType2.SINH -> {
                return simplifier.createOperatorNode(ActionType2.COSH, innerArg)
            }
            ActionType2.COSH -> {
                return simplifier.createOperatorNode(ActionType2.SINH, innerArg)
            }
            ActionType2.TANH -> {
                // tanh' = 1/cosh².
                val coshNode = builder.cosh(innerArg)
                val coshSquared = builder.multiply(coshNode, coshNode)
                return builder.reciprocal(coshSquared)
            }
            ActionType2.ARSINH -> {
                val x2 = builder.multiply(innerArg, innerArg)
                val x2p1 = builder.add(x2, simplifier.createNumber(BigDecimal.ONE))
                return builder.reciprocal(builder.root(x2p1, simplifier.createNumber(DecimalConstants.two())))
            }
            ActionType2.ARCOSH -> {
                val x2 = builder.multiply(innerArg, innerArg)
                val x2m1 = builder.subtract(x2, simplifier.createNumber(BigDecimal.ONE))
                // arcosh' = 1/√(u² − 1).
                return builder.reciprocal(builder.root(x2m1, simplifier.createNumber(DecimalConstants.two())))
            }
            ActionType2.ARTANH -> {
                val innerExpr = builder.subtract(simplifier.createNumber(BigDecimal.ONE), builder.multiply(innerArg, innerArg))
                return builder.reciprocal(innerExpr)
            }
            ActionType2.ABS -> {
                return differentiateUnary(innerArg, variable)
            }
            ActionType2.LAMBERT_W -> {
                // W'(u) = W/(u·(1 + W)). Both W terms are deep copies of the node, and the
                // non-null assertion requires quotient to return a node.
                val wrapped = node.copy(true)
                val shifted = builder.add(simplifier.one(), node.copy(true))
                val denominator = builder.multiply(innerArg, shifted)
                return builder.quotient(wrapped, denominator, false)!!
            }
            else -> throw CalcException(ErrorCode.NOT_DIFFERENTIABLE)
        }
        return result
    }

    companion object
}
