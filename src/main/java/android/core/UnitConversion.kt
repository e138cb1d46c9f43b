/*
 * Extends an expression node to convert an angle from a source unit to a target unit and caches
 * the converted, resolved result. When the two units match, it uses the base cached node instead.
 * For actions of type l, it also sets the text input device's rotation to the target unit. It
 * computes its flag only for certain function nodes.
 */
package android.core

class UnitConversion(node: Node, sign: BufferSign, policy: Policy, sourceUnit: AngleUnit, targetUnit: AngleUnit) :
    ExpressionNode(node, sign) {
    val kind: ItemKind
    var sourceUnit: AngleUnit
    var targetUnit: AngleUnit

    init {
        kind = ItemKind.M
        // Policies c and L both map to c, and every other policy maps to h.
        angleMode = if (policy === Policy.c || policy === Policy.L) Policy.c else Policy.h
        this.sourceUnit = sourceUnit
        this.targetUnit = targetUnit
    }

    override fun createCachedNode(): Node? {
        if (sourceUnit === targetUnit) {
            return super.createCachedNode()
        }
        // The conversion works on the current session's builder and the base node, then resolves
        // the result with sign E, this node's angle mode and the target unit.
        val builder: Builder = currentSession
        val node: Node = baseNode
        val converted = builder.convertAngle(node, sourceUnit, targetUnit)
        val resolver = Resolver(currentSession, BufferSign.E, angleMode, Filter.c, Sort.M, targetUnit)
        return resolver.resolve(converted)
    }

    override fun createKind(): ItemKind {
        return kind
    }

    fun ensureCached(): AngleUnit {
        return targetUnit
    }

    @Override
    override fun getTypeName(): String =
        createKind().name + "" + targetUnit.name

    @Override
    override fun performSimpleAction(type: Type, value: String?): Boolean {
        // The base action runs first, and its result is returned unchanged even when the rotation
        // is updated.
        val result: Boolean = super.performSimpleAction(type, value)
        if (type === Type.l) {
            val uService: TextInputDevice = TextInputDevice.getInstance()!!
            uService.setRotation(targetUnit)
        }
        return result
    }

    /**
     * True only when the sign is E and the root node has a first child. The root must also be a
     * function of type Qa, Vb or ta, with no negative value and no symbol. For example, a Qa
     * function of a symbol gives false.
     */
    @Override
    override fun computeFlag(): Boolean {
        if (base !== BufferSign.E) {
            return false
        }
        val root: Node = baseNode
        if (root.getFirstChild() == null) {
            return false
        }
        val cellRules: CellRules = CellRules
        if (!cellRules.isFunction(root)) {
            return false
        }
        val type: Flag = (root as ContainerNode).getType()
        if (type !== Flag.Qa && type !== Flag.Vb && type !== Flag.ta) {
            return false
        }
        val node: Node? = baseNode
        return !cellRules.hasNegativeValue(node) && !cellRules.containsSymbol(node)
    }
}
