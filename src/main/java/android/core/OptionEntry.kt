package android.core

/** Another name of [LabeledValue], a value the rule pattern matched under a name. */
typealias OptionEntry = LabeledValue

/** The matched node. */
fun LabeledValue.getValue(): TreeNode = value

/** The matched node (read under this name by some conditions). */
val LabeledValue.calculation: TreeNode
    get() = value
