/*
 * Computes an ExprState for an expression with respect to a named variable by walking its node
 * tree, solving side conditions for each function type with EquationSolver or RuleEvaluator, and
 * merging the partial states through Finder. evaluate drives the walk: evaluateTerm recurses over
 * children, evaluateByType dispatches on the container's Flag to a specialised routine, and each
 * partial state is merged into the running one. A second group (collectTerms, checkInequality,
 * holdsForAll, collectNumericValues) gathers solution points of subterms and compares them against
 * two bounds or samples them as doubles. The engine field is shared state; the methods that swap
 * it for a copy restore the caller's instance in finally, and the companion caches parsed
 * templates for all instances.
 */
package android.core

import java.math.BigDecimal
import kotlin.math.abs

/**
 * The engine reference is mutable so evaluate, checkInequality and holdsForAll can point it at a
 * working copy for the length of one call; every other method reads whatever engine is current at
 * that moment.
 */
class ExpressionSolver2(private var engine: Builder) {
    /**
     * Set only through setSimplify; when true, evaluate passes the finished state through
     * Finder.simplifyResult before returning it.
     */
    private var simplify = false

    /**
     * Null means no result: evaluateTerm or Finder.finish returned null, or any CalcException was
     * raised anywhere in the walk, including the solve calls in evaluateLimit that are not caught
     * locally.
     */
    fun evaluate(expression: Node, variable: String): ExprState? {
        // The engine may be swapped for a working copy; the original is always restored
        val saved = engine
        // The copy gets dry run switched off; the finally block reinstates the saved engine, so
        // the caller's Builder is the one visible again after the call.
        if (engine.needsRebuild()) { engine = engine.copyWith(); engine.setDryRun(false) }
        try {
            val termState = evaluateTerm(expression, variable) ?: return null
            val finder = Finder(engine)
            val finished = finder.finish(termState) ?: return null
            return if (simplify) finder.simplifyResult(finished) else finished
        } catch (ex: CalcException) { return null }
        finally { engine = saved }
    }

    /**
     * Only direct children are checked and the variable argument is not consulted; a single child
     * with isVariableTerm makes the result null, otherwise it is Finder.unknown().
     */
    fun evaluateTrivial(container: ContainerNode, variable: String): ExprState? {
        for (index in 0 until container.childCount) { if (container.getChildAt(index).isVariableTerm) return null }
        return Finder(engine).unknown()
    }

    /**
     * Returns null when a bound cannot be unwrapped or a collected term is not a number, true on
     * the first whole-number term that does not get the same non-zero order against both bounds,
     * and false when every term is skipped or passes.
     */
    fun checkInequality(expression: Node, a: Node, b: Node, variable: String): Boolean? {
        val saved = engine
        if (engine.getLocale() != Locale2.M) engine = engine.copyWith(Locale2.M)
        try {
            val list = collectTerms(expression, variable)
            val boundA = engine.copyNode(a).unwrapNode() ?: return null
            val boundB = engine.copyNode(b).unwrapNode() ?: return null
            for (term in list) {
                // Terms that pass this containsSymbol check are skipped rather than compared.
                if (term.containsSymbol("")) continue
                if (!term.isNumber()) return null
                val decimal = term.bigDecimal
                // Only whole values are compared; for example 2.5 is skipped while 3 goes on to
                // the order test.
                if (!DecimalMath.helper.isWhole(decimal)) continue
                val resolver = OperationResolver.Companion
                val orderA = resolver.compareOrder(term, boundA)
                val orderB = resolver.compareOrder(term, boundB)
                // Continues only when both orders are equal and neither is 0; both null also
                // counts as equal. With orderA = 1 and orderB = -1, or orderA = 0, or one null and
                // the other 1, the method returns true.
                if ((orderA == null || orderA != 0) && (orderB == null || orderB != 0) && orderA == orderB) continue
                return true
            }
        } finally { engine = saved }
        return false
    }

    /**
     * Any Flag.KA operator anywhere inside the expression yields an empty list without solving
     * anything.
     */
    fun collectTerms(expression: Node, variable: String): MutableList<Node> {
        val list = ArrayList<Node>()
        if (expression.containsOperatorDeep(Flag.KA)) return list
        collectInto(expression, variable, list)
        return list
    }

