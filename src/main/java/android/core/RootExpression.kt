package android.core

/** A root found in an expression ([Expr.simplify]): the root operation with its [RootKind]. */
class RootExpression(private val rootKind: RootKind, type: ActionType2, operands: List<Node>) : ContainerNode(), Root {

    init {
        setTypeSilently(type)
        for (o in operands) addChild(o.copy(true))
    }

    override fun kind(): RootKind = rootKind
}
