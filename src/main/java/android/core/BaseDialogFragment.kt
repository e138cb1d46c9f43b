package android.core

/** The dialog base of the calculator's dialogs (dismissSafely, config): [CalcDialogFragment]. */
typealias BaseDialogFragment = CalcDialogFragment
