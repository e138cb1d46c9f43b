/*
 * Checks that five matched values fit a fixed relation between two roots and, on success, records
 * those roots back into the matched values. The two roots come from raising the first and fifth
 * terms to the simplifier's half value. The second root is negated when the fourth term's number
 * is negative. Three expected expressions are then built from the roots, and each must be
 * contained in its matching term.
 */
package android.core

internal class ConstraintChecker : ConditionCheck() {
    override fun check(node: TreeNode?, context: RuleContext): Int {
        val firstTerm = context.matchedValues!!.findByName("")!!.value
        val secondTerm = context.matchedValues.findByName("")!!.value
        val thirdTerm = context.matchedValues.findByName(TitleStrings.decodeString(""))!!.value
        val fourthTerm = context.matchedValues.findByName("")!!.value
        val fifthTerm = context.matchedValues.findByName("")!!.value
        val builder = context.expression
        val simplifier = ExpressionSimplifier2
        val bigDecimal = simplifier.divideOperands(fourthTerm)
        val firstRoot = builder.power(firstTerm, simplifier.half())
        val lastRoot = builder.power(fifthTerm, simplifier.half())
        var secondRoot = lastRoot
        // divideOperands may return null; in that case the sign is left as it is.
        if (bigDecimal != null && bigDecimal.signum() == -1) {
            secondRoot = builder.negate(secondRoot)
        }
        val expectedSecond = builder.add(simplifier.half(), builder.add(builder.exponentiate(firstRoot, simplifier.two()), secondRoot))
        val mode = Comparison.EQUAL
        // Each check returns -1 at the first mismatch, before anything is added to matchedValues.
        // 0 means all three matched.
        if (!secondTerm.containsNode(expectedSecond, mode)) {
            return -1
        }
        val expectedThird = builder.add(simplifier.six(), builder.add(builder.exponentiate(firstRoot, simplifier.three()), builder.exponentiate(secondRoot, simplifier.three())))
        if (!thirdTerm.containsNode(expectedThird, mode)) {
            return -1
        }
        val expectedFourth = builder.add(simplifier.half(), builder.add(firstRoot, builder.exponentiate(secondRoot, simplifier.two())))
        if (!fourthTerm.containsNode(expectedFourth, mode)) {
            return -1
        }
        context.matchedValues.addItem(LabeledValue(KeyLookup.decodeString(""), firstRoot))
        context.matchedValues.addItem(LabeledValue(TitleStrings.decodeString(""), secondRoot))
        return 0
    }
}
