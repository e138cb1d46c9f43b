/*
 * Stands for a named placeholder in an expression tree, with no direct children of its own. When
 * `applyEdit` runs on a dirty value-type node, `evaluate` looks the name up in the builder's rule.
 * The node's children are then replaced with the single result and the node is marked evaluated.
 * Structural editing calls (insert, merge, cursor) fail through `Checks.fail`. Equality, hashing
 * and `toString` all use the same set of fields.
 */
package android.core

class NamedOperand : ContainerNode {
    /**
     * Every constructor assigns `kind2` and `optional`. `valueType` and `valueName` stay unset
     * here and must be assigned before they are read.
     */
    constructor() {
        kind2 = TokenKind.PLAIN
        optional = false
    }
    /**
     * A copy carries over type, subtype, name, alias and optional flag, with the two flags passed
     * on to the parent copy.
     */
    constructor(source: NamedOperand, firstFlag: Boolean, secondFlag: Boolean) : super(source, firstFlag, secondFlag) {
        valueType = source.valueType
        kind2 = source.kind2
        valueName = source.valueName
        alias = source.alias
        optional = source.optional
    }
    constructor(type: TokenMode, value: String) {
        valueType = type
        kind2 = TokenKind.PLAIN
        valueName = value
        optional = false
    }
    override fun getChildCount(): Int {
        return 0
    }
    override fun getChildAt(index: Int): Node {
        return null!!
    }
    /**
     * Fails when the name is not in the rule. A plain subtype returns a copy of the found value.
     * An aliased subtype combines the alias's value with the named value, in that order, through
     * the builder.
     */
    fun evaluate(builder: Builder): Node {
        val rule = builder.rule!!
        val entry = rule.findByName(valueName)
        if (entry == null) Checks.fail("Value $valueName not found.")
        when (kind2) {
            TokenKind.PLAIN -> {
                return entry!!.value.copy(false)
            }
            TokenKind.ALIASED -> {
                val aliasValue = rule.findByName(alias!!)!!.value
                return builder.combine(aliasValue, entry!!.value)
            }
            else -> {
                Checks.fail("Chybný podtyp: " + kind2)
                return null!!
            }
        }
    }
    override fun copy(firstFlag: Boolean, secondFlag: Boolean): Node {
        return NamedOperand(this, firstFlag, secondFlag)
    }
    override fun getDisplayText(): String { return typeKey }
    override fun insertChild(index: Int, node: Node) {
        Checks.fail(ComplexOps.decodeString(""))
    }
    /**
     * Only value-type nodes are accepted. A clean node returns at once, so repeated calls evaluate
     * only once until the node is marked dirty again.
     */
    override fun applyEdit(token: Edit?) {
        if (valueType != TokenMode.VALUE) Checks.fail("Chybný typ: " + valueType)
        if (!isDirty) return
        // Evaluation and the three state changes happen together under the session lock, so other
        // holders of that lock never see new children without the evaluated mark.
        synchronized(SessionController.lock) {
            val builder = token!!.builder
            val rules = Calculator.CellRules
            setChildren(rules.singletonList(evaluate(builder!!)))
            setKind(ErrorCode.EVALUATED)
            isDirty = false
        }
    }
    override fun isInsertable(other: Node): Boolean {
        Checks.fail(RuleContext.decryptString(""))
        return false
    }
    override fun tryMerge(other: Node, comparison: Compare): Boolean {
        Checks.fail(ComplexOps.decodeString(""))
        return false
    }
    override fun getMaxCursor(): Int {
        Checks.fail(ComplexOps.decodeString(""))
        return 0
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedOperand) return false
        if (!super.equals(other)) return false
        if (valueType != other.valueType) return false
        if (kind2 != other.kind2) return false
        if (valueName != other.valueName) return false
        if (alias != other.alias) return false
        if (optional != other.optional) return false
        if (getDisplayText() != other.getDisplayText()) return false
        return true
    }
    /**
     * Uses the same fields as `equals` in the 31-multiplier style, so equal nodes hash equally; a
     * null alias adds 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + valueType.hashCode()
        result = 31 * result + kind2.hashCode()
        result = 31 * result + valueName.hashCode()
        result = 31 * result + (alias?.hashCode() ?: 0)
        result = 31 * result + optional.hashCode()
        result = 31 * result + getDisplayText().hashCode()
        return result
    }
    override fun toString(): String {
        var result = Settings2.placeholderType + ""
        result += valueType.name + ""
        result += valueName
        // The subtype is written only when it differs from plain or an alias is set.
        if (kind2 != TokenKind.PLAIN || alias != null) { result += "" + kind2.name }
        if (alias != null) { result += "" + alias!! }
        if (optional) { result += ",OPTIONAL" }
        result += ""
        return result
    }
    /**
     * Lateinit, so reading it before assignment throws.
     */
    lateinit var valueType: TokenMode
    var kind2: TokenKind
    val typeKey: String = Settings2.placeholderType
    lateinit var valueName: String
    var alias: String? = null
    var optional: Boolean
    companion object
}
