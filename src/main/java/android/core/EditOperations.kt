/*
 * Keeps a selection as two marks, the Bias.START and Bias.END attributes on nodes of a tree built
 * from sequences, atoms, grids, groups and placeholders, and moves, reads and deletes what lies
 * between them. adjustPair widens a cursor pair to whole children of the two cursors' common
 * ancestor, and applyEdit moves the stored marks onto that pair, reporting whether they changed.
 * computeDiff builds a tree from copies and substrings of the marked content. normalizeRange
 * removes that content from the result of selection.copy(true, true) and returns a cursor where
 * the removal closed up; cleanUpNode then unwraps a one-child sequence and strips leftover marks.
 * isBefore and isInsideRange order positions, comparing grid cells by row and column. setRange and
 * setNode call flushPending before writing marks.
 */
package android.core

/**
 * Holds no state besides the instance getter, so calls share state only through the marks stored
 * on tree nodes and through Sessions.
 */
object EditOperations {

    /** This object (callers write `EditOperations.instance`). */
    val instance: EditOperations get() = this

    /**
     * Returns (null, null) when force is false and l is not before c. Otherwise it widens the pair
     * according to the kind of the common ancestor, with bias choosing which end is kept. For
     * example, in a grid with l at the grid's start and bias START, the result runs from l to the
     * grid's last position.
     */
    fun adjustPair(
            bias: Bias, l: Cursor, c: Cursor, force: Boolean): Pair<Cursor?, Cursor?> {
        if (!force && !isBefore(l, c)) {
            return Pair(null, null)
        }

        // Both ends are in one node, so the range is kept as it is.
        if (l.node === c.node) {
            return Pair(l, c)
        }

        // With no common ancestor there is nothing to widen against, so the pair comes back
        // unchanged.
        val root = CellRules.commonAncestor(l.node, c.node) ?: return Pair(l, c)

        if (CellRules.isGrid(root)) {
            if (root.containsStartPosition(l)) {
                // l is at the start of the grid
                if (bias == Bias.START) {
                    val c_ = root.findLastPosition()
                    return Pair(l, c_)
                } else {
                    // With bias END, the range runs from the first position of cell (0, 0) to the
                    // end of the whole cell that holds c.
                    val cell_ = (root as Grid).getCellAt(0, 0)
                    val anchor = CellRules.childContaining(root, c.node)!!
                    val l_ = cell_.findFirstPosition()
                    val c_ = anchor.findLastPosition()
                    return Pair(l_, c_)
                }
            } else if (root.containsEndPosition(c)) {
                // c is at the end of the grid
                if (bias == Bias.END) {
                    val l_ = root.findFirstPosition()
                    return Pair(l_, c)
                } else {
                    val anchor = CellRules.childContaining(root, l.node)!!
                    // The bottom-right cell is at (rowCount - 1, columnCount(false) - 1).
                    val cell_ = (root as Grid).getCellAt(root.rowCount() - 1, root.columnCount(false) - 1)
                    val l_ = anchor.findFirstPosition()
                    val c_ = cell_.findLastPosition()
                    return Pair(l_, c_)
                }
            } else if (root.containsEndPosition(c)) {
                val l_ = root.findFirstPosition()
                return Pair(l_, c)
            } else {
                // both ends lie inside the grid
                val l_ = CellRules.childContaining(root, l.node)!!.findFirstPosition()
                val c_ = CellRules.childContaining(root, c.node)!!.findLastPosition()
                return Pair(l_, c_)
            }
        }

        if (CellRules.isSequence(root)) {
            if (bias == Bias.START) {
                // l lies deeper than a direct child of the sequence, so l moves to the start of
                // the child containing it. c moves to the end of its child, unless c's node is
                // itself that child, in which case c is kept.
                if (root !== l.node.parent) {
                    val cell = CellRules.childContaining(root, l.node) ?: return Pair(l, c)
                    val l_ = cell.findFirstPosition() ?: return Pair(l, c)
                    val n = CellRules.childContaining(root, c.node) ?: return Pair(l, c)
                    val c_ = if (n === c.node) c else n.findLastPosition()
                            ?: return Pair(l, c)
                    return Pair(l_, c_)
                }
                // l is a direct child but c is nested, so only c moves out, to the end of its
                // containing child.
                if (root !== c.node.parent) {
                    val n = CellRules.childContaining(root, c.node) ?: return Pair(l, c)
                    val c_ = n.findLastPosition() ?: return Pair(l, c)
                    return Pair(l, c_)
                }
            }
            if (bias == Bias.END) {
                // With bias END the roles are mirrored: c is nested, so c moves to the end of its
                // child, and l moves to the start of its child unless l's node is the child
                // itself.
                if (root !== c.node.parent) {
                    val n1 = CellRules.childContaining(root, l.node) ?: return Pair(l, c)
                    val l_ = if (n1 === l.node) l else n1.findFirstPosition()
                            ?: return Pair(l, c)
                    val n2 = CellRules.childContaining(root, c.node) ?: return Pair(l, c)
                    val c_ = n2.findLastPosition() ?: return Pair(l, c)
                    return Pair(l_, c_)
                }
                if (root !== l.node.parent) {
                    val n = CellRules.childContaining(root, l.node) ?: return Pair(l, c)
                    val l_ = n.findFirstPosition() ?: return Pair(l, c)
                    return Pair(l_, c)
                }
            }

            // Both ends are direct children of the sequence, or the bias is neither START nor END,
            // so nothing changes.
            return Pair(l, c)
        }

        // In a group, the range always covers the whole children from the one holding l to the one
        // holding c. The !! asserts that both are found.
        if (CellRules.isGroup(root)) {
            val first = CellRules.childContaining(root, l.node)
            val last = CellRules.childContaining(root, c.node)
            val l_ = first!!.findFirstPosition()
            val c_ = last!!.findLastPosition()
            return Pair(l_, c_)
        }

        // With bias START and c at the very end of root, c is replaced by the end of l's enclosing
        // sequence, or by the end of l's node. If that position equals l, the range would be empty
        // and both ends come back null.
        if (bias == Bias.START && root.containsEndPosition(c)) {
            val l_: Cursor?
            if (CellRules.isSequence(l.node.parent)) {
                l_ = l.node.parent!!.findLastPosition()
                if (l_ == null) return Pair(l, c)
            } else {
                l_ = l.node.findLastPosition()
                if (l_ == null) return Pair(l, c)
            }
            if (CellRules.compare(l, l_) == 0) return Pair(null, null)
            return Pair(l, l_)
        }

        // This mirrors the case above: l is replaced by the start of c's enclosing sequence or
        // node. The c.node != root guard keeps c on root itself from reaching for a parent.
        if (bias == Bias.END && root.containsStartPosition(l)) {
            val c_: Cursor?
            if (c.node != root && CellRules.isSequence(c.node.parent)) {
                c_ = c.node.parent!!.findFirstPosition()
                if (c_ == null) return Pair(l, c)
            } else {
                c_ = c.node.findFirstPosition()
                if (c_ == null) return Pair(l, c)
            }
            if (CellRules.compare(c_, c) == 0) return Pair(null, null)
            return Pair(c_, c)
        }

        // No rule matched, so the range becomes the whole common ancestor.
        val c_ = root.findFirstPosition()
        val cRit = root.findLastPosition()
        return Pair(c_, cRit)
    }

