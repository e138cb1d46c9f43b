package android.core

/**
 * What [Evaluator2.evaluate] (node, simplify, keepForm) returns to a session: the evaluated [result], and
 * whether the engine changed the node so that the session must write it in its own form again.
 */
class BuilderOutcome(private val result: Node, private val reevaluated: Boolean) {

    /** The evaluated node. */
    fun getResult(): Node = result

    /** True when the engine rewrote the node and the session's resolver should simplify it again. */
    fun isReevaluated(): Boolean = reevaluated

    /** The evaluated node (read as `feature` by the result list). */
    val feature: Node
        get() = result

    /** The evaluated node. */
    fun evaluate(): Node = result
}
