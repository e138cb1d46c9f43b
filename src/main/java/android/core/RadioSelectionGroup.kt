package android.core

/** A group of radio-like options of which one is checked: [CheckableGroup]. */
typealias RadioSelectionGroup = CheckableGroup
