package android.core

/** Another name of [ContainerNode]. */
typealias OperatorNode = ContainerNode
