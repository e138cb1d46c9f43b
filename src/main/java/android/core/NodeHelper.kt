package android.core

/** Node rules reached as `NodeHelper.instance`: the same object as [CellRules]. */
typealias NodeHelper = CellRules
