package android.core

/** Node rules under another name: the same object as [CellRules]. */
typealias CalcNode = CellRules
