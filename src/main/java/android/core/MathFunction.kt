package android.core

/** Classification of a math function for type checks. */
enum class MathFunction {
    EXCLUDED
}
