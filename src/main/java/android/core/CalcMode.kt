package android.core

/** Calculator mode: classic, expression or RPN. */
enum class CalcMode {
    CLASSIC,
    EXPRESSION,
    RPN;

    /** Whether an operator waits for its second operand (the classic mode's pending operation). */
    fun isPendingEnabled(): Boolean = this == CLASSIC

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val CALCULATOR: CalcMode = CLASSIC
        @JvmField val STANDARD: CalcMode = CLASSIC
        @JvmField val standard: CalcMode = CLASSIC
        @JvmField val ALGEBRAIC: CalcMode = CLASSIC
        @JvmField val BASIC: CalcMode = CLASSIC
        @JvmField val PRIMARY: CalcMode = CLASSIC
        @JvmField val SIMPLE: CalcMode = CLASSIC
        @JvmField val PLAIN: CalcMode = CLASSIC
        @JvmField val EDITABLE: CalcMode = EXPRESSION
        @JvmField val DEFAULT: CalcMode = EXPRESSION
        @JvmField val EQUATION: CalcMode = EXPRESSION
        @JvmField val FORMULA: CalcMode = EXPRESSION
        @JvmField val LIVE: CalcMode = EXPRESSION
        @JvmField val SYMBOLIC: CalcMode = EXPRESSION
        @JvmField val FULL: CalcMode = EXPRESSION
        @JvmField val EXTENDED: CalcMode = EXPRESSION
        @JvmField val SELECTION: CalcMode = RPN
        @JvmField val TAPE: CalcMode = RPN
        @JvmField val LIST: CalcMode = RPN
        @JvmField val SECONDARY: CalcMode = RPN
        @JvmField val FREE_SCALE: CalcMode = RPN
        @JvmField val HiPER: CalcMode = CLASSIC
        @JvmField val M: CalcMode = EXPRESSION
        @JvmField val c: CalcMode = RPN
        @JvmField val NORMAL: CalcMode = EXPRESSION
        @JvmField val STACK: CalcMode = RPN
        @JvmField val OTHER: CalcMode = CLASSIC
        @JvmField val CUSTOM: CalcMode = RPN
    }
}

/** Mode of a session, known from the kind of its controller ([ModeFactory.createStrategy] in reverse). */
fun SessionController.getCalcMode(): CalcMode = when (this) {
    is OptionsController -> CalcMode.RPN
    is CalculatorController -> CalcMode.CLASSIC
    is EditableSelection -> CalcMode.EXPRESSION
    else -> CalcMode.DEFAULT
}
