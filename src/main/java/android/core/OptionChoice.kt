package android.core

/** A special point of a function graph: its kind, its position and the value there (if known). */
data class OptionChoice(
    private val category: ChoiceKey,
    private val node: Node?,
    private val bound: Node?,
) {
    fun getCategory(): ChoiceKey {
        return category
    }

    fun getNode(): Node? {
        return node
    }

    fun getBound(): Node? {
        return bound
    }
}
