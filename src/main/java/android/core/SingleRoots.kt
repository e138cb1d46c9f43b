package android.core

/** Roots of an expression plotted in the detail screen, of their own item kind; no analyser makes them yet. */
abstract class SingleRoots(node: Node) : ExpressionRoots(node)