    /**
     * Returns the first and last positions of the cursor's node. When these coincide, the span is
     * widened to reach a sibling in the parent sequence.
     */
    fun getNeighbors(cursor: Cursor): Pair<Cursor?, Cursor?> {
        val root = cursor.node.root

        var first = cursor.node.findFirstPosition()
        if (first == null) return Pair(null, null)

        var last = cursor.node.findLastPosition()
        if (last == null) return Pair(null, null)

        // The node has a single position. Unless it is a placeholder root, the parent must be a
        // sequence with at least two children, so a sibling always exists.
        if (first.equals(last)) {
            if (first.node === root) {
                Check.isTrue(CellRules.isPlaceholder(root), root.toString())
                return Pair(first, last)
            }

            val parent = first.node.parent
            Check.isTrue(CellRules.isSequence(parent), parent.toString())
            val seq = parent as Sequence
            val children = seq.childCount
            Check.isTrue(children > 1, parent.toString())

            val a1 = seq.indexOfChild(first.node)
            val a2 = seq.indexOfChild(last.node)
            // Prefer the next sibling. For children [a, b, c] with the cursor on b, last becomes
            // c's first position. When the cursor is on c, the last child, first becomes b's last
            // position instead.
            if (a2 < children - 1) {
                last = seq.getChildAt(a2 + 1).findFirstPosition()
                if (last == null) return Pair(null, null)
            } else {
                first = seq.getChildAt(a1 - 1).findLastPosition()
                if (first == null) return Pair(null, null)
            }
        }

        return Pair(first, last)
    }

