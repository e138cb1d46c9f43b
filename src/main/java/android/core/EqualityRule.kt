/*
 * Returns 0 when the matched operand belongs to NodeCategory.C, otherwise -1; missing matches
 * throw through the `!!` calls.
 */
package android.core

class EqualityRule() : BaseComparator() {
    override fun check(anything: Node?, values: RuleContext): Int {
        val operand: Node = values.getMatchedValues()!!.findByName("")!!.value

        if(ValueHelper2.matchesCategory(NodeCategory.C, operand)) 
            return 0
        
        return -1
    }
}
