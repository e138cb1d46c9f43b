package android.core

/** Another name of [Grid]. */
typealias MatrixNode = Grid
