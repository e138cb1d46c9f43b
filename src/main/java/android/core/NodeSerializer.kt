package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Serializes and deserializes nodes.
 *
 * Each node is prefixed with a type-name string so that the deserializer
 * can recreate the concrete node through [NodeTypeRegistry].
 */
class NodeSerializer {

    /** Writes a single node to [out]. */
    @Throws(IOException::class)
    fun writeNode(obj: Node?, out: ObjectOutputStream) {
        out.writeBoolean(obj != null)
        if (obj != null) {
            out.writeUTF(obj.displayText!!)
            obj.writeState(out)
        }
    }

    /** Reads a single node from [inp]. */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readNode(inp: ObjectInputStream, errorStrings: ErrorStrings?): Node? {
        if (!inp.readBoolean()) {
            return null
        }
        val name = inp.readUTF()!!
        val node = NodeTypeRegistry.createNode(name)
            ?: throw IOException("" + name + "")
        node.readState(inp, errorStrings)
        return node
    }

    /** Writes a list of nodes to [out]. */
    @Throws(IOException::class)
    fun writeNodeList(list: MutableList<Node>?, out: ObjectOutputStream) {
        val n = Calculator.CellRules.listSize(list)
        out.writeInt(n)
        for (i in 0 until n) {
            writeNode(list!![i], out)
        }
    }

    /** Reads a list of nodes from [inp]. Returns `null` if count ≤ 0. */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readNodeList(inp: ObjectInputStream, errorStrings: ErrorStrings): MutableList<Node>? {
        val n = inp.readInt()
        if (n <= 0) {
            return null
        }
        val list = ArrayList<Node>()
        for (i in 0 until n) {
            list.add(readNode(inp, errorStrings)!!)
        }
        return list
    }

}
