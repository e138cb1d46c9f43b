package android.core

/** Settings of a number formatter: [FormatSettings2]. */
typealias FormatterSettings = FormatSettings2

/** Sets the evaluator whose angle unit and modes the formatter follows. */
fun FormatSettings2.setPaint(profile: Evaluator2?) {
    paint = profile
}
