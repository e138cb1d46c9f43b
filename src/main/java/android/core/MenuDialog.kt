package android.core

/** A popup menu dialog built by MenuDialogFactory: [ContextMenuDialog2]. */
typealias MenuDialog = ContextMenuDialog2