    /**
     * Visits every operand and every operator position of node through ClipboardStrings, solves
     * each non-grid operation that contains the variable, adds extra solving for W and GC
     * containers, then recurses into its children. Results are appended as found, so the same
     * point can appear more than once.
     */
    fun collectInto(node: Node, variable: String, list: MutableList<Node>) {
        for (operandIndex in 0 until engine.childCount(node)) {
            val clip = ClipboardStrings(node, operandIndex)
            for (operatorIndex in 0 until engine.countAt(clip)) {
                val operation = engine.nodeAt(clip, operatorIndex)
                if (operation.isGrid) continue
                if (!operation.containsSymbol(variable)) continue
                // A skipped position only loses its own solving; the W and GC handling and the
                // recursion into its children still run.
                if (!engine.isSkipped(clip, operatorIndex)) collectValues(operation, variable, list)
                if (operation is ContainerNode && operation.type == Flag.W) collectSolutions(operation, variable, list)
                if (operation is ContainerNode && operation.type == Flag.GC) collectWithSum(operation, variable, list)
                for (index in 0 until operation.childCount) collectInto(operation.getChildAt(index), variable, list)
            }
        }
    }

    /**
     * Solves the first child equal to zero; a CalcException is swallowed, so one unsolvable
     * subterm adds nothing instead of aborting the collection.
     */
    fun collectSolutions(container: ContainerNode, variable: String, list: MutableList<Node>) {
        try {
            val argument = container.getChildAt(0)
            val pair = NodePair2(argument.copy(false), CalcCell.fromDouble(0.0).copy(false))
            appendResults(EquationSolver(Evaluator2(), engine).solve(pair, variable, argument), list, null)
        } catch (ex: CalcException) { }
    }

    /**
     * Solves the first child against a boundary built from the container type and engine.root,
     * then turns the solutions into a state via Finder.combine and copyOf. ErrorCode.xa from the
     * solver gives trueResult; any other CalcException gives null.
     */
    fun evaluateBounded(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        // Only the solver runs on this copy with collecting turned off; the Finder and the
        // boundary construction use the current engine.
        val solverEngine = engine.copyWith()
        solverEngine.setCollecting(false)
        val solver = EquationSolver(null, solverEngine)
        val argument = container.getChildAt(0)
        val boundary: Node
        val type = container.type
        when (type) {
            Flag.GC, Flag.Ld -> {
                // The !! turns a null from replaceChild into a NullPointerException, which the
                // catch blocks for CalcException do not handle.
                val shifted = engine.replaceChild(engine.root, CalcCell.fromDouble(-1.0))!!
                boundary = engine.relate(shifted, engine.equation(CalcCell.createSymbol(""), engine.root))
            }
            Flag.H, Flag.iC -> { boundary = engine.equation(CalcCell.createSymbol(""), engine.root) }
            else -> { Checks.fail() }
        }
        // The boundary is converted from AngleUnit.M to the engine's default angle unit before
        // solving.
        val target = engine.convertAngle(boundary, AngleUnit.M, engine.defaultAngle)
        val pair = NodePair2(argument, target)
        val list: List<Node>
        try { list = solver.solve(pair, variable) } catch (ex: CalcException) {
            if (ex.error == ErrorCode.xa) return finder.trueResult()
            return null
        }
        // A lone solution is checked first: zero gives trueResult and one gives unknown, so
        // neither reaches Finder.combine.
        if (list.size == 1) {
            if (list[0].isZeroNumber) return finder.trueResult()
            if (list[0].isOneNumber) return finder.unknown()
        }
        val combined = finder.combine(list) ?: return null
        return finder.copyOf(combined)
    }

    /**
     * Solves a copy of the whole container equal to zero on a non-collecting engine copy. When
     * Builder.isSatisfied accepts the solutions the state comes from Finder.fromList; otherwise it
     * is the interval from Finder.interval wrapped by ExprState.fromInterval.
     */
    fun evaluateList(container: ContainerNode, variable: String): ExprState? {
        val solverEngine = engine.copyWith()
        solverEngine.setCollecting(false)
        val solver = EquationSolver(null, solverEngine)
        val pair = NodePair2(container.copy(), CalcCell.fromDouble(0.0))
        val list: List<Node>
        try { list = solver.solve(pair, variable) } catch (ex: CalcException) { return null }
        if (Builder.isSatisfied(list)) return Finder(engine).fromList(list)
        val interval = Finder(engine).interval()
        return ExprState.fromInterval(interval)
    }

