/*
 * Models one node in a tree that a cursor moves through, keeping a stored child list with a kind
 * and a dirty flag, marked and frozen flags, START/END attributes, and per-node active and cursor
 * state. The children used for navigation and searches come from the abstract getChildCount and
 * getChildAt, not from the stored list. The active nodes form a chain from the root down through
 * one active child per level, and the cursor sits in the deepest of them. Cursor -1 means none, 0
 * means the start position and 1 means the end position. enterFromLeft, enterFromRight,
 * stepForward and stepBackward move the cursor along that chain and recurse into children.
 * readState and writeState must read and write the fields in the same order, with Codec handling
 * whole nodes.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Java serialization skips the transient parentNode and payload, so a deserialized node has no
 * parent until setParent is called.
 */
abstract class Node : Serializable {

    /**
     * Cleared by both constructors, so every new node or copy starts out detached.
     */
    @Transient
    private var parentNode: Node? = null

    /** Gibt den Parent zurück */
    open fun getParent(): Node? = parentNode

    /** Setzt den Parent */
    open fun setParent(newParent: Node?) {
        // Stores only the upward link and does not add this node to the new parent's children.
        parentNode = newParent
    }

    /**
     * Transient, so its value is lost when the node goes through Java serialization.
     */
    @Transient
    var payload: Any? = null

    // UI/State
    private var cursor: Int = -1
    /**
     * A node can be active with cursor -1 when the cursor sits deeper in an active child.
     */
    private var active: Boolean = false       // Ist dieser Knoten aktiv?

    // === Konstruktor ===
    constructor() {
        // children, kind and dirty have no initializer, so each constructor must assign them. A
        // new node has no stored children and kind x, and is dirty.
        parent = null
        cursor = -1
        active = false
        children = null
        kind = NodeKind.x
        dirty = true
        marked = false
        frozen = false
    }

    // === Konstruktor (Copy) ===
    constructor(other: Node?, copyChildren: Boolean, copyAttributes: Boolean) {
        // A copy never takes over the parent, active flag or cursor, so it starts detached and
        // outside any active chain.
        parent = null
        cursor = -1
        active = false
        // Each stored child is copied with copy(false), so how deep the copy goes depends on the
        // subclass. Without copyChildren, the kind falls back to x and the copy is dirty.
        if (copyChildren) {
            if (other!!.children != null) {
                children = mutableListOf()
                for (child in other.children!!) {
                    children!!.add(child.copy(false))
                }
            } else {
                children = null
            }
            kind = other.getKind()
            dirty = other.dirty
        } else {
            children = null
            kind = NodeKind.x
            dirty = true
        }
        // other must not be null on this path. marked and frozen are copied in every case.
        marked = other!!.marked
        frozen = other.frozen
        // New Attribute objects are built, so a later setAttribute on the copy leaves the
        // original's values unchanged.
        if (copyAttributes && other.attributes != null) {
            attributes = mutableListOf()
            for (attr in other.attributes!!) {
                attributes!!.add(Attribute(attr.key, attr.value))
            }
        } else {
            attributes = null
        }
    }

    /**
     * null means no stored list. An empty list still counts as present for areChildrenMarked.
     */
    private var children: MutableList<Node>?

    private var kind: NodeKind

    /**
     * When true, the stored children count as stale, and writeState then leaves them out.
     */
    private var dirty: Boolean
    /**
     * Read through areChildrenMarked to decide whether refreshChildren keeps a node clean.
     */
    private var marked: Boolean


    /**
     * Set, copied and serialized here, but no navigation method reads it.
     */
    private var frozen: Boolean

    /**
     * Holds key/value pairs such as START and END. Each value is used as a cursor position by
     * findMark.
     */
    private var attributes: MutableList<Attribute>? = null

    /**
     * The child count for navigation, marks and activity. It can differ from getChildListSize.
     */
    abstract fun getChildCount(): Int

    /** Liefert das Kind am gegebenen Index */
    abstract fun getChildAt(index: Int): Node

