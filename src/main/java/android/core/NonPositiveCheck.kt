package android.core

// Condition check that converts a stored value to a decimal. Returns -1 if the
// value is zero or negative, and 0 if it is positive or cannot be converted.

class NonPositiveCheck : ConditionCheck() {

    // Returns -1 if the value is <= 0, or 0 otherwise
    override fun evaluate(node: Node?, ctx: RuleContext): Int {
        // Retrieve the stored variable matches from the engine's state
        val owner = ctx.matchedValues!!
        // Look up the entry stored under the given name
        val entry = owner.findByName("")!!
        val value = entry.value
        // Convert the value to a decimal
        val r = CellRules.toDecimal(value)
        return if (r != null && r.signum() != 1) -1 else 0
    }
}
