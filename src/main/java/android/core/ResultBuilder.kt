package android.core

/** Prepares a converted value for insertion into the session: the number node in the representation of the unit kind. */
class ResultBuilder(val session: SessionController) {

    private var mode: Policy? = null

    /** The representation of the unit kind the value belongs to. */
    fun setMode(mode: Policy?) {
        this.mode = mode
    }

    /** The node inserted for [number]: the number itself. */
    fun format(number: Node): Node = number
}
