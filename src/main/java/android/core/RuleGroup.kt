package android.core

/** Another name of [FunctionKind]. */
typealias RuleGroup = FunctionKind
