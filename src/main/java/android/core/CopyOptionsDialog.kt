package android.core

/** The copy/paste options dialog of the main menu (recent results, last result, clipboard): [HistoryDialogFragment]. */
typealias CopyOptionsDialog = HistoryDialogFragment
