package android.core

/** Converts result nodes into another number base for display in a list of conversions. */
class NodeConverter(
    private val builder: Builder,
    private val sourceBase: NumberBase?,
    private val targetBase: NumberBase?,
    private val format: OutputFormat,
    private val style: DisplayStyle?,
    private val unitSettings: Any?,
) {
    /** [node] evaluated and written in the target base. */
    fun convert(node: Node): Node {
        return Evaluator(builder, targetBase, null, null, null, null).convert(node)
    }
}
