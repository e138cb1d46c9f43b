package android.core

/** The style a menu is created with (MenuDialogFactory.createMenuDialog takes it as a [DialogStyle]). */
typealias MenuStyle = DialogStyle
