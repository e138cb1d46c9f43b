/*
 * Holds six mutable nodes together, of which the last three may be null.
 */
package android.core

class Sextet(var first: Node, var second: Node, var third: Node, var fourth: Node?,
             var fifth: Node?, var sixth: Node?)