    /** Liefert das Kind am gegebenen Index */
    fun childAt(index: Int): Node = getChildAt(index)

    /** Ersetzt das Kind am gegebenen Index */
    abstract fun insertChild(index: Int, child: Node)

    /** Ersetzt das Kind am gegebenen Index */
    fun setChildAt(index: Int, child: Node) = insertChild(index, child)

    /** Gespeichertes Kind am Index, oder null wenn nicht vorhanden */
    fun getChild(i: Int): Node? {
        // Any index at or past the stored size, or a missing list, gives null instead of throwing.
        return if (children != null && children!!.size > i) {
            children!![i]
        } else {
            null
        }
    }

    /**
     * null both when no list is stored and when the list is empty.
     */
    fun getFirstChild(): Node?=getChild(0)

    /** Anzahl der gespeicherten Kinder */
    fun getChildListSize(): Int {
        // Reads the field once into a local so the null check and size read see the same list.
        val list = children
        if (list != null) {
            return list.size
        }
        return 0
    }


    /** Gibt alle Kinder zurück */
    fun getChildren(): MutableList<Node>? = children

    /**
     * Unlike setSingleChild and setKind, this leaves kind and dirty unchanged.
     */
    fun setChildren(newChildren: MutableList<Node>?) {
        children = newChildren
    }

    fun isDirty(): Boolean = dirty

    fun setDirty(value: Boolean) {
        dirty = value
    }

    fun isMarked(): Boolean = marked

    fun setMarked(value: Boolean) {
        marked = value
    }

    fun isFrozen(): Boolean = frozen

    fun setFrozen(value: Boolean) {
        frozen = value
    }

    /**
     * The kind decides whether the stored children are kept, as setKind shows.
     */
    fun getKind(): NodeKind = kind

    /**
     * Only kind x keeps a stored list. setKind(x) keeps it, and any other kind drops it.
     */
    fun setKind(newKind: NodeKind) {
        kind = newKind
        if (newKind !== NodeKind.x) {
            children = null
        }
        // Setting a kind always counts as a fresh state, even when the list was dropped.
        dirty = false
    }

    /**
     * Gives the same shape that readState builds for the older single-child format: one child,
     * kind x, not dirty.
     */
    fun setSingleChild(child: Node) {
        children = mutableListOf(child)
        kind = NodeKind.x
        dirty = false
    }

    open fun isEditable(): Boolean = false

    /**
     * Compares by identity, so an equal but distinct node gives -1. The search is linear over
     * childAt.
     */
    fun indexOfChild(child: Node): Int {
        for (i in 0 until getChildCount()) {
            if (childAt(i) === child) {
                return i
            }
        }
        return -1
    }

    // === Copy & Equality ===

    abstract fun copy(kopiereKinder: Boolean = false, includeMarks: Boolean = false): Node
    abstract fun isInsertable(newText: Node): Boolean
    abstract fun tryMerge(other: Node, algo: Comparison): Boolean
    /**
     * Two nodes count as equal when their attribute lists are equal. Children, kind and flags are
     * not compared, so two nodes without attributes are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other == null) {
            return false
        }
        return attributes == (other as Node).attributes
    }

    /**
     * The stored list is shared, not copied, so later changes to it show in both nodes.
     * Attributes, marked and frozen are left as they were.
     */
    open fun copyFrom(other: Node?) {
        if (other == null) {
            Verify.fail()
        }
        children = other!!.children
        kind = other.getKind()
        dirty = other.dirty
    }



    /**
     * Built from the marked flag, a cursor other than -1 and each attribute value. Only START and
     * END keys are accepted, and any other key goes to Verify.fail.
     */
    fun getStateText(): String {
        val sb = StringBuilder()
        if (isMarked()) sb.append("")
        if (cursor != -1) sb.append("").append(cursor).append("")
        val list = attributes
        if (list != null) {
            for (a in list) {
                when (a.key) {
                    ArgKey.START -> sb.append("").append(a.value).append("")
                    ArgKey.END -> sb.append("").append(a.value).append("")
                    else -> Verify.fail(ComplexOps.decodeString(""))
                }
            }
        }
        return sb.toString()
    }

