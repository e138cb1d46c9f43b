package android.core

/** Another name of [Evaluator]. */
typealias ExpressionSolver = Evaluator
