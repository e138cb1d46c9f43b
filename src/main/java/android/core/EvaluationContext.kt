package android.core

/** Another name of [MatchFunctionContext], the context a rule condition is checked in. */
typealias EvaluationContext = MatchFunctionContext