    /**
     * Precondition: this node is active. The node's own start position wins, and clearing the
     * active child chain leaves only this node holding the cursor. Otherwise the cursor descends
     * into the first child, and if there is none it lands on the end position. With no positions
     * at all nothing changes.
     */
    open fun enterFromLeft() {
        Verify.isTrue(isActive())
        if (hasStartPosition()) {
            val activeChild = getActiveChild()
            if (activeChild != null) activeChild.clearActiveRecursive()
            cursor = 0
            return
        }
        if (getChildCount() > 0) {
            val c0 = childAt(0)
            c0.activateSelfAndAncestors()
            c0.enterFromLeft()
            return
        }
        if (hasEndPosition()) {
            cursor = 1
            return
        }
    }

    /**
     * Mirrors enterFromLeft: the end position first, then the last child, then the start position.
     */
    open fun enterFromRight() {
        Verify.isTrue(isActive())
        if (hasEndPosition()) {
            val activeChild = getActiveChild()
            if (activeChild != null) activeChild.clearActiveRecursive()
            cursor = 1
            return
        }
        if (getChildCount() > 0) {
            val last = childAt(getChildCount() - 1)
            last.activateSelfAndAncestors()
            last.enterFromRight()
            return
        }
        if (hasStartPosition()) {
            cursor = 0
            return
        }
    }

    /**
     * Returns false when the cursor cannot move right inside this node, so the caller can move on.
     * The parameter d is passed down unchanged.
     */
    open fun stepForward(d: BufferSign?): Boolean {
        Verify.isTrue(isActive())
        // The end position is the last place in this node.
        if (cursor == 1) {
            return false
        }
        // From the start position the cursor goes into the first child, or else straight to the
        // end position.
        if (cursor == 0) {
            cursor = -1
            if (getChildCount() > 0) {
                val c0 = childAt(0)
                c0.activateSelfAndAncestors()
                c0.enterFromLeft()
                return true
            }
            if (hasEndPosition()) {
                cursor = 1
                return true
            }
            return false
        }
        // With cursor -1 an active child must exist, or the !! fails. The step is first delegated
        // to that child.
        val activeChild = getActiveChild()
        if (!activeChild!!.stepForward(d)) {
            // Das aktive Kind ist an seinem Ende angekommen
            val idx = indexOfChild(activeChild)
            // When the last child is exhausted, the cursor moves to this node's end position if
            // there is one. Otherwise the method returns false and the child stays active.
            if (idx == getChildCount() - 1) {
                if (hasEndPosition()) {
                    activeChild.clearActiveRecursive()
                    cursor = 1
                    return true
                }
                return false

            }
            // With three children and child 1 at its end, child 1's chain is cleared and child 2
            // is activated and entered from the left.
            activeChild.clearActiveRecursive()
            val next = childAt(idx + 1)
            next.activateSelfAndAncestors()
            next.enterFromLeft()
        }
        return true
    }

    /**
     * Mirrors stepForward: the start position is the first place, and exhausted children hand over
     * to the previous sibling.
     */
    open fun stepBackward(d: BufferSign?): Boolean {
        Verify.isTrue(isActive())
        if (cursor == 0) {
            return false
        }
        if (cursor == 1) {
            cursor = -1
            if (getChildCount() > 0) {
                val post = childAt(getChildCount() - 1)
                post.activateSelfAndAncestors()
                post.enterFromRight()
                return true
            }
            if (hasStartPosition()) {
                cursor = 0
                return true
            }
            return false
        }
        val activeChild = getActiveChild()
        if (!activeChild!!.stepBackward(d)) {
            // Das aktive Kind ist an seinem Anfang angekommen
            val idx = indexOfChild(activeChild)
            // When the first child is exhausted, the cursor moves to the start position, or the
            // method returns false with the child still active.
            if (idx == 0) {
                if (hasStartPosition()) {
                    activeChild.clearActiveRecursive()
                    cursor = 0
                    return true
                }
                return false
            }
            activeChild.clearActiveRecursive()
            val prev = childAt(idx - 1)
            prev.activateSelfAndAncestors()
            prev.enterFromRight()
        }
        return true
    }

