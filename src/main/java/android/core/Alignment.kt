package android.core

/** Another name of [Policy], the representation of a result. */
typealias Alignment = Policy
