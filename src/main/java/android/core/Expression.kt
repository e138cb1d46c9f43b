package android.core

/** Another name of [Node], an expression a root detail examines. */
typealias Expression = Node
