package android.core

/** Localized message lookup under the name the conversion list uses. */
typealias Language = Messages
