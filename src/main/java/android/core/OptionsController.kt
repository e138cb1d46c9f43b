package android.core

/** The session of the stack (RPN) mode, made by [ModeFactory]; it handles keys as the classic calculator does. */
open class OptionsController : CalculatorController()
