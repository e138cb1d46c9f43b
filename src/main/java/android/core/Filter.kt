package android.core

/** Another name of [EvalFlags], the display format of numbers. */
typealias Filter = EvalFlags
