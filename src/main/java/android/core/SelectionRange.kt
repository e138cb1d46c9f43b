package android.core

/** The start and end offsets of a selection in an expression. */
data class SelectionRange(val start: Int, val end: Int)
