package android.core

/** Holder of the node rules: the same object as [CellRules] (reached as `Calculator.CellRules`, `getInstance()`). */
typealias Calculator = CellRules

/** The node rules themselves (the form `Calculator.CellRules.x`). */
val CellRules.CellRules: CellRules get() = this

/** The node rules themselves (the form `X.instance.x`). */
val CellRules.instance: CellRules get() = this

/** The node rules themselves (the form `MyApp.cellRules.x`). */
val CellRules.cellRules: CellRules
    @JvmName("cellRulesOf") get() = this
