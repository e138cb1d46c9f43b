package android.core

/** A detail item showing a result in another format; non-numeric results are shown as they are. */
abstract class FormatResult(node: TreeNode, base: BufferSign) : DetailBase(node, base) {
    abstract fun isNumeric(): Boolean
}
