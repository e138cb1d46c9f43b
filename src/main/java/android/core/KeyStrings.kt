package android.core

/**
 * Reads the operands of a limit node into an [ExprState] (lhs: the expression, rhs: the target), evaluated
 * with the given session; its companion holds hidden strings, returned unchanged as their literals were blanked.
 */
class KeyStrings(private val session: Evaluator2) {

    /** The children's first operand as lhs and the second as rhs; null without both. */
    fun parse(children: List<Node>?): ExprState? {
        if (children == null || children.size < 2) {
            return null
        }
        val state = ExprState()
        state.lhs = children[0].copy(true)
        state.rhs = children[1].copy(true)
        return state
    }

    /** A copy of the state to work on; the range [from, to] the caller passes is not used by the parts kept here. */
    fun transform(state: ExprState, from: Int, to: Int): ExprState {
        return state.copy()
    }

    companion object {
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun lookup(encoded: Any): String = encoded.toString()
    }
}
