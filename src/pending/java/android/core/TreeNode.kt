package android.core

/** A node of the expression tree: callers name [Node] so. */
typealias TreeNode = Node

/** The parent node (see [Node.getParent]). */
var Node.parent: Node?
    get() = getParent()
    set(value) = setParent(value)

/** Number of children (see [Node.getChildCount]). */
val Node.childCount: Int get() = getChildCount()

/** Type name of the node (see [Node.getDisplayText]). */
val Node.displayText: String get() = getDisplayText()

/** Highest cursor position (see [Node.getMaxCursor]). */
val Node.maxCursor: Int get() = getMaxCursor()

/** Cursor position in this node, -1 when none (see [Node.getCursor]). */
var Node.cursor: Int
    get() = getCursor()
    set(value) = setCursor(value)

/** Evaluation state (see [Node.getKind]). */
var Node.kind: NodeKind
    get() = getKind()
    set(value) = setKind(value)

/** Stored evaluation children (see [Node.getChildren]). */
var Node.children: MutableList<Node>?
    get() = getChildren()
    set(value) = setChildren(value)

/** First stored evaluation child (see [Node.getFirstChild]). */
val Node.firstChild: Node? get() = getFirstChild()

/** The top of the tree (see [Node.getRootNode]). */
val Node.rootNode: Node get() = getRootNode()

/** The active child, if any (see [Node.getActiveChild]). */
val Node.activeChild: Node? get() = getActiveChild()

/** Is the node active (see [Node.isActive])? */
val Node.isActive: Boolean get() = isActive()

/** Is the node out of date (see [Node.isDirty])? */
var Node.isDirty: Boolean
    get() = isDirty()
    set(value) = setDirty(value)

/** Is the node marked (see [Node.isMarked])? */
var Node.isMarked: Boolean
    get() = isMarked()
    set(value) = setMarked(value)

/** Is the node frozen (see [Node.isFrozen])? */
var Node.isFrozen: Boolean
    get() = isFrozen()
    set(value) = setFrozen(value)

/** Is the cursor at the start (see [Node.isStartActive])? */
val Node.isStartActive: Boolean get() = isStartActive()

/** Is the cursor at the end (see [Node.isEndActive])? */
val Node.isEndActive: Boolean get() = isEndActive()

/** Is the cursor at the end (see [Node.isCursorAtEnd])? */
val Node.isCursorAtEnd: Boolean get() = isCursorAtEnd()

/** Can a new entry start after this node (see [Node.canStart])? */
val Node.canStart: Boolean get() = canStart()

/** Can the node be edited (see [Node.isEditable])? */
val Node.isEditable: Boolean get() = isEditable()

/** Is the node switched on (see [Node.isEnabled])? */
val Node.isEnabled: Boolean get() = isEnabled()

/** Has the node a cursor position before it (see [Node.hasStartPosition])? */
val Node.hasStartPosition: Boolean get() = hasStartPosition()

/** Has the node a cursor position after it (see [Node.hasEndPosition])? */
val Node.hasEndPosition: Boolean get() = hasEndPosition()

/** The stored result of the last evaluation (see [Node.getFirstChild]). */
val Node.value: Node? get() = getFirstChild()

/** Clears the active chain from this node down (see [Node.clearActiveRecursive]). */
fun Node.clearActiveChain() = clearActiveRecursive()

/** Moves the cursor by [delta] (see [Node.shiftCursor]). */
fun Node.advanceCursor(delta: Int) = shiftCursor(delta)

/** Must the node be evaluated again (see [Node.isDirty])? */
fun Node.needsEvaluation(): Boolean = isDirty()

/** Sets the evaluation state (see [Node.setKind]). */
fun Node.setError(code: NodeKind) = setKind(code)

/** The evaluation state (see [Node.getKind]). */
fun Node.getError(): NodeKind = getKind()

/** The state text of the node (see [Node.describe]). */
fun Node.describeType(): String = describe()

