package android.core

/** Another name of [GameOptions], the memory that [TextParser] loads and writes as text. */
typealias Document = GameOptions
