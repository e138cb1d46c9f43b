package android.core

/** Roots of an expression plotted in the detail screen, of their own item kind; no analyser makes them yet. */
abstract class ListedRoots(node: Node) : ExpressionRoots(node)
