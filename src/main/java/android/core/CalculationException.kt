package android.core

/** A failed check of the program's own invariants. */
class CalculationException(message: String? = null) : RuntimeException(message)
