/*
 * Hands out builders by delegating to NodeBuilder.create() on each call.
 */
package android.core

class NodeFactory
{
    fun create(): NodeBuilder
    {
        return NodeBuilder.create()
    }
}
