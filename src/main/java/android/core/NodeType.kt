package android.core

/** Another name of [ActionType2], the operation of a node in the numeric evaluator. */
typealias NodeType = ActionType2
