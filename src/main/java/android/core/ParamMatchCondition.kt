package android.core

// Implements ConditionCheck to test whether the stored parameter equals the
// substituted x name. Uses CellRules equality checks for comparisons.

class ParamMatchCondition : ConditionCheck() {
    // Returns -1 if the parameter stored under "param" equals the substituted x name, else 0
    override fun evaluate(node: Node?, ctx: RuleContext): Int {
        // Retrieve the stored parameter field named "param"
        val entry = ctx.matchedValues!!.findByName("param")

        // Compare the stored parameter with the substituted x name using CellRules equality
        return if (CellRules.isEqual(entry!!.value, ctx.substituteXName)) -1 else 0
    }
}
