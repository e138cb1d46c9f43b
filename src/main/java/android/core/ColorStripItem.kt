package android.core

/** A detail item shown as a strip of colours (ColorStripView). */
abstract class ColorStripItem(node: TreeNode, base: BufferSign) : DetailBase(node, base) {
    companion object {
        /** Whether the result was computed in the same mode as its source, so no mode title is needed. */
        @JvmStatic
        fun hasSameMode(environment: Any?, source: Any?): Boolean = environment == source
    }
}
