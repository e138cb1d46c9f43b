package android.core

/** Another name of [DialogUtils], the dialog and layout helpers. */
typealias DialogHelper2 = DialogUtils
