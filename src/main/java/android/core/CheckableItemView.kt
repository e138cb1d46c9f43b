package android.core

/** A checkable row with icon, title and note: [ModeRadioButton]. */
typealias CheckableItemView = ModeRadioButton
