/*
 * Finds roots and factorizations of single-variable polynomials held as expression trees, with
 * Evaluator2 doing the symbolic arithmetic. solveNode is the entry point: classify decides whether
 * the expression is a plain polynomial, needs a substitution or cannot be solved, and the degree
 * then selects a linear, quadratic, cubic or quartic formula, repeated rational-root division, or
 * a substitution that lowers the degree. A second path works on Double coefficient lists in
 * ascending power order: factorize turns an expression into numbers, factorInto peels off factors
 * found by findFactor using exact polynomial division, and toExpression rebuilds a tree.
 * complexRoots gives numeric complex roots by simultaneous iteration. The public flag fields are
 * state read during solving, and inProgress keeps solveFallback from re-entering itself through
 * solveNode.
 */
package android.core

import java.math.BigDecimal

/**
 * The evaluator is also handed to helpers built here, a fresh Solver in numericCoefficients and an
 * EquationSolver in solveFallback; solveQuadratic may switch on its complex mode and leaves it on,
 * while the cubic and quartic formulas restore symbolic mode in finally blocks.
 */
class Solver(@JvmField val evaluator: Evaluator2) {
    /**
     * When true, solveQuadratic retries a failed square root with complex results enabled instead
     * of returning no roots.
     */
    @JvmField
    var exactMode: Boolean = false

    /**
     * When true, solveNode skips the linear, quadratic, cubic and quartic formulas and keeps only
     * rational-root collection and substitution.
     */
    @JvmField
    var simplifyOnly: Boolean = false

    /**
     * Read by classify: when true, a variable inside a denominator factor is not rejected, and a
     * variable power whose integer exponent is zero or below counts as polynomial.
     */
    @JvmField
    var allowNegative: Boolean = false

    /**
     * Re-entry guard for solveFallback, which calls solveNode, which may reach solveFallback
     * again; set on entry and cleared in its finally block.
     */
    @JvmField
    var inProgress: Boolean = false

    /**
     * solveNode passes this as keepDuplicates to each solver it calls, and solveFallback passes it
     * to EquationSolver.addRoot; in appendRoot it decides whether an exactly matching root is
     * listed again.
     */
    @JvmField
    var collectAll: Boolean = false

    /**
     * Returns the index of the term with the largest countOf degree for variable, not a count, or
     * -1 when there are no terms; the strict comparison keeps the first term on ties. For terms
     * 3x, 2x^4, -1 in that order the result is 1.
     */
    fun countVariableOccurrences(expression: TreeNode, variable: String): Int {
        val termCount = evaluator.termCount(expression)
        var bestIndex = -1
        var bestDegree = -1
        for (index in 0 until termCount) {
            val degree = countOf(StateHolder2(expression, index), variable)
            if (degree > bestDegree) {
                bestIndex = index
                bestDegree = degree
            }
        }
        return bestIndex
    }

    /**
     * Returns null when the expression is unsupported or unsolvable, or when no method yields
     * roots. Degrees 1 to 3 go straight to their formulas unless simplifyOnly is set; otherwise
     * rational roots are collected first, then for degree 4 and above a substitution is tried, and
     * only degree 4 falls through to solveQuartic.
     */
    fun solveNode(expression: TreeNode, variable: String): PolynomialRootsResult? {
        if (CellRules.isUnsupported(expression)) {
            return null
        }
        val status = classify(expression, variable)
        if (status == SolveStatus.UNSOLVABLE) {
            return null
        }
        // A variable appears in a form other than a plain power of itself, so the degree is not
        // usable and the expression is rewritten through a shared subexpression instead.
        if (status == SolveStatus.SUBSTITUTE) {
            return solveFallback(expression, variable)
        }
        // Highest power of variable found by degreeOf; for example x^3 - 2x gives 3.
        val degree = degreeOf(expression, variable)
        if (degree == 1 && !simplifyOnly) {
            return solveLinear(expression, variable, collectAll)
        }
        if (degree == 2 && !simplifyOnly) {
            return solveQuadratic(expression, variable, collectAll)
        }
        if (degree == 3 && !simplifyOnly) {
            return solveCubic(expression, variable, collectAll)
        }
        // Reached for degree 0, for degree 4 and above, or for any degree when simplifyOnly is
        // set.
        var result = solveByCollect(expression, variable, collectAll)
        if (result != null) {
            return result
        }
        // Substitution comes before the quartic formula, so for example x^4 - 2x^2 - 1, which has
        // no rational root, is solved as a quadratic in x^2 first.
        if (degree >= 4) {
            result = solveFallback(expression, variable)
            if (result != null) {
                return result
            }
        }
        if (degree == 4 && !simplifyOnly) {
            return solveQuartic(expression, variable, collectAll)
        }
        // result is null here, because solveByCollect returned null and the substitution either
        // was not tried or also returned null.
        return result
    }

    // Handles expressions whose cube root has exactly two terms.
    fun solveRatio(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        // A two-term cube root such as 2 + x for (2 + x)^3 gives the single root -2, which has
        // multiplicity three.
        val cubeRoot = evaluator.root(expression, CellRules.three())
        if (evaluator.termCount(cubeRoot) != 2) {
            return null
        }
        val constant = coefficientAt(cubeRoot, 0, variable)
        val linear = coefficientAt(cubeRoot, 1, variable)
        // Both the constant and linear parts of the cube root must be present; otherwise no root
        // is produced.
        if (!CellRules.isZero(constant) && !CellRules.isZero(linear)) {
            val root = evaluator.negate(evaluator.divide(constant, linear))
            val roots = ArrayList<TreeNode>()
            appendRoot(roots, root, keepDuplicates)
            // With keepDuplicates the root is listed three times to match its multiplicity;
            // without it appendRoot would drop the copies anyway.
            if (keepDuplicates) {
                appendRoot(roots, root, keepDuplicates)
                appendRoot(roots, root, keepDuplicates)
            }
            // Factor one, so no leading coefficient is reported alongside the roots.
            return PolynomialRootsResult(roots, CellRules.one())
        }
        return null
    }

