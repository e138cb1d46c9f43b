package android.core

/** Node rules under the name the classic calculator uses: the same object as [CellRules]. */
typealias Nodes = CellRules
