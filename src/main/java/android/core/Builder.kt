package android.core

/** Another name of [Evaluator2]. */
typealias Builder = Evaluator2