    /**
     * Orders two cursors. An end inside a grid is first replaced by a cursor on the grid itself,
     * at position 0 for the left end and 1 for the right end, so positions in different grids, or
     * in a grid and outside it, compare as grid edges.
     */
    fun isBefore(l: Cursor, r: Cursor): Boolean {
        val left = l.node
        val right = r.node

        val leftCell = CellRules.findGrid(left)
        val rightCell = CellRules.findGrid(right)

        if (leftCell != null && rightCell == null) {
            return isBefore(Cursor(leftCell, 0), r)
        }

        if (leftCell == null && rightCell != null) {
            return isBefore(l, Cursor(rightCell, 1))
        }

        if (leftCell != null && rightCell != null) {
            if (leftCell != rightCell) {
                return isBefore(Cursor(leftCell, 0), Cursor(rightCell, 1))
            }

            val leftTarget = CellRules.childContaining(leftCell, left)!!
            val rightTarget = CellRules.childContaining(rightCell, right)!!

            // Different cells of one grid: l counts as before r only when both its row and its
            // column are no greater than r's. Cell (0, 2) against (1, 1) gives false.
            if (leftTarget != rightTarget) {
                val lrow = leftCell.rowOf(leftTarget)
                val lcol = leftCell.columnOf(leftTarget)
                val rrow = rightCell.rowOf(rightTarget)
                val rcol = rightCell.columnOf(rightTarget)
                return lrow <= rrow && lcol <= rcol
            }
        }

        // Same cell, or no grids involved: the plain tree order from CellRules.compare decides.
        val compare = CellRules.compare(l, r)
        return compare < 0
    }

    /**
     * Collapses the selection onto one cursor by writing both marks at the same node and position.
     */
    fun setRange(cursor: Cursor) {
        flushPending()
        cursor.node.setAttribute(Bias.START, cursor.pos)
        cursor.node.setAttribute(Bias.END, cursor.pos)
    }

    fun setNode(selection: TreeNode, node: Cursor?) {
        flushPending()
        if (node != null) {
            // getNeighbors returns either both ends or neither, so second is non-null whenever
            // first is.
            val n = getNeighbors(node)
            if (n.first != null) {
                n.first!!.node.setAttribute(Bias.START, n.first!!.pos)
                n.second!!.node.setAttribute(Bias.END, n.second!!.pos)
            }
        } else {
            // With no node given, the marks are placed around the whole selection and then passed
            // through applyEdit, so adjustPair reshapes them with bias END.
            val a = selection.findFirstPosition()
            if (a != null) {
                val b = selection.findLastPosition()
                if (b != null) {
                    a.node.setAttribute(Bias.START, a.pos)
                    b.node.setAttribute(Bias.END, b.pos)
                    applyEdit(Bias.END, a, b, false)
                }
            }
        }
    }

    /**
     * Moves the stored marks onto the new pair and returns true only if either mark ends up
     * somewhere different. When force is false, the pair is adjusted first, and a null adjustment
     * returns false without touching any mark.
     */
    fun applyEdit(
            bias: Bias, l: Cursor, c: Cursor, force: Boolean): Boolean {
        val l2: Cursor
        val c2: Cursor
        if (force) {
            l2 = l
            c2 = c
        } else {
            val p: Pair<Cursor?, Cursor?> = adjustPair(bias, l, c, force)
            if (p.first == null || p.second == null) return false
            l2 = p.first!!
            c2 = p.second!!
        }

        var relayout = false

        // Both marks must already exist in the tree reached from l, because findMark's result is
        // asserted non-null.
        val root = l.node.root

        val l0 = root.findMark(Bias.START)!!
        // The old mark is removed before the new one is set. When l0 and l2 share a node, the
        // attribute that remains is then the new one.
        l0.node.removeAttribute(Bias.START)
        l2.node.setAttribute(Bias.START, l2.pos)

        val c0 = root.findMark(Bias.END)!!
        c0.node.removeAttribute(Bias.END)
        c2.node.setAttribute(Bias.END, c2.pos)

        // Any change counts. A mark that stays on the same node but moves from pos 3 to pos 4
        // still sets relayout.
        if (l2.node != l0.node || l2.pos != l0.pos ||
                c2.node != c0.node || c2.pos != c0.pos) {
            relayout = true
        }

        if (relayout) {
            Logger.debug("$l$c")
        }
        return relayout
    }

