package android.core

/** Builder of new nodes handed out by [NodeFactory]. */
class NodeBuilder {
    companion object {
        @JvmStatic
        fun create(): NodeBuilder {
            return NodeBuilder()
        }
    }
}
