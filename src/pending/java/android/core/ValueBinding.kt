package android.core

class ValueBinding(val owner: ExpressionParser?, var value: TreeNode, var index: Int, var flag: Boolean)
