package android.core

/** Another name of [ActionType2], the operator placed between the terms of a chain. */
typealias Operator = ActionType2
