package android.core

/** Another name of [ItemKind]. */
typealias Column = ItemKind
