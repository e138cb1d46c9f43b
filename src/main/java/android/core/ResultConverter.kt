package android.core

/** Turns a result node of the detail screen into the node that is copied or inserted: its evaluated value. */
class ResultConverter(val controller: SessionController) {

    private var extras: Any? = null

    /** Extra data of the detail item the conversion is for. */
    fun attach(extras: Any?) {
        this.extras = extras
    }

    /** The value of [node]: its stored result when it has one, else [node]. */
    fun convert(node: Node): Node = CellRules.unwrapResult(node) ?: node
}