    /**
     * Returns null when the tree carries no attributes at all. Otherwise it returns true only for
     * PRIMARY.
     */
    fun resolveFlag(node: TreeNode, mode: Mode): Boolean? {
        if (!node.root.hasAnyAttribute()) {
            return null
        }
        return when (mode) {
            Mode.SECONDARY -> false
            Mode.OVERLAY -> false
            Mode.PRIMARY -> true
            Mode.EXTERNAL -> false
            Mode.DETACHED -> false
        }
    }

    /**
     * Builds the content between the marks. It returns null when there is no START mark or no
     * common ancestor, an Empty when the marks coincide, and a copy of the whole ancestor when the
     * marks span it completely.
     */
    fun computeDiff(root: TreeNode): TreeNode? {
        Logger.debug("$root")
        val l = root.findMark(Bias.START) ?: return null
        val c = root.findMark(Bias.END)!!
        if (l.equals(c)) return Empty()

        val l_ = l.node
        val c_ = c.node

        val ancestor = CellRules.commonAncestor(l_, c_) ?: return null
        if (ancestor.containsStartPosition(l) && ancestor.containsEndPosition(c)) {
            val x = ancestor.copy(true)
            return x
        }

        // The marks are in different children of a sequence, so the result is a new Sequence of
        // head piece, copied middle and tail piece. For operands [A, B, C, D] with l at pos 2
        // inside atom B and c at pos 1 inside atom D, the result is B.substring(2, max), op1, C,
        // op2, D.substring(0, 1).
        if (CellRules.isSequence(ancestor)) {
            val lkey = CellRules.childIndexOf(ancestor, l_) ?: return null
            val ckey = CellRules.childIndexOf(ancestor, c_) ?: return null
            Check.isTrue(ckey > lkey)
            val l__ = ancestor.getChildAt(lkey)
            val c__ = ancestor.getChildAt(ckey)
            val dst = Sequence()

            // l at the very end of its operand contributes an Empty plus the following operator. l
            // in the middle of an atom contributes the atom's tail plus that operator. l at the
            // start contributes nothing, and its operand is copied whole in the loop.
            val ll = if (l__.containsEndPosition(l)) {
                dst.appendOperand(Empty())
                dst.appendOperator((ancestor as Sequence).getOperator(lkey))
                lkey + 1
            } else if (l__.containsStartPosition(l)) {
                lkey
            } else {
                Check.isTrue(CellRules.isAtom(l__))
                val atom = l__ as Atom
                dst.appendOperand(atom.substring(l.pos, atom.maxCursor))
                dst.appendOperator((ancestor as Sequence).getOperator(lkey))
                lkey + 1
            }
            // operands in front of the copied middle part
            var insertAt = ll - lkey
            // The tail mirrors the head. c at the start of its operand gives an Empty, c at the
            // end keeps the operand for the loop, and c inside an atom gives its prefix. The
            // operator before the prefix is added only when a middle operand exists to precede it.
            val cc = if (c__.containsStartPosition(c)) {
                dst.appendOperand(Empty())
                dst.appendOperator((ancestor as Sequence).getOperator(ckey - 1))
                ckey - 1
            } else if (c__.containsEndPosition(c)) {
                ckey
            } else {
                Check.isTrue(CellRules.isAtom(c__))
                dst.appendOperand((c__ as Atom).substring(0, c.pos))
                if (ll < ckey) {
                    dst.appendOperator((ancestor as Sequence).getOperator(ckey - 1))
                }
                ckey - 1
            }
            // Middle operands are inserted after the head piece. No operator follows the last one,
            // because the tail's operator was already appended.
            for (i in ll..cc) {
                dst.insertOperand(
                        insertAt,
                        (ancestor as Sequence).operandAt(i).copy(true, false))
                if (i < cc) {
                    dst.insertOperator(
                            insertAt,
                            (ancestor as Sequence).getOperator(i))
                }
                insertAt++
            }
            return dst
        }

        if (CellRules.isAtom(ancestor)) {
            Check.isTrue((ancestor as Atom).buffer != null)
            val y = ancestor.substring(l.pos, c.pos)
            return y
        }

        // Copies the rectangle of cells whose corners are the cells holding the two marks. Cells
        // (1, 0) and (2, 2) give a 2×3 grid. The extended state is carried over by calling extend
        // on the copy.
        if (CellRules.isGrid(ancestor)) {
            val a = CellRules.childContaining(ancestor, l_) ?: return null
            val b = CellRules.childContaining(ancestor, c_) ?: return null
            val l2 = (ancestor as Grid).columnOf(a)
            val l1 = ancestor.rowOf(a)
            val c2 = ancestor.columnOf(b)
            val c1 = ancestor.rowOf(b)
            val e = ancestor.isExtended()
            val dst = Grid()
            dst.resize(c1 - l1 + 1, c2 - l2 + 1)
            for (i in l1..c1) {
                for (j in l2..c2) {
                    dst.setCellAt(i - l1, j - l2, ancestor.getCellAt(i, j).copy(true, false))
                }
            }
            if (e) {
                dst.extend()
            }
            return dst
        }

        // Copies every child from the one holding l to the one holding c, both included.
        if (CellRules.isGroup(ancestor)) {
            val l2 = CellRules.childIndexOf(ancestor, l_) ?: return null
            val c2 = CellRules.childIndexOf(ancestor, c_) ?: return null
            val dst = Group()
            for (i in l2..c2) {
                dst.addChild((ancestor as Group).elementAt(i).copy(false, false))
            }
            return dst
        }

        if (CellRules.isPlaceholder(ancestor)) {
            return Empty()
        }

        Check.fail("$root")
        return null
    }

