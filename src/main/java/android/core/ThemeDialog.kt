package android.core

/** The theme picker opened from the main menu: [ThemeDialogFragment]. */
typealias ThemeDialog = ThemeDialogFragment
