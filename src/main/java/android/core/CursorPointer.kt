package android.core

/** A cursor position inside the tree: a node and the position within it (see [Cursor]). */
typealias CursorPointer = Cursor