    /**
     * Findet die erste mögliche Position innerhalb dieses Knotens oder seiner Kinder.
     */
    open fun findFirstPosition(): CursorPointer? {
        if (hasStartPosition()) {
            return CursorPointer(this, 0)
        }
        if (getChildCount() > 0) {
            return childAt(0).findFirstPosition()
        }
        if (hasEndPosition()) {
            return CursorPointer(this, 1)
        }
        return null
    }

    /**
     * Findet die letzte mögliche Position innerhalb dieses Knotens oder seiner Kinder.
     */
    open fun findLastPosition(): CursorPointer? {
        if (hasEndPosition()) {
            return CursorPointer(this, 1)
        }
        if (getChildCount() > 0) {
            return childAt(getChildCount() - 1).findLastPosition()
        }
        if (hasStartPosition()) {
            return CursorPointer(this, 0)
        }
        return null
    }

    /** Erste Position mit dem gegebenen Attributschlüssel (Tiefensuche) */
    fun findMark(rank: ArgKey): CursorPointer? {
        val list = attributes
        if (list != null) {
            for (a in list) {
                if (a.key == rank) {
                    return CursorPointer(this, a.value)
                }
            }
        }
        for (i in 0 until getChildCount()) {
            val markedNode = childAt(i).findMark(rank)
            if (markedNode != null) {
                return markedNode
            }
        }
        return null
    }

    /**
     * When both marks exist and are equal, the result is just m. Otherwise m true with any mark
     * present gives true. With m false, a START mark that is not this node's end position, or an
     * END mark that is not its start position, gives true.
     */
    fun hasConflict(m: Boolean): Boolean {
        val start = findMark(ArgKey.START)
        val end = findMark(ArgKey.END)
        if (start != null && start.equals(end)) {
            return m
        }
        if (start != null && (m || !containsEndPosition(start))) {
            return true
        }
        if (end != null && (m || !containsStartPosition(end))) {
            return true
        }
        return false
    }

    /**
     * The base class has no own positions, so navigation and position checks fall through to the
     * children.
     */
    open fun hasStartPosition(): Boolean = false
    open fun hasEndPosition(): Boolean = false
    /**
     * Prüft rekursiv, ob eine Startposition an der übergebenen Cursor-Position liegt.
     */
    open fun containsStartPosition(cursor: CursorPointer): Boolean {
        if (hasStartPosition()) {
            return cursor.node === this && cursor.pos == 0
        }
        if (getChildCount() > 0) {
            return childAt(0).containsStartPosition(cursor) // Prüfe nur erstes Kind weiter
        }
        return false
    }

    /**
     * The upper bound enforced by setCursor and compared by canStart.
     */
    abstract fun getMaxCursor(): Int

    /**
     * Prüft rekursiv, ob eine Endposition an der übergebenen Cursor-Position liegt.
     */
    open fun containsEndPosition(cursor: CursorPointer): Boolean {
        if (hasEndPosition()) {
            // Diese Node hat eine Endposition
            return cursor.node === this && cursor.pos == 1
        }
        if (getChildCount() > 0) {
            // Position könnte im letzten Kind liegen
            return childAt(getChildCount() - 1).containsEndPosition(cursor)
        }
        // Keine Endposition und keine Kinder
        return false
    }

    /** Sind alle gespeicherten Kinder markiert? */
    fun areChildrenMarked(): Boolean {
        // A missing list gives false, but an empty list gives true because the loop never runs.
        if (children == null) {
            return false
        }
        for (n in children!!) {
            if (!n.marked) {
                return false
            }
        }
        return true
    }

