package android.core

/** Another name of [Memory1], the node tests the graph uses. */
typealias ExpressionRules = Memory1
