package android.core

/** A small round action button of a chart or table toolbar, under the name the view factory uses. */
typealias ActionButton = CircleButtonView2
