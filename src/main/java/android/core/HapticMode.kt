package android.core

/** Another name of [FormatKind], the haptic feedback setting. */
typealias HapticMode = FormatKind
