/*
 * Wraps a function node whose container flag selects forward, inverse or cyclic handling of an
 * angle argument, and turns it into decimal values. The flag read by ensureCached drives each
 * branch: getAngleValue and getRadiansValue pick either the stored result or a session conversion
 * of the inner argument, and the load and derivative methods evaluate those nodes to BigDecimal.
 * computeFlag accepts the item only if a chain of structural and numeric checks, ending in
 * getNumericValue, all pass.
 */
package android.core

import java.math.BigDecimal

class AngularNumber(node: Node, nBase: BufferSign, angularUnit: AngleUnit) : BaseItem(node, nBase) {
    val numberFormat = ItemKind.B
    val existingAngularUnit: AngleUnit = angularUnit
    /**
     * Read once at construction; the unit conversion and modulo in getNumericValue both go through
     * it.
     */
    val context: DecimalMath = DecimalMath.helper.getLastSeed()

    override fun createKind(): ItemKind = numberFormat

    fun getValueDecimal(): BigDecimal =
        CellRules.getBigDecimal(resolveNode(getResult())!!)

    fun getAngleValue(): Node? {
        val angle = ensureCached()
        return when (angle) {
            Flag.FORWARD -> getResult()
            Flag.INVERSE -> currentSession.convertToAngle(getInnerNode()!!)
            else   -> getResult()
        }
    }

    fun getRadiansValue(): Node? {
        val session   = currentSession
        val kind      = ensureCached()
        return when (kind) {
            Flag.FORWARD -> session.convertFromAngle(getInnerNode()!!)
            Flag.INVERSE -> getResult()
            else -> {
                val sign       = CellRules.getBigDecimal(resolveNode(getResult())!!).signum()
                CellRules.toNumberNode(BigDecimal.valueOf(sign.toLong()))
            }
        }
    }

    fun getDerivativeDecimal(): BigDecimal =
        CellRules.getBigDecimal(CellRules.normalize(evaluate(getRadiansValue()!!, Locale2.DECIMAL))!!)

    override fun loadNode(): Node? = findNode(0, false, false)

    fun loadResult(): BigDecimal {
        val angleNode = getAngleValue()
        return CellRules.getBigDecimal(CellRules.normalize(evaluate(angleNode!!, Locale2.DECIMAL))!!)
    }

    override fun parseActions(text: String?): Array<Type> = arrayOf(Type.PRIMARY, Type.SECONDARY)

    /**
     * Every check must pass, and a CalcException raised while computing the numeric value yields
     * false instead of propagating.
     */
    public override fun computeFlag(): Boolean {
        val base = baseNode
        if (base.getFirstChild() == null)         return false
        if (!isAngleValid())                       return false
        if (CellRules.hasNegativeValue(getInnerNode()))     return false
        if (CellRules.hasInvalidRadical(base))              return false
        return try { getNumericValue(); true } catch (e: CalcException) { false }
    }

    override fun canEvaluate(): Boolean = false

    fun getInnerNode(): Node? =
        (baseNode as ContainerNode).getChildAt2(0).getFirstChild()

    fun ensureCached(): Flag = (baseNode as ContainerNode).getType()

    fun getNumericValue(): BigDecimal? {
        val raw      = getInnerNode() ?: return null
        val resolved = resolveNode(raw) ?: return null
        if (!CellRules.isNumber(resolved)) return null

        val value   = CellRules.getBigDecimal(resolved)
        // The value is converted from this item's unit to degrees, then reduced by a period that
        // depends on whether the flag is CYCLIC.
        val radians = context.convertUnit(value, existingAngularUnit, AngleUnit.DEGREE)
        val period  = when (ensureCached()) {
            Flag.CYCLIC -> DecimalMath.helper.getThreeThousandSixHundred()
            else   -> DecimalMath.helper.getLnPi()
        }
        return context.modulo(radians, period)
    }

    fun isAngleValid(): Boolean =
        CellRules.isFunction(baseNode)
                && ensureCached() in listOf(Flag.FORWARD, Flag.INVERSE, Flag.CYCLIC)

    override fun createCachedNode(): Node? = null
}
