package android.core

import java.math.BigDecimal

/**
 * Item that shows its result converted to another number base.
 *
 * @param nBase base of the item
 * @param base2 base the result is converted to
 */
class BaseConversionTask(node: Node, nBase: BufferSign, val base2: BufferSign) : BaseItem(node, nBase) {

    val mode: ItemKind = ItemKind.P

    override fun createCachedNode(): Node {
        val session = currentSession
        val resolver = Resolver(session, base2, Policy.DEFAULT, Filter.DEFAULT, Sort.DEFAULT, null)
        val result = getResult()!!
        return resolver.convert(result)
    }

    override fun createKind(): ItemKind {
        return mode
    }

    /**
     * Gets type name, made of the kind and the target base.
     */
    override fun getTypeName(): String {
        return createKind().name + "" + base2.name
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    /**
     * Performs an action; inserting loads the cached node into the expression parser.
     */
    override fun performAction(type: Type, policy: Policy?, filter: Filter?, s: String?): Boolean {
        if (type == Type.INSERT) {
            val parser = SessionController.getInstance()!!
            val resolver = Resolver(parser)
            val cached = cached!!
            val resolved = resolver.resolve(cached)
            parser.resetModel()
            parser.load(resolved, base2, policy, filter, true, false)
            parser.saveState(true)
            return true
        }
        return super.performAction(type, policy, filter, s)
    }

    /**
     * Checks if any atom of the node uses a base other than [BufferSign.E].
     */
    fun hasCustomBase(node: Node?): Boolean {
        if (node is Atom) {
            val buffer = node.getBuffer()!!
            return buffer.notation != BufferSign.E
        } else {
            var i = 0
            val count = node!!.getChildCount()
            while (i < count) {
                if (hasCustomBase(node.getChildAt(i))) {
                    return true
                }
                i++
            }
        }
        return false
    }

    /**
     * Checks if the node fits within the given base.
     */
    fun isWithinBase(node: Node?, nBase: BufferSign): Boolean {
        val rules = CellRules
        if (rules.isWrapped(node)) {
            return isWithinBase(rules.unwrap(node!!), nBase)
        }
        if (rules.isNumber(node)) {
            val value = rules.getBigDecimal(node).abs()
            return value.signum() == 0 || isInRange(value, nBase)
        }
        var i = 0
        val count = node!!.getChildCount()
        while (i < count) {
            if (!isWithinBase(node.getChildAt(i), nBase)) {
                return false
            }
            i++
        }
        return true
    }

    /**
     * Checks if the value lies strictly between the limits of the given base.
     */
    fun isInRange(decimal: BigDecimal?, nBase: BufferSign): Boolean {
        val prefs = AppSettings.instance
        val math = DecimalMath.helper.getLastSeed()
        val buttonFactory = SettingsFlags.factory
        val allowed = buttonFactory.isAllowed()
        val eSign = BufferSign.E
        val upper: BigDecimal
        val lower: BigDecimal
        if (nBase == eSign) {
            val baseMode = prefs.getBaseMode()!!
            val button = buttonFactory.createButton(baseMode, prefs.getExpressionSource(), false)!!
            upper = math.upperLimit(button.isRounded(), prefs.getPrecision(eSign, allowed), prefs.isFixedFor(eSign, allowed))
            lower = math.lowerLimit(upper)
        } else {
            val fixed = prefs.isFixed()
            upper = math.upperLimit(nBase, prefs.getPrecision(nBase, allowed), fixed)
            lower = math.lowerLimitFor(upper, fixed)
        }
        return (decimal!!.compareTo(lower) > 0) && (decimal.compareTo(upper) < 0)
    }

    override fun parseActions(s: String?): Array<Type> {
        return arrayOf(Type.INSERT, Type.COPY, Type.DELETE)
    }

    /**
     * Loads the node, or null when it does not fit within the target base.
     */
    override fun loadNode(): Node? {
        val found = findNode(0, false, false) ?: return null
        val resolved = resolveNode(found) ?: return null
        if (!isWithinBase(resolved, base2)) {
            return null
        }
        return resolved
    }

    override fun computeFlag(): Boolean {
        val first = baseNode.getFirstChild() ?: return false
        if (CellRules.isEmptyCell(first)) {
            return false
        }
        if (getResult() == null) {
            return false
        }
        if (base != BufferSign.E) {
            return true
        }
        if (!hasCustomBase(baseNode)) {
            return false
        }
        return true
    }
}
