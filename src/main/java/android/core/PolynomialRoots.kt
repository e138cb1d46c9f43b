/*
 * Lists the roots of a power expression using a shared ExponentResolver. exponentParity gives the
 * number of roots to expect, loadNode evaluates the resolver's root expression in a session made
 * with root search on and keeps the list in pageList, and computeFlag passes only when pendingList
 * has more than one entry. Both methods apply the same gates in the same order: eligibility,
 * decimal base, no symbols and a qualifying exponent.
 */
package android.core

import app.hiperengine.math.detail.RootDetail.Companion.RootDetailInfo
import java.math.BigDecimal

class PolynomialRoots(node: Node, nBase: NumberBase, angularUnit: AngleUnit) :
    PagedNodeBuilder(node, nBase, Filter.ROOTS, false, angularUnit) {
    companion object {
        @JvmField
        val resolver = ExponentResolver()

        /** The exponent and root lookup (see [resolver]). */
        val rootInfo: ExponentResolver get() = resolver
    }

    private val kind = ItemKind.i

    init {
        // Set at construction so results are laid out as a list.
        alignment = Policy.LIST
    }

    /**
     * Number of roots to expect, or -1 when the expression does not qualify.
     * Without complex mode an odd exponent gives 1 and an even one 2.
     */
    fun exponentParity(): Int {
        // Without complex mode, exponent 3 gives 1 and exponent 4 gives 2; with complex mode the
        // exponent itself is returned.
        val i = resolver.resolveExponent(baseNode)
        if (i == -1) {
            return -1
        }
        val complex = currentSession.isComplexEnabled()
        // A zero operand counts as one root in complex mode and disqualifies the expression
        // otherwise.
        if (Calculator.CellRules.isZeroValue(Calculator.CellRules.operandOf(baseNode), BigDecimal.ZERO)) {
            return if (complex) 1 else -1
        }
        if (complex) {
            return i
        }
        return if (i % 2 == 1) 1 else 2
    }

    override fun createKind(): ItemKind {
        return kind
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    /**
     * Always applies while the setting is off; otherwise only to function nodes
     * of type [Flag.POWER].
     */
    fun isEligible(): Boolean {
        if (!AppSettings.instance.isFlagEnabled()) return true
        return Calculator.CellRules.isFunction(baseNode) && (baseNode as ContainerNode).getType() === Flag.POWER
    }

    override fun loadNode(): Node? {
        initPrintLayout()
        if (!isEligible()) return null
        if (base != NumberBase.DECIMAL) return null
        val c = Calculator.CellRules
        if (c.containsSymbol(baseNode)) return null
        if (exponentParity() == -1) return null
        try {
            // Root search and exact mode are set on the session returned by create, not on
            // currentSession.
            val session = currentSession.create()
            session.setRootSearch(true)
            // A missing root info throws NullPointerException at the !!, which the CalcException
            // handler below does not catch.
            val info: RootDetailInfo = resolver.findRootInfo(baseNode)!!
            if (info.isExact()) {
                session.setExact(true)
            }
            // A null list or a CalcException leads to null, with pageList left unchanged.
            val list = session.evaluateList(info.getExpression())
            if (list != null) {
                pageList = list.toMutableList()
                return c.createContainer(list)
            }
        } catch (e: CalcException) {
        }
        return null
    }

    override fun computeFlag(): Boolean {
        if (!isEligible()) return false
        if (base != NumberBase.DECIMAL) return false
        val c = Calculator.CellRules
        if (c.containsSymbol(baseNode)) return false
        if (exponentParity() == -1) return false
        return c.listSize(pendingList) > 1 // more than one branch
    }
}