    /**
     * Returns false when either mark is missing. Otherwise it tests whether the cursor falls
     * within the marked range.
     */
    fun isInsideRange(cursor: Cursor): Boolean {
        val root = cursor.node.root
        val l = root.findMark(Bias.START) ?: return false
        val c = root.findMark(Bias.END) ?: return false

        val parent = CellRules.findGrid(l.node)
        if (parent != null) {
            val a = CellRules.childContaining(parent, l.node)!!
            val b = CellRules.childContaining(parent, c.node)!!
            // The marks are in different cells of one grid, which the END mark is assumed to
            // share. Membership is then by row and column rectangle: marks in cells (0, 1) and (2,
            // 3) include cell (1, 2) but not cell (1, 0).
            if (a != b) {
                val a_ = parent.columnOf(a)
                val b_ = parent.columnOf(b)
                val l_ = parent.rowOf(a)
                val c_ = parent.rowOf(b)
                val k_ = CellRules.childContaining(parent, cursor.node) ?: return false
                val k__ = parent.rowOf(k_)
                val k = parent.columnOf(k_)
                return k__ >= l_ && k__ <= c_ && k >= a_ && k <= b_
            }
        }

        // Outside grids, the range is inclusive at both marks.
        if (CellRules.compare(cursor, l) < 0) return false
        if (CellRules.compare(cursor, c) > 0) return false

        return true
    }

    /**
     * Deletes the marked content through normalizeRange and then tidies the result for the caller.
     */
    fun cleanUpNode(selection: TreeNode): Pair<TreeNode?, Cursor?> {
        Logger.debug("$selection")
        var p = normalizeRange(selection)
        var preNode = p.first

        if (CellRules.isSequence(p.first)) {
            // A sequence left with a single operand is replaced by that operand, which is detached
            // from it. The check requires that the returned cursor does not sit on the sequence
            // that is being dropped.
            if (p.first!!.childCount == 1) {
                val preNode1 = preNode!!.getChildAt(0)
                (preNode as Sequence).removeOperand(0)
                Check.isTrue(p.second!!.node != preNode)
                preNode = preNode1
            }
        }

        // Any marks still inside the returned tree are cleared, so the result carries no
        // selection.
        if (preNode != null) {
            run {
                val lMark = preNode.findMark(Bias.START)
                if (lMark != null) {
                    lMark.node.removeAttribute(Bias.START)
                }
                val cMark = preNode.findMark(Bias.END)
                if (cMark != null) {
                    cMark.node.removeAttribute(Bias.END)
                }
            }
        }

        return Pair(preNode, p.second)
    }

