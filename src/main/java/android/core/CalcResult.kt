package android.core

/** A result shown by a calculator screen: its expression node. */
class CalcResult(@JvmField var value: Node?) {

    /** A copy of this result; [deep] copies the node too. */
    fun duplicate(deep: Boolean): CalcResult = CalcResult(if (deep) value?.copy(false) else value)

    /** Simplifies the result in place with the current session's engine. */
    fun simplify(exact: Boolean) {
        val node = value ?: return
        val session = SessionController.getInstance() ?: return
        try {
            value = Evaluator(session).evaluate(node)
        } catch (e: CalcException) {
            // an unsimplifiable result is shown as it is
        }
    }
}
