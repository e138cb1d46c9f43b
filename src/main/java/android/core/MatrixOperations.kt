package android.core

/** Another name of [MatrixOps]. */
typealias MatrixOperations = MatrixOps
