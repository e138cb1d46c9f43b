package android.core

/** Another name of [ContainerNode]. */
typealias OperationNode = ContainerNode
