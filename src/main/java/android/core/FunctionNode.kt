package android.core

/** Another name of [ContainerNode]. */
typealias FunctionNode = ContainerNode