    /**
     * Rational root test: a rational root n/d of an integer polynomial has n dividing the constant
     * term and d dividing the leading coefficient. Returns the first candidate, each positive
     * value tried before its negation and in the order HighPrecisionMath returns divisors, whose
     * substitution reduces to zero, or null. For x^2 - 3x + 2 the candidate 1/1 gives 1 - 3 + 2 =
     * 0, so 1 is returned.
     */
    fun rationalRootCandidates(expression: TreeNode, variable: String): TreeNode? {
        val coefficients = coefficientList(expression, variable)
        // A list with at most one coefficient is a constant, which has no root to search for.
        if (coefficients.size <= 1) {
            return null
        }
        val leading = coefficients[coefficients.size - 1]
        val constant = coefficients[0]
        // Signs are dropped for the divisor search; both signs of each candidate are tried below.
        val leadingNumerator = leading.numerator().abs()
        val constantNumerator = constant.numerator().abs()
        // Only integer leading and constant coefficients are searched; fractional ones lead to
        // null.
        if (leading.denominator().compareTo(BigDecimal.ONE) == 0 && constant.denominator().compareTo(BigDecimal.ONE) == 0) {
            // A zero constant term means x divides the polynomial, so zero is returned without a
            // search.
            if (constantNumerator.signum() == 0) {
                return CellRules.zero()
            }
            val leadingDivisors = HighPrecisionMath.instance().divisors(leadingNumerator)
            val constantDivisors = HighPrecisionMath.instance().divisors(constantNumerator)
            for (denominator in leadingDivisors) {
                for (numerator in constantDivisors) {
                    val candidate = evaluator.divide(CellRules.createNumber(numerator), CellRules.createNumber(denominator))
                    if (CellRules.isZero(CellRules.reduce(evaluator.substitute(expression, variable, candidate)))) {
                        return candidate
                    }
                    if (!CellRules.isZero(candidate)) {
                        val negated = evaluator.negate(candidate)
                        if (CellRules.isZero(CellRules.reduce(evaluator.substitute(expression, variable, negated)))) {
                            return negated
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Tries the shape tests first, a^3 x^(3k) + b^3 and then an odd-degree binomial, and only then
     * the sampling search, which may enumerate up to ten million combinations; the first non-null
     * candidate is returned.
     */
    fun findFactor(coefficients: List<Double>): FactorCandidate? {
        val cubeFactor = findCubeFactor(coefficients)
        if (cubeFactor != null) {
            return cubeFactor
        }
        val binomialFactor = findBinomialFactor(coefficients)
        if (binomialFactor != null) {
            return binomialFactor
        }
        val rationalFactor = findRationalFactor(coefficients)
        if (rationalFactor != null) {
            return rationalFactor
        }
        return null
    }

    /**
     * Coefficient trees in ascending power order, index i holding the coefficient of variable^i
     * for powers 0 through degreeOf.
     */
    fun coefficientNodes(expression: TreeNode, variable: String): List<TreeNode> {
        val result = ArrayList<TreeNode>()
        val count = degreeOf(expression, variable) + 1
        for (degree in 0 until count) {
            result.add(coefficientAt(expression, degree, variable))
        }
        return result
    }

    /**
     * Returns a new list ordered by lambdaCompare; sortedWith is stable, so roots that compare
     * equal after rounding keep their input order.
     */
    fun sortRoots(roots: List<ComplexDouble>): List<ComplexDouble> {
        return roots.sortedWith(Comparator { first, second -> lambdaCompare(first, second) })
    }

    fun setSimplifyOnly(value: Boolean) {
        simplifyOnly = value
    }

    /**
     * For c1·x + c0 the root is -c0/c1 and the result's factor is c1, so factor·(x - root) gives
     * back the expression; 2x + 6 gives root -3 and factor 2.
     */
    fun solveLinear(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult {
        val constant = coefficientAt(expression, 0, variable)
        val linear = coefficientAt(expression, 1, variable)
        val root = evaluator.negate(evaluator.divide(constant, linear))
        val roots = ArrayList<TreeNode>()
        appendRoot(roots, root, keepDuplicates)
        return PolynomialRootsResult(roots, linear)
    }

    // Polynomials of the form a^n x^n + b^n with odd n and integer roots a, b.
    fun findBinomialFactor(coefficients: List<Double>): FactorCandidate? {
        // Any non-zero middle coefficient rules out the a^n x^n + b^n shape.
        val last = coefficients.size - 1
        for (index in 1 until last) {
            if (coefficients[index] != 0.0) {
                return null
            }
        }
        val degree = coefficients.size - 1
        // Only odd n is accepted, for which a x + b divides a^n x^n + b^n.
        if (degree % 2 == 0) {
            return null
        }
        val math = ComplexMath()
        val leadingRoot = math.nthRoot(coefficients[coefficients.size - 1], degree.toDouble())
        // The whole-number test is an exact Double comparison, so a root computed as 1.9999999 is
        // rejected.
        if (leadingRoot == leadingRoot.toInt().toDouble()) {
            val constantRoot = math.nthRoot(coefficients[0], degree.toDouble())
            if (constantRoot == constantRoot.toInt().toDouble()) {
                // Ascending order, so [b, a] is the factor a x + b; 8x^3 + 27 gives [3.0, 2.0],
                // that is 2x + 3.
                return FactorCandidate(listOf(constantRoot, leadingRoot), true, true)
            }
        }
        return null
    }

    /**
     * Returns a new list with each coefficient's sign flipped; findRationalFactor uses it to make
     * a candidate's leading coefficient positive.
     */
    fun negated(coefficients: List<Double>): MutableList<Double> {
        val result = ArrayList<Double>()
        for (index in 0 until coefficients.size) {
            result.add(-coefficients[index])
        }
        return result
    }

    fun setAllowNegative(value: Boolean) {
        allowNegative = value
    }

    /**
     * Number of ways to pick one option from each list, as a Double so findRationalFactor can
     * compare it with its limit before converting to Int; list sizes 4, 2 and 6 give 48.
     */
    fun combinationCount(choices: List<List<Double>>): Double {
        var count = 1.0
        for (options in choices) {
            count *= options.size.toDouble()
        }
        return count
    }

    /**
     * Coefficients are in ascending power order; [1, 2, 3] at x = 2 gives 1 + 4 + 12 = 17.
     */
    fun evaluatePolynomial(coefficients: List<Double>, x: Double): Double {
        var value = 0.0
        var power = 1.0
        for (index in 0 until coefficients.size) {
            value += coefficients[index] * power
            power *= x
        }
        return value
    }

    /**
     * Returns 0 for numbers and for symbols other than variable, 1 for the variable itself, and -1
     * for node kinds it does not handle. When variable is null every symbol is treated as the
     * variable.
     */
    fun degreeOf(expression: TreeNode, variable: String?): Int {
        if (CellRules.isSymbol(expression)) {
            return if (variable != null && !CellRules.isVariable(expression, variable)) 0 else 1
        }
        if (CellRules.isNumber(expression)) {
            return 0
        }
        if (CellRules.isContainer(expression)) {
            return degreeOfContainer(expression as ContainerNode, variable)
        }
        if (!CellRules.isChain(expression)) {
            return -1
        }
        // For a chain the result is the largest degree among its container children, starting from
        // 0, so a chain of constants gives 0.
        val childCount = expression.childCount()
        var degree = 0
        for (index in 0 until childCount) {
            val child = expression.child(index)
            if (CellRules.isContainer(child)) {
                var childDegree: Int
                if (CellRules.isSymbol(child)) {
                    if (variable != null && !CellRules.isVariable(child, variable)) {
                        continue
                    }
                    childDegree = 1
                } else {
                    childDegree = degreeOfContainer(child as ContainerNode, variable)
                }
                // A child that follows a minus operator has its degree negated before the maximum
                // is taken.
                if (index > 0 && (expression as ChainNode).operatorAt(index - 1) == Flag.MINUS) {
                    childDegree = -childDegree
                }
                degree = Math.max(degree, childDegree)
            }
        }
        return degree
    }

    /**
     * Returns the exponent of a power whose base is variable, or any symbol when variable is null,
     * and whose exponent is a number; anything else gives Int.MIN_VALUE so that it never wins a
     * max in degreeOf.
     */
    fun degreeOfContainer(node: ContainerNode, variable: String?): Int {
        if (node.operation() != Flag.POWER) {
            return Int.MIN_VALUE
        }
        if (variable != null) {
            if (!CellRules.isVariable(CellRules.powerBase(node), variable)) {
                return Int.MIN_VALUE
            }
        } else if (!CellRules.isSymbol(CellRules.powerBase(node))) {
            return Int.MIN_VALUE
        }
        val exponent = CellRules.powerExponent(node)
        if (!CellRules.isNumber(exponent)) {
            return Int.MIN_VALUE
        }
        return (exponent as DecimalEntry).value()!!.toInt()
    }

    /**
     * Degree of one term in variable, decided by the first factor that contains the variable: its
     * exponent if it is a power, otherwise 1. A term with no factors, or with none containing the
     * variable, has degree 0; 5x^3 gives 3.
     */
    fun countOf(term: StateHolder2, variable: String): Int {
        if (evaluator.factorCount(term) == 0) {
            return 0
        }
        val factorCount = evaluator.factorCount(term)
        for (index in 0 until factorCount) {
            val factor = evaluator.factorAt(term, index)
            if (CellRules.containsVariable(factor, variable)) {
                if (factor.operation() == Flag.POWER) {
                    return CellRules.decimalValue(evaluator.exponentOf(factor)).toInt()
                }
                return 1
            }
        }
        return 0
    }

    // Substitutes the common variable part, solves the reduced equation and maps its roots back.
    fun solveFallback(expression: TreeNode, variable: String): PolynomialRootsResult? {
        // The nested call made through solveNode gives up here instead of substituting a second
        // time.
        if (inProgress) {
            return null
        }
        try {
            inProgress = true
            // Shared part of each variable factor, for example x^2 for x^4 - 2x^2 - 1 from
            // exponents 4 and 2 with gcd 2; null when the factors differ or the variable occurs
            // fewer than two times.
            val common = findCommonFactor(expression, variable) ?: return null
            var substituted: TreeNode = CellRules.zero()
            val termCount = evaluator.termCount(expression)
            for (index in 0 until termCount) {
                val term = StateHolder2(expression, index)
                // Each term is rewritten with variable standing for the common part, so x^4
                // becomes x^2 and x^2 becomes x; one term that cannot be rewritten aborts the
                // whole substitution.
                val rewritten = substituteTerm(evaluator.termOf(term), common, variable) ?: return null
                substituted = evaluator.sum(substituted, rewritten)
            }
            // The rewritten equation must itself be a plain polynomial before it is solved.
            if (classify(substituted, variable) != SolveStatus.POLYNOMIAL) {
                return null
            }
            val inner = solveNode(substituted, variable)
            if (inner != null && inner.roots().size != 0) {
                if (CellRules.isVariable(inner.factor())) {
                    return null
                }
                val result = PolynomialRootsResult(ArrayList(), inner.factor(), inner.isApproximate())
                for (innerRoot in inner.roots()) {
                    // For each inner root r, the equation common = r is solved for the original
                    // variable, such as x^2 = 1 + sqrt(2).
                    val pair = NodePair2(common, innerRoot)
                    try {
                        val equationSolver = EquationSolver(ComplexMath(), evaluator)
                        for (root in equationSolver.solve(pair, variable, null)) {
                            if (CellRules.isValidRoot(root)) {
                                val normalized = CellRules.normalizeRoot(root)
                                EquationSolver.addRoot(normalized, result.roots(), collectAll)
                            }
                        }
                        if (equationSolver.isApproximate()) {
                            result.setApproximate(true)
                        }
                    } catch (e: CalcException) {
                        val remainder = evaluator.subtract(pair.left(), pair.right())
                        result.setFactor(evaluator.multiply(result.factor(), remainder))
                    }
                }
                // A result without any root is reported as null.
                return if (result.roots().size != 0) result else null
            }
            return null
        } finally {
            // Cleared in finally so an exception or early return does not leave later calls
            // blocked.
            inProgress = false
        }
    }

    fun solveQuartic(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        // Fractional coefficients are cleared by the common denominator before the quartic
        // formula, and the result's factor is divided by the same denominator afterwards so it
        // matches the original expression.
        val denominator = evaluator.commonDenominator(expression, false)
        val result = solveQuarticFerrari(
            if (!CellRules.hasValue(denominator, BigDecimal.ONE)) evaluator.times(expression, denominator) else expression,
            variable,
            keepDuplicates
        )
        result?.setFactor(evaluator.divide(result.factor(), denominator))
        return result
    }

    // Solves x^2 + s*x + constant (or x^2 - s*x + constant) and shifts each root by -shift/4.
    fun solveSpecial(
        positive: Boolean,
        s: TreeNode,
        constant: TreeNode,
        variable: String,
        shift: TreeNode
    ): PolynomialRootsResult? {
        // solveQuarticFerrari passes its a = c3/c4 as shift; the depressed variable is y = x +
        // shift/4, so each root y maps back to x = y - shift/4.
        try {
            val square = evaluator.power(CellRules.variable(variable), CellRules.two())
            val linear = evaluator.multiply(if (!positive) evaluator.negate(s) else s, CellRules.variable(variable))
            val result = solveNode(evaluator.sum(square, evaluator.sum(linear, constant)), variable) ?: return null
            // The quadratic built here has leading coefficient one, so any other factor means
            // solveNode did not solve it; solveQuadratic, for one, returns the whole expression as
            // factor when the square root fails.
            if (!CellRules.isOne(result.factor())) {
                return null
            }
            val shifted = ArrayList<TreeNode>()
            for (root in result.roots()) {
                val offset = evaluator.quotient(shift, CellRules.four())!!
                shifted.add(evaluator.minus(root, offset))
            }
            result.setRoots(shifted)
            return result
        } catch (e: CalcException) {
            return null
        }
    }

    /**
     * Builds factor·(x - r1)^k1·(x - r2)^k2…, counting a root together with the next one when they
     * match exactly, so only adjacent duplicates merge; roots [2, 2, 3] with factor 1 give (x -
     * 2)^2 (x - 3).
     */
    fun toFactoredForm(result: PolynomialRootsResult, variable: String): TreeNode {
        var product: TreeNode = CellRules.createNumber(BigDecimal.ONE)
        val size = result.roots().size
        var multiplicity = 1
        for (index in 0 until size) {
            val variableNode = CellRules.variable(variable)
            val root = result.roots()[index]
            if (index < size - 1 && root.matches(result.roots()[index + 1], Comparison.EXACT)) {
                multiplicity++
            } else {
                product = multiplyByPower(product, evaluator.subtract(variableNode, root), multiplicity)
                multiplicity = 1
            }
        }
        // The result's factor is multiplied in last, with exponent 1.
        return multiplyByPower(product, result.factor(), 1)
    }

    /**
     * Sums the coefficients of each term whose countOf degree equals degree, so for 3x^2 + 2x -
     * x^2 the coefficient at 2 is 2, and zero when no term has that degree. One StateHolder2
     * cursor is moved across the terms with setTerm.
     */
    fun coefficientAt(expression: TreeNode, degree: Int, variable: String): TreeNode {
        var coefficient: TreeNode = CellRules.zero()
        val termCount = evaluator.termCount(expression)
        val term = StateHolder2(expression, 0)
        for (index in 0 until termCount) {
            term.setTerm(index)
            if (degree == countOf(term, variable)) {
                coefficient = evaluator.add(coefficient, termCoefficient(term, variable))
            }
        }
        return coefficient
    }

    /**
     * A factor with more than one term is kept as one power node such as (x - 1)^2 and multiplied
     * in whole; a single-term factor is raised and then merged into the product factor by factor,
     * with its rational coefficient applied once after the loop.
     */
    fun multiplyByPower(product: TreeNode, factor: TreeNode, count: Int): TreeNode {
        if (evaluator.termCount(factor) > 1) {
            val powered = CellRules.powerNode(factor, CellRules.createNumber(BigDecimal.valueOf(count.toLong())))
            val cursor = StateHolder2(product, 0)
            return evaluator.multiplyBy(cursor, true, powered).expression()
        }
        val powered = if (count > 1) evaluator.raise(factor, CellRules.createNumber(BigDecimal.valueOf(count.toLong()))) else factor
        var cursor = StateHolder2(product, 0)
        val factorCursor = StateHolder2(powered, 0)
        val factorCount = evaluator.factorCount(factorCursor)
        for (index in 0 until factorCount) {
            val part = evaluator.factorAt(factorCursor, index)
            cursor = evaluator.multiplyBy(cursor, true, part)
        }
        val coefficient = evaluator.rationalCoefficient(factorCursor)
        return evaluator.withCoefficient(cursor, coefficient).expression()
    }

    // Rewrites a single-factor term in terms of the substitution variable.
    fun substituteTerm(term: TreeNode, substitution: TreeNode, variable: String): TreeNode? {
        // Terms without the variable are constants of the substituted equation and pass through
        // unchanged.
        if (!CellRules.containsVariable(term, variable)) {
            return term
        }
        var base = substitution
        var substitutionExponent: TreeNode? = null
        // A substitution u = b^e is split into base b and exponent e; any other substitution is
        // itself the base and has no exponent.
        if (CellRules.isContainer(substitution)) {
            val power = substitution as ContainerNode
            if (power.operation() == Flag.POWER) {
                base = CellRules.powerBase(power)
                substitutionExponent = CellRules.powerExponent(power)
            }
        }
        val cursor = StateHolder2(term, 0)
        // Only a term with exactly one factor can be rewritten; a term with several factors gives
        // null.
        if (evaluator.factorCount(cursor) != 1) {
            return null
        }
        val factor = evaluator.factorAt(cursor, 0)
        val factorBase: TreeNode
        var factorExponent: TreeNode?
        if (factor.operation() == Flag.POWER) {
            factorBase = CellRules.powerBase(factor)
            factorExponent = CellRules.powerExponent(factor)
        } else {
            factorBase = factor
            factorExponent = null
        }
        val coefficient = evaluator.coefficientOf(cursor)
        // A factor that is not a power cannot be expressed through a power substitution.
        if (substitutionExponent != null && factorExponent == null) {
            return null
        }
        // The factor's base must be a constant multiple k of the substitution base; the term
        // becomes (k·variable)^(f/e) times its coefficient. With substitution x^2 and factor x^4,
        // k is 1 and the exponent 4/2 gives variable^2.
        val ratio = evaluator.divide(factorBase, base)
        if (CellRules.containsVariable(ratio, variable)) {
            return null
        }
        val scaled = evaluator.times(ratio, CellRules.variable(variable))
        if (substitutionExponent == null && factorExponent == null) {
            return evaluator.times(scaled, coefficient)
        }
        if (substitutionExponent != null) {
            factorExponent = evaluator.divide(factorExponent!!, substitutionExponent)
        }
        // An exponent that still depends on the variable after the division is not polynomial in
        // the substitution.
        if (CellRules.containsVariable(factorExponent!!, variable)) {
            return null
        }
        return evaluator.times(evaluator.raise(scaled, factorExponent), coefficient)
    }

    /**
     * Each factor containing variable must reduce through variablePart to exactly the same tree,
     * or the result is null; fewer than two such factors also give null. The gcd of the collected
     * integer exponents sets the power of the common part: for x^6 + x^4 + 1 both parts are x with
     * exponents 6 and 4, giving x^2.
     */
    fun findCommonFactor(expression: TreeNode, variable: String): TreeNode? {
        val exponents = ArrayList<BigDecimal>()
        val termCount = evaluator.termCount(expression)
        var common: TreeNode? = null
        var occurrences = 0
        for (termIndex in 0 until termCount) {
            val term = StateHolder2(expression, termIndex)
            val factorCount = evaluator.factorCount(term)
            for (factorIndex in 0 until factorCount) {
                val factor = evaluator.factorAt(term, factorIndex)
                if (CellRules.containsVariable(factor, variable)) {
                    occurrences++
                    val part = variablePart(factor, exponents)
                    if (common == null) {
                        common = part
                    } else if (!common.matches(part, Comparison.EXACT)) {
                        return null
                    }
                }
            }
        }
        if (occurrences < 2) {
            return null
        }
        val gcd = HighPrecisionMath.instance().gcd(exponents)
        if (CellRules.isContainer(common)) {
            val power = common as ContainerNode
            // For a power part b^e the exponent is multiplied by the gcd; a part x^y with
            // exponents 2 and 4 gives x^(2y).
            if (power.operation() == Flag.POWER) {
                val base = CellRules.powerBase(power)
                val exponent = CellRules.powerExponent(power)
                val reduced = evaluator.times(exponent, CellRules.createNumber(gcd))
                return evaluator.raise(base, reduced)
            }
            // Any other container part is raised to the gcd only when the gcd exceeds one.
            if (gcd.compareTo(BigDecimal.ONE) > 0) {
                return evaluator.raise(common, CellRules.createNumber(gcd))
            }
        }
        // A part that is not a container is returned without applying the gcd.
        return common
    }

    /**
     * Divides by the linear factor (variable - root); both callers do this right after
     * rationalRootCandidates confirmed root, so the quotient is one degree lower.
     */
    fun divideOutRoot(expression: TreeNode, variable: String, root: TreeNode): TreeNode {
        val variableNode = CellRules.variable(variable)
        val linearFactor = evaluator.subtract(variableNode, root)
        return evaluator.divide(expression, linearFactor)
    }

    /**
     * Splits a variable factor into a shared part and an integer exponent appended to exponents.
     * The integer numerator of a single-term exponent is divided out: x^6 records 6 and returns x,
     * x^(2y) records 2 and returns x^y. A fractional exponent records 1 but is still divided, so
     * x^(3/2) records 1 and returns x^(1/2); plain factors and multi-term exponents record 1 and
     * return a copy.
     */
    fun variablePart(factor: TreeNode, exponents: MutableList<BigDecimal>): TreeNode {
        if (factor.operation() != Flag.POWER) {
            exponents.add(BigDecimal.ONE)
            return factor.copy(true)
        }
        val base = evaluator.baseOf(factor)
        val exponent = evaluator.exponentOf(factor)
        if (evaluator.termCount(exponent) > 1) {
            exponents.add(BigDecimal.ONE)
            return factor.copy(true)
        }
        val cursor = StateHolder2(exponent, 0)
        val numerator = evaluator.rationalCoefficient(cursor).numerator()
        val denominator = evaluator.rationalCoefficient(cursor).denominator()
        exponents.add(if (denominator.compareTo(BigDecimal.ONE) == 0) numerator else BigDecimal.ONE)
        val remaining = evaluator.divide(exponent, CellRules.createNumber(numerator))
        if (CellRules.isOne(remaining)) {
            return base.copy(true)
        }
        return CellRules.powerNode(base.copy(true), remaining)
    }

    /**
     * Rebuilds a tree from a Factorization whose coefficient lists are in ascending powers. A lone
     * factor of multiplicity 1 with unit overall factor is returned expanded; otherwise
     * single-term factors of multiplicity 1, such as x, are multiplied plainly, the rest become
     * power nodes like (x + 1)^2, and the overall factor joins the plain part before
     * simplification.
     */
    fun toExpression(factorization: Factorization, variable: String): TreeNode {
        if (factorization.entries().size == 1 && factorization.entries()[0].multiplicity() == 1 && CellRules.isOne(factorization.factor())) {
            return polynomialFromCoefficients(factorization.entries()[0].coefficients(), variable)
        }
        var simplePart: TreeNode = CellRules.one()
        var powers: TreeNode? = null
        for (entry in factorization.entries()) {
            val polynomial = polynomialFromCoefficients(entry.coefficients(), variable)
            if (entry.multiplicity() == 1 && evaluator.termCount(polynomial) == 1) {
                simplePart = evaluator.multiply(simplePart, polynomial)
                continue
            }
            val power = CellRules.powerNode(polynomial, CellRules.createNumber(BigDecimal(entry.multiplicity())))
            powers = if (powers != null) evaluator.multiplyFactors(powers, power) else power
        }
        if (!CellRules.isOne(factorization.factor())) {
            simplePart = evaluator.multiply(simplePart, factorization.factor())
        }
        val combined: TreeNode = if (powers == null) {
            simplePart
        } else if (!CellRules.isOne(simplePart)) {
            evaluator.multiplyFactors(simplePart, powers)
        } else {
            powers
        }
        return evaluator.simplify(combined)
    }

    /**
     * Starts from the term's numeric coefficient and folds in each factor free of variable,
     * multiplying numerator factors and dividing by denominator ones; 3a·x^2/b gives 3a/b.
     */
    fun termCoefficient(term: StateHolder2, variable: String): TreeNode {
        var coefficient = evaluator.coefficientOf(term)
        val factorCount = evaluator.factorCount(term)
        for (index in 0 until factorCount) {
            val factor = evaluator.factorAt(term, index)
            if (!CellRules.containsVariable(factor, variable)) {
                if (evaluator.isNumeratorFactor(term, index)) {
                    coefficient = evaluator.multiply(coefficient, factor)
                } else {
                    coefficient = evaluator.quotient(coefficient, factor)!!
                }
            }
        }
        return coefficient
    }

    /**
     * Coefficients are in ascending powers and at least one is required. BigDecimal(Double) keeps
     * the exact binary value, so 0.1 becomes a long decimal rather than 0.1; [2, 0, 1] builds 2 +
     * 0·x + 1·x^2.
     */
    fun polynomialFromCoefficients(coefficients: List<Double>, variable: String): TreeNode {
        var polynomial: TreeNode = CellRules.createNumber(BigDecimal(coefficients[0]))
        val size = coefficients.size
        for (power in 1 until size) {
            val value = coefficients[power]
            val coefficient = evaluator.numberNode(BigDecimal(value), false, false)
            var term: ContainerNode = CellRules.variable(variable)
            if (power > 1) {
                term = CellRules.powerNode(term, CellRules.createNumber(BigDecimal(power)))
            }
            polynomial = evaluator.add(polynomial, evaluator.multiply(coefficient, term))
        }
        return polynomial
    }

    /**
     * Pulls out the common factor and clears denominators so numericCoefficients works on a
     * fraction-free polynomial, while the outer factor is adjusted so that factor times the
     * normalized polynomial still equals the input. Returns null when the normalized expression
     * has a non-numeric or infinite coefficient.
     */
    fun factorize(expression: TreeNode, variable: String): Factorization? {
        var normalized = expression
        var factor = evaluator.commonFactor(expression)
        if (!CellRules.isOne(factor)) {
            normalized = evaluator.quotient(expression, factor, false)!!
        }
        val denominator = evaluator.commonDenominator(normalized, false)
        if (!CellRules.isOne(denominator)) {
            normalized = evaluator.multiply(normalized, denominator)
            // Multiplying the polynomial by the denominator is balanced by dividing the outer
            // factor by it.
            factor = evaluator.quotient(factor, denominator, false)!!
        }
        val coefficients = numericCoefficients(normalized, variable) ?: return null
        val factorization = Factorization()
        factorInto(coefficients, factorization)
        if (!CellRules.isOne(factor)) {
            // addFactor may already have negated the factorization's own factor, so the outer
            // factor is multiplied in rather than assigned.
            factorization.setFactor(evaluator.multiply(factorization.factor(), factor))
        }
        return factorization
    }

    /**
     * Scans each factor of each term and returns UNSOLVABLE at the first factor that cannot be
     * handled, otherwise POLYNOMIAL or SUBSTITUTE. A variable factor that is not a plain power of
     * the variable, such as x^(1/2), x^y or (x + 1)^2, marks SUBSTITUTE when there are several
     * terms but makes a single-term expression UNSOLVABLE.
     */
    fun classify(expression: TreeNode, variable: String): SolveStatus {
        val termCount = evaluator.termCount(expression)
        val singleTerm = termCount == 1
        val term = StateHolder2(expression, 0)
        var status = SolveStatus.POLYNOMIAL
        for (termIndex in 0 until termCount) {
            term.setTerm(termIndex)
            val factorCount = evaluator.factorCount(term)
            for (factorIndex in 0 until factorCount) {
                val factor = evaluator.factorAt(term, factorIndex)
                if (CellRules.hasUnsupportedFactor(factor)) {
                    return SolveStatus.UNSOLVABLE
                }
                if (CellRules.containsVariable(factor, variable)) {
                    // A variable in a denominator factor is rejected unless allowNegative is set.
                    if (!evaluator.isNumeratorFactor(term, factorIndex) && !allowNegative) {
                        return SolveStatus.UNSOLVABLE
                    }
                    if (!CellRules.isVariable(factor, variable)) {
                        if (factor.operation() != Flag.POWER) {
                            if (singleTerm) {
                                return SolveStatus.UNSOLVABLE
                            }
                            status = SolveStatus.SUBSTITUTE
                        } else {
                            val exponent = evaluator.exponentOf(factor)
                            if (!CellRules.isNumber(exponent)) {
                                if (singleTerm) {
                                    return SolveStatus.UNSOLVABLE
                                }
                                status = SolveStatus.SUBSTITUTE
                            } else {
                                val value = CellRules.decimalValue(exponent)
                                if (!HighPrecisionMath.isInteger(value)) {
                                    if (singleTerm) {
                                        return SolveStatus.UNSOLVABLE
                                    }
                                    status = SolveStatus.SUBSTITUTE
                                } else if (value.signum() > 0 && value.compareTo(Evaluator2.maxExponent()) <= 0) {
                                    if (!CellRules.isVariable(evaluator.baseOf(factor), variable)) {
                                        if (termCount == 1) {
                                            return SolveStatus.UNSOLVABLE
                                        }
                                        status = SolveStatus.SUBSTITUTE
                                    }
                                } else if (allowNegative && value.signum() <= 0) {
                                    status = SolveStatus.POLYNOMIAL
                                } else {
                                    if (singleTerm) {
                                        return SolveStatus.UNSOLVABLE
                                    }
                                    status = SolveStatus.SUBSTITUTE
                                }
                            }
                        }
                    }
                }
            }
        }
        return status
    }

    // Horner evaluation with complex arithmetic.
    fun evaluateComplex(coefficients: List<ComplexDouble>, x: ComplexDouble, math: ComplexMath): ComplexDouble {
        // Coefficients are in ascending powers, so evaluation starts from the last one and needs
        // at least one coefficient; [1, 0, 1] at x = i gives (1·i + 0)·i + 1 = 0.
        var result = coefficients[coefficients.lastIndex]
        var index = coefficients.lastIndex - 1
        while (-1 < index) {
            val product = math.multiply(result, x)
            val coefficient = coefficients[index]
            index--
            result = math.add(product, coefficient)
        }
        return result
    }

    // Polynomials of the form a^3 x^(3k) + b^3 with integer cube roots a, b.
    fun findCubeFactor(coefficients: List<Double>): FactorCandidate? {
        // Degree must be a multiple of three with each middle coefficient zero, and the cube roots
        // of the leading and constant coefficients must be whole numbers. The result is b + a x^k
        // with k = degree/3, so x^6 + 8 gives [2.0, 0.0, 1.0], that is x^2 + 2.
        val degree = coefficients.size - 1
        if (degree < 3) {
            return null
        }
        val last = coefficients.size - 1
        for (index in 1 until last) {
            if (coefficients[index] != 0.0) {
                return null
            }
        }
        if (degree % 3 != 0) {
            return null
        }
        val math = ComplexMath()
        math.setStrict(false)
        val steps = degree / 3
        val leadingRoot = math.nthRoot(coefficients[degree], 3.0)
        if (leadingRoot == leadingRoot.toInt().toDouble()) {
            val constantRoot = math.nthRoot(coefficients[0], 3.0)
            if (constantRoot == constantRoot.toInt().toDouble()) {
                val factor = mutableListOf(constantRoot)
                var index = 1
                // Adds k - 1 zeros between b and a, so a lands at power k.
                while (index < steps) {
                    index++
                    factor.add(0.0)
                }
                factor.add(leadingRoot)
                return FactorCandidate(factor, false, false)
            }
        }
        return null
    }

    /**
     * Returns the only variable name when classify sees a plain polynomial in it; null when there
     * are zero or several names or the name appears non-polynomially.
     */
    fun singleVariable(expression: TreeNode): String? {
        val names = CellRules.variableNames(expression, true)
        if (names.size != 1) {
            return null
        }
        val name = names[0]
        if (classify(expression, name) != SolveStatus.POLYNOMIAL) {
            return null
        }
        return name
    }

    /**
     * Starting estimates for complexRoots: count points of magnitude one at equally spaced angles,
     * the first at 1 + 0i, so no two estimates start equal.
     */
    fun unitCircle(count: Int): MutableList<ComplexDouble> {
        val points = ArrayList<ComplexDouble>(count)
        for (index in 0 until count) {
            val angle = index * 6.283185307179586 / count
            points.add(ComplexDouble(Math.cos(angle), Math.sin(angle)))
        }
        return points
    }

    /**
     * Returns Double coefficients in ascending powers, or null when the expression is not a
     * polynomial, a coefficient is not a number, or its value is infinite as a Double. The check
     * runs on a fresh Solver whose flags are all false, so this instance's allowNegative does not
     * apply.
     */
    fun numericCoefficients(expression: TreeNode, variable: String): MutableList<Double>? {
        val solver = Solver(evaluator)
        if (solver.classify(expression, variable) != SolveStatus.POLYNOMIAL) {
            return null
        }
        val degree = degreeOf(expression, variable)
        val coefficients = ArrayList<Double>()
        val count = degree + 1
        for (power in 0 until count) {
            val coefficient = solver.coefficientAt(expression, power, variable)
            if (!CellRules.isNumber(coefficient)) {
                return null
            }
            val value = CellRules.decimalValue(coefficient).toDouble()
            if (value.isInfinite()) {
                return null
            }
            coefficients.add(value)
        }
        return coefficients
    }

    // Gaussian elimination followed by back substitution on an augmented matrix.
    fun solveLinearSystem(rows: MutableList<MutableList<Double>>): MutableList<Double> {
        val rowCount = rows.size
        val columnCount = rows[0].size
        val unknowns = columnCount - 1
        Assertions.check(rowCount == unknowns)
        if (rowCount > 1 && rows[0][0] == 0.0) {
            for (index in 1 until rowCount) {
                if (rows[index][0] != 0.0) {
                    rows.add(0, rows.removeAt(index))
                }
            }
        }
        val lastRow = rowCount - 1
        for (pivot in 0 until lastRow) {
            val pivotRow = rows[pivot]
            for (rowIndex in pivot + 1 until rowCount) {
                val row = rows[rowIndex]
                if (row[pivot] != 0.0) {
                    // Each lower row becomes pivotRow - row·(pivot/row[pivot]), which zeroes its
                    // pivot column without dividing by the pivot row's entry; rows already zero
                    // there are left alone.
                    val factor = pivotRow[pivot] / row[pivot]
                    for (column in pivot until columnCount) {
                        row[column] = pivotRow[column] - row[column] * factor
                    }
                }
            }
        }
        val solution = ArrayList<Double>()
        for (index in 0 until unknowns) {
            solution.add(0.0)
        }
        // Back substitution from the last row, throwing SINGULAR on a zero diagonal. Solving [[1,
        // 0 | 1], [1, 1 | 3]] turns row 1 into [0, -1 | -2], giving x1 = 2 and then x0 = 1.
        for (rowIndex in lastRow downTo 0) {
            val row = rows[rowIndex]
            var value = row[unknowns]
            for (column in columnCount - 2 downTo rowIndex + 1) {
                value -= solution[column] * row[column]
            }
            val diagonal = row[rowIndex]
            if (diagonal == 0.0) {
                throw CalcException(ErrorCode.SINGULAR)
            }
            solution[rowIndex] = value / diagonal
        }
        return solution
    }

    /**
     * Decodes index as a mixed-radix number, first list most significant, picking one option per
     * list; total must equal combinationCount(choices). With list sizes 2 and 3, total 6 and index
     * 4: stride 3 picks option 1 leaving 1, then stride 1 picks option 1.
     */
    fun combinationAt(choices: List<List<Double>>, index: Int, total: Int): MutableList<Double> {
        val result = ArrayList<Double>()
        var remaining = index
        var stride = total
        for (options in choices) {
            stride /= options.size
            // A zero stride means total is smaller than the product of the sizes, which
            // Assertions.fail reports.
            if (stride == 0) {
                Assertions.fail()
            }
            val choice = remaining / stride
            result.add(options[choice])
            remaining -= choice * stride
        }
        return result
    }

    /**
     * Divides each coefficient by the last one, so the leading coefficient becomes 1.
     */
    fun monic(coefficients: List<ComplexDouble>, math: ComplexMath): List<ComplexDouble> {
        val leading = coefficients[coefficients.lastIndex]
        return coefficients.map { math.divide(it, leading) }
    }

    /**
     * Long division on ascending coefficient lists that returns the quotient only when the
     * remainder becomes exactly [0.0], and null for a non-zero remainder or a divisor of higher
     * degree. Dividing x^2 - 1, [-1, 0, 1], by x - 1, [-1, 1]: quotient 1 at power 1 leaves [-1,
     * 1], quotient 1 at power 0 leaves [0], giving [1, 1], that is x + 1.
     */
    fun dividePolynomial(dividend: List<Double>, divisor: List<Double>): MutableList<Double>? {
        val remainder = dividend.toMutableList()
        trimZeros(remainder)
        val quotient = ArrayList<Double>()
        var degree = dividend.size - 1
        val divisorDegree = divisor.size - 1
        if (divisorDegree <= degree) {
            while (true) {
                // Trimming can shrink the remainder below degree; that power is then already zero
                // and is skipped.
                if (remainder.size > degree) {
                    val factor = remainder[degree] / divisor[divisor.size - 1]
                    val shift = degree - (divisor.size - 1)
                    setCoefficient(quotient, shift, factor)
                    subtractScaled(remainder, divisor, factor, shift)
                    trimZeros(remainder)
                    // Exact floating comparison, so a tiny rounding residue counts as a non-zero
                    // remainder and ends in null.
                    if (isZeroCount(remainder, 0.0)) {
                        return quotient
                    }
                }
                if (degree == divisorDegree) {
                    return null
                }
                degree--
            }
        }
        return null
    }

    /**
     * Records one factor in ascending coefficients with its leading coefficient made positive;
     * negating it also flips the sign of the factorization's overall factor so the product is
     * unchanged. A factor equal to an existing entry raises that entry's multiplicity instead of
     * adding a new one.
     */
    fun addFactor(factorization: Factorization, coefficients: List<Double>) {
        var factor = coefficients
        if (factor[factor.size - 1] < 0.0) {
            val negatedFactor = ArrayList<Double>()
            for (value in factor) {
                negatedFactor.add(-value)
            }
            factorization.setFactor(evaluator.negate(factorization.factor()))
            factor = negatedFactor
        }
        // Double == treats -0.0 and 0.0 as equal, so this rewrites either to 0.0. The list
        // comparison below uses Double.equals, which tells them apart, so [0.0, -1.0] negated to
        // [-0.0, 1.0] would otherwise not match an entry [0.0, 1.0].
        if (factor[0] == -0.0) {
            val copy = factor.toMutableList()
            copy[0] = 0.0
            factor = copy
        }
        for (entry in factorization.entries()) {
            if (entry.coefficients() == factor) {
                entry.setMultiplicity(entry.multiplicity() + 1)
                return
            }
        }
        factorization.entries().add(FactorEntry(factor, 1))
    }

    /**
     * Removes trailing zero coefficients but keeps at least one entry, so the zero polynomial
     * stays [0.0].
     */
    fun trimZeros(coefficients: MutableList<Double>) {
        var index = coefficients.size - 1
        while (index > 0 && coefficients[index] == 0.0) {
            coefficients.removeAt(index)
            index--
        }
    }

    /**
     * Appends entries built from ZERO and ONE until index degree exists; nothing is added when the
     * list is already longer.
     */
    fun padCoefficients(coefficients: MutableList<Interval2>, degree: Int) {
        for (index in coefficients.size..degree) {
            coefficients.add(Interval2(BigDecimal.ZERO, BigDecimal.ONE, false))
        }
    }

    /**
     * Grows the list with zeros until index is valid, then stores value; [1.0] with index 2
     * becomes [1.0, 0.0, value].
     */
    fun setCoefficient(coefficients: MutableList<Double>, index: Int, value: Double) {
        if (coefficients.size <= index) {
            var size = coefficients.size
            while (size < index + 1) {
                size++
                coefficients.add(0.0)
            }
        }
        coefficients[index] = value
    }

    /**
     * Without keepDuplicates a root matching an existing one exactly is dropped, so a double root
     * appears once; with it each root is appended.
     */
    fun appendRoot(roots: MutableList<TreeNode>, root: TreeNode, keepDuplicates: Boolean) {
        if (!keepDuplicates) {
            val size = roots.size
            for (index in 0 until size) {
                if (roots[index].matches(root, Comparison.EXACT)) {
                    return
                }
            }
        }
        roots.add(root)
    }

    /**
     * Splits an ascending coefficient list into factors recorded in factorization. Each candidate
     * from findFactor is recorded, or factored further by recursion when it is not irreducible and
     * has more than two coefficients; the polynomial is then divided by it and the loop repeats on
     * the quotient.
     */
    fun factorInto(coefficients: List<Double>, factorization: Factorization) {
        var remaining = coefficients
        // A constant polynomial is recorded as its own factor.
        if (isZeroCount(remaining)) {
            addFactor(factorization, remaining)
            return
        }
        while (true) {
            val candidate = findFactor(remaining) ?: break
            if (!candidate.isIrreducible() && candidate.coefficients().size > 2) {
                factorInto(candidate.coefficients(), factorization)
            } else {
                addFactor(factorization, candidate.coefficients())
            }
            remaining = dividePolynomial(remaining, candidate.coefficients())!!
            // A quotient of exactly [1.0] leaves nothing more to record.
            if (isZeroCount(remaining, 1.0)) {
                return
            }
            // For a final candidate the quotient is recorded as one factor without further search.
            if (candidate.isFinal()) {
                addFactor(factorization, remaining)
                return
            }
        }
        // No further factor was found, so the remaining quotient is recorded as it stands.
        addFactor(factorization, remaining)
    }

    /**
     * target[i + shift] -= subtrahend[i]·factor, the inner step of long division; target must hold
     * at least subtrahend.size + shift entries.
     */
    fun subtractScaled(target: MutableList<Double>, subtrahend: List<Double>, factor: Double, shift: Int) {
        val size = subtrahend.size
        for (index in 0 until size) {
            val position = index + shift
            target[position] = target[position] - subtrahend[index] * factor
        }
    }

    /**
     * Applies appendRoot to each new root, so duplicates inside newRoots are merged as well unless
     * keepDuplicates.
     */
    fun appendRoots(roots: MutableList<TreeNode>, newRoots: List<TreeNode>, keepDuplicates: Boolean) {
        for (root in newRoots) {
            appendRoot(roots, root, keepDuplicates)
        }
    }

    fun setExactMode(value: Boolean) {
        exactMode = value
    }

    /**
     * Takes the highest-degree term via countVariableOccurrences, evaluates its coefficient
     * numerically and returns true when "coefficient is positive" agrees with "term is not
     * negative" by isNegativeTerm. A coefficient that does not evaluate to a number counts as not
     * positive.
     */
    fun leadingSignMatches(expression: TreeNode, variable: String): Boolean {
        val index = countVariableOccurrences(expression, variable)
        val term = StateHolder2(expression, index)
        val coefficient = termCoefficient(term, variable)
        val value = evaluator.evaluateNumeric(coefficient)
        val positive = if (CellRules.isNumber(value)) (value as DecimalEntry).isPositive() else false
        return positive == !evaluator.isNegativeTerm(term)
    }

    /**
     * True for a one-entry list, and when d is given only if that entry equals d; factorInto uses
     * it both for a constant polynomial and for a quotient of exactly 1.0.
     */
    fun isZeroCount(list: List<Double>, d: Double? = null): Boolean {
        return list.size == 1 && (d == null || d == list[0])
    }

    /**
     * Roots (-b ± sqrt(b^2 - 4ac)) / (2a) with factor a. For x^2 - 5x + 6 the discriminant is 25 -
     * 24 = 1, giving 3 and 2. A zero discriminant yields two equal roots, of which appendRoot
     * keeps one unless keepDuplicates.
     */
    fun solveQuadratic(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult {
        val a = coefficientAt(expression, 2, variable)
        val b = coefficientAt(expression, 1, variable)
        val c = coefficientAt(expression, 0, variable)
        val roots = ArrayList<TreeNode>()
        val bSquared = evaluator.times(b, b)
        val discriminant = evaluator.subtract(
            bSquared,
            evaluator.times(CellRules.createNumber(HighPrecisionMath.four()), evaluator.times(a, c))
        )
        var squareRoot: TreeNode
        var complex: Boolean
        try {
            squareRoot = evaluator.root(discriminant, CellRules.createNumber(HighPrecisionMath.two()))
            complex = false
        } catch (e: CalcException) {
            // Only a COMPLEX_RESULT failure in exactMode with complex numbers still off is
            // retried; any other failure returns no roots with the whole expression as factor,
            // which solveSpecial treats as unsolved.
            if (e.code != ErrorCode.COMPLEX_RESULT || evaluator.isComplexEnabled() || !exactMode) {
                return PolynomialRootsResult(roots, expression)
            }
            complex = true
            // The evaluator's complex mode is turned on for the retry and is not switched back
            // here, so later calls on the same evaluator also run with it on.
            evaluator.setComplexEnabled(true)
            squareRoot = evaluator.root(discriminant, CellRules.createNumber(HighPrecisionMath.two()))
        }
        val negatedB = evaluator.negate(b)
        val twoA = evaluator.times(CellRules.createNumber(HighPrecisionMath.two()), a)
        appendRoot(roots, evaluator.divide(evaluator.sum(negatedB, squareRoot), twoA), keepDuplicates)
        appendRoot(roots, evaluator.divide(evaluator.subtract(negatedB, squareRoot), twoA), keepDuplicates)
        return PolynomialRootsResult(roots, a, complex)
    }

    /**
     * Converts coefficient trees to complex numbers in the same ascending order and solves with
     * complexRoots; roots with any non-zero imaginary part are dropped unless the evaluator has
     * complex mode on. Exceptions from complexRoots, such as NO_CONVERGENCE, propagate.
     */
    fun numericRoots(coefficients: List<TreeNode>): List<TreeNode> {
        val math = ComplexMath()
        val values = ArrayList<ComplexDouble>()
        for (coefficient in coefficients) {
            values.add(math.toComplex(coefficient))
        }
        val roots = complexRoots(values)
        val result = ArrayList<TreeNode>()
        for (root in roots) {
            if (!evaluator.isComplexEnabled() && root.imaginary != 0.0) {
                continue
            }
            result.add(ComplexMath.toNode(evaluator, root))
        }
        return result
    }

    /**
     * Finds one rational root, divides it out and solves the quotient with solveQuadratic, which
     * fits a cubic; the rational root is appended after the quadratic's roots, and the factor is
     * the quotient's x^2 coefficient.
     */
    fun solveByRationalRoot(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        val root = rationalRootCandidates(expression, variable)
        if (root != null) {
            val result = solveQuadratic(divideOutRoot(expression, variable, root), variable, keepDuplicates)
            appendRoot(result.roots(), root, keepDuplicates)
            return result
        }
        return null
    }

    // Samples the polynomial at small integers and tries integer factors fitted through divisors of the samples.
    fun findRationalFactor(coefficients: List<Double>): FactorCandidate? {
        // Samples x = 0 .. size/2, and candidates found have degree at most size/2 to match the
        // number of samples; a cubic samples 0, 1 and 2.
        val sampleCount = coefficients.size / 2
        val values = ArrayList<Double>()
        val choices = ArrayList<List<Double>>()
        for (sample in 0 until sampleCount + 1) {
            val x = sample.toDouble()
            val value = evaluatePolynomial(coefficients, x)
            // A zero sample means x - sample divides the polynomial, returned at once as [-x, 1];
            // this also keeps divisors from being asked for zero.
            if (value == 0.0) {
                return FactorCandidate(mutableListOf(-x, 1.0), true, false)
            }
            if (value.isNaN() || value.isInfinite()) {
                return null
            }
            // An integer-coefficient factor takes, at each integer sample, an integer value
            // dividing the polynomial's value there, so a non-integer sample ends the search.
            if (!ComplexMath.isExactInteger(value)) {
                return null
            }
            val divisors: List<BigDecimal>
            try {
                divisors = HighPrecisionMath.instance().divisors(BigDecimal(value).abs())
            } catch (e: CalcException) {
                return null
            }
            // Each sample's options are its divisors with both signs.
            val candidates = withNegatives(divisors)
            values.add(value)
            choices.add(candidates)
        }
        val total = combinationCount(choices)
        // More than ten million combinations returns null without searching.
        if (total > 1.0E7) {
            return null
        }
        val count = total.toInt()
        for (index in 0 until count) {
            // Checked once per combination, so a long search can be cancelled.
            Computation.checkCancelled()
            // Fits the polynomial through (i, chosen divisor of sample i) for the current
            // combination.
            var factor = interpolate(combinationAt(choices, index, count))
            trimZeros(factor)
            // Candidates left with a single coefficient after trimming are constants and are
            // skipped.
            if (factor.size > 1) {
                if (factor[factor.size - 1] < 0.0) {
                    factor = negated(factor)
                }
                if (dividePolynomial(coefficients, factor) != null) {
                    return FactorCandidate(factor, true, false)
                }
            }
        }
        return null
    }

    /**
     * Builds a list indexed by degree holding each term's rational coefficient, padding gaps with
     * padCoefficients; when two terms share a degree the later one replaces the earlier. For 2x^3
     * - 5 entries 0 and 3 are set and 1 and 2 stay padding.
     */
    fun coefficientList(expression: TreeNode, variable: String): MutableList<Interval2> {
        val coefficients = ArrayList<Interval2>()
        val termCount = evaluator.termCount(expression)
        val term = StateHolder2(expression, 0)
        for (index in 0 until termCount) {
            term.setTerm(index)
            val degree = countOf(term, variable)
            padCoefficients(coefficients, degree)
            coefficients[degree] = evaluator.rationalCoefficient(term)
        }
        return coefficients
    }

    // Fits the polynomial through the points (i, values[i]).
    fun interpolate(values: List<Double>): MutableList<Double> {
        // Each row is [1, x, x^2, ..., value] for x = 0, 1, ..., so solving gives ascending
        // coefficients of degree below values.size; values [1, 3] give 1 + 2x.
        val rows = ArrayList<MutableList<Double>>()
        val size = values.size
        for (x in 0 until size) {
            val value = values[x]
            val row = ArrayList<Double>()
            val columnCount = values.size
            var power = 1.0
            for (column in 0 until columnCount) {
                row.add(power)
                power *= x.toDouble()
            }
            row.add(value)
            rows.add(row)
        }
        return solveLinearSystem(rows)
    }

    fun setCollectAll(value: Boolean) {
        collectAll = value
    }

    /**
     * Clears fractions, then tries a rational root with a quadratic remainder, the closed-form
     * formula and a perfect-cube check in that order; the factor is divided back by the
     * denominator.
     */
    fun solveCubic(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        var normalized = expression
        val denominator = evaluator.commonDenominator(expression, false)
        if (!CellRules.hasValue(denominator, BigDecimal.ONE)) {
            normalized = evaluator.times(normalized, denominator)
        }
        var result = solveByRationalRoot(normalized, variable, keepDuplicates)
        if (result == null) {
            result = solveCubicFormula(normalized, variable, keepDuplicates)
        }
        if (result == null) {
            result = solveRatio(normalized, variable, keepDuplicates)
        }
        if (result != null) {
            result.setFactor(evaluator.divide(result.factor(), denominator))
            val size = result.roots().size
            for (index in 0 until size) {
                val root = result.roots()[index]
                // Roots whose trees have more than 30 nodes are replaced by their numeric value.
                if (CellRules.nodeCount(root) > 30) {
                    result.roots()[index] = evaluator.evaluateNumeric(root)
                }
            }
        }
        return result
    }

    /**
     * Repeatedly finds a rational root and divides it out, collecting roots through
     * EquationSolver.addRootCounted; the leftover quotient divided by the cleared denominator
     * becomes the factor. For x^3 - x, zero comes first from the zero constant, leaving x^2 - 1,
     * then 1 and -1, leaving 1. Returns null when no rational root exists or the search throws.
     */
    fun solveByCollect(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        var remaining = expression
        val denominator = evaluator.commonDenominator(expression, false)
        if (!CellRules.hasValue(denominator, BigDecimal.ONE)) {
            remaining = evaluator.times(remaining, denominator)
        }
        val roots = ArrayList<TreeNode>()
        val multiplicities = ArrayList<Int>()
        while (true) {
            val root: TreeNode?
            try {
                root = rationalRootCandidates(remaining, variable)
            } catch (e: CalcException) {
                return null
            }
            // rationalRootCandidates gives null once the quotient is constant or has no rational
            // root.
            if (root == null) {
                break
            }
            EquationSolver.addRootCounted(roots, multiplicities, root, keepDuplicates, false)
            remaining = divideOutRoot(remaining, variable, root)
        }
        if (roots.size == 0) {
            return null
        }
        return PolynomialRootsResult(roots, evaluator.divide(remaining, denominator))
    }

    // Reduces the quartic to its depressed form y^4 + p*y^2 + q*y + r and solves it through a resolvent cubic.
    fun solveQuarticFerrari(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        // Symbolic mode is forced on for the whole computation and restored in finally, early
        // returns included.
        val symbolicMode = evaluator.isSymbolicMode()
        evaluator.setSymbolicMode(true)
        try {
            val roots = ArrayList<TreeNode>()
            val c4 = coefficientAt(expression, 4, variable)
            val c3 = coefficientAt(expression, 3, variable)
            val c2 = coefficientAt(expression, 2, variable)
            val c1 = coefficientAt(expression, 1, variable)
            val c0 = coefficientAt(expression, 0, variable)
            if (CellRules.isVariable(c4) || CellRules.isVariable(c3) || CellRules.isVariable(c2)
                || CellRules.isVariable(c1) || CellRules.isVariable(c0)
            ) {
                return null
            }
            // Dividing by c4 makes the quartic monic: x^4 + a x^3 + b x^2 + c x + d.
            val a = evaluator.quotient(c3, c4)!!
            val b = evaluator.quotient(c2, c4)!!
            val c = evaluator.quotient(c1, c4)!!
            val d = evaluator.quotient(c0, c4)!!
            // With x = y - a/4: p = b - 3a^2/8, q = a^3/8 - ab/2 + c, r = -3a^4/256 + a^2 b/16 -
            // ac/4 + d.
            val p = evaluator.add(
                evaluator.multiply(
                    evaluator.negate(CellRules.three()),
                    evaluator.quotient(evaluator.multiply(a, a), CellRules.createNumber(HighPrecisionMath.eight()))!!
                ),
                b
            )
            val q = evaluator.add(
                evaluator.add(
                    evaluator.quotient(evaluator.power(a, CellRules.three()), CellRules.createNumber(HighPrecisionMath.eight()))!!,
                    evaluator.negate(evaluator.multiply(a, evaluator.quotient(b, CellRules.two())!!))
                ),
                c
            )
            val r = evaluator.add(
                evaluator.add(
                    evaluator.add(
                        evaluator.multiply(
                            evaluator.negate(CellRules.three()),
                            evaluator.quotient(evaluator.power(a, CellRules.four()), CellRules.createNumber(HighPrecisionMath.twoHundredFiftySix()))!!
                        ),
                        evaluator.multiply(
                            evaluator.multiply(a, a),
                            evaluator.quotient(b, CellRules.createNumber(HighPrecisionMath.sixteen()))!!
                        )
                    ),
                    evaluator.multiply(evaluator.negate(a), evaluator.quotient(c, CellRules.four())!!)
                ),
                d
            )
            // Resolvent cubic z^3 + 2p z^2 + (p^2 - 4r) z - q^2 = 0 in its own variable; a root z
            // = s^2 lets the depressed quartic split as (y^2 - s y + v)(y^2 + s y + u).
            val cubicTerm = evaluator.power(CellRules.variable(""), CellRules.three())
            val quadraticTerm = evaluator.multiply(
                evaluator.multiply(CellRules.two(), p),
                evaluator.power(CellRules.variable(""), CellRules.two())
            )
            val linearTerm = evaluator.multiply(
                evaluator.minus(evaluator.power(p, CellRules.two()), evaluator.multiply(CellRules.four(), r)),
                CellRules.variable("")
            )
            val constantTerm = evaluator.negate(evaluator.power(q, CellRules.two()))
            val resolvent = solveNode(
                evaluator.add(evaluator.add(evaluator.add(cubicTerm, quadraticTerm), linearTerm), constantTerm),
                ""
            ) ?: return null
            // A resolvent result whose factor is not one did not produce usable roots.
            if (!CellRules.isOne(resolvent.factor())) {
                return null
            }
            // Prefer a real non-zero resolvent root without radicals, positive if possible.
            var chosen: TreeNode? = null
            var chosenPositive = false
            for (candidate in resolvent.roots()) {
                if (!CellRules.hasImaginaryPart(candidate)) {
                    val numeric: TreeNode
                    if (!CellRules.isNumber(candidate)) {
                        numeric = evaluator.evaluateNumeric(candidate)
                        if (!CellRules.isNumber(numeric)) {
                            continue
                        }
                    } else {
                        numeric = candidate
                    }
                    val sign = CellRules.decimalValue(numeric).compareTo(BigDecimal.ZERO)
                    // Zero is skipped because s = sqrt(z) is used as a divisor in q/s.
                    if (sign == 0) {
                        continue
                    }
                    val hasRoot = CellRules.containsOperator(candidate, arrayOf(Flag.ROOT))
                    val positive = sign > 0
                    if (chosen == null || !hasRoot && (!chosenPositive || positive)) {
                        chosen = candidate
                        chosenPositive = positive
                    }
                }
            }
            // If no real non-zero candidate was found, the first resolvent root is used as it
            // stands.
            val picked = chosen ?: resolvent.roots()[0]
            val s = evaluator.radical(picked, CellRules.two())
            val sSquared = evaluator.power(s, CellRules.two())
            val qOverS = evaluator.quotient(q, s)!!
            // Expanding the split gives u + v = p + s^2, v - u = q/s and uv = r, so u = (p + s^2 -
            // q/s)/2 and v = r/u.
            val u = evaluator.quotient(evaluator.add(p, evaluator.minus(sSquared, qOverS)), CellRules.two())!!
            val v = evaluator.quotient(r, u)!!
            // The first call solves y^2 - s y + v and the second y^2 + s y + u, each shifted back
            // by a/4.
            val firstPair = solveSpecial(false, s, v, variable, a)
            if (firstPair != null) {
                appendRoots(roots, firstPair.roots(), keepDuplicates)
            }
            val secondPair = solveSpecial(true, s, u, variable, a)
            if (secondPair != null) {
                appendRoots(roots, secondPair.roots(), keepDuplicates)
            }
            // Approximate when either quadratic or the resolvent was approximate.
            val approximate = !((firstPair == null || !firstPair.isApproximate())
                    && (secondPair == null || !secondPair.isApproximate())
                    && !resolvent.isApproximate())
            // c4 is the factor, matching the division that made the quartic monic.
            return PolynomialRootsResult(roots, c4, approximate)
        } catch (e: CalcException) {
            return null
        } finally {
            evaluator.setSymbolicMode(symbolicMode)
        }
    }

    /**
     * Turns each divisor d into the two options d and -d, in that order.
     */
    fun withNegatives(values: List<BigDecimal>): List<Double> {
        val result = ArrayList<Double>()
        for (value in values) {
            result.add(value.toDouble())
            result.add(-value.toDouble())
        }
        return result
    }

    // Closed-form cubic solution using the discriminant terms delta0 and delta1.
    fun solveCubicFormula(expression: TreeNode, variable: String, keepDuplicates: Boolean): PolynomialRootsResult? {
        // Symbolic mode is forced on for the formula and restored in finally.
        val symbolicMode = evaluator.isSymbolicMode()
        evaluator.setSymbolicMode(true)
        try {
            val roots = ArrayList<TreeNode>()
            val a = coefficientAt(expression, 3, variable)
            val b = coefficientAt(expression, 2, variable)
            val c = coefficientAt(expression, 1, variable)
            val d = coefficientAt(expression, 0, variable)
            // delta0 = b^2 - 3ac and delta1 = 2b^3 - 9abc + 27a^2 d; each root is -(b + C +
            // delta0/C)/(3a), where C is a cube root of (delta1 ± sqrt(delta1^2 - 4 delta0^3))/2.
            val delta0 = evaluator.minus(
                evaluator.multiply(b, b),
                evaluator.multiply(CellRules.three(), evaluator.multiply(a, c))
            )
            val twoBCubed = evaluator.multiply(CellRules.two(), evaluator.power(b, CellRules.three()))
            val withMiddle = evaluator.minus(
                twoBCubed,
                evaluator.multiply(
                    CellRules.createNumber(HighPrecisionMath.nine()),
                    evaluator.multiply(a, evaluator.multiply(b, c))
                )
            )
            val delta1 = evaluator.sum(
                withMiddle,
                evaluator.multiply(
                    evaluator.multiply(CellRules.createNumber(HighPrecisionMath.twentySeven()), evaluator.multiply(a, a)),
                    d
                )
            )
            val squareRoot = evaluator.root(
                evaluator.minus(
                    evaluator.multiply(delta1, delta1),
                    evaluator.multiply(CellRules.four(), evaluator.power(delta0, CellRules.three()))
                ),
                CellRules.two()
            )
            val plusHalf = evaluator.quotient(evaluator.add(delta1, squareRoot), CellRules.two(), false)!!
            // The cube root is taken of the negated value and the result negated back.
            var plusCubeRoot = evaluator.negate(evaluator.root(evaluator.negate(plusHalf), CellRules.three()))
            // A zero C cannot serve as divisor in delta0/C, so that sign is skipped; the minus
            // choice is used when the plus one is zero or its division throws.
            val plusIsZero = CellRules.isZero(plusCubeRoot)
            val minusHalf = evaluator.quotient(evaluator.minus(delta1, squareRoot), CellRules.two(), false)!!
            var minusCubeRoot = evaluator.negate(evaluator.root(evaluator.negate(minusHalf), CellRules.three()))
            val minusIsZero = CellRules.isZero(minusCubeRoot)
            val scale = evaluator.quotient(CellRules.minusOne(), evaluator.multiply(CellRules.three(), a), false)!!
            // With complex numbers on, three passes multiply C by a primitive cube root of unity
            // to reach the other two roots; otherwise a single pass produces one root.
            if (evaluator.isComplexEnabled()) {
                // Primitive cube root of unity: (-1 + sqrt(-3)) / 2.
                val unity = evaluator.quotient(
                    evaluator.add(
                        CellRules.minusOne(),
                        evaluator.root(CellRules.createNumber(HighPrecisionMath.minusThree()), CellRules.two())
                    ),
                    CellRules.two(),
                    false
                )!!
                for (iteration in 0 until 3) {
                    var found: Boolean
                    if (!plusIsZero) {
                        try {
                            val ratio = evaluator.quotient(delta0, plusCubeRoot, false)!!
                            appendRoot(roots, evaluator.multiply(scale, evaluator.add(b, evaluator.add(plusCubeRoot, ratio))), keepDuplicates)
                            found = true
                        } catch (e: CalcException) {
                            found = false
                        }
                    } else {
                        found = false
                    }
                    plusCubeRoot = evaluator.multiply(plusCubeRoot, unity)
                    if (!minusIsZero && !found) {
                        try {
                            val ratio = evaluator.quotient(delta0, minusCubeRoot, false)!!
                            appendRoot(roots, evaluator.multiply(scale, evaluator.add(b, evaluator.add(minusCubeRoot, ratio))), keepDuplicates)
                        } catch (e: CalcException) {
                        }
                    }
                    minusCubeRoot = evaluator.multiply(minusCubeRoot, unity)
                }
            } else {
                var found: Boolean
                if (!plusIsZero) {
                    try {
                        val ratio = evaluator.quotient(delta0, plusCubeRoot, false)!!
                        appendRoot(roots, evaluator.multiply(scale, evaluator.add(b, evaluator.add(plusCubeRoot, ratio))), keepDuplicates)
                        found = true
                    } catch (e: CalcException) {
                        found = false
                    }
                } else {
                    found = false
                }
                if (!minusIsZero && !found) {
                    try {
                        val ratio = evaluator.quotient(delta0, minusCubeRoot, false)!!
                        appendRoot(roots, evaluator.multiply(scale, evaluator.add(b, evaluator.add(minusCubeRoot, ratio))), keepDuplicates)
                    } catch (e: CalcException) {
                    }
                }
            }
            // null when neither sign choice gave a root.
            return if (roots.size > 0) PolynomialRootsResult(roots, a) else null
        } finally {
            evaluator.setSymbolicMode(symbolicMode)
        }
    }

    // Durand-Kerner iteration for all complex roots.
    fun complexRoots(coefficients: List<ComplexDouble>): List<ComplexDouble> {
        // At least one coefficient is required.
        require(coefficients.size >= 1) { Decoder.decode("") }
        val math = ComplexMath(Precision.DOUBLE)
        // A constant polynomial returns that constant as its only entry.
        if (coefficients.size == 1) {
            return listOf(coefficients[0])
        }
        // A constant coefficient with magnitude below 1e-18 is reported as NO_CONVERGENCE.
        if (math.abs(coefficients[0]) < 1e-18) {
            throw CalcException(ErrorCode.NO_CONVERGENCE)
        }
        val monicCoefficients = monic(coefficients, math)
        val degree = monicCoefficients.size - 1
        // For a monic linear polynomial x + c0 the root is -c0.
        if (degree == 1) {
            return listOf(math.subtract(ComplexDouble.ZERO, monicCoefficients[0]))
        }
        // Each sweep moves estimate i to z_i - f(z_i)/Π(z_i - z_j) over j ≠ i, using estimates
        // already updated in the same sweep; at most 500 sweeps run.
        val estimates = unitCircle(degree)
        for (iteration in 0 until 500) {
            var maxChange = 0.0
            for (i in 0 until degree) {
                val current = estimates[i]
                val value = evaluateComplex(monicCoefficients, current, math)
                if (value.isNaN() || value.isInfinite()) {
                    throw CalcException(ErrorCode.NO_CONVERGENCE)
                }
                var denominator = ComplexDouble.ONE
                for (j in 0 until degree) {
                    if (i != j) {
                        denominator = math.multiply(denominator, math.subtract(current, estimates[j]))
                    }
                }
                // When the product of differences has magnitude below 1e-18, estimate i is left
                // unchanged for this sweep.
                if (!(math.abs(denominator) < 1e-18)) {
                    val step = math.divide(value, denominator)
                    val next = math.subtract(current, step)
                    val change = math.abs(math.subtract(next, current))
                    if (step.isNaN() || next.isNaN() || change.isNaN()) {
                        throw CalcException(ErrorCode.NO_CONVERGENCE)
                    }
                    if (change > maxChange) {
                        maxChange = change
                    }
                    estimates[i] = next
                }
            }
            // Converged when no estimate moved by 1e-12 or more in a sweep; estimates are
            // normalised and sorted before returning, and running out of sweeps throws
            // NO_CONVERGENCE.
            if (maxChange < 1e-12) {
                estimates.replaceAll { normalizeComplex(it) }
                return sortRoots(estimates).toMutableList()
            }
        }
        throw CalcException(ErrorCode.NO_CONVERGENCE)
    }

    companion object {
        // Real roots first, then by real part and imaginary part, rounded to 8 places.
        @JvmStatic
        fun lambdaCompare(first: ComplexDouble, second: ComplexDouble): Int {
            // A value counts as real only when its imaginary part is exactly 0.0. Rounding to 8
            // places makes values that differ only beyond that, such as 1.000000001 and 1.0,
            // compare equal.
            val firstReal = first.imaginary == 0.0
            val secondReal = second.imaginary == 0.0
            if (firstReal && !secondReal) {
                return -1
            }
            if (!firstReal && secondReal) {
                return 1
            }
            if (firstReal && secondReal) {
                return ComplexMath.round(first.real, 8).compareTo(ComplexMath.round(second.real, 8))
            }
            val compare = ComplexMath.round(first.real, 8).compareTo(ComplexMath.round(second.real, 8))
            if (compare != 0) {
                return compare
            }
            return ComplexMath.round(first.imaginary, 8).compareTo(ComplexMath.round(second.imaginary, 8))
        }

        @JvmStatic
        fun normalizeComplex(value: ComplexDouble): ComplexDouble {
            return ComplexMath.normalize(value)
        }
    }
}
