package android.core

/** Number display format of a history record, as a text view overrides its font with it. */
typealias FontStyle = Filter
