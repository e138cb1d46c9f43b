package android.core

/** Wires the buttons of the settings-section dialog when it is shown: [DialogShowListener4]. */
typealias SettingsDialogShowListener = DialogShowListener4
