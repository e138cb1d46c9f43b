package android.core

/** The shifted-function label shown above a key, under the name the keypad uses. */
typealias KeyLabelView = ExpressionTextView
