package android.core

/** Another name of [MatchFunctionContext], the context a rule condition is checked in. */
typealias RuleContext = MatchFunctionContext

/** The values captured by the rule pattern. */
fun MatchFunctionContext.getMatchedValues(): OptionList = matchedValues

/** The values captured by the rule pattern. */
fun MatchFunctionContext.getCaptures(): OptionList = matchedValues

/** The values captured by the rule pattern. */
fun MatchFunctionContext.getMatchedValue(): OptionList = matchedValues

/** The engine the rule runs in. */
fun MatchFunctionContext.getExpression(): Evaluator2 = expression

/** The name that stands for the variable being solved for. */
fun MatchFunctionContext.getSubstituteXName(): String? = substituteXName
