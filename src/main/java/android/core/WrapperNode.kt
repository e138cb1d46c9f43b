package android.core

/** A node that wraps other content and evaluates to a node of its own. */
abstract class WrapperNode : Node() {
    /** The wrapped content. */
    abstract fun getContent(): Node?

    /** Evaluates the wrapped content in [builder]. */
    abstract fun evaluate(builder: Builder): Node
}
