package android.core

/** Another name of [ContainerNode]. */
typealias FXNode = ContainerNode
