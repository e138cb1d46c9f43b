/*
 * Pairs a node with a boolean flag, and supports serializing it, copying it and comparing it by
 * both fields. getRootNode walks from the wrapped node through each selectedChild down to the last
 * one, or returns null when the wrapped node is inactive. readObject reads the flag as a boolean
 * from major version 47 on, and for older streams from a Flag name compared with HiPER.
 * writeObject always writes the boolean form.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class NodeWrapper : Serializable {
    var node: Node? = null
        /**
         * The JVM names nodeValue keep this property's accessors from clashing with the explicit
         * getNode and setNode methods.
         */
        @JvmName("nodeValue") get
        @JvmName("nodeValue") set
    var flag: Boolean

    /** True while the node is being typed (not yet evaluated). */
    val isParsing: Boolean
        get() = flag

    constructor(node: Node?, flag: Boolean) {
        this.node = node
        this.flag = flag
    }

    constructor() {
        this.node = null
        this.flag = false
    }

    /**
     * The preserve argument is passed to Node.copy, and a null node stays null.
     */
    constructor(other: NodeWrapper, preserve: Boolean) {
        this.node = if (other.node == null) null else other.node!!.copy(preserve)
        flag = other.flag
    }

    fun getNode(): Node? {
        Messages.warmUp()
        return node
    }

    fun markDirty(n: Node) {
        n.selectOnlyThis()
    }

    fun setNodeFlag(flag: Boolean) {
        node!!.refreshChildren(flag)
    }

    val isSpecialNode: Boolean
        get() {
            return this.node is ExpressionNode2
        }

    fun getRootNode(): Node? {
        Messages.warmUp()
        var prev = getNode()

        // Precondition: node is set, because the !! throws otherwise.
        if (!prev!!.isActive()) {
            return null
        }

        var current: Node? = prev

        // Stops at the first node with no selected child; for root -> a -> b, where b's
        // selectedChild is null, the result is b.
        while (current != null) {
            prev = current

            current = current.selectedChild
        }

        return prev
    }

    fun attachTo(source: Cursor) {
        source.getNode().selectOnlyThis()
        source.getNode().setCursor(source.pos)
    }

    fun setNode(node: Node?) {
        this.node = node
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readObject(`in`: ObjectInputStream, version: ErrorStrings) {
        node = Node.Codec.readState(`in`, version)

        if (version.isAtLeastMajor(47)) {
            this.flag = `in`.readBoolean()
        } else {
            val f = `in`.readUTF()
            this.flag = Flag.valueOf(f) == Flag.HiPER
        }
    }

    @Throws(IOException::class)
    fun writeObject(out: ObjectOutputStream) {
        Node.Codec.writeState(this.node, out)
        out.writeBoolean(this.flag)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is NodeWrapper) {
            return false
        }

        val rb = other
        if (this.flag != rb.flag) {
            return false
        }
        if (this.node != rb.node) {
            return false
        }

        return true
    }

    override fun toString(): String {
        // A null node renders as the text null, since toString is called on a nullable value.
        val txt = getNode().toString()
        if (flag) {
            return txt + ""
        } else {
            return txt
        }
    }

    companion object
}
