/*
 * Adds the given interval expression to the tokens of a newly created ExprState and returns that
 * state.
 */
package android.core

class SingleItemFactory {
    fun createWith(interval: IntervalExpression): ExprState {
        val exprState = ExprState()
        exprState.tokens.add(interval)
        return exprState
    }
}
