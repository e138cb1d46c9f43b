package android.core

/** Node rules reached as `BoundChecks.instance`: the same object as [CellRules]. */
typealias BoundChecks = CellRules
