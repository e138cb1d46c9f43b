package android.core

/** A keyboard definition (title, note and its two key screens) under the name the layout code uses. */
typealias KeyFunction = ButtonState
