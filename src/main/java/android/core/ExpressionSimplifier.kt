/*
 * Removes an empty placeholder that ends a fraction from a sequence node, and can put one back
 * after a chosen operator. kindOf decides whether the last child is such a placeholder and which
 * operator comes before it. simplify removes that operator and operand from the result of
 * node.copy(true) rather than from node itself, and unwraps a lone remaining child. simplifyAs
 * appends a new Empty after Primary or Secondary. textOf and configure read a symbol's name and
 * preset a Builder.
 */
package android.core

class ExpressionSimplifier {

    fun simplify(node: Node): Node {
        val mode = kindOf(node)

        if (mode == SimplifyMode.None) {
            return node
        }

        // kindOf returns a mode other than None only for sequence nodes, so this cast holds.
        val fraction = node.copy(true) as Sequence

        // drop the trailing placeholder together with the operator before it
        val lastIndex = fraction.getChildCount() - 1
        // For children [a, b, empty], lastIndex is 2, so operator 1 (the one before empty) and
        // operand 2 are removed, leaving [a, b]; the operator goes first, while both indices are
        // still valid.
        fraction.removeOperator(lastIndex - 1)
        fraction.removeOperand(lastIndex)

        // When one operand remains, it is detached from the copy and returned by itself instead of
        // as a one-element sequence.
        if (fraction.getChildCount() == 1) {
            val child = fraction.getChildAt(0)
            fraction.removeOperand(0)
            return child
        }
        return fraction
    }

    /**
     * A None mode just returns the simplified node, and simplify already leaves a non-matching
     * node untouched.
     */
    fun simplifyAs(node: Node, mode: SimplifyMode): Node {
        var result = simplify(node)

        if (mode == SimplifyMode.Primary) {
            result = Calculator.appendOperator(result, Operator.Primary, Empty())
        }

        return if (mode == SimplifyMode.Secondary) Calculator.appendOperator(result, Operator.Secondary, Empty()) else result
    }

    /**
     * Returns None unless node is a sequence whose last child is an Empty placeholder inside a
     * fraction; then Secondary if the operator before that child is Secondary, else Primary.
     */
    fun kindOf(node: Node): SimplifyMode {
        if (!Calculator.isSequence(node)) {
            return SimplifyMode.None
        }

        val placeholder = node.getChildAt(node.getChildCount() - 1)

        if (!Calculator.isPlaceholder(placeholder)) {
            return SimplifyMode.None
        }

        if (!(placeholder as Empty).isInFraction()) {
            return SimplifyMode.None
        }

        val sequence = node as Sequence

        val lastPredecessor = sequence.getOperator(node.getChildCount() - 2)

        return if (lastPredecessor == Operator.Secondary) SimplifyMode.Secondary else SimplifyMode.Primary
    }

    /**
     * Accepts null, a symbol or a placeholder, and throws InvalidArgument for anything else; null
     * and placeholders give an empty string.
     */
    fun textOf(node: Node?): String {
        if (node != null &&
            !Calculator.isSymbol(node) &&
            !Calculator.isPlaceholder(node)) {

            throw CalcException(ErrorCode.InvalidArgument)
        }

        return if (node != null && !Calculator.isPlaceholder(node)) Calculator.getSymbolName(node) else ""
    }

    fun configure(builder: Builder, node: Node, useKnownVariable: Boolean) {
        builder.setLocale(Locale2.Default)
        builder.setResultMode(ResultMode.Default)
        builder.setExact(true)

        builder.setGrouping(true)
        builder.setVerbose(false)

        // textOf throws when the first child is neither a symbol, a placeholder nor null.
        if (useKnownVariable) {
            builder.setVariableName(textOf(node.getChildAt(0)))
        }
    }

}
