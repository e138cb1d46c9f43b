package android.core

/** Mode of a number entry: the same values as [FormatMode]. */
typealias EntryMode = FormatMode
