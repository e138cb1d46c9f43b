package android.core

/** Another name of [CompositeNode]. */
typealias OperatorListNode = CompositeNode
