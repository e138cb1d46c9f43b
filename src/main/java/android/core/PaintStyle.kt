package android.core

/** Evaluation set-up a number format is built with. */
enum class PaintStyle {
    DEFAULT;

    /** A fresh evaluator of this set-up. */
    fun toPaint(): Evaluator2 = Evaluator2()
}
