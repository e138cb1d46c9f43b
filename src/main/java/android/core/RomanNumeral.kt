/*
 * Turns the integer part of an item's number into a Roman numeral by greedy subtraction over a
 * descending value table, caches the text and shows it as the item's note. The LABEL action sends
 * the same text to the session listener. computeFlag decides whether the item applies: the base
 * must be E and the number above zero, not one, at most 3999 and passing the significant-digits
 * check.
 */
package android.core

import java.math.BigDecimal

class RomanNumeral(
    node: Node,
    base: NumberBase
) : BaseItem(node, base), NamedValueCarrier {

    companion object {
        /**
         * This is the upper bound computeFlag uses: 3999 passes and 4000 fails.
         */
        val MAX_VALUE = 3999.toBigDecimal()

        // Roman numeral symbols spanning the integer part
        var numerals = ArrayList<IndexedLabel>().apply {
            // The values must stay in descending order, since toRomanString takes each one as many
            // times as it fits before moving to the next.
            add(IndexedLabel(1000, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(900, Attribute.decodeString("")))
            add(IndexedLabel(500, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(400, Attribute.decodeString("")))
            add(IndexedLabel(100, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(90, Attribute.decodeString("")))
            add(IndexedLabel(50, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(40, Attribute.decodeString("")))
            add(IndexedLabel(10, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(9, Attribute.decodeString("")))
            add(IndexedLabel(5, ArgDecoderAk.decodeString("")))
            add(IndexedLabel(4, Attribute.decodeString("")))
            add(IndexedLabel(1, ArgDecoderAk.decodeString("")))
        }
    }

    /**
     * Caches toRomanString's result. Once set it is never cleared, so later changes to the node
     * are not reflected.
     */
    var result2: String? = null

    fun toRomanString(): String {
        if (result2 != null) {
            return result2!!
        }

        result2 = ""

        val node = getResult()!!
        val bd = Calculator.CellRules.getBigDecimal(node)
        // toInt drops any fraction, so 12.7 is rendered as 12.
        var mod = bd.toInt()

        // For 1994 the greedy pass takes 1000, 900, 90 and 4 once each, leaving 0.
        for (numeral in numerals) {
            var i = mod

            if (i < numeral.index) {
                continue
            }

            val factor = i / numeral.index

            for (index in 0 until factor) {
                result2 += numeral.label
            }

            i -= factor * numeral.index
            mod = i
        }

        return result2!!
    }

    override fun loadNode(): Node? {
        return baseNode.getFirstChild()
    }

    override fun createCachedNode(): Node? {
        return baseNode.getFirstChild()
    }

    /** The numeral, shown as the item's note. */
    override fun getNote(): String? = toRomanString()

    val type = ItemKind.K

    override fun createKind(): ItemKind {
        return type
    }

    override fun canEvaluate(): Boolean {
        return false
    }

    override fun performSimpleAction(action: ActionSpec, s: String?) : Boolean {
        if (action == ActionSpec.LABEL) {
            val text = toRomanString()

            val parser = SessionController.instance!!
            val listener = parser.getListener()!!
            listener.receiveText(text)

            // Returns false even after the text is sent.
            return false
        }

        return super.performSimpleAction(action, s)
    }

    override fun parseActions(s: String?): Array<ActionSpec> {
        return arrayOf(ActionSpec.LABEL, ActionSpec.OTHER)
    }

    override fun computeFlag(): Boolean {
        if (base != NumberBase.E) {
            return false
        }

        val node = findNode(0, false, false)
            ?: return false

        val rules = Calculator.CellRules

        if (!rules.isNumber(node)) {
            return false
        }

        if (rules.isNumberOne(node)) {
            return false
        }

        val decimal = rules.getBigDecimal(node)

        // Zero and negative values have no numeral and are rejected.
        if (decimal.compareTo(BigDecimal.ZERO) <= 0) {
            return false
        }

        if (decimal.compareTo(MAX_VALUE) == 1) {
            return false
        }

        if (!DecimalMath.helper.significantDigits(decimal)) {
            return false
        }

        return true
    }
}