/** Is the node shown in its alternate form? Nodes of the tree have none. */
fun Node.isAlternate(): Boolean = false

/** A copy of the node ([deep]: with its stored results), see [Node.copy]. */
fun Node.duplicate(deep: Boolean): Node = copy(deep)

/** A copy of the node ([deep]: with its stored results), see [Node.copy]. */
fun Node.of(deep: Boolean = false): Node = copy(deep)

/** The active child (see [Node.getActiveChild]). */
val Node.selectedChild: Node? get() = getActiveChild()

/** Has the matrix an extra column being typed (see [Grid.isExtended])? */
val Grid.isExtended: Boolean get() = isExtended()

/** Does the interval hold the exact value of [value] (its bounds counted when closed)? */
fun IntervalExpression.contains(value: Atom): Boolean {
    val x = value.exactValue ?: return false
    val lower = getLowerValue()
    val upper = getUpperValue()
    if (lower != null) {
        val c = x.compareTo(lower)
        if (c < 0 || (c == 0 && !isLowerClosed())) return false
    }
    if (upper != null) {
        val c = x.compareTo(upper)
        if (c > 0 || (c == 0 && !isUpperClosed())) return false
    }
    return true
}

/** Child [i] (see [Node.getChildAt]). */
fun Node.child(i: Int): Node = getChildAt(i)

/** Replaces child [i] (see [Node.insertChild]). */
fun Node.replaceChild(i: Int, child: Node) = insertChild(i, child)

/** Index of [child] among the children, or −1 (see [Node.indexOfChild]). */
fun Node.indexOf(child: Node): Int = indexOfChild(child)

/** The top of the tree (see [Node.getRootNode]). */
fun Node.getRoot(): Node = getRootNode()

/** The view data attached to the node (see [Node.payload]). */
fun Node.getPayload(): Any? = payload

/** Has the node an empty slot left (see [CellRules.isIncomplete])? */
fun Node.isIncomplete(): Boolean = CellRules.isIncomplete(this)

/** Operator [i] of the chain (see [ExpressionChain.getOperator]). */
fun ExpressionChain.operatorAt(i: Int): ActionType2 = getOperator(i)

/** Replaces operator [i] of the chain (see [ExpressionChain.setOperator]). */
fun ExpressionChain.setOperatorAt(i: Int, op: ActionType2) = setOperator(i, op)

/** Appends the operator [op] to the chain (see [ExpressionChain.appendOperator]). */
fun ExpressionChain.setOperatorAt(op: ActionType2) = appendOperator(op)

/** Removes operand [i] of the chain (see [ExpressionChain.removeOperand]). */
fun ExpressionChain.removeChildAt(i: Int) = removeOperand(i)

/** Removes operator [i] of the chain (see [ExpressionChain.removeOperator]). */
fun ExpressionChain.removeOperatorAt(i: Int) = removeOperator(i)

/** Appends an operand to the chain (see [ExpressionChain.appendOperand]). */
fun ExpressionChain.addChild(child: Node) = appendOperand(child)

/** Sets or appends operand [i] of the operation (see [ContainerNode.insertChild]). */
fun ContainerNode.insertChild2(i: Int, child: Node) = insertChild(i, child)

/** The stored result of the last evaluation (see [Node.getFirstChild]). */
fun Node.getResult(): Node? = getFirstChild()

/** Is the node a number (see [CellRules.isNumber])? */
fun Node.isNumber(): Boolean = CellRules.isNumber(this)

/** The value of the number node (see [CellRules.getBigDecimal]). */
fun Node.getBigDecimal(): java.math.BigDecimal = CellRules.getBigDecimal(this)

/** The node inside braces, or the node itself (see [CellRules.unwrap]). */
fun Node.unwrapNode(): Node? = CellRules.unwrap(this)

/** Number of operands of the chain (see [ExpressionChain.getChildCount]). */
fun ExpressionChain.getSize(): Int = getChildCount()
