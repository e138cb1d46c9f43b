/*
 * Holds a fixed tag with two nodes that can be replaced.
 */
package android.core

class ValuePair(@JvmField val tag: PairKey?, number1: Node, number2: Node) {
    var number1: Node = number1
    var number2: Node = number2
}