    /** Liegen Start- und Endmarkierung genau am Anfang bzw. Ende dieses (nicht obersten) Knotens? */
    fun isMoveable(): Boolean {
        if (parent == null) {
            return false
        }
        val start = findMark(ArgKey.START)
        if (start == null) {
            return false
        } else {
            val end = findMark(ArgKey.END)
            if (end == null) {
                return false
            } else {
                if (containsStartPosition(start)) {
                    if (containsEndPosition(end)) {
                        return true
                    }
                    return false
                }
                return false
            }
        }
    }

    /**
     * A cursor of -1 never equals a non-negative maximum, so an inactive position gives false.
     */
    open fun canStart(): Boolean = getCursor() == getMaxCursor()

    /**
     * The node turns dirty unless neuerTag is true and every child in an existing stored list is
     * marked. The method never clears dirty. messung is not passed on, so children get its default
     * of false.
     */
    open fun refreshChildren(neuerTag: Boolean, teste: Boolean = true, messung: Boolean = false) {
        if (!neuerTag || children == null || !areChildrenMarked()) {
            dirty = true
        }
        for (i in 0 until getChildCount()) {
            childAt(i).refreshChildren(neuerTag, teste)
        }
    }

    abstract fun applyEdit(e: Edit?)
    abstract fun getDisplayText(): String

    /** Ist dieser Knoten aktiv? */
    fun isActive(): Boolean = active

    /** Gibt das erste aktive Kind zurück */
    fun getActiveChild(): Node? {
        // Returns the first active child, or null when no child is active.
        val index = getActiveChildIndex()
        return if (index == -1) null else childAt(index)
    }

    /** Sucht aktiven Index, oder -1 */
    fun getActiveChildIndex(): Int {
        // Scans in index order, so if several children are active the lowest index wins.
        for (i in 0 until getChildCount()) {
            if (childAt(i).active) return i
        }
        return -1
    }

    /** Wählt diesen Knoten ein (setzt Elternkette aktiv) */
    fun activateSelfAndAncestors() {
        var current: Node? = this
        while (current != null) {
            current.cursor = -1
            current.active = true
            current = current.parent
        }
    }

    /** Liegt der Cursor am Anfang? */
    open fun isStartActive(): Boolean {
        // Follows the first-child chain, and every node on the way must be active.
        if (hasStartPosition()) {
            return isActive() && cursor == 0
        }
        if (getChildCount() > 0) {
            val c = childAt(0)
            return c.isActive() && c.isStartActive()
        }
        return false
    }

    /** Liegt der Cursor am Ende? */
    open fun isEndActive(): Boolean {
        if (hasEndPosition()) {
            return isActive() && cursor == 1
        }
        if (getChildCount() > 0) {
            val c = childAt(getChildCount() - 1)
            return c.isActive() && c.isEndActive()
        }
        return false
    }

    /** Gibt es einen tieferliegenden aktiven Knoten? */
    open fun hasActiveDescendant(): Boolean {
        // In this class the recursion gives true only where a subclass override does, since a node
        // without children gives false.
        var f = false
        for (i in 0 until getChildCount()) {
            if (childAt(i).hasActiveDescendant()) f = true
        }
        return f
    }

    fun getCursor(): Int = cursor

    /** Setzt Cursor (nur wenn aktiv) */
    open fun setCursor(c: Int) {
        // Preconditions: the node is active and 0 <= c <= getMaxCursor().
        Verify.isTrue(isActive())
        Verify.isTrue(c >= 0, "" + c)
        if (c > this.getMaxCursor()) {
            Verify.isTrue(c <= this.getMaxCursor())
        }
        this.cursor = c
    }

    /** Verschiebt den Cursor um den gegebenen Betrag */
    fun shiftCursor(delta: Int) {
        // No range or activity check, so the caller must keep the result valid.
        cursor += delta
    }

