package android.core

/** Another name of [Messages], the message lookup. */
typealias StringFormatter = Messages
