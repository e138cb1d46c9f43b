package android.core

/** Another name of [FunctionKind]. */
typealias RuleFunction = FunctionKind
