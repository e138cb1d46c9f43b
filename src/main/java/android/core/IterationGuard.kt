package android.core

/**
 * An evaluation pass over a node tree ([Node.applyEdit]): carries the engine the nodes are evaluated
 * in and lets long loops stop when the computing thread is interrupted.
 */
class IterationGuard(vararg sources: Any?) {
    /** What the pass was created for (the configuration, the node and the model). */
    private val sources: Array<out Any?> = sources

    /** The engine nodes evaluate in. */
    @JvmField
    var builder: Builder? = sources.firstOrNull { it is Evaluator2 } as Builder?

    private var result: Node? = null
    private val listeners: MutableList<Any> = ArrayList()

    /** The engine nodes evaluate in. */
    val scope: Builder?
        get() = builder

    fun setSession(session: Builder?) {
        this.builder = session
    }

    fun getEvaluator(): Builder? {
        return builder
    }

    /** The engine nodes evaluate in (see [getEvaluator]). */
    fun evaluator(): Builder? = builder

    /** Runs the pass over the node it was created with. */
    fun execute() {
        val node = sources.firstOrNull { it is Node } as Node? ?: return
        node.applyEdit(this)
        result = node
    }

    /** The node after [execute]. */
    fun result(): Node? {
        return result
    }

    fun addListener(listener: Any, first: Boolean) {
        if (first) listeners.add(0, listener) else listeners.add(listener)
    }

    /** Stops the pass when its thread was interrupted. */
    fun tick() {
        Computation.checkCancelled()
    }

    companion object {
        @JvmField
        val instance = IterationGuard()

        /** Stops the running computation when its thread was interrupted. */
        @JvmStatic
        fun checkpoint() {
            Computation.checkCancelled()
        }
    }
}
