package android.core

/** Node rules under the name the session uses: the same object as [CellRules]. */
typealias CellRule = CellRules