    /** Setzt diesen Knoten und die aktive Kette darunter inaktiv */
    fun clearActiveRecursive() {
        // The active flag is cleared before getActiveChild runs on the children, walking down one
        // active child per level. Other active siblings stay active.
        var temp: Node? = this
        while (temp != null) {
            temp.cursor = -1
            temp.active = false
            temp = temp.getActiveChild()
        }
    }

    /** Wählt diesen Knoten aus (vorherige Auswahl im Baum wird aufgehoben). */
    fun selectThis() {
        // The old chain is cleared only when the root is active. The selected node ends with
        // cursor -1, so a later enter call places the cursor.
        val top: Node = getRootNode()
        if (top.active) top.clearActiveRecursive()
        activateSelfAndAncestors()
    }

    /** Ist an der aktuellen Cursor-Position? */
    fun isActiveAtCursor(): Boolean = active && cursor != -1

    /** The top node of the tree (see [getRootNode]). */
    val root: Node
        get() = getRootNode()

    /**
     * A node without a parent is its own root.
     */
    fun getRootNode(): Node {
        var root: Node = this
        while (root.parent != null) {
            root = root.parent!!
        }
        return root
    }

    /** Tiefster Knoten der aktiven Kette, oder null wenn dieser Knoten nicht aktiv ist */
    fun getDeepestActive(): Node? {
        // Returns null when this node is inactive. Otherwise it follows first active children
        // until none is left.
        Diagnostics.checkpoint()
        if (!active) return null
        var current: Node? = this
        var deepest: Node = this
        while (current != null) {
            deepest = current
            current = current.getActiveChild()
        }
        return deepest
    }

    /** Indizes der letzten Kinder, die die Start- bzw. Endmarkierung enthalten (-1 wenn keines) */
    fun findMarkedStartAndEnd(): Pair<Int, Int> {
        // Later children overwrite earlier ones, so START marks in children 0 and 2 give start =
        // 2. Searches cover whole subtrees.
        var start = -1
        var end = -1
        for (i in 0 until getChildCount()) {
            val markedNode = childAt(i)
            if (markedNode.findMark(ArgKey.START) != null) start = i
            if (markedNode.findMark(ArgKey.END) != null) end = i
        }
        return Pair(start, end)
    }

    /**
     * Returns the first attribute with this key, or null.
     */
    fun getAttribute(key: ArgKey): Attribute? {
        if (attributes == null) return null
        for (a in attributes!!) {
            if (a.key == key) return a
        }
        return null
    }

    /** Aktualisiere Attribut eines gegebenen schlüssels */
    fun setAttribute(key: ArgKey, value: Int) {
        // An existing entry is updated in place, so each key keeps one entry. The list is created
        // lazily on the first add.
        val attr = getAttribute(key)
        if (attr != null) {
            attr.value = value
            return
        }
        val newAttr = Attribute(key, value)
        if (attributes == null) {
            attributes = mutableListOf()
        }
        attributes!!.add(newAttr)
    }

    /** Entfernt das Attribut mit dem gegebenen Schlüssel */
    fun removeAttribute(key: ArgKey): Boolean {
        // Removes only the first match, and returns right after removeAt so the index loop never
        // runs past the changed list.
        if (attributes == null) return false
        for (i in attributes!!.indices) {
            if (attributes!![i].key == key) {
                attributes!!.removeAt(i)
                return true
            }
        }
        return false
    }

    /** Hilfsmethode */
    fun copyAttributesFrom(other: Node) {
        // A source without attributes leaves this node with null, not an empty list. Otherwise the
        // values are copied into new Attribute objects.
        if (other.attributes == null) {
            attributes = null
            return
        }
        if (attributes == null) {
            attributes = mutableListOf()
        } else {
            attributes!!.clear()
        }
        for (a in other.attributes!!) {
            attributes!!.add(Attribute(a.key, a.value))
        }
    }

