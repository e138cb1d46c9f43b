package android.core

/**
 * Condition of a solver rule, checked on the values a rule pattern matched.
 *
 * Answers -1 when the condition fails or cannot be computed, otherwise a rank (0, 1, 2, ...) that
 * picks which of the rule's replacements applies. Subclasses override the one check they implement;
 * [compare], the method the rule engine calls, passes through the chain of check methods to it.
 */
abstract class BaseComparator {

    open fun compare(node: Node?, context: MatchFunctionContext): Int = check(node, context)

    open fun check(node: Node?, context: MatchFunctionContext): Int = evaluate(node, context)

    open fun evaluate(node: Node?, context: MatchFunctionContext): Int = rank(node, context)

    open fun rank(node: Node?, context: MatchFunctionContext): Int = score(node, context)

    open fun score(node: Node?, context: MatchFunctionContext): Int = apply(node, context)

    open fun apply(node: Node?, context: MatchFunctionContext): Int = applyRule(node, context)

    open fun applyRule(node: Node?, context: MatchFunctionContext): Int = classify(node, context)

    open fun classify(node: Node?, context: MatchFunctionContext): Int = compareSign(node, context)

    open fun compareSign(node: Node?, context: MatchFunctionContext): Int = compareToOne(node, context)

    open fun compareToOne(node: Node?, context: MatchFunctionContext): Int = compareToThreshold(node, context)

    open fun compareToThreshold(node: Node?, context: MatchFunctionContext): Int = compareValue(node, context)

    open fun compareValue(node: Node?, context: MatchFunctionContext): Int = compareValues(node, context)

    open fun compareValues(node: Node?, context: MatchFunctionContext): Int = match(node, context)

    open fun match(node: Node?, context: MatchFunctionContext): Int = compareAgainstOne(node, context)

    open fun compareAgainstOne(node: Node?, context: MatchFunctionContext): Int = evaluateRange(node, context)

    open fun evaluateRange(node: Node?, context: MatchFunctionContext): Int = execute(node, context)

    open fun execute(node: Node?, context: MatchFunctionContext): Int = matchCondition(node, context)

    open fun matchCondition(node: Node?, context: MatchFunctionContext): Int =
        throw UnsupportedOperationException(javaClass.name)
}
