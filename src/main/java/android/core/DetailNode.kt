package android.core

/** The expression tree a session's display edits: [Node]. */
typealias DetailNode = Node