    /** Trägt dieser Knoten oder ein Nachfahre eine Start- oder Endmarkierung? */
    fun hasAnyAttribute(): Boolean {
        // Only START and END count, checked on this node first and then on each subtree.
        if (getAttribute(ArgKey.START) != null) {
            return true
        }
        if (getAttribute(ArgKey.END) != null) {
            return true
        }
        for (i in 0 until getChildCount()) {
            if (childAt(i).hasAnyAttribute()) return true
        }
        return false
    }

    /**
     * A hook with no effect in this class.
     */
    open fun onAttach(newParent: Node) {}

    @Throws(IOException::class, ClassNotFoundException::class)
    open fun readState(dis: ObjectInputStream, ver: Version?) {
        active = dis.readBoolean()
        cursor = dis.readInt()
        dirty = dis.readBoolean()
        // From major 47 the list is present only for a clean node. Older streams hold a single
        // nullable node, which is wrapped in a one-element list.
        children = if (ver!!.isAtLeastMajor(47)) {
            if (!dirty) Codec.readNodeList(dis, ver) else null
        } else {
            // Ältere Formate speichern höchstens ein einzelnes Kind
            val child = Codec.readNode(dis, ver)
            if (child != null) ExpressionSimplifier2.CellRules.singletonList(child) else null
        }
        // NodeKind.valueOf throws IllegalArgumentException for a name that is not a constant.
        kind = NodeKind.valueOf(dis.readUTF())
        // Streams below major 40 or 56 lack these flags, so the node keeps its current marked or
        // frozen value.
        if (ver.isAtLeastMajor(40)) {
            marked = dis.readBoolean()
        }
        if (ver.isAtLeastMajor(56)) {
            frozen = dis.readBoolean()
        }
    }

    @Throws(IOException::class)
    open fun writeState(oos: ObjectOutputStream) {
        oos.writeBoolean(active)
        oos.writeInt(cursor)
        oos.writeBoolean(dirty)
        if (!dirty) Codec.writeNodeList(children, oos)
        oos.writeUTF(kind.name)
        oos.writeBoolean(marked)
        oos.writeBoolean(frozen)
    }

    /** Markiert diesen Knoten und alle Vorfahren als veraltet */
    fun markDirty() = markDirtyUp()

    /** Markiert diesen Knoten und alle Vorfahren als veraltet */
    open fun markDirtyUp() {
        // Walks the parent chain so every ancestor becomes dirty too.
        var current: Node? = this
        while (current != null) {
            current.dirty = true
            current = current.parent
        }
    }

