package android.core

/** Another name of [CalcState], the model of the classic calculator. */
typealias CalculatorState = CalcState

/** Whether the shift key is on. */
val CalcState.shifted: Boolean
    get() = isShifted
