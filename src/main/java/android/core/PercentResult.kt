/*
 * Turns a positive integer other than 1 and below bigLambda into the session's percent form, only
 * in base E, and keeps that node in cachedResult. loadNode fills the cache, computeFlag reports it
 * and createCachedNode evaluates the result in the detail's base. Action l then replaces the
 * editable selection with the converted node.
 */
package android.core

import java.math.BigDecimal

class PercentResult(gridNode: TreeNode, sign: NumberBase) :
    DetailBase(gridNode, sign) {
    private val kind = Column.q

    /**
     * Filled once by loadNode and never cleared here, so later loadNode calls return the same node
     * even if the base node changes.
     */
    private var cachedResult: TreeNode? = null

    public fun hasCachedResult() : Boolean {
        return Calculator.CellRules.isNumber(cachedResult)
    }

    override fun createCachedNode(): TreeNode? {
        val node = result ?: return null
        try {
            val session = currentSession
            return Evaluator(session, base, Alignment.h, EvalFlags.c, Format.M, Options.HiPER).evaluate(node)
        } catch (e: CalcException) {
            return null
        }
    }

    override fun createKind(): Column {
        return kind
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    /**
     * For action l the controller must be an EditableSelection, or the cast throws
     * ClassCastException; getNodeOrNull must also return non-null.
     */
    override fun performSimpleAction(type: ActionSpec, param: String?): Boolean {
        when(type) {
            ActionSpec.l -> {
                val controller = SessionController.getInstance()
                val selection = controller as EditableSelection
                val node = getNodeOrNull()
                val evaluator = Evaluator(selection)
                val extras = createExtras()
                if (null != extras) {
                    evaluator.applyExtras(extras)
                }
                val converted = evaluator.convert(node!!)
                // Clearing first makes the insert replace the selection rather than add to it, and
                // saveState(true) then records the new content.
                selection.clear()
                selection.insert(converted, base, null, null, true, false)
                selection.saveState(true)
                return true
            }
            else -> return super.performSimpleAction(type, param)
        }
    }

    override fun parseActions(param: String?): Array<ActionSpec> {
        val node = result
        // Offers l, HiPER and L only when a result exists and is not a plain number; otherwise
        // only L.
        if (node != null
            && !Calculator.CellRules.isNumber(node)) {
            return arrayOf(ActionSpec.l, ActionSpec.HiPER, ActionSpec.L)
        }
        return arrayOf(ActionSpec.L)
    }

    override fun loadNode(): TreeNode? {
        if(base != NumberBase.E) return null
        val bn = baseNode
        val rules = Calculator.CellRules
        if(rules.isIncomplete(bn)) return null
        val node = bn.getFirstChild()
        if(null == node || !rules.isNumber(node)) return null
        val decimal = rules.toDecimal(node) ?: return null
        // Example inputs: 0 and -3 fail here, 1 fails on the next check, 2.5 fails the integer
        // check, and 12 passes if it is below bigLambda.
        if(decimal <= BigDecimal.ZERO) return null
        if(decimal.compareTo(BigDecimal.ONE) == 0) return null
        val math = HighPrecisionMath.helper
        if(decimal.compareTo(math.bigLambda()) >= 0) return null
        if(!math.isInteger(decimal)) return null
        // Computed once; later calls reuse the same node.
        if (null == cachedResult) {
            cachedResult = currentSession.toPercent(node)
        }
        return cachedResult
    }

    override fun computeFlag(): Boolean {
        return cachedResult != null
    }
}
