package android.core

class SingleItemFactory {
    fun createWith(interval: IntervalExpression): ExprState {
        val exprState = ExprState()
        exprState.getTokens().add(interval)
        return exprState
    }
}
