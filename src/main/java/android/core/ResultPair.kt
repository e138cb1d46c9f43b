/*
 * Keeps the builder that produced a pair; the left and right nodes can be replaced after
 * construction, while the builder cannot.
 */
package android.core

class ResultPair(val source: Builder?, left: Node, right: Node) {
    var left: Node = left
    var right: Node = right
}
