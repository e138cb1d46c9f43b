package android.core

/** Detail item: the result evaluated in the representation ([Policy]) the user chose for the display. */
class AlignedNumber(node: TreeNode, sign: BufferSign, policy: Policy) : ExpressionNode(node, sign) {

    init {
        angleMode = policy
    }
}
