/*
 * Returns -1 unless the matched values form an ordered pair with a readable number; after that it
 * returns 0 for zero and 1 for any nonzero value, negative ones included.
 */
package android.core

class SignComparator(private val calc: Evaluator) : ConditionCheck() {
    override fun compareValues(node: Node?, args: RuleContext): Int {
        if (!calc.isOrderedPair(args.matchedValues!!, true)) {
            return -1
        }
        val number = calc.getNumber(args.matchedValues, SensorStrings.decodeString(""))
            ?: return -1
        return if (number.signum() == 0) 0 else 1
    }
}
