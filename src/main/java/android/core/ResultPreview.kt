package android.core

/** A result formatted for the preview column of the result-format menus. */
class ResultPreview(
    private val formatter: ResultFormatter?,
    private val result: CalcResult?,
    private var theme: Any?,
    private val compact: Boolean
) {
    /** The text shown, ready after [prepare]. */
    var text: String = ""
        private set

    fun setTheme(theme: Any?) {
        this.theme = theme
    }

    fun getTheme(): Any? = theme

    /** Renders the result to [text]. */
    fun prepare() {
        val node = result?.value
        text = if (node == null) "" else ExpressionParser2.instance!!.render(node)
    }
}
