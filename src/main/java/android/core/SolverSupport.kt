package android.core

import java.math.BigDecimal
import java.math.MathContext

/*
 * Reading helpers that the solvers call on nodes, node lists and decimal arithmetic, under the
 * names they use; each stands for a member of [CellRules], [DecimalMath] or [CardOrderComparator].
 */

/** Is the node an operator chain (see [CellRules.isSequence])? */
val Node.isSequence: Boolean get() = CellRules.isSequence(this)

/** Is the node a matrix (see [CellRules.isGrid])? */
val Node.isGrid: Boolean get() = CellRules.isGrid(this)

/** Is the node a function or operator node (see [CellRules.isFunction])? */
val Node.isFunction: Boolean get() = CellRules.isFunction(this)

/** Is the node the number one (see [CellRules.isNumberOne])? */
val Node.isNumberOne: Boolean get() = CellRules.isNumberOne(this)

/** Does the node stand for a number, brackets aside (see [CellRules.isQuantity])? */
val Node.isIntegerValue: Boolean get() = CellRules.isQuantity(this)

/** The [index]-th child (see [Node.getChildAt]). */
fun Node.getSubNode(index: Int): Node = getChildAt(index)

/** The node without a trailing empty operand (see [CellRules.stripTrailingOperator]). */
fun Node.stripTrailingOperator(): Node = CellRules.stripTrailingOperator(this)

/** The names of the variables in the node (see [CellRules.findVariables]). */
fun Node.findVariables(deep: Boolean): MutableList<String> = CellRules.findVariables(this, deep)

/** The only solution of a one-item list with its brackets removed, else null. */
fun List<Node>.unwrapNode(): Node? = if (size == 1) CellRules.unwrap(this[0]) else null

/** The order of two values that may be infinite (see [CardOrderComparator.compareOrder]); null when they have none. */
fun OperationResolver.Companion.compareOrder(left: Node, right: Node): Int? = CardOrderComparator().compareOrder(left, right)

/** [x] rounded to the working precision (see [DecimalMath.applyPrecision]). */
fun DecimalMath.truncate(x: BigDecimal): BigDecimal = applyPrecision(x, true)

/** The working precision (see [DecimalMath.getMathContext]). */
val DecimalMath.mathContext: MathContext get() = getMathContext()

/** Has the node no empty place left (see [CellRules.isSolved])? */
val Node.isSolved: Boolean get() = CellRules.isSolved(this)

/** The node the definition binds (see [FunctionCall.node]). */
val FunctionCall.definition: Node? get() = node

/** Are [a] and [b] equal to within [tolerance] ([relative]: times the larger of their sizes)? */
fun DecimalMath.approxEquals(a: BigDecimal, b: BigDecimal, relative: Boolean, tolerance: BigDecimal): Boolean {
    if (a.compareTo(b) == 0) return true
    val scale = if (relative) a.abs().max(b.abs()) else BigDecimal.ONE
    return a.subtract(b, getMathContext()).abs() <= scale.multiply(tolerance, getMathContext())
}

/** The ratio as a decimal (see [Interval2.evaluate]). */
fun Interval2.toBigDecimal(math: DecimalMath): BigDecimal = evaluate(math)

/** Do the magnitudes run upwards from [first] to [last]? */
fun DecimalMath.isAscending(first: BigDecimal, last: BigDecimal): Boolean = first <= last

/** The rules themselves, as the context a rule lookup is asked in. */
fun CellRules.getContext(): CellRules = this

/** The nodes of [items] as one node (see [CellRules.listToNode]). */
fun CellRules.listToNode(items: MutableList<Any?>?): Node = listToNode(items?.map { it as Node })

/** Sets the children from a list of result nodes (see [Node.setChildren]). */
fun Node.setChildren(items: MutableList<Any?>?) = setChildren(items?.mapTo(ArrayList()) { it as Node })

/** The first of the results [items], unwrapped (see [CellRules.resolveNode]); null when there is none. */
fun CellRules.resolveNode(items: List<Node?>?): Node? = resolveNode(items?.firstOrNull())

/** The root of the wrapped tree (see [NodeWrapper.getRootNode]). */
val NodeWrapper.root: Node? get() = getRootNode()

/** The operation type of the node (see [ContainerNode.getTypeOrNull]). */
val ContainerNode.role: ActionType2? get() = getTypeOrNull()

/** Whether [other] stands to this node in the relation [mode] (see [Node.tryMerge]). */
fun Node.compare(other: Node, mode: Comparison): Boolean = tryMerge(other, mode)

/** The complex value [x] as a node (see [Evaluator2.Companion.toNode]). */
fun CellRules.toNode(x: ComplexDouble): Node = Evaluator2.toNode(null, x)

/** The values the rule matched (see [MatchFunctionContext.matchedValues]). */
val MatchFunctionContext.rule: OptionList? get() = matchedValues