    /**
     * Same outcome mapping as evaluateBounded, but the first child is solved against zero directly
     * and the solver uses the current engine, not a copy.
     */
    fun evaluateRoot(container: ContainerNode, variable: String): ExprState? {
        val solver = EquationSolver(null, engine)
        val finder = Finder(engine)
        val argument = container.getChildAt(0)
        val pair = NodePair2(argument, CalcCell.fromDouble(0.0))
        val list: List<Node>
        try { list = solver.solve(pair, variable) } catch (ex: CalcException) {
            if (ex.error == ErrorCode.xa) return finder.trueResult()
            return null
        }
        if (list.size == 1) {
            if (list[0].isZeroNumber) return finder.trueResult()
            if (list[0].isOneNumber) return finder.unknown()
        }
        val combined = finder.combine(list) ?: return null
        return finder.copyOf(combined)
    }

    /**
     * The template is parsed once and stored in the companion together with its simplification by
     * the engine current at that first call; later calls from any instance reuse both. Under
     * Locale2.M the simplified form is returned, and a copy is handed out each time so callers may
     * change it.
     */
    fun getSumTemplate(): Node {
        if (sumTemplate == null) {
            val template = FormulaParser().parseNodeLogged("BinarySequence(Number(*1);DIVISION;Number(*2);IMPLICIT_MULTIPLICATION;Function(PI);ADDITION;Function(PI);IMPLICIT_MULTIPLICATION;Variable(_n))")
            sumTemplate = template
            simplifiedSumTemplate = engine.simplifyTo(template, true)
        }
        return (if (engine.getLocale() == Locale2.M) simplifiedSumTemplate!! else sumTemplate!!).copy(false)
    }

    /**
     * With negate, variable is first replaced by the cached template and then the template's
     * _subst placeholder is replaced by the variable's symbol; the two steps keep the inserted
     * symbol from being substituted again. The !! calls throw if either replacement unwraps to
     * null.
     */
    fun substitute(node: Node, negate: Boolean, normalizeResult: Boolean, variable: String): Node {
        var result = node
        if (negate) {
            if (substitutionTemplate == null) { substitutionTemplate = FormulaParser().parseNodeLogged("BinarySequence(Empty;SUBTRACTION;Variable(_subst))") }
            result = engine.replaceVariable(result, variable, substitutionTemplate!!).unwrapNode()!!
            result = engine.replaceVariable(result, "_subst", CalcCell.createSymbol(variable)).unwrapNode()!!
        }
        if (normalizeResult) result = engine.normalize(result)
        return result
    }

    /**
     * Picks a starting state by node kind: sequence via evaluateSequence, grid gives null,
     * function via evaluateByType, anything else Finder.unknown(). Each sub node's state is then
     * merged in order, and a null from any child or merge makes the whole result null.
     */
    fun evaluateTerm(node: Node, variable: String): ExprState? {
        val finder = Finder(engine)
        var state: ExprState
        if (node.isSequence) { state = evaluateSequence(node as Sequence, variable) ?: return null }
        else if (node.isGrid) return null
        else if (node.isFunction) { state = evaluateByType(node as ContainerNode, variable) ?: return null }
        else { state = finder.unknown() }
        // Once the state has no tokens, the remaining children are not evaluated, so a later child
        // that would return null cannot turn the result into null.
        if (state.tokens.size == 0) return state
        for (index in 0 until node.childCount) {
            val childState = evaluateTerm(node.getSubNode(index), variable) ?: return null
            state = finder.merge(state, childState) ?: return null
            if (state.tokens.size == 0) return state
        }
        return state
    }

