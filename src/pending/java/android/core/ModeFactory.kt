package android.core

object ModeFactory {
    fun createStrategy(mode: CalcMode): SessionController = when (mode) {
        CalcMode.CALCULATOR -> CalculatorController()
        CalcMode.EDITABLE -> EditableSelection()
        CalcMode.SELECTION -> OptionsController()
    }
}
