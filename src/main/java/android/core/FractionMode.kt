package android.core

/** How a result shows its fraction part: as a fraction or as decimals. */
enum class FractionMode {
    STANDARD,
    DECIMAL
}
