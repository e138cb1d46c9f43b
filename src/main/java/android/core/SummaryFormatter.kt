package android.core

/**
 * Assembles a formatted summary string from a calculator session's current
 * expression state. Uses [ExpressionParser2] for output rendering and strips
 * list brackets for clean display, including the listed moves.
 */
internal object SummaryFormatter {

    /** The formatter itself (read as `instance`). */
    @JvmStatic
    val instance: SummaryFormatter
        get() = this

    /**
     * Builds the formatted summary string for the current expression.
     * Returns `null` if the calculator is not in list mode.
     */
    fun buildMessage(): String? {
        val calculator: SessionController = SessionController.getInstance()!!
        if (calculator.getMode() != CalcMode.LIST) {
            return null
        }
        val state =
            (calculator as EditableSelection)
                .config as ResultListState
        val expression = state.store.getRootNode()!!
        var line =
            "" + stripBrackets(expression.toString()) + ""
        val renderer: ExpressionParser2 = ExpressionParser2.instance!!
        line = "" + renderer.renderTrimmed(expression) + "" + line + ""
        val noteTag = state.getGameType()
        val moves = state.moves
        val moveCount = ExpressionSimplifier2.CellRules.listSize(moves)
        line = if (noteTag == ErrorCode.MULTI && moveCount > 1) {
            line += ""
            var index = 0
            var iter = moves!!.iterator()
            while (iter.hasNext()) {
                val move = iter.next()
                line =
                    line + "                " + formatNode(move)
                line = line + if (index < moveCount - 1) {
                    ""
                } else {
                    ""
                }
                index++
            }
            line
        } else {
            var tag: String? = null
            if (noteTag != ErrorCode.MULTI) {
                tag = "" + noteTag.name
            }
            if (tag == null) {
                val lastMove = ExpressionSimplifier2.CellRules.lastNode(moves)!!
                tag = formatNode(lastMove)
            }
            line + "            " + tag
        }
        return line + ""
    }

    fun formatNode(node: TreeNode): String {
        return "" + stripBrackets(node.toString()) + ""
    }

    fun stripBrackets(text: String): String {
        var result: String = text.replace(';', ',')
        val openIndex = text.indexOf('[')
        val closeIndex = text.indexOf(']')
        if (openIndex != -1 && closeIndex != -1) {
            result = result.removeRange(openIndex, closeIndex + 1)
        }
        return result
    }
}
