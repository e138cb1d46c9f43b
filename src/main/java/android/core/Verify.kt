package android.core

/** Another name of [Assert], the checks of the program's own invariants. */
typealias Verify = Assert
