package android.core

/** Writes a node as the text the parser reads back ([ExpressionParser2.render]). */
object NodeFormatter {

    /** The shared instance. */
    @JvmStatic
    fun getInstance(): NodeFormatter? = this

    /** [node] as text. */
    fun format(node: Node): String = ExpressionParser2(FormatSettings2()).render(node)
}
