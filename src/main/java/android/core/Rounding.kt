package android.core

/** Rounding rule of decimal arithmetic. */
enum class Rounding {
    STANDARD,
    DEFAULT
}
