package android.core

/** Applies the item picked in a menu of the table editor to one cell: [EntrySetter]. */
typealias CellKeyListener = EntrySetter
