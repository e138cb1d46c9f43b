/*
 * Maps each calculation mode to a new session controller; the when covers every mode.
 */
package android.core

object ModeFactory {
    fun createStrategy(mode: CalcMode): SessionController = when (mode) {
        CalcMode.CLASSIC -> CalculatorController()
        CalcMode.EXPRESSION -> EditableSelection()
        CalcMode.RPN -> OptionsController()
    }
}