    /**
     * True when this node holds the cursor. Otherwise the parent must be a sequence, which the
     * cast to ExpressionChain relies on, and a neighbour must hold the cursor at the shared edge
     * with a CONCAT operator between them.
     */
    fun isJoinable(): Boolean {
        if (isActiveAtCursor()) return true
        if (ExpressionSimplifier2.CellRules.isSequence(this.parent)) {
            val parent = this.parent as ExpressionChain?
            val operatorIndex = this.parent!!.indexOfChild(this)
            // For this node at index 2: child 1 has its cursor at its maximum and getOperator(1)
            // is CONCAT.
            if (operatorIndex > 0) {
                if (parent!!.childAt(operatorIndex - 1).isActiveAtCursor()) {
                    if (parent.getOperator(operatorIndex - 1) === ActionType2.CONCAT) {
                        val expression = parent.childAt(operatorIndex - 1)
                        if (expression.getCursor() == expression.getMaxCursor()) {
                            return true
                        }
                    }
                }
            }
            // The next sibling must have its cursor at 0, and the operator sits at this node's own
            // index.
            if (operatorIndex < parent!!.getChildCount() - 1) {
                if (parent.childAt(operatorIndex + 1).isActiveAtCursor()) {
                    if (parent.getOperator(operatorIndex) === ActionType2.CONCAT) {
                        if (parent.childAt(operatorIndex + 1).getCursor() == 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /** Hat kein Kind ohne gespeicherte Kinder dieselbe Art wie dieser Knoten? */
    fun isKindDistinct(): Boolean {
        if (getFirstChild() != null) {
            return false
        }
        val count = getChildCount()
        if (count == 0) {
            return true
        }
        for (i in 0 until count) {
            val child = childAt(i)
            if (child.getFirstChild() == null && child.getKind() == kind) {
                return false
            }
        }
        return true
    }

    /** Ist dieser Knoten eingeschaltet? */
    open fun isEnabled(): Boolean = true

    /** Steht der Cursor am Ende dieses Knotens? */
    open fun isCursorAtEnd(): Boolean = isEndActive()

    /** Betritt den Knoten von links (wie [enterFromLeft]) */
    fun enterFromStart() = enterFromLeft()

    /** Betritt den Knoten von rechts (wie [enterFromRight]) */
    fun enterFromEnd() = enterFromRight()

    /** Cursor einen Schritt nach links (wie [stepBackward]) */
    fun moveCursorLeft(notation: BufferSign?): Boolean = stepBackward(notation)

    /** Cursor einen Schritt nach rechts (wie [stepForward]) */
    fun moveCursorRight(notation: BufferSign?): Boolean = stepForward(notation)

    /** Liegt die Position am Anfang dieses Knotens? (wie [containsStartPosition]) */
    fun isFirstPosition(position: CursorPointer): Boolean = containsStartPosition(position)

    /** Liegt die Position am Ende dieses Knotens? (wie [containsEndPosition]) */
    fun isLastPosition(position: CursorPointer): Boolean = containsEndPosition(position)

    /** Gleichwertig in der gegebenen Vergleichsart? (wie [tryMerge]) */
    fun isEquivalent(other: Node, compareMode: Comparison): Boolean = tryMerge(other, compareMode)

    /** Setzt den Veraltet-Zustand; mit [up] auch für alle Vorfahren */
    open fun markDirty(dirty: Boolean, up: Boolean, external: Boolean) {
        // Only dirty together with up propagates to the ancestors. Clearing dirty touches this
        // node alone, and external is not read here.
        if (up && dirty) {
            markDirtyUp()
        } else {
            setDirty(dirty)
        }
    }

    /** Zustandstext dieses Knotens für [toString] */
    open fun describe(): String = getStateText()

    /** Liest und schreibt Knoten samt ihrem Typnamen (über [NodeSerializer]). */
    object Codec {
        // A single instance used by every call through Codec.
        private val nodes = NodeSerializer()

        @Throws(IOException::class)
        fun writeNode(node: Node?, out: ObjectOutputStream) = nodes.writeNode(node, out)

        @Throws(IOException::class, ClassNotFoundException::class)
        fun readNode(inp: ObjectInputStream, ver: Version?): Node? = nodes.readNode(inp, ver)

        @Throws(IOException::class)
        fun writeState(node: Node?, out: ObjectOutputStream) = nodes.writeNode(node, out)

        @Throws(IOException::class, ClassNotFoundException::class)
        fun readState(inp: ObjectInputStream, ver: Version?): Node? = nodes.readNode(inp, ver)

        @Throws(IOException::class)
        fun writeNodeList(list: MutableList<Node>?, out: ObjectOutputStream) = nodes.writeNodeList(list, out)

        // The version must not be null.
        @Throws(IOException::class, ClassNotFoundException::class)
        fun readNodeList(inp: ObjectInputStream, ver: Version?): MutableList<Node>? = nodes.readNodeList(inp, ver!!)

        @Throws(IOException::class)
        fun writeList(list: MutableList<Node>?, out: ObjectOutputStream) = nodes.writeNodeList(list, out)

        @Throws(IOException::class, ClassNotFoundException::class)
        fun readList(inp: ObjectInputStream, ver: Version?): MutableList<Node>? = nodes.readNodeList(inp, ver!!)
    }

    /**
     * serializer refers to the Codec object itself, so Node.serializer and Node.Codec are one and
     * the same.
     */
    companion object {
        /** Liest und schreibt Knoten */
        @JvmField
        val serializer: Codec = Codec
    }
}
