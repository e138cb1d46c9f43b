/*
 * Bundles an expression node, a position and a flag with a fixed owner.
 */
package android.core

class OperandInfo(owner: Config?, expression: Node, position: Int, flagged: Boolean) {
    val owner: Config? = owner

    var expression: Node = expression

    var position: Int = position

    var flagged: Boolean = flagged
}
