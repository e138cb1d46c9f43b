package android.core

/** Another name of [StateHolder2], which points at one argument of a function node. */
typealias ArgumentRef = StateHolder2
