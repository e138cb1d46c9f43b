package android.core

/** Another name of [CalcState], the model of the calculator that keeps a stack. */
typealias StackConfig = CalcState

/** Whether the stack holds anything. */
fun CalcState.hasStack(): Boolean = !isStackEmpty()
