package android.core

/** Selection side of a position mark: the same keys as [ArgKey]. */
typealias Bias = ArgKey
