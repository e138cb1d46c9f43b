package android.core

/** The action of a key cell, as a theme looks up a value for it. */
typealias CellType = ActionType2
