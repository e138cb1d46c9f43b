package android.core

/** Node rules under the name the arithmetic solver uses: the same object as [CellRules]. */
typealias Memory1 = CellRules
