package android.core

/** The calculator-mode dialog opened from the main menu: [ModeSelectionDialog]. */
typealias ModeDialog = ModeSelectionDialog