    /**
     * Builds one inequality against 1 per container type, using engine.bodyOf(argument) for all
     * types except ic, which uses the argument itself, and resolves it with RuleEvaluator.
     * ErrorCode.xa maps to trueResult, other CalcExceptions to null.
     */
    fun evaluateDifference(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        val rules = RuleEvaluator(engine)
        val argument = container.getChildAt(0)
        val body = engine.bodyOf(argument)
        val sides: InequalitySides
        val type = container.type
        when (type) {
            Flag.Qa, Flag.Vb -> { sides = InequalitySides(body, Flag.rc, CalcCell.fromInt(1)) }
            Flag.pB, Flag.x -> { sides = InequalitySides(body, Flag.aa, CalcCell.fromInt(1)) }
            Flag.ic -> { sides = InequalitySides(argument, Flag.aa, CalcCell.fromInt(1)) }
            Flag.Xb -> { sides = InequalitySides(body, Flag.yA, CalcCell.fromInt(1)) }
            Flag.LB -> { sides = InequalitySides(body, Flag.p, CalcCell.fromInt(1)) }
            else -> { Checks.fail() }
        }
        try { return rules.resolvePhrase(sides, variable) }
        catch (ex: CalcException) { if (ex.error == ErrorCode.xa) return finder.trueResult(); else return null }
    }

    /**
     * Starts from unknown and, for each non-skipped operation that contains the variable, solves
     * it equal to zero and merges the combined solutions into the state. An ErrorCode.xa failure
     * leaves the state unchanged for that operation; any other CalcException, or a null from
     * combine, copyOf or merge, returns null.
     */
    fun evaluateSequence(seq: Sequence, variable: String): ExprState? {
        val finder = Finder(engine)
        var state: ExprState = finder.unknown()
        for (operandIndex in 0 until engine.childCount(seq)) {
            val clip = ClipboardStrings(seq, operandIndex)
            for (operatorIndex in 0 until engine.countAt(clip)) {
                if (engine.isSkipped(clip, operatorIndex)) continue
                val operation = engine.nodeAt(clip, operatorIndex)
                if (!operation.containsSymbol(variable)) continue
                val pair = NodePair2(operation.copy(), CalcCell.fromDouble(0.0))
                val solver = EquationSolver(Evaluator2(), engine)
                try {
                    val combined = finder.combine(solver.solve(pair, variable)) ?: return null
                    val copied = finder.copyOf(combined) ?: return null
                    state = finder.merge(state, copied) ?: return null
                } catch (ex: CalcException) {
                    if (ex.error != ErrorCode.xa) return null
                }
            }
        }
        return state
    }

    /**
     * Returns the truncated value only when the solution unwraps to an integer value that is a
     * number after stripping its trailing operator; otherwise null. CalcExceptions from solve are
     * not caught here.
     */
    fun evaluateNumeric(solver: EquationSolver, left: Node, right: Node): BigDecimal? {
        val pair = NodePair2(left.copy(false), right.copy(false))
        val solved = solver.solve(pair, "", null).unwrapNode()
        if (solved != null && solved.isIntegerValue) {
            val value = solved.stripTrailingOperator()
            if (!value.isNumber()) return null
            val decimal = value.getBigDecimal()
            return engine.decimalContext.truncate(decimal)
        }
        return null
    }

    /**
     * Both values come from the same solver; compareTo ignores scale, so 2.0 and 2.00 count as
     * equal. Null when either side has no integral solution.
     */
    fun valuesEqual(term: Node, first: Node, second: Node): Boolean? {
        val solver = EquationSolver(Evaluator2(), engine)
        val firstValue = evaluateNumeric(solver, term, first) ?: return null
        val secondValue = evaluateNumeric(solver, term, second) ?: return null
        return firstValue.compareTo(secondValue) == 0
    }

    /**
     * Same collection and order test as checkInequality but with the opposite verdict: false on
     * the first term whose orders against the bounds differ, true when all terms pass. Terms
     * passing the containsSymbol check are compared with valuesEqual instead, and any
     * CalcException gives null.
     */
    fun holdsForAll(expression: Node, a: Node, b: Node, variable: String): Boolean? {
        val saved = engine
        // Here the copy is also made when the engine needs a rebuild, even if it already uses
        // Locale2.M.
        if (engine.getLocale() != Locale2.M || engine.needsRebuild()) { engine = engine.copyWith(Locale2.M); engine.setDryRun(false) }
        try {
            val list = collectTerms(expression, variable)
            val boundA = engine.copyNode(a).unwrapNode() ?: return null
            val boundB = engine.copyNode(b).unwrapNode() ?: return null
            for (term in list) {
                if (term.containsSymbol("")) {
                    val equal = valuesEqual(term, boundA, boundB) ?: return null
                    if (!equal) return false
                    continue
                }
                if (!term.isNumber()) return null
                val resolver = OperationResolver.Companion
                val orderA = resolver.compareOrder(term, boundA)
                val orderB = resolver.compareOrder(term, boundB)
                // For example orderA = -1 and orderB = 1 returns false, while an order of 0
                // against either bound lets the term pass.
                if ((orderA == null || orderA != 0) && (orderB == null || orderB != 0) && orderA != orderB) return false
            }
            return true
        } catch (ex: CalcException) { return null }
        finally { engine = saved }
    }

