package android.core

/** Condition of a rule that needs nothing beyond its pattern: holds whenever the pattern matched. */
class PatternRule : BaseComparator() {
    override fun compare(node: Node?, context: MatchFunctionContext): Int {
        return if (context.matchedValues != null) 0 else -1
    }
}