    /**
     * Deletes the marked range from selection.copy(true, true) and returns the edited tree with a
     * cursor where the removal closed up. The marks are mapped into the copy with
     * findCorresponding, so every edit below acts on the copy and not on selection. It returns
     * (null, null) when there is no START mark or no common ancestor.
     */
    fun normalizeRange(selection: TreeNode): Pair<TreeNode?, Cursor?> {
        val copy = selection.copy(true, true)
        val start = selection.findMark(Bias.START) ?: return Pair(null, null)
        val end = selection.findMark(Bias.END)!!
        val startNode = CellRules.findCorresponding(start.node, copy)!!
        val from = Cursor(startNode, start.pos)
        val endNode = CellRules.findCorresponding(end.node, copy)!!
        val to = Cursor(endNode, end.pos)
        val ancestor = CellRules.commonAncestor(startNode, endNode) ?: return Pair(null, null)
        if (from.equals(to)) {
            return Pair(copy, Cursor(startNode, from.pos))
        }

        // The whole ancestor is selected. Inside a sequence it is removed together with an
        // IMPLICIT operator next to it, preferring the one after it. Otherwise it is replaced by
        // an Empty. For parent [x, A, y] with an IMPLICIT operator between A and y, A and that
        // operator go, and the cursor lands at y's start.
        if (ancestor.containsStartPosition(from) && ancestor.containsEndPosition(to)) {
            val parent = ancestor.parent
            if (parent != null) {
                val index = parent.indexOfChild(ancestor)
                if (parent is Sequence) {
                    // index < operatorCount ensures there is an operator after the ancestor.
                    if (index < parent.operatorCount() && parent.getOperator(index) == Operator.IMPLICIT) {
                        parent.removeOperand(index)
                        parent.removeOperator(index)
                        return Pair(copy, parent.getChildAt(index).findFirstPosition())
                    }
                }
                if (parent is Sequence && index > 0) {
                    val before = index - 1
                    if (parent.getOperator(before) == Operator.IMPLICIT) {
                        parent.removeOperand(index)
                        parent.removeOperator(before)
                        return Pair(copy, parent.getChildAt(before).findLastPosition())
                    }
                }
                val empty = Empty()
                parent.setChild(index, empty)
                return Pair(copy, Cursor(empty, 0))
            }
            // The ancestor has no parent, so the whole tree becomes a fresh Empty.
            val empty = Empty()
            return Pair(empty, Cursor(empty, 0))
        }

        // The marks are in different operands of a sequence. For operands [A, B, C, D] with from
        // inside atom B and to inside atom D, B loses its tail, D loses its head, C is removed,
        // and the two operators around C go. B and D are then joined if both are atoms, or linked
        // by operatorBetween otherwise.
        if (CellRules.isSequence(ancestor)) {
            val startIndex = CellRules.childIndexOf(ancestor, startNode) ?: return Pair(null, null)
            var endIndex = CellRules.childIndexOf(ancestor, endNode) ?: return Pair(null, null)
            val first = ancestor.getChildAt(startIndex)
            val last = ancestor.getChildAt(endIndex)
            // first operand to remove, and whether part of the first/last operand stays
            val removeFrom: Int
            val keepsFirst: Boolean
            var keepsLast = false
            // from at the end of first keeps first whole, and from at its start removes it. From
            // inside an atom, the atom is trimmed and kept.
            if (!first.containsEndPosition(from)) {
                if (first.containsStartPosition(from)) {
                    removeFrom = startIndex
                    keepsFirst = false
                } else {
                    Check.isTrue(CellRules.isAtom(first))
                    val atom = first as Atom
                    atom.deleteRange(from.pos, atom.maxCursor, false)
                    removeFrom = startIndex + 1
                    keepsFirst = true
                }
            } else {
                removeFrom = startIndex + 1
                keepsFirst = true
            }
            // to at the start of last keeps last whole, and to at its end removes it. To inside an
            // atom, the atom's head is trimmed and the atom is kept.
            if (!last.containsStartPosition(to)) {
                if (!last.containsEndPosition(to)) {
                    Check.isTrue(CellRules.isAtom(last))
                    (last as Atom).deleteRange(0, to.pos, false)
                    endIndex--
                    keepsLast = true
                }
            } else {
                endIndex--
                keepsLast = true
            }
            // Each step removes index removeFrom, because the later operands shift down. The
            // operator after each removed operand goes too, except after the last one.
            for (index in removeFrom..endIndex) {
                val seq = ancestor as Sequence
                seq.removeOperand(removeFrom)
                if (index < endIndex) {
                    seq.removeOperator(removeFrom)
                }
            }
            if (keepsFirst) {
                if (keepsLast) {
                    val seq = ancestor as Sequence
                    // Keeping both ends needs one more operator removed, plus a second one when
                    // operands were removed in between. The join or the inserted operator then
                    // restores a single link between first and last.
                    seq.removeOperator(startIndex)
                    if (removeFrom <= endIndex) {
                        seq.removeOperator(startIndex)
                    }
                    if (CellRules.isAtom(first) && CellRules.isAtom(last)) {
                        return Pair(copy, CellRules.joinAt(seq, startIndex + 1))
                    }
                    seq.insertOperator(startIndex, CellRules.operatorBetween(first, last))
                    return Pair(copy, last.findFirstPosition())
                }
                (ancestor as Sequence).removeOperator(startIndex)
                return Pair(copy, first.findLastPosition())
            }
            if (keepsLast) {
                (ancestor as Sequence).removeOperator(startIndex)
                return Pair(copy, last.findFirstPosition())
            }
            // Neither end survives, so an Empty takes the place of the removed operands and the
            // cursor goes to its end.
            val placeholder: TreeNode = Empty()
            (ancestor as Sequence).insertOperand(startIndex, placeholder)
            return Pair(copy, placeholder.findLastPosition())
        }

        if (CellRules.isAtom(ancestor)) {
            val atom = ancestor as Atom
            Check.isTrue(atom.buffer != null)
            atom.deleteRange(from.pos, to.pos)
            return Pair(copy, Cursor(ancestor, from.pos))
        }

        // All rows and all columns shrink the grid to one Empty cell, and an extended grid is
        // extended again. Whole columns selected across every row remove those rows, and whole
        // rows remove those columns. Any other rectangle has its cells replaced by Empty. In a 3×3
        // grid, selecting row 0 from column 0 to column 2 removes that row, and the cursor goes to
        // the start of cell (0, 0).
        if (CellRules.isGrid(ancestor)) {
            val firstCell = CellRules.childContaining(ancestor, startNode) ?: return Pair(null, null)
            val lastCell = CellRules.childContaining(ancestor, endNode) ?: return Pair(null, null)
            val grid = ancestor as Grid
            val firstColumn = grid.columnOf(firstCell)
            val firstRow = grid.rowOf(firstCell)
            val lastColumn = grid.columnOf(lastCell)
            val lastRow = grid.rowOf(lastCell)
            val extended = grid.isExtended()
            val allColumns = firstColumn == 0 && lastColumn >= grid.columnCount(false) - 1
            val allRows = firstRow == 0 && lastRow == grid.rowCount() - 1
            if (allColumns) {
                if (allRows) {
                    grid.resize(1, 1)
                    val empty: TreeNode = Empty()
                    grid.setCellAt(0, 0, empty)
                    if (extended) {
                        grid.setExtended(false)
                        grid.extend()
                    }
                    return Pair(copy, empty.findFirstPosition())
                }
                // The row index stays at firstRow because the rows below shift up after each
                // removal.
                for (row in firstRow..lastRow) {
                    grid.removeRow(firstRow)
                }
                if (firstRow < grid.rowCount()) {
                    return Pair(copy, grid.getCellAt(firstRow, 0).findFirstPosition())
                }
                // The removed rows were at the bottom, so the cursor goes to the end of the last
                // cell in the row above.
                val cell = grid.getCellAt(firstRow - 1, grid.columnCount(true) - 1)
                return Pair(copy, cell.findLastPosition())
            }
            if (allRows) {
                for (column in firstColumn..lastColumn) {
                    grid.removeColumn(firstColumn)
                }
                if (firstColumn < grid.columnCount(true)) {
                    return Pair(copy, grid.getCellAt(0, firstColumn).findFirstPosition())
                }
                val cell = grid.getCellAt(grid.rowCount() - 1, firstColumn - 1)
                return Pair(copy, cell.findLastPosition())
            }
            for (row in firstRow..lastRow) {
                for (column in firstColumn..lastColumn) {
                    grid.setCellAt(row, column, Empty())
                }
            }
            val cell = grid.getCellAt(firstRow, firstColumn)
            return Pair(copy, cell.findFirstPosition())
        }

        // Removing every child of a group yields a fresh Empty. Otherwise the selected children
        // are removed, and a lone survivor is unwrapped. The cursor goes to the survivor's end if
        // the removed range came after it, and to its start otherwise. The group itself, not the
        // copy, is returned as the tree.
        if (CellRules.isGroup(ancestor)) {
            val startIndex = CellRules.childIndexOf(ancestor, startNode) ?: return Pair(null, null)
            val endIndex = CellRules.childIndexOf(ancestor, endNode) ?: return Pair(null, null)
            if (startIndex == 0 && endIndex == ancestor.childCount - 1) {
                val empty = Empty()
                return Pair(empty, Cursor(empty, 0))
            }
            for (index in startIndex..endIndex) {
                (ancestor as Group).removeChild(startIndex)
            }
            if (ancestor.childCount == 1) {
                val only = ancestor.getChildAt(0)
                (ancestor as Group).removeChild(0)
                if (startIndex > 0) {
                    return Pair(only, only.findLastPosition())
                }
                return Pair(only, only.findFirstPosition())
            }
            // The cursor goes to the start of the child now at startIndex, or to the end of the
            // previous child when the removed children were last.
            if (startIndex <= ancestor.childCount - 1) {
                val child = (ancestor as Group).elementAt(startIndex)
                return Pair(ancestor, child.findFirstPosition())
            }
            val child = (ancestor as Group).elementAt(startIndex - 1)
            return Pair(ancestor, child.findLastPosition())
        }

        Check.fail("$selection")
        return Pair(copy, null)
    }