    /**
     * Solves the original expression against its substituted and normalized form. A result with
     * isNumberOne yields its isOneNumber value, any other result false; ErrorCode.xa gives false
     * and other CalcExceptions null.
     */
    fun evaluatesTrue(expression: Node, variable: String): Boolean? {
        val substituted = substitute(expression, true, true, variable)
        val solver = EquationSolver(Evaluator2(), engine)
        val pair = NodePair2(expression.copy(false), substituted)
        try {
            val solved = solver.solve(pair, variable, null).unwrapNode() ?: return null
            if (solved.isNumberOne) return solved.isOneNumber
            return false
        } catch (ex: CalcException) {
            if (ex.error == ErrorCode.xa) return false
            return null
        }
    }

    /**
     * Terms with more than one variable are skipped, terms with none contribute their simplified
     * value when it is a number, and one-variable terms passing the containsSymbol check are
     * sampled. The list is sorted ascending and keeps duplicates.
     */
    fun collectNumericValues(expression: Node, variable: String): List<Double> {
        val list = collectTerms(expression, variable)
        val values = ArrayList<Double>()
        for (term in list) {
            val simplified = engine.simplifyTo(term, true)
            val variables = term.findVariables(true)
            if (variables.size > 1) continue
            if (variables.size == 0) {
                // The abs(...) <= Double.MAX_VALUE test drops infinities and NaN, because any
                // comparison with NaN is false.
                if (simplified.isNumber()) try { val doubleValue = simplified.getBigDecimal().toDouble(); if (abs(doubleValue) <= Double.MAX_VALUE) values.add(doubleValue) } catch (ex: CalcException) { }
                continue
            }
            if (!term.containsSymbol("")) continue
            // Sample the free parameter over a fixed integer range
            val evaluator = Evaluator2()
            // Produces up to 200 samples, from -100 through 99, since until excludes 100; samples
            // that throw or are not finite are dropped.
            for (i in -100 until 100) {
                evaluator.setVariable("", i)
                try { val d = evaluator.evaluateToDouble(simplified); if (abs(d) <= Double.MAX_VALUE) values.add(d) }
                catch (ex: CalcException) { }
            }
        }
        return values.sorted()
    }

    /**
     * Solves node equal to zero and appends the points; failures are swallowed like in
     * collectSolutions.
     */
    fun collectValues(node: Node, variable: String, list: MutableList<Node>) {
        try {
            val pair = NodePair2(node.copy(false), CalcCell.fromDouble(0.0).copy(false))
            appendResults(EquationSolver(Evaluator2(), engine).solve(pair, variable, node), list, null)
        } catch (ex: CalcException) { }
    }

    /**
     * Solves the first child against a fresh copy of the sum template from getSumTemplate instead
     * of zero.
     */
    fun collectWithSum(container: ContainerNode, variable: String, list: MutableList<Node>) {
        try {
            val argument = container.getChildAt(0)
            val template = getSumTemplate()
            val pair = NodePair2(argument.copy(false), template)
            appendResults(EquationSolver(Evaluator2(), engine).solve(pair, variable, argument), list, AngleUnit.M)
        } catch (ex: CalcException) { }
    }

    /**
     * Results with isNumberOne are dropped; the rest are appended after stripTrailingOperator.
     */
    fun appendResults(results: List<Node>, list: MutableList<Node>, angleUnit: AngleUnit? = null) {
        for (result in results) {
            if (result.isNumberOne) continue
            list.add(result.stripTrailingOperator())
        }
    }

    fun setSimplify(enabled: Boolean) { simplify = enabled }

