package android.core

/**
 * Rules of a solver: each has a function (its group), a pattern in the node notation, an optional
 * condition and the replacements the condition's rank picks, or the error the rule reports.
 */
class RuleSet {
    private val rules: MutableList<Rule> = ArrayList()
    private val parser = FormulaParser()

    fun getRules(): List<Rule> {
        return rules
    }

    /**
     * Adds a rule. [args] may start with a condition ([BaseComparator]); each following String is a
     * replacement in the node notation, an [ErrorCode] is an error the rule reports.
     */
    fun addRule(group: FunctionKind, pattern: String, vararg args: Any?) {
        var comparator: BaseComparator? = null
        val results = ArrayList<PatternResult>()
        for (arg in args) {
            when (arg) {
                is BaseComparator -> comparator = arg
                is ErrorCode -> results.add(PatternResult(null, arg))
                is String -> results.add(PatternResult(parser.parse(arg), null))
                null -> results.add(PatternResult(null, null))
            }
        }
        rules.add(Rule(group, parser.parse(pattern), comparator, results))
    }
}
