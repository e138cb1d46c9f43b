/*
 * Holds two replaceable tree nodes together with the evaluator passed at construction.
 */
package android.core

class ValuePair2(evaluator: Evaluator2?, first: TreeNode, second: TreeNode) {
    private val owner: Evaluator2?

    var first: TreeNode

    var second: TreeNode

    init {
        owner = evaluator
        this.first = first
        this.second = second
    }
}
