package android.core

/** Another name of [ValueKind], the kind of evaluation of an engine. */
typealias Locale2 = ValueKind
