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
fun Node.duplicate(deep: Boolean = false): Node = copy(deep)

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

/** Appends the operator [op] to the chain (see [ExpressionChain.appendOperator]). */
fun ExpressionChain.insertOperator(op: ActionType2) = appendOperator(op)

/** A copy of the operands after operator [from] up to operand [to] (a single operand as itself), see [ExpressionChain.subRange]. */
fun ExpressionChain.subSequence(from: Int, to: Int, deep: Boolean): Node = subRange(from, to, deep)

/** A copy of the operands before operator [index] (see [ExpressionChain.subRange]). */
fun ExpressionChain.leftOf(index: Int, deep: Boolean): Node = subRange(-1, index, deep)

/** A copy of the operands after operator [index] (see [ExpressionChain.subRange]). */
fun ExpressionChain.rightOf(index: Int, deep: Boolean): Node = subRange(index, getChildCount() - 1, deep)

/** Is row [row] of the matrix empty: are all its cells empty slots (a row of zeros is not empty, see [Grid.isRowBlank])? */
fun Grid.isRowEmpty(row: Int): Boolean = (0 until columnCount(false)).all { CellRules.isEmpty(getCellAt(row, it)) }

/** Cell [row], [column] of the matrix (see [Grid.getCellAt]). */
fun Grid.getCell(row: Int, column: Int): Node = getCellAt(row, column)

/** Replaces cell [row], [column] of the matrix (see [Grid.setCellAt]). */
fun Grid.setCell(row: Int, column: Int, node: Node) = setCellAt(row, column, node)

/** Drops the extra column being typed, so the matrix holds only its filled cells. */
fun Grid.pack() {
    if (isExtended()) {
        removeLastColumn()
        setExtended(false)
    }
}

/** Shows the opening brace (the position before the content, see [ChainedNode.setEnabled]). */
fun ChainedNode.setOpenBracket(open: Boolean) = setEnabled(open)

/** Shows the closing brace (the position after the content, see [ChainedNode.setFlagged]). */
fun ChainedNode.setCloseBracket(close: Boolean) = setFlagged(close)

/** Number of children (see [Node.getChildCount]). */
fun Node.childCount(): Int = getChildCount()

/** The operation of the node, or null when it is no operation (see [ContainerNode.getTypeOrNull]). */
fun Node.operation(): ActionType2? = (this as? ContainerNode)?.getTypeOrNull()

/** The evaluation state (see [Node.getKind]). */
fun Node.getErrorCode(): NodeKind = getKind()

/** Does the node hold the same value as [other] in the comparison [mode] (see [Node.tryMerge])? */
fun Node.matches(other: Node, mode: Comparison): Boolean = tryMerge(other, mode)

/** Does the node contain a symbol; with [name], the symbol of that name (see [CellRules.containsSymbol])? */
fun Node.containsSymbol(name: String? = null): Boolean = CellRules.containsSymbol(this, name)

/** Does the node or a node below it use the operator [type] (see [CellRules.containsOperatorDeep])? */
fun Node.containsOperatorDeep(type: ActionType2?): Boolean = CellRules.containsOperatorDeep(this, type)

/** The value of the number node (see [CellRules.getBigDecimal]). */
val Node.bigDecimal: java.math.BigDecimal
    @JvmName("bigDecimalOf") get() = CellRules.getBigDecimal(this)

/** Is the node the number zero (see [CellRules.isZero])? */
val Node.isZeroNumber: Boolean get() = CellRules.isZero(this)

/** Is the node the number one (see [CellRules.isOne])? */
val Node.isOneNumber: Boolean get() = CellRules.isOne(this)

/** Is the node a symbol (see [CellRules.isVariable])? */
val Node.isVariableTerm: Boolean get() = CellRules.isVariable(this)

/** The node the position lies in (see [Cursor.node]). */
fun Cursor.getNode(): Node = node

/** The layout element that shows the node (see [Node.payload]). */
fun Node.getView(): Any? = payload

/** Selects this node alone (see [Node.selectThis]). */
fun Node.selectOnlyThis() = selectThis()

/** Index of the active child, or −1 (see [Node.getActiveChildIndex]). */
fun Node.findSelectedIndex(): Int = getActiveChildIndex()

/** The deepest node of the active chain, or null when this node is not active (see [Node.getDeepestActive]). */
fun Node.getTopActive(): Node? = getDeepestActive()

/** The deepest node of the active chain (see [Node.getDeepestActive]). */
val Node.topActive: Node?
    @JvmName("topActiveOf") get() = getDeepestActive()

/** Selects this node and puts the cursor at its end (see [Node.selectThis], [Node.enterFromRight]). */
fun Node.activate() {
    selectThis()
    enterFromRight()
}

/** The position of the selection start or end mark ([kind]) in the tree below this node (see [Node.findMark]). */
fun Node.getCursor(kind: CursorKind): CursorPointer? =
    findMark(if (kind == CursorKind.SELECTION_START) ArgKey.START else ArgKey.END)

/** Do the selection marks enclose exactly this node (see [Node.isMoveable])? */
fun Node.isMovable(): Boolean = isMoveable()

/** Does the error of the node arise in the node itself, not in a child (see [Node.isKindDistinct])? */
fun Node.isRemovable(): Boolean = isKindDistinct()

/** Does the error of the node arise in the node itself, not in a child (see [Node.isKindDistinct])? */
val Node.isRemovable: Boolean
    @JvmName("isRemovableProperty") get() = isKindDistinct()

/** Can the node not be edited (see [Node.isFrozen])? */
fun Node.isReadOnly(): Boolean = isFrozen()

/** Do the selection marks in the tree stand at one place (see [EditOperations.isCollapsed])? */
val Node.isCollapsed: Boolean get() = EditOperations.instance.isCollapsed(this)

/** Replaces child [i] (see [Node.insertChild]). */
fun Node.setChild(i: Int, child: Node) = insertChild(i, child)

/** Marks the matrix as having an extra column being typed (see [Grid.setExtended]). */
fun Grid.markExtended(extended: Boolean) = setExtended(extended)

/** The layout element that shows the node (see [Node.payload]). */
val Node.view: Any?
    @JvmName("viewOf") get() = payload

/** The node inside braces this node stands for, or null when it is no braces node. */
val Node.grounding: Node? get() = (this as? ChainedNode)?.getChild()

/** The position mark [key] stored on this node, or null (see [Node.getAttribute]). */
fun Node.findMarker(key: ArgKey): Attribute? = getAttribute(key)

/** The last cursor position of the node (see [Node.getMaxCursor]). */
val Node.endOffset: Int get() = getMaxCursor()

/** A copy of the node ([deep]: with its stored results), see [Node.copy]. */
fun Node.copyOf(deep: Boolean): Node = copy(deep)
