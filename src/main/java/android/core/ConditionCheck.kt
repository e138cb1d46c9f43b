package android.core

/** Another name of [BaseComparator], the condition of a solver rule. */
typealias ConditionCheck = BaseComparator
