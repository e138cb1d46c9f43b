package android.core

class ValueBinding(val owner: ExpressionParser?, var value: TreeNode, var index: Int, var flag: Boolean)

/** The parsed node (see [ValueBinding.value]). */
fun ValueBinding.getNode(): TreeNode = value

/** Index in the text after the parsed part (see [ValueBinding.index]). */
fun ValueBinding.getIndex(): Int = index

/** Does more text follow after a separator (see [ValueBinding.flag])? */
fun ValueBinding.hasMore(): Boolean = flag
