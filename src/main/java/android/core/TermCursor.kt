package android.core

/** Another name of [StateHolder2], which points at one term of an expression. */
typealias TermCursor = StateHolder2
