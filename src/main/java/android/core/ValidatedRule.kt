/*
 * Returns -1 unless the validator finds the matched value non-negative and divideOperands yields a
 * result. That result then gives 0 when it is zero and 1 otherwise.
 */
package android.core

class ValidatedRule(@JvmField val validator: Evaluator)
    : ConditionCheck() {

    override fun check(args: Node?, match: RuleContext): Int {
        val ctx = match.matchedValues!!
        val w = ctx.findByName("")!!
        val mv = w.value
        if (Evaluator.isNonNegative(validator, mv, true)) {
            val dec = CellRules.divideOperands(mv) ?: return -1
            return if (dec.signum() == 0) 0 else 1
        }
        return -1
    }
}
