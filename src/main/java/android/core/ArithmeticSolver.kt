/*
 * Computes the value an expression tends to as a variable approaches a target `who`, from below
 * (LOWER), from above (UPPER) or with both sides required to agree. solve prepares the context and
 * checks the target, then solveRecursive splits a sum into terms and sends each through solveTerm
 * and the ordered strategy chain in trySolveAll. A split that fails is retried as a whole through
 * solveSequence. Numeric checks in solveBoundary substitute a probe value just beside a numeric
 * target, while targets of the isVariableOperator or isFractionGroup kinds are handled by degree
 * comparison or by walking the variable outward in newtonSolve. Shared mutable state is the
 * context, whose expanding and strict flags are saved and restored around calls, and a recursion
 * depth counter capped at MAX_DEPTH.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.abs

class ArithmeticSolver(context: Builder) {

    /**
     * Only solve reassigns this, replacing it with a derived copy when the variable shadows a
     * definition. The copy is not swapped back, so later calls on this instance keep using it.
     */
    var context: Builder = context
        private set

    /**
     * Counts nested solveRecursive frames across all the mutually recursive strategies. It is
     * incremented inside the try and decremented in the finally, so it returns to its old value
     * even when a strategy throws.
     */
    private var recursionDepth = 0

    /**
     * When the variable node is null, the name defaults to "x" through variableName.
     */
    fun solveEquation(equation: Node, variable: Node?, who: Node, mode: SimplifyMode): Node {
        return solve(equation, variableName(variable), who, mode)
    }

    /**
     * Solves each of the node's countOf children separately and sums the results, starting from
     * zero. Any child that gives null makes the whole sum null. For a node with three terms where
     * the second returns null, the loop breaks, and because nodeCount is above 1 the whole node is
     * handed to solveSequence. A non-null sum that is not marked isSolved is returned directly.
     */
    fun solveRecursive(node: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        // The depth check runs before the increment and outside the try, so reaching 20 nested
        // levels throws without disturbing the counter.
        if (recursionDepth >= MAX_DEPTH) {
            throw CalcException(ErrorCode.INTERNAL)
        }

        var totalResult: Node? = Memory1.zero()
        val nodeCount = context.countOf(node)

        try {
            recursionDepth++
            for (i in 0 until nodeCount) {
                val term = TermCursor(node, i)
                val solved = solveTerm(context.childAt(term), variable, who, mode)
                if (solved == null) {
                    totalResult = null
                    break
                }
                totalResult = context.sum(totalResult!!, solved, true)
            }

            // The && binds before the ||, so a single-term node returns whatever its term gave,
            // null included, and never reaches solveSequence.
            if (totalResult != null && !totalResult.isSolved || nodeCount <= 1) return totalResult
            val sequenceResult = solveSequence(node, variable, who, mode)
            // The whole-expression result replaces the summed one only when it is non-null and not
            // marked isSolved; otherwise the summed result, possibly null, stands.
            if (sequenceResult != null && !sequenceResult.isSolved) {
                totalResult = sequenceResult
            }
            return totalResult
        } catch (e: CalcException) {
            // A split expression gets a second chance as a whole
            if (e.error != ErrorCode.INTERNAL && nodeCount > 1) {
                val sequenceResult = solveSequence(node, variable, who, mode)
                if (sequenceResult != null) return sequenceResult
            }
            // INTERNAL errors, including depth overflow, are never retried. Other errors are
            // rethrown when the whole-expression attempt also yields null.
            throw e
        } finally {
            recursionDepth--
        }
    }

    /**
     * Returns a node that countOf reports as a single child, or null. Input that already has one
     * child is returned as is. Otherwise the node is tokenized in a quiet, unchecked copy of the
     * context, and any CalcException yields null. If that does not collapse to one child,
     * normalize of the original input, not of the tokenized form, is tried.
     */
    fun simplifyTrivially(node: Node): Node? {
        if (context.countOf(node) == 1) return node

        // The flags are set on a derived copy so that quiet and unchecked evaluation does not leak
        // into the shared context.
        val env = context.derive()
        env.setQuiet(true)
        env.setChecked(false)
        val simplified = try {
            Memory1.singleNode(env.tokenize(node)) ?: return null
        } catch (e: CalcException) {
            return null
        }
        if (context.countOf(simplified) == 1) return simplified

        val normalized = context.normalize(node)
        if (normalized != null) return normalized
        return null
    }

    /**
     * Pulls out a factor through factorOut, solves only the remainder, and multiplies the factor
     * back onto the result. If factorOut throws for any reason, the factor becomes one and the
     * whole node is solved.
     */
    fun solveTerm(node: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        var expression = node
        var factor: Node
        try {
            val factored = factorOut(node, variable)
            factor = factored.factor!!
            expression = factored.remainder!!
        } catch (e: CalcException) {
            factor = Memory1.one()
        }

        // Expanding mode is forced on for the strategy chain and restored in the finally, so
        // callers see the flag they set even when trySolveAll throws.
        val previous = context.isExpanding()
        context.setExpanding(true)
        try {
            val solved = trySolveAll(expression, who, variable, mode) ?: return null
            return context.multiply(solved, factor)
        } finally {
            context.setExpanding(previous)
        }
    }

    /**
     * An equation operator is passed through with a unit factor. Otherwise splitFactor must
     * produce a factor and the remainder must tokenize to a single node, or INTERNAL is thrown;
     * solveTerm catches that and falls back to a factor of one.
     */
    fun factorOut(expression: Node, variable: String): FactoredNode {
        if (Memory1.isOperator(expression, Flag.EQUATION)) {
            return FactoredNode(Memory1.one(), expression)
        }
        val factored = context.splitFactor(expression, variable)
        if (factored.factor == null) {
            throw CalcException(ErrorCode.INTERNAL)
        }
        val simplified = Memory1.singleNode(context.tokenize(factored.remainder!!))
            ?: throw CalcException(ErrorCode.INTERNAL)
        factored.remainder = simplified
        return factored
    }

    /**
     * Handles a power whose base (last operand) and exponent (first operand) both contain the
     * variable. It solves the product of the negated base and the exponent, and composes the
     * context's default variable with that result.
     */
    fun trySumSplit(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        if (!Memory1.hasOperator(expression, Flag.POW)) return null

        val power = expression as OperatorNode
        val leftRaw = Memory1.getLastOperand(power)
        val rightRaw = Memory1.firstOperand(power)

        if (!Memory1.containsSymbol(leftRaw, variable)) return null // variable not in base
        if (!Memory1.containsSymbol(rightRaw, variable)) return null // variable not in exponent

        val negLeft = context.negate(leftRaw)

        val product = context.multiply(negLeft, rightRaw)

        var zeroRoot = solveRecursive(product, variable, who, mode)

        // Fall back to solving both parts separately
        if (zeroRoot == null) {
            val negLeftR = solveRecursive(negLeft, variable, who, mode) ?: return null
            val rightR = solveRecursive(rightRaw, variable, who, mode) ?: return null

            val combinedProduct = context.multiply(negLeftR, rightR)

            zeroRoot = combinedProduct
        }

        return context.compose(context.defaultVariable(), zeroRoot)
    }

    /**
     * Built once, on first access, from the context current at that moment. A later replacement of
     * context in solve does not refresh it. A context that is already SYMBOLIC is reused rather
     * than copied.
     */
    val simplifiedContext: Builder by lazy {
        if (context.locale() == Locale2.SYMBOLIC) context
        else context.withLocale(Locale2.SYMBOLIC, NumericMode.LOCALIZED)
    }

    /**
     * Substitutes a single probe value beside the numeric target and evaluates the expression with
     * it. Only non-EXACT modes are allowed, and a target that does not simplify to a number gives
     * null. The result is returned unchanged when it is of the isVariableOperator or
     * isFractionGroup kind. A numeric result is passed through clampMagnitude, and anything else
     * gives null.
     */
    fun solveBoundary(expression: Node, who: Node, mode: SimplifyMode, variable: String): Node? {
        Checks.check(mode != SimplifyMode.EXACT)

        val decimalMath = DecimalMath.create()
        // The limit environment gets its own DecimalMath, and the probe environment is configured
        // with the same arguments, so the target and the probe are computed with matching rounding
        // and precision.
        decimalMath.configure(Rounding.STANDARD, true, 100, 9, false)
        val probeEnv = context.derive()
        probeEnv.decimalMath().configure(Rounding.STANDARD, true, 100, 9, false)

        val whoVal = probeEnv.simplify(who, true)
        if (!Memory1.isNumber(whoVal)) return null

        val bigWho = Memory1.getBigDecimal(whoVal)
        val sign = bigWho.compareTo(BigDecimal.ZERO)

        // Probe slightly beside the target value
        val limitDecimal = if (sign == 0) {
            if (mode == SimplifyMode.LOWER) tinyValue.negate() else tinyValue
        } else {
            // goingDown is true for LOWER with a negative target or UPPER with a positive one.
            // With who = −2 and LOWER it is true, so the target is multiplied by scaleFloor; with
            // who = 2 and LOWER it is false, so the target is divided by it. A zero target instead
            // uses ±tinyValue, which is 1e-50.
            val goingDown = (mode == SimplifyMode.LOWER) == (sign < 0)

            if (goingDown) decimalMath.multiply2(bigWho, scaleFloor)
            else decimalMath.divide2(bigWho, scaleFloor)
        }

        // A fresh numeric, strict Builder keeps only the exact and decimal settings of the context
        // and binds the variable to the probe value, so no other bindings from the context take
        // part in the evaluation.
        val limitEnv = Builder.create(decimalMath)
        limitEnv.setLocale(Locale2.NUMERIC)
        limitEnv.setExact(context.isExactMode)
        limitEnv.setDecimalMode(context.decimalMode)
        limitEnv.decimalMath().setExactMode(true)
        limitEnv.scope!!.variables.put(variable, Memory1.numberOf(limitDecimal))
        limitEnv.setStrict(true)

        val boundaryRaw = try {
            Memory1.singleNode(limitEnv.tokenize(expression))
        } catch (e: CalcException) {
            // A timeout is always propagated so that cancellation is not mistaken for an
            // unsolvable probe. Every other evaluation error means there is no boundary, and null
            // is returned.
            if (e.error == ErrorCode.TIMEOUT) throw e
            return null
        }

        if (boundaryRaw == null) return null

        if (Memory1.isVariableOperator(boundaryRaw) || Memory1.isFractionGroup(boundaryRaw)) {
            return boundaryRaw
        }

        if (Memory1.isNumberOrPlaceholder(boundaryRaw)) {
            if (Memory1.isNumber(boundaryRaw)) {
                // The number is rebuilt through context.numberOf before clamping, so it uses the
                // context's number representation rather than the one produced in the limit
                // environment.
                val newResult = Memory1.getBigDecimal(boundaryRaw)
                return clampMagnitude(context.numberOf(newResult, false))
            }
            return clampMagnitude(boundaryRaw)
        }
        return null
    }

    // Keeps the term of higher degree; terms of equal degree are combined.
    fun mergeRange(a: TermInfo, b: TermInfo): TermInfo {
        val c = a.degree.compareTo(b.degree)
        if (c >= 1) return a
        if (c <= -1) return b
        // For equal degrees, such as 2x² and 5x², both the results and the coefficients are added
        // and the degree stays at 2.
        val newResult = context.sum(a.result, b.result)
        return TermInfo(
            context.sum(a.coef, b.coef),
            a.degree,
            newResult
        )
    }

    // Combines two factors of a term as a product or a quotient.
    fun addTerms(a: TermInfo, b: TermInfo, isMult: Boolean): TermInfo {
        if (isMult) {
            val newResult = context.multiply(a.result, b.result)

            val newCoef = context.multiply(a.coef, b.coef)

            // Degrees add for a product, so x² times x³ gives degree 5, and subtract for a
            // quotient, so x² over x³ gives degree −1. Coefficient and result follow the same
            // operation.
            val newDegree = a.degree.add(context.decimalMath(), b.degree)
            return TermInfo(
                newCoef,
                newDegree,
                newResult
            )
        } else {
            val newResult = context.divide(a.result, b.result)!!

            val newCoef = context.divide(a.coef, b.coef)!!

            val newDegree = a.degree.subtract(context.decimalMath(), b.degree)
            return TermInfo(
                newCoef,
                newDegree,
                newResult
            )
        }
    }

    // Raises a term to the given degree.
    fun shiftTerm(a: TermInfo, shiftFactor: Interval2): TermInfo {
        // The degree is wrapped as a node so it can be composed with both the coefficient and the
        // result, while the degree itself is transformed through Interval2.evaluate.
        val shiftNode = Memory1.sequenceOf(shiftFactor)

        val newResult = context.compose(
            a.result,
            shiftNode
        )

        val newCoef = context.compose(
            a.coef,
            shiftNode
        )
        val newRange = a.degree.evaluate(context.decimalMath(), shiftFactor)
        return TermInfo(
            newCoef,
            newRange,
            newResult
        )
    }

    // Combines the terms of an expression, keeping the dominant one.
    fun sumTerms(expression: Node, variable: String, who: Node, excludeNegsOfZero: Boolean = false): TermInfo? {
        // Starts empty, so the first expanded term is taken as is and each later one is merged
        // against the running dominant term.
        var result: TermInfo? = null
        val count = context.countOf(expression)

        for (i in 0 until count) {
            // A single term that cannot be expanded makes the whole sum unusable.
            val term = expandTerm(TermCursor(expression, i), variable, who, true) ?: return null
            result = if (result == null) term else mergeRange(term, result)
        }

        // A dominant coefficient of zero gives null unless excludeNegsOfZero is set.
        // containsUnknown sets it so that it can inspect the zero coefficient itself.
        if (!excludeNegsOfZero) {
            if (Memory1.isZero(result!!.coef)) return null
        }
        return result
    }

    // Splits a single term into its constant factor and the degree of the variable.
    fun expandTerm(term: TermCursor, variable: String, who: Node, excludeNegsOfZero: Boolean): TermInfo? {
        // Factors free of the variable are multiplied into this constant. It is folded into both
        // the coefficient and the result at the end.
        var result = context.leftHandConstant(term)

        val opCount = context.sizeOf(term)
        // Neutral start: coefficient 1, degree 0, result 1. Each factor that contains the variable
        // is combined into it through addTerms, which multiplies when isNegatedAt is true and
        // divides when it is false.
        var info = TermInfo(Memory1.one(), Interval2.zero(), Memory1.one())

        for (k in 0 until opCount) {
            val factor = context.operandAt(term, k)
            val isDivide = context.isNegatedAt(term, k)
            if (!Memory1.containsSymbol(factor, variable)) {
                result = context.multiply(result, factor)
            } else if (Memory1.hasSymbolDirect(factor, variable)) {
                // A bare variable contributes degree 1 and the target value itself as its result.
                info = addTerms(info, TermInfo(Memory1.one(), Interval2.one(), who), isDivide)
            } else {
                // Apart from a bare variable, only POW and DEGREE factors are understood; any
                // other factor containing the variable stops the expansion with null.
                if (!Memory1.hasOperator(factor, Flag.POW) && !Memory1.hasOperator(factor, Flag.DEGREE)) return null
                val base0 = Memory1.getLastOperand(factor)

                var exp = Memory1.firstOperand(factor)

                // Convert a root to a power
                if (Memory1.hasOperator(factor, Flag.DEGREE)) {
                    // For a root, the exponent is replaced by its inverse in the symbolic context,
                    // so the rest of the branch treats it like a power.
                    exp = simplifiedContext.inverse(exp)
                }

                if (!Memory1.isValidDomain(exp)) return null
                val newRange = context.degreeOf(TermCursor(exp))

                // With the variable directly as base, the result is the target composed with the
                // exponent. A compound base is reduced to its dominant term by sumTerms, which is
                // then raised through shiftTerm.
                if (Memory1.hasSymbolDirect(base0, variable)) {
                    val newResult = context.compose(who, exp)
                    info = addTerms(info, TermInfo(Memory1.one(), newRange, newResult), isDivide)
                } else {
                    val inner = sumTerms(base0, variable, who, excludeNegsOfZero) ?: return null
                    val shifted = shiftTerm(inner, newRange)

                    info = addTerms(info, shifted, isDivide)
                }
            }
        }

        // For a term like 3·x², the constant 3 ends up in both the coefficient, giving 3, and the
        // result, giving 3 times the composed target, while the degree comes from the exponent 2.
        info.coef = context.product(info.coef, result)
        info.result = context.multiply(info.result, result)

        return info
    }

    /**
     * Asks the rule set for two sides of a fraction: the CORE group supplies the left part and the
     * FINAL group the right. If either search finds nothing, null is returned.
     */
    fun splitFraction(expression: Node, variable: String): NodePair? {
        val left = NodeSearchUtils.findNode(RuleGroup.CORE, context, expression, ruleSet, variable, true, variable)
            ?: return null
        val right = NodeSearchUtils.findNode(RuleGroup.FINAL, context, expression, ruleSet, variable, true, variable)
            ?: return null
        return NodePair(left, right)
    }

    /**
     * Entry point that validates the target and wraps solveRecursive with strict mode, which is
     * restored afterwards. A null result becomes INTERNAL. Only INVALID_INPUT and NOT_SOLVABLE
     * escape with their own code; every other CalcException is reported as INTERNAL.
     */
    fun solve(equation: Node, variable: String, who: Node, mode: SimplifyMode): Node {
        // A variable that shadows an existing definition is solved in a copy without it
        val currentVarNode = context.lookup(variable)

        if (currentVarNode?.definition != null) {
            context = context.derive()
            context.removeDefinition(variable)
        }

        // The target is checked in a numeric copy of the context, but the original who, not the
        // simplified one, is what gets passed to solveRecursive.
        val localizedWho = context.withLocale(Locale2.NUMERIC, NumericMode.DEFAULT)
        val simplifiedWho = Memory1.singleNode(localizedWho.tokenize(who))!!

        val isVariableOrFraction = (Memory1.isVariableOperator(simplifiedWho) || Memory1.isFractionGroup(simplifiedWho))
        if (!Memory1.isNumber(simplifiedWho) && !isVariableOrFraction) {
            throw CalcException(ErrorCode.UNSUPPORTED)
        }

        // Targets of the isVariableOperator or isFractionGroup kinds always run in EXACT mode,
        // whatever mode the caller asked for.
        val effectiveMode = if (isVariableOrFraction) SimplifyMode.EXACT else mode

        val prevStrict = context.isStrict()
        try {
            context.setStrict(true)
            return solveRecursive(equation, variable, who, effectiveMode) ?: throw CalcException(ErrorCode.INTERNAL)
        } catch (e: CalcException) {
            if (e.error !in setOf(ErrorCode.INVALID_INPUT, ErrorCode.NOT_SOLVABLE)) throw CalcException(ErrorCode.INTERNAL)
            throw e
        } finally {
            context.setStrict(prevStrict)
        }
    }

    /**
     * Tries, in order: a rule-set match on the expression, the trivially simplified expression
     * through trySolveAll, the two-term difference trick, and finally probing. The first non-null
     * result wins.
     */
    fun solveSequence(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        val previous = context.isExpanding()
        context.setExpanding(true)
        val ruleResult = try {
            // The rule set sees the problem as a CALL node of variable, target and expression,
            // built from copies of the target and expression. Expanding mode is on only for this
            // search.
            val lambda = Memory1.createOperator(Flag.CALL, Memory1.symbolOf(variable), who.copy(false), expression.copy(false))
            NodeSearchUtils.findNode(RuleGroup.EXTENDED, context, lambda, ruleSet, variable, true, variable)
        } finally {
            context.setExpanding(previous)
        }
        if (ruleResult != null) return ruleResult

        val simplified = simplifyTrivially(expression)
        if (simplified != null) {
            val simplifiedResult = trySolveAll(simplified, who, variable, mode)
            if (simplifiedResult != null) return simplifiedResult
        }

        val sumResult = trySolveSum(expression, variable, who, mode)
        if (sumResult != null) return sumResult

        val fallbackResult = solveFallback(expression, variable, who, mode)
        if (fallbackResult != null) return fallbackResult

        return null
    }

    /**
     * Handles only expressions that match the EQUATION operator, and only numeric targets. The
     * target is substituted directly. A zero result gives zero in UPPER mode and the absolute
     * value of the operand at size in LOWER mode. The INVALID_INPUT thrown inside the try is
     * caught by the catch below, so in EXACT mode a zero result gives null.
     */
    fun solveSequence2(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        val match = if (Memory1.matchOperator(expression, Flag.EQUATION)) OperatorMatch.FULL else OperatorMatch.NONE
        if (match == OperatorMatch.NONE) return null
        if (match == OperatorMatch.PARTIAL) throw CalcException(ErrorCode.INTERNAL)
        if (Memory1.isNested(expression)) throw CalcException(ErrorCode.INVALID_EQUATION)

        val sequence = expression as SequenceNode
        val size = sequence.getSize()
        for (i in 0 until size) {
            if (sequence.operatorAt(i) == Flag.EQUATION && i != size - 1) {
                throw CalcException(ErrorCode.INTERNAL)
            }
            val operand = sequence.operandAt(size)
            if (!Memory1.isNumber(operand)) {
                throw CalcException(ErrorCode.INTERNAL)
            }
        }

        // Targets of the two special kinds cannot be substituted as numbers.
        if (Memory1.isVariableOperator(who) || Memory1.isFractionGroup(who)) {
            throw CalcException(ErrorCode.INVALID_INPUT)
        }
        try {
            val result = Memory1.singleNode(context.substitute(expression, variable, who))
                ?: throw CalcException(ErrorCode.INVALID_INPUT)
            if (Memory1.isZero(result)) {
                if (mode == SimplifyMode.EXACT) throw CalcException(ErrorCode.INVALID_INPUT)
                if (mode == SimplifyMode.UPPER) return Memory1.zero()
                return Memory1.numberOf(Memory1.getBigDecimal(sequence.operandAt(size)).abs())
            }
            return Memory1.singleNode(context.substitute(expression, variable, who))
        } catch (e: CalcException) {
            return null
        }
    }

    /**
     * Substitutes the target directly and keeps the result only if, for a numeric target,
     * isEquivalent confirms that both one-sided probes agree. A disagreement on a single-term
     * expression is final and throws NOT_SOLVABLE, while a multi-term expression just gives null
     * so that other strategies can try.
     */
    fun trySolve(expression: Node, variable: String, who: Node): Node? {
        val env = context.derive()
        env.scope!!.variables.put(variable, who)
        return try {
            val result = Memory1.singleNode(env.tokenize(expression)) ?: return null
            if (!Memory1.isVariableOperator(who) && !Memory1.isFractionGroup(who) && !isEquivalent(expression, who, result, variable)) {
                if (Memory1.termsOf(expression, true).size <= 1) throw CalcException(ErrorCode.NOT_SOLVABLE)
                return null
            }
            result
        } catch (e: CalcException) {
            // NOT_SOLVABLE is the only error that escapes; any other evaluation error is turned
            // into null.
            if (e.error == ErrorCode.NOT_SOLVABLE) throw e
            null
        }
    }

    /**
     * Ordered strategy chain in which the first non-null result wins, so reordering the calls
     * changes which answer is produced when several strategies apply. Direct substitution
     * (solveFactor) and probing (solveFallback) come late, after the structural strategies have
     * had a chance.
     */
    fun trySolveAll(expression: Node, who: Node, variable: String, mode: SimplifyMode): Node? {
        val asymmetric = solveSequence2(expression, variable, who, mode)
        if (asymmetric != null) return asymmetric

        // Let the rule set handle the equation as a call of the variable
        if (!Memory1.isOperator(expression, Flag.EQUATION)) {
            val lambda = Memory1.createOperator(Flag.CALL, Memory1.symbolOf(variable), who.copy(false), expression.copy(false))

            val lambdaRes = NodeSearchUtils.findNode(RuleGroup.BASIC, context, lambda, ruleSet, variable, true, variable)
            if (lambdaRes != null) return lambdaRes
        }

        val comparisonResult = trySolveComparison2(expression, variable, who)
        if (comparisonResult != null) return comparisonResult

        val splitResult = trySumSplit(expression, variable, who, mode)
        if (splitResult != null) return splitResult

        val chainResult = solveChainRule(expression, variable, who, mode)
        if (chainResult != null) return chainResult

        val implicitResult = solveWithVar(expression, variable, who, mode)
        if (implicitResult != null) return implicitResult

        val factorResult = solveFactor(expression, variable, who, mode)
        if (factorResult != null) return factorResult

        val unaryResult = solveUnary(expression, variable, who, mode)
        if (unaryResult != null) return unaryResult

        val fallbackResult = solveFallback(expression, variable, who, mode)
        if (fallbackResult != null) return fallbackResult

        return null
    }

    /**
     * Absolute values are left to other strategies. EXACT mode uses substitution checked by
     * two-sided probing, and the one-sided modes use checkCondition.
     */
    fun solveFactor(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        if (Memory1.isOperator(expression, arrayOf(Flag.ABS))) return null
        if (mode == SimplifyMode.EXACT) {
            return trySolve(expression, variable, who)
        }
        return checkCondition(expression, variable, who, mode)
    }

    /**
     * For a single-argument function other than abs, the argument is solved recursively and the
     * function is applied to that result through evaluateUnary. Every CalcException here, INTERNAL
     * included, is turned into null.
     */
    fun solveUnary(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        if (!Memory1.isFunction(expression)) return null
        val function = expression as OperatorNode
        if (function.childCount != 1) return null
        val flag = function.getType()
        if (flag == Flag.ABS) return null
        return try {
            val solved = solveRecursive(function.operandAt(0), variable, who, mode) ?: return null
            context.evaluateUnary(flag, function.payload, solved)
        } catch (e: CalcException) {
            null
        }
    }

    /**
     * Targets of the two special kinds are walked numerically, positive for isVariableOperator and
     * negative otherwise. A numeric target is probed on the requested side, or on both sides when
     * the mode is EXACT. Failure on an expression with at most one term throws; with more terms it
     * returns null, leaving the caller free to try the pieces separately.
     */
    fun solveFallback(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        val isPositive = Memory1.isVariableOperator(who)
        when (isPositive || Memory1.isFractionGroup(who)) {
            true -> {
                return newtonSolve(expression, isPositive, variable)
            }
            false -> {
                if (mode == SimplifyMode.LOWER || mode == SimplifyMode.UPPER) {
                    val result = solveBoundary(expression, who, mode, variable)
                    if (result == null) {
                        if (Memory1.termsOf(expression, true).size <= 1) throw CalcException(ErrorCode.INVALID_INPUT)
                        return null
                    }
                    return result
                } else {
                    // Both bounds have to agree
                    val resLower = solveBoundary(expression, who, SimplifyMode.LOWER, variable)
                    val resUpper = solveBoundary(expression, who, SimplifyMode.UPPER, variable)

                    // Both probes must exist and be EQUAL as nodes; two numeric values that differ
                    // only by rounding are not treated as equal here.
                    if (resLower != null && resUpper != null && resLower.equalsNode(
                            resUpper,
                            Compare.EQUAL
                        )
                    ) {
                        return resLower
                    }

                    if (Memory1.termsOf(expression, true).size > 1) return null
                    throw CalcException(ErrorCode.NOT_SOLVABLE)
                }
            }
        }
    }

    // Solves a quotient whose target is an infinity by comparing the degrees of its parts.
    fun trySolveComparison2(expression: Node, variable: String, who: Node): Node? {
        val isPositive = Memory1.isVariableOperator(who)
        if (!Memory1.isFractionGroup(who) && !isPositive) return null

        val term = TermCursor(expression, 0)
        val numerator = context.numeratorOf(term)
        val denominator = context.denominatorOf(term)
        val unit: Node = if (isPositive) Memory1.one() else Memory1.minusOne()
        val top = sumTerms(numerator, variable, unit)
        val bottom = sumTerms(denominator, variable, unit)
        if (top != null && bottom != null) {
            // A lower top degree tends to zero, unless both dominant results are numbers of
            // opposite sign, in which case the result is undefined.
            if (top.degree.compareTo(bottom.degree) < 0) {
                if (Memory1.isNumber(top.result) && Memory1.isNumber(bottom.result)) {
                    if (DecimalMath.signOf(Memory1.getBigDecimal(top.result)) != DecimalMath.signOf(Memory1.getBigDecimal(bottom.result))) {
                        return Memory1.undefined()
                    }
                }
                return Memory1.zero()
            }
            val ratio = context.divide(top.result, bottom.result)
            // A higher top degree gives an infinity. For example, top result 3 and bottom result
            // −1 fail the same-sign test and give negative infinity, while a ratio that does not
            // reduce to a decimal gives positive infinity.
            if (top.degree.compareTo(bottom.degree) > 0) {
                if (Memory1.toDecimalOrNull(context.simplify(ratio, true)) == null) {
                    return context.positiveInfinity()
                }
                if (Memory1.isZero(top.result)) {
                    return Memory1.zero()
                }
                val topValue = context.simplify(top.result, true)
                if (!Memory1.isNumber(topValue)) {
                    return context.positiveInfinity()
                }
                val bottomValue = context.simplify(bottom.result, true)
                if (!Memory1.isNumber(bottomValue)) {
                    return context.positiveInfinity()
                }
                val topDecimal = Memory1.getBigDecimal(topValue)
                val bottomDecimal = Memory1.getBigDecimal(bottomValue)
                if ((topDecimal >= BigDecimal.ZERO) == (bottomDecimal >= BigDecimal.ZERO)) {
                    return context.positiveInfinity()
                }
                return context.negativeInfinity()
            }
            // With equal degrees, the ratio of the dominant results is the answer.
            return ratio
        }
        return null
    }

    // Solves a difference of two variable terms through (a^2 - b^2) / (a - b).
    fun trySolveSum(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        // If direct substitution succeeds, this strategy does not apply. Only a NOT_LINEAR failure
        // moves on to the rewrite.
        try {
            context.substitute(expression, variable, who)
            return null
        } catch (e: CalcException) {
            if (e.error != ErrorCode.NOT_LINEAR) return null

            val count = context.countOf(expression)
            var constantPart: Node = Memory1.zero()
            var first: Node? = null
            var second: Node? = null
            // Exactly two variable-bearing terms are allowed; a third one gives null. Terms free
            // of the variable are summed into constantPart and added back at the end.
            for (i in 0 until count) {
                val term = context.childAt(TermCursor(expression, i))
                if (Memory1.containsSymbol(term, variable)) {
                    if (first == null) {
                        first = term
                    } else {
                        if (second != null) return null
                        second = term
                    }
                } else {
                    constantPart = context.add(constantPart, term)
                }
            }
            if (first != null && second != null) {
                // Uses the identity a + b = (a² − b²)/(a − b). For √(x+1) and −√x, the numerator
                // becomes (x+1) − x = 1, which cancels the two roots.
                val solved = solveQuotient(
                    context.subtract(context.product(first, first), context.product(second, second)),
                    context.subtract(first, second),
                    who,
                    variable,
                    mode
                ) ?: return null
                return context.add(solved, constantPart)
            }
            return null
        }
    }

    /**
     * Handles quotients in which the numerator and denominator both contain the variable, taking
     * them from the first term or, failing that, from the CORE and FINAL rule searches. It
     * proceeds only when both sides solve to the identical result and that result is zero or of
     * one of the two special kinds. The quotient is then expanded and solved again.
     */
    fun solveWithVar(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        if (Memory1.isOperator(expression, Flag.EQUATION)) return null

        val term = TermCursor(expression, 0)
        var numerator = context.numeratorOf(term)
        var denominator = context.denominatorOf(term)
        if (!Memory1.containsSymbol(numerator, variable) || !Memory1.containsSymbol(denominator, variable)) {
            val sides = splitFraction(expression, variable) ?: return null
            numerator = sides.left ?: return null
            denominator = sides.right ?: return null
        }

        val numeratorSolved: Node
        val denominatorSolved: Node?
        try {
            numeratorSolved = solveRecursive(numerator, variable, who, mode) ?: return null
            denominatorSolved = solveRecursive(denominator, variable, who, mode)
        } catch (e: CalcException) {
            // INTERNAL errors, including depth overflow, always propagate; every other failure
            // only rules this strategy out.
            if (e.error == ErrorCode.INTERNAL) throw e
            return null
        }
        if (denominatorSolved == null) return null
        if (!numeratorSolved.equalsNode(denominatorSolved, Compare.IDENTICAL)) return null
        if (!Memory1.isFractionGroup(numeratorSolved) && !Memory1.isVariableOperator(numeratorSolved) && !Memory1.isZero(numeratorSolved)) {
            return null
        }
        return solveQuotient(numerator, denominator, who, variable, mode)
    }

    /**
     * Expands numerator and denominator as polynomials in the variable before dividing, so that
     * common factors can cancel before the recursive solve. An expansion or division failure gives
     * null, and INTERNAL from the recursion is rethrown.
     */
    fun solveQuotient(numerator: Node, denominator: Node, who: Node, variable: String, mode: SimplifyMode): Node? {
        val expander = PolynomialExpander(context)
        val quotient = try {
            val expandedNumerator = expander.expand(numerator, variable)
            val expandedDenominator = expander.expand(denominator, variable)
            context.divide(expandedNumerator, expandedDenominator)!!
        } catch (e: CalcException) {
            return null
        }
        return try {
            solveRecursive(quotient, variable, who, mode)
        } catch (e: CalcException) {
            if (e.error == ErrorCode.INTERNAL) throw e
            null
        }
    }

    /**
     * Solves a product or quotient of at least two factors one factor at a time. Factors that
     * solve to a finite, non-zero value are combined numerically, while factors that solve to zero
     * or infinity are rebuilt from their original expressions and solved together.
     */
    fun solveChainRule(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        if (Memory1.isOperator(expression, Flag.EQUATION)) return null

        val term = TermCursor(expression, 0)
        val factorCount = context.sizeOf(term)
        if (factorCount < 2) return null

        try {
            var solvedPart = context.leftHandConstant(term)
            var pending: Node = Memory1.one()
            var pendingCount = 0
            for (i in 0 until factorCount) {
                val factor = context.operandAt(term, i)
                val solved = solveRecursive(factor, variable, who, mode) ?: return null
                val isProduct = context.isNegatedAt(term, i)
                // For (x+2)·x·(1/x) at 0, the first factor gives 2, while x and 1/x are pending.
                // The pending product x·(1/x) is solved as a whole and then multiplied by 2.
                if (!Memory1.isInfinity(solved) && !Memory1.isZero(solved)) {
                    solvedPart = if (isProduct) {
                        context.multiply(solvedPart, solved)
                    } else {
                        context.divide(solvedPart, solved)!!
                    }
                } else {
                    // Factors that end at zero or infinity are solved together
                    pending = if (isProduct) {
                        context.multiply(pending, factor)
                    } else {
                        context.divide(pending, factor)!!
                    }
                    pendingCount++
                }
            }
            // If every factor is pending, solving the pending product would repeat the same
            // problem, so the strategy returns null instead.
            if (pendingCount == factorCount) return null
            if (pendingCount == 0) return solvedPart

            val pendingSolved = solveRecursive(pending, variable, who, mode) ?: return null
            return context.multiply(solvedPart, pendingSolved)
        } catch (e: CalcException) {
            if (e.error == ErrorCode.INTERNAL) throw e
            return null
        }
    }

    /**
     * Substitutes the target directly and keeps the result only when evaluateCondition, which
     * probes on the requested side, accepts it. INVALID_INPUT, including the one thrown here for
     * single-term expressions, propagates; any other error gives null.
     */
    fun checkCondition(expression: Node, variable: String, who: Node, mode: SimplifyMode): Node? {
        val env = context.derive()
        env.scope!!.variables.put(variable, who)
        val result: Node
        val accepted: Boolean
        try {
            result = Memory1.singleNode(env.tokenize(expression)) ?: return null
            val condition = evaluateCondition(expression, who, result, variable, mode)
            if (condition == null) {
                if (Memory1.termsOf(expression, true).size <= 1) throw CalcException(ErrorCode.INVALID_INPUT)
                return null
            }
            accepted = condition
        } catch (e: CalcException) {
            if (e.error == ErrorCode.INVALID_INPUT) throw e
            return null
        }
        if (!accepted) return null
        return result
    }

    // Walks the variable outward with a growing step until the value settles.
    fun newtonSolve(expression: Node, isVariable: Boolean, variable: String): Node? {
        var step = if (isVariable) 1.0 else -1.0
        val evaluator = NumericEvaluator(context.decimalMode)
        var iteration = 0
        evaluator.allowComplex = false
        // A sub-expression whose dominant coefficient is zero marks the evaluator as degenerate. A
        // settled value then gives null instead of being trusted.
        if (containsUnknown(expression, variable, if (isVariable) Memory1.one() else Memory1.minusOne())) {
            evaluator.degenerate = true
        }
        var previous = Double.NaN
        while (iteration < MAX_ITERATIONS) {
            // Checked on every pass, so cancelling the task can stop the loop before the 1000
            // passes run out.
            TaskMonitor.checkCancelled()
            evaluator.bind(variable, Complex(step, 0.0))
            val value: Double
            try {
                value = evaluator.evaluate(expression)
            } catch (e: CalcException) {
                return null
            }
            // A non-finite value ends the loop, and the method then returns null.
            if (value.isNaN() || value.isInfinite()) break

            val rounded = NumericEvaluator.round(value, 9)
            if (abs(rounded) > maxMagnitude) return null
            // previous starts as NaN, which never equals a number, so the first pass cannot
            // settle.
            if (rounded == previous) {
                val settled = NumericEvaluator.round(rounded, 7)
                if (evaluator.degenerate) return null
                return clampMagnitude(NumericEvaluator.toNode(context, settled))
            }
            step *= GROWTH_FACTOR
            iteration++
            previous = rounded
        }
        return null
    }

    /**
     * Both values must simplify to numbers, or the result is null; an infinity on either side
     * gives false. When both magnitudes are at least 1e-20 the test is relative; otherwise the
     * absolute difference is compared with epsilon.
     */
    fun compareRatio(lhs: Node, rhs: Node): Boolean? {
        if (Memory1.isInfinity(lhs) || Memory1.isInfinity(rhs)) return false

        val lhsValue = context.simplify(lhs, true)
        val rhsValue = context.simplify(rhs, true)
        if (!Memory1.isNumber(lhsValue) || !Memory1.isNumber(rhsValue)) return null

        val a = Memory1.getBigDecimal(lhsValue)
        val b = Memory1.getBigDecimal(rhsValue)
        if (a.abs() >= underflowLimit && b.abs() >= underflowLimit) {
            // The larger magnitude is divided by the smaller and 1 is subtracted. For 2 and −2
            // this gives −1 − 1 = −2, and a negative value means opposite signs and false.
            val ratio = (if (a.abs() > b.abs()) {
                a.divide(b, context.decimalMath().mathContext)
            } else {
                b.divide(a, context.decimalMath().mathContext)
            }).subtract(BigDecimal.ONE)
            if (ratio < BigDecimal.ZERO) return false
            return ratio < ratioTolerance
        }
        return a.subtract(b, context.decimalMath().mathContext).abs() < epsilon
    }

    /**
     * Checks a substituted result against a probe on the requested side. For an ordinary result,
     * floor and ceiling are accepted outright, and otherwise the two must agree through
     * compareRatio. A result of one of the two special kinds needs a probe beyond ±1 whose sign
     * matches it, negative for the isFractionGroup kind.
     */
    fun evaluateCondition(expression: Node, who: Node, range: Node, variable: String, mode: SimplifyMode): Boolean? {
        Checks.check(mode != SimplifyMode.EXACT)
        val boundary = solveBoundary(expression, who, mode, variable) ?: return null

        val isPositive = Memory1.isVariableOperator(range)
        val isNegative = Memory1.isFractionGroup(range)
        if (!isPositive && !isNegative) {
            if (Memory1.isOperator(expression, arrayOf(Flag.FLOOR, Flag.CEILING))) return true
            return compareRatio(range, boundary)
        }
        if (Memory1.isNumber(boundary) && Memory1.getBigDecimal(boundary).abs() <= BigDecimal.ONE) {
            return false
        }
        return Memory1.isNegative(boundary) == isNegative
    }

    /**
     * Both one-sided probes must exist. When neither is an infinity they are compared with
     * approxEquals within tolerance, and floor and ceiling are accepted without comparison.
     * Otherwise the probes must be identical and their sign must match the kind of c: non-negative
     * for isVariableOperator, negative otherwise.
     */
    fun isEquivalent(a: Node, b: Node, c: Node, variable: String): Boolean {
        val lower = solveBoundary(a, b, SimplifyMode.LOWER, variable) ?: return false
        val upper = solveBoundary(a, b, SimplifyMode.UPPER, variable) ?: return false

        if (!Memory1.isInfinity(lower) && !Memory1.isInfinity(upper)) {
            if (Memory1.isOperator(a, arrayOf(Flag.FLOOR, Flag.CEILING))) return true
            val lowerValue = Memory1.getBigDecimal(Memory1.toNumber(lower))
            val upperValue = Memory1.getBigDecimal(Memory1.toNumber(upper))
            return context.decimalMath().approxEquals(lowerValue, upperValue, true, tolerance)
        }
        if (!lower.equalsNode(upper, Compare.IDENTICAL)) return false
        val isPositive = Memory1.isVariableOperator(c)
        if (Memory1.isNegative(lower) != !isPositive) return false
        return Memory1.isNegative(upper) == !isPositive
    }

    // Looks for a sub-expression whose leading coefficient vanishes.
    fun containsUnknown(expression: Node, variable: String, who: Node): Boolean {
        // Each term list at any depth is checked with excludeNegsOfZero set, so a zero dominant
        // coefficient is returned rather than hidden as null. The search then recurses into every
        // child.
        if (Memory1.isTermList(expression)) {
            val terms = sumTerms(expression, variable, who, true)
            if (terms != null && Memory1.isZero(terms.coef)) return true
        }
        val count = expression.childCount
        for (i in 0 until count) {
            if (containsUnknown(expression.childAt(i), variable, who)) return true
        }
        return false
    }

    /**
     * Declared before the init block, so it is already constructed when init registers rules,
     * because Kotlin runs property initializers and init blocks in textual order.
     */
    val ruleSet: RuleSet = RuleSet()

    /**
     * Fills four groups that are searched at different points: BASIC by trySolveAll, EXTENDED by
     * solveSequence, and CORE and FINAL by splitFraction for the two sides of a fraction. Several
     * rules receive this solver while it is still being constructed.
     */
    init {
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), PatternRule(), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), ZeroThresholdRule(), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), SignCheck(), TermCursor.decrypt(""), StringCipher.decrypt(""))
        ruleSet.addRule(RuleGroup.BASIC, TermCursor.decrypt(""), CardTypeRule(), StringCipher.decrypt(""))
        ruleSet.addRule(RuleGroup.EXTENDED, TermCursor.decrypt(""), SourceComparator(this), StringCipher.decrypt(""), ErrorCode.INVALID_INPUT)

        ruleSet.addRule(
            RuleGroup.BASIC,
            TermCursor.decrypt(""),
            ValidateCommand(this),
            StringCipher.decrypt("")
        )

        ruleSet.addRule(
            RuleGroup.BASIC,
            TermCursor.decrypt(""),
            StoreValueRule(this),
            StringCipher.decrypt("")
        )
        ruleSet.addRule(
            RuleGroup.BASIC,
            TermCursor.decrypt(""),
            RangeRule(this),
            ErrorCode.INVALID_INPUT
        )

        ruleSet.addRule(RuleGroup.BASIC, StringCipher.decrypt(""), MinimumDepositRule(this), ErrorCode.INVALID_INPUT)
        ruleSet.addRule(
            RuleGroup.BASIC,
            TermCursor.decrypt(""),
            ValidationRule(this),
            ErrorCode.INVALID_INPUT
        )

        ruleSet.addRule(RuleGroup.CORE, StringCipher.decrypt(""), InRangeRule(), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.FINAL, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.CORE, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.FINAL, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.CORE, StringCipher.decrypt(""), TermCursor.decrypt(""))
        ruleSet.addRule(RuleGroup.FINAL, StringCipher.decrypt(""), TermCursor.decrypt(""))
    }

    companion object {
        /**
         * Maximum number of nested solveRecursive frames; reaching it throws INTERNAL.
         */
        private const val MAX_DEPTH = 20
        /**
         * Number of outward steps newtonSolve takes before giving up.
         */
        private const val MAX_ITERATIONS = 1000
        private val scaleFloor = BigDecimal(StringCipher.decrypt(""))
        private val tolerance = BigDecimal(TermCursor.decrypt(""))
        private const val GROWTH_FACTOR = 1.12

        /**
         * Probe offset used when the target is exactly zero: negative for LOWER, positive
         * otherwise.
         */
        private val tinyValue = BigDecimal.valueOf(1e-50)

        @JvmStatic
        val overflowLimit: BigDecimal = BigDecimal.valueOf(100_000_000_000_000_000_000.0)
        /**
         * 1e-20; magnitudes strictly below it become zero in clampMagnitude and switch
         * compareRatio to an absolute comparison.
         */
        private val underflowLimit = BigDecimal.valueOf(0.00000000000000000001)
        /**
         * A rounded newtonSolve value beyond this magnitude ends the walk with null.
         */
        private const val maxMagnitude = 100000.0

        @JvmStatic
        val twenty: BigDecimal = BigDecimal.valueOf(20)
        val epsilon = BigDecimal(TermCursor.decrypt(""))
        private val ratioTolerance = BigDecimal(StringCipher.decrypt(""))

        private fun variableName(variable: Node?): String = variable?.toString() ?: "x"
    }

    // Maps values beyond the limits to infinity or zero.
    fun clampMagnitude(node: Node): Node {
        val value = if (Memory1.isNumber(node)) {
            Memory1.getBigDecimal(node)
        } else if (Memory1.isNumberOrPlaceholder(node)) {
            Memory1.evaluateToDecimal(node)
        } else {
            val simplified = context.simplify(node, true)
            if (Memory1.isNumber(simplified)) Memory1.getBigDecimal(simplified) else null
        }

        if (value != null) {
            if (value.abs() > overflowLimit) {
                return if (value.signum() > 0) context.positiveInfinity() else context.negativeInfinity()
            }
            if (value.abs() < underflowLimit) {
                return Memory1.zero()
            }
        }
        return node
    }
}
