package android.core

/** Node rules under the name the parser uses: the same object as [CellRules]. */
typealias NodeUtils = CellRules
