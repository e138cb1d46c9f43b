package android.core

/** Another name of [EvalMode]. */
typealias EvaluationMode = EvalMode
