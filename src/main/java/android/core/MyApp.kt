package android.core

/** Node rules reached as `MyApp.cellRules`: the same object as [CellRules]. */
typealias MyApp = CellRules
