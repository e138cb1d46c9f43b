/*
 * Reads text labels from tree nodes and puts an evaluator into cell settings.
 */
package android.core

class ValueHelper {

    fun extractText(node: TreeNode?): String {
        // Null and placeholder nodes give an empty text, symbols give their label, and any other
        // node throws CalcException with INVALID_LABEL.
        if (node != null && !ExpressionSimplifier2.isSymbol(node) && !ExpressionSimplifier2.isPlaceholder(node)) {
            throw CalcException(ErrorCode.INVALID_LABEL)
        }
        if (node == null || ExpressionSimplifier2.isPlaceholder(node)) {
            return ""
        }
        return (node as ContainerNode).getLabel()!!
    }

    fun configureCell(evaluator: Evaluator2, node: TreeNode, withLabel: Boolean) {
        evaluator.setValueKind(ValueKind.CELL)
        evaluator.setAngleMode(AngleUnit.CELL_DEFAULT)
        evaluator.setPrecise(true)
        evaluator.setRounding(RoundingStyle.CELL_DEFAULT)
        evaluator.setStrict(false)
        // With withLabel, the label comes from the node's first child, so a child that is neither
        // symbol nor placeholder throws.
        if (withLabel) {
            evaluator.setLabel(extractText(node.getChildAt(0)))
        }
    }
}
