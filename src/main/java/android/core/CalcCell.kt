package android.core

/** Node rules under the name the equation solver uses: the same object as [CellRules]. */
typealias CalcCell = CellRules
