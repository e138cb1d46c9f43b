package android.core

/** Another name of [Evaluator]. */
typealias Resolver = Evaluator
