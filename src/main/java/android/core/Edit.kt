package android.core

/** Another name of [IterationGuard], the evaluation pass handed down a node tree. */
typealias Edit = IterationGuard
