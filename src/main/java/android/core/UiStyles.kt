package android.core

/** Shared styling helpers of the list screens (background colour, section headers): [DialogUtils]. */
typealias UiStyles = DialogUtils
