package android.core

/** Evaluation state of a node: the error code of its last evaluation ([ErrorCode.x] when it has a value). */
typealias NodeKind = ErrorCode
