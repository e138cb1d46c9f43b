package android.core

/** Node rules under the name the query uses: the same object as [CellRules]. */
typealias NodeTools = CellRules
