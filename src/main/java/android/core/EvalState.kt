package android.core

/**
 * Evaluation context, acting like a simple data class
 */
class EvalState {
    lateinit var expression: TreeNode
    var isValid = false
    var isComplete = false
    var result: TreeNode? = null
    var tokens: MutableList<Any?>? = null
    var pending: TreeNode? = null
}
