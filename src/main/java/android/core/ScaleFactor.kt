package android.core

/** How many times a count is taken (Messages.scaledCount). */
enum class ScaleFactor {
    SINGLE,
    TRIPLE,
    QUADRUPLE
}