    fun isConstant(node: Node): Boolean = isConstant(node, true)

    /**
     * Grid cells are always checked with lenient = true; functions of the listed types are never
     * constant, fc is constant only when lenient, and other functions need every child constant.
     * Leaves count as constant.
     */
    fun isConstant(node: Node, lenient: Boolean): Boolean {
        if (node.isGrid) {
            val grid = node as Grid
            val rows = grid.rowCount()
            val columns = grid.columnCount(false)
            for (row in 0 until rows) {
                for (col in 0 until columns) { if (!isConstant(grid.getCellAt(row, col), true)) return false }
            }
        } else if (node.isFunction) {
            val container = node as ContainerNode
            val type = container.nodeType
            if (type == Flag.GC || type == Flag.W || type == Flag.KA || type == Flag.z || type == Flag.c || type == Flag.PB || type == Flag.Oc || type == Flag.mb) return false
            if (type == Flag.fc) return lenient
            for (index in 0 until container.childCount) { if (!isConstant(container.getChildAt(index), lenient)) return false }
        } else if (node.isSequence) {
            val seq = node as Sequence
            // An operand that follows an iB operator is checked with lenient = false, so an fc
            // function in that position makes the sequence non-constant.
            for (index in 0 until seq.childCount) { if (!isConstant(seq.operandAt(index), lenient && (index == 0 || seq.getOperator(index - 1) != Flag.iB))) return false }
        }
        return true
    }

    /**
     * Types not listed fall through to evaluateTrivial; several types return unknown without
     * inspecting their arguments.
     */
    fun evaluateByType(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        when (container.type) {
            Flag.GC, Flag.Ld, Flag.H, Flag.iC -> return evaluateBounded(container, variable)
            Flag.Qa, Flag.Vb, Flag.pB, Flag.x -> return evaluateDifference(container, variable)
            Flag.ic, Flag.Xb, Flag.LB -> return evaluateDifference(container, variable)
            Flag.fc -> return finder.unknown()
            Flag.vc -> return evaluateLimit(container, variable)
            Flag.bd -> return evaluateIfZero(container, variable)
            Flag.jb, Flag.Q, Flag.lc -> return evaluateNonNegative(container, variable)
            Flag.B, Flag.qd -> return evaluateList(container, variable)
            Flag.ta, Flag.ob -> return finder.unknown()
            Flag.KC, Flag.wB, Flag.oA, Flag.X -> return finder.unknown()
            Flag.Ua, Flag.rB -> return evaluateRoot(container, variable)
            Flag.tc_2 -> return finder.unknown()
            Flag.Ta -> return evaluateCombined(container, variable)
            Flag.QC -> return evaluateRoot(container, variable)
            Flag.Rb, Flag.oa, Flag.lA, Flag.nC -> return finder.unknown()
            Flag.Zb -> return evaluateScaled(container, variable)
            else -> return evaluateTrivial(container, variable)
        }
    }

    /**
     * Simplifies the first operand. When it is a number not above zero, zeros of the last operand
     * become excluded. A non-numeric or non-whole first operand leads to resolving the last
     * operand against zero with Flag.aa. For example -2 gives excluded only, 0.5 gives only the
     * inequality, and 4 gives unknown.
     */
    fun evaluateLimit(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        val first = container.getFirstOperand()
        val simplified = engine.simplifyTo(first, true)
        var decimal: BigDecimal? = null
        if (simplified.isNumber()) decimal = simplified.getBigDecimal()
        var excluded: ExprState? = null
        if (decimal != null && decimal.signum() <= 0) {
            val last = container.getLastOperand()
            val pair = NodePair2(last.copy(), CalcCell.fromDouble(0.0))
            // This solve is outside any try, so a CalcException propagates to the caller.
            val zeros = finder.combine(EquationSolver(Evaluator2(), engine).solve(pair, variable)) ?: return null
            excluded = finder.copyOf(zeros) ?: return null
        }
        if (decimal == null || !DecimalMath.helper.isWhole(decimal)) {
            val last = container.getLastOperand()
            val rules = RuleEvaluator(engine)
            val sides = InequalitySides(last.copy(), Flag.aa, CalcCell.fromDouble(0.0))
            var result = try { rules.resolvePhrase(sides, variable) } catch (ex: CalcException) { return null }
            if (excluded != null) result = finder.merge(result, excluded) ?: return null
            // Only for a non-numeric first operand are the zeros of both operands merged in as
            // well; a null at any step of this extra path keeps the inequality result.
            if (decimal == null) {
                val solver = EquationSolver(Evaluator2(), engine)
                val firstZeros = finder.combine(solver.solve(NodePair2(first.copy(), CalcCell.fromDouble(0.0)), variable))
                val lastZeros = finder.combine(solver.solve(NodePair2(last.copy(), CalcCell.fromDouble(0.0)), variable))
                if (firstZeros != null && lastZeros != null) {
                    val bothZeros = finder.merge(firstZeros, lastZeros)
                    if (bothZeros != null) {
                        val copied = finder.copyOf(bothZeros)
                        if (copied != null) {
                            val merged = finder.merge(result, copied)
                            if (merged != null) return merged
                        }
                    }
                }
            }
            return result
        }
        if (excluded != null) return excluded else return finder.unknown()
    }

