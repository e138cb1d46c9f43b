package android.core

/** A detail item that shows one result under the name of its kind. */
abstract class ResultView(node: TreeNode, base: BufferSign) : DetailBase(node, base) {
    /** The kind named in the item's title. */
    open fun getType(): Column = createKind()

    /** Whether a result was found. */
    open fun hasValue(): Boolean = getResult() != null
}
