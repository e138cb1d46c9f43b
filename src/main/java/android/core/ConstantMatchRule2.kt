/*
 * Reports a match (0) when the matched value passes Category.valueHelper.isInRange, otherwise -1;
 * missing context values throw through the !! checks.
 */
package android.core

internal class ConstantMatchRule2 : BaseComparator() {

    override fun match(node: Branch?, ruleContext: MatchFunctionContext): Int {
        val props  = ruleContext.getMatchedValues()!!
        val target  = props.findByName("")!!
        val num = target.getValue()
        return if (Category.valueHelper.isInRange(num)) 0 else -1
    }
}
