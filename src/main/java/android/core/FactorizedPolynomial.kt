/*
 * Pairs a mutable factor list with a multiple node, both given defaults.
 */
package android.core

data class FactorizedPolynomial(
        val factorList: MutableList<Any> = ArrayList(),
        var multiple: Node = Calculator.CellRules.defaultNode()
)
