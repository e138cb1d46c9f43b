package android.core

/** Another name of [PowerRewriter], the matrix operations of the engine. */
typealias MatrixOps = PowerRewriter