    /**
     * A base that does not simplify to a number gives null, a negative one gives an empty
     * ExprState(), otherwise the stripped container is resolved against zero with Flag.p.
     */
    fun evaluateNonNegative(container: ContainerNode, variable: String): ExprState? {
        val base = container.getBaseOperand()
        val simplified = engine.simplifyTo(base, true)
        if (!simplified.isNumber()) return null
        val decimal = simplified.getBigDecimal()
        if (decimal.compareTo(BigDecimal.ZERO) < 0) return ExprState()
        val operand = CellRules.stripTrailingOperator(container)
        val sides = InequalitySides(operand, Flag.p, CalcCell.fromDouble(0.0))
        val rules = RuleEvaluator(engine)
        return try { rules.resolvePhrase(sides, variable) } catch (ex: CalcException) { null }
    }

    /**
     * The bound is 1 wrapped with an oa operator node and normalized; the argument is compared
     * against it with Flag.aa.
     */
    fun evaluateScaled(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        val rules = RuleEvaluator(engine)
        val bound = engine.normalize(engine.wrap(CalcCell.fromInt(1), CalcCell.createOperatorNode(Flag.oa)))
        val argument = container.getChildAt(0)
        val sides = InequalitySides(argument.copy(), Flag.aa, bound)
        try { return rules.resolvePhrase(sides, variable) }
        catch (ex: CalcException) {
            if (ex.error == ErrorCode.xa) return finder.trueResult()
            return null
        }
    }

    /**
     * An odd integer first operand, such as 3, short-circuits to unknown; otherwise, for example
     * with 2, the last operand is resolved against zero.
     */
    fun evaluateIfZero(container: ContainerNode, variable: String): ExprState? {
        val last = container.getLastOperand()
        val first = container.getFirstOperand()
        if (first.isNumber() && engine.decimalContext.isOddInteger(first.bigDecimal)) return Finder(engine).unknown()
        val sides = InequalitySides(last, Flag.aa, CalcCell.fromDouble(0.0))
        val rules = RuleEvaluator(engine)
        return try { rules.resolvePhrase(sides, variable) }
        catch (ex: CalcException) { return null }
    }

    /**
     * Resolves the argument against 0 with Flag.p and against 1 with Flag.rc and merges both; a
     * null from merge is returned as is.
     */
    fun evaluateCombined(container: ContainerNode, variable: String): ExprState? {
        val finder = Finder(engine)
        val rules = RuleEvaluator(engine)
        val argument = container.getChildAt(0)
        val lowerSides = InequalitySides(argument.copy(), Flag.p, CalcCell.fromDouble(0.0))
        val upperSides = InequalitySides(argument.copy(), Flag.rc, CalcCell.fromInt(1))
        try { return finder.merge(rules.resolvePhrase(lowerSides, variable), rules.resolvePhrase(upperSides, variable)) }
        catch (ex: CalcException) {
            if (ex.error == ErrorCode.xa) return finder.trueResult()
            return null
        }
    }

    /**
     * Shared by all instances, filled lazily on first use and never reset.
     */
    companion object {
        private var substitutionTemplate: Node? = null
        private var simplifiedSumTemplate: Node? = null
        private var sumTemplate: Node? = null
    }
}
