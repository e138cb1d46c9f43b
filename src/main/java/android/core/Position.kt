package android.core

/** A cursor position inside the tree (see [Cursor]). */
typealias Position = Cursor
