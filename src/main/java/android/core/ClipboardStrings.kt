package android.core

/** Another name of [StateHolder2], which points at one operand (by index) of a node; its companion also holds hidden strings. */
internal typealias ClipboardStrings = StateHolder2
