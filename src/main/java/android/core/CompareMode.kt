package android.core

/** Another name of [Comparison], how two nodes are compared. */
typealias CompareMode = Comparison
