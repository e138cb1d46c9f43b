package android.core

/** A key cell of the table editor (source and target function with their labels): [TextLookup]. */
typealias GridEntry = TextLookup
