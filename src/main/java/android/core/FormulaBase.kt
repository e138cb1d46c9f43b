package android.core

/** The keyboard layout definition under the name most callers use. */
typealias FormulaBase = SettingsFlags
