package android.core

/** Shared UI measures under the name the score row reads them. */
typealias AppRegistry = UiDefaults