    /**
     * Applies the pending Sessions segment if there is one. It returns true only when applySegment
     * returned normally; any Throwable is caught and the result stays false.
     */
    fun flushPending(): Boolean {
        var dst = false
        try {
            if (Sessions.hasPending()) {
                val segment = Sessions.pendingSegment()!!
                Sessions.applySegment(segment)
                dst = true
            }
        } catch (e: Throwable) {
        }

        return dst
    }

    /**
     * True when both marks are at the same node and position, or both are on one placeholder that
     * isFirstInGroup. It is false when either mark is missing or the marks are on different nodes.
     */
    fun isCollapsed(root: TreeNode): Boolean {
        val m = root.root
        val l = m.findMark(Bias.START) ?: return false
        val c = m.findMark(Bias.END) ?: return false
        if (l.node !== c.node) return false
        if (l.pos == c.pos) return true

        if (CellRules.isPlaceholder(l.node)) {
            if ((l.node as Empty).isFirstInGroup()) {
                return true
            }
        }
        return false
    }

    /**
     * True only when START sits at the end of one operand and END at position 0 of the next
     * operand in the same sequence. For a sequence [x, y], that means START at x.maxCursor and END
     * at y position 0.
     */
    fun isMergeable(u: TreeNode): Boolean {
        val l = u.findMark(Bias.START) ?: return false
        val c = u.findMark(Bias.END) ?: return false
        val p1 = l.node.parent
        val p2 = c.node.parent
        if (p1 != p2) return false
        if (!CellRules.isSequence(p1)) return false

        if (p1!!.indexOfChild(l.node) !=
                p1.indexOfChild(c.node) - 1) return false

        if (l.pos != l.node.maxCursor || c.pos != 0) return false
        return true
    }
}
