/*
 * Holds one history entry: its result nodes, status, kind, an optional wrapped node, an optional
 * flag, a base and a creation date, plus isDirty and index. readState reads the fields in the same
 * order writeState writes them, and it has branches for older stream versions. matchesState
 * compares content through strict merges, while equals and hashCode cover every field, including
 * isDirty and index.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.text.ParseException
import java.util.Date

class HistoryItem() : Serializable {
    var items: List<TreeNode>? = null
        private set
    var status: ErrorCode = ErrorCode.NONE
        private set
    var kind: Alignment? = null
        private set
    var extra: NodeWrapper? = null
        private set
    var flag: kotlin.Boolean? = null
        private set
    var base: NumberBase? = null
        private set
    var createdAt: Date? = null
        private set
    var isDirty = false
    var index = 0

    /**
     * Entries built this way start with isDirty false and index -1.
     */
    constructor(
        items: List<TreeNode>?,
        status: ErrorCode,
        kind: Alignment?,
        extra: NodeWrapper?,
        flag: kotlin.Boolean?,
        base: NumberBase?,
        createdAt: Date?
    ) : this() {
        val defaultStatus = ErrorCode.GENERAL
        this.items = items
        this.status = status
        this.kind = kind
        this.extra = extra
        this.flag = flag
        this.base = base
        this.createdAt = createdAt
        this.isDirty = false
        this.index = -1
    }

    /**
     * The result is derived from items on every call; nothing is cached.
     */
    fun getResult(): TreeNode? {
        return Calculator.CellRules.resultOf(this.items)
    }

    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    fun readState(stream: ObjectInputStream, version: Version) {
        // From version 47 a list is stored. Older streams hold one node, which is wrapped in a
        // one-element list, or null, which stays null.
        if (version.isAtLeastMajor(47)) {
            this.items = TreeNode.serializer.readList(stream, version)
        } else {
            val node = TreeNode.serializer.readNode(stream, version)
            if (node != null) {
                val list = ArrayList<TreeNode>()
                this.items = list
                list.add(node)
            } else {
                this.items = null as List<TreeNode>?
            }
        }
        // After the items come the kind, then a presence boolean before each of base and extra,
        // the same order writeState uses.
        this.kind = Alignment.valueOf(stream.readUTF())
        if (stream.readBoolean()) {
            this.base = NumberBase.valueOf(stream.readUTF())
        } else {
            this.base = null
        }
        if (stream.readBoolean()) {
            val wrapper = NodeWrapper()
            this.extra = wrapper
            wrapper.readObject(stream, version)
        } else {
            this.extra = null
        }
        // From version 55 the flag and date use the optional-value helpers; older streams store
        // them as serialized objects.
        if (version.isAtLeastMajor(55)) {
            this.flag = Messages.readOptionalBoolean(stream)
            this.createdAt = Messages.readOptionalDate(stream)
        } else {
            this.flag = stream.readObject() as kotlin.Boolean?
            this.createdAt = stream.readObject() as Date?
        }
        // Streams before version 55 hold no status, so NONE is used.
        if (version.isAtLeastMajor(55)) {
            this.status = ErrorCode.valueOf(stream.readUTF())
        } else {
            this.status = ErrorCode.NONE
        }
    }

    @Throws(IOException::class)
    fun writeState(stream: ObjectOutputStream) {
        // Only the version 55 layout is written, with items as a list, so the stream must be read
        // back with a version of 55 or above.
        TreeNode.serializer.writeList(this.items?.toMutableList(), stream)
        stream.writeUTF(this.kind?.name ?: TextDecoder.decode(""))
        // Each optional value is preceded by a presence boolean so that readState knows whether to
        // read it.
        stream.writeBoolean(this.base != null)
        this.base?.let { stream.writeUTF(it.name) }
        stream.writeBoolean(this.extra != null)
        this.extra?.writeObject(stream)
        Messages.writeOptionalBoolean(stream, this.flag)
        Messages.writeOptionalDate(stream, this.createdAt)
        stream.writeUTF(this.status.name)
    }

    /**
     * Returns false at the first mismatch. Status and the presence of extra are checked first,
     * then extra by strict merge, then items, which must both be null or have the same length and
     * merge pairwise by position.
     */
    fun matchesState(list: List<TreeNode>?, state: ErrorCode, nodeWrapper: NodeWrapper?): Boolean {
        if (this.status != state || (this.extra == null) != (nodeWrapper == null)) {
            return false
        }
        this.extra?.let {
            // Both wrapped nodes must be non-null here, or the !! throws.
            val first = it.getNode()!!
            val second = nodeWrapper!!.getNode()!!
            if (!first.tryMerge(second, Comparison.STRICT)) {
                return false
            }
        }
        if ((this.items == null) != (list == null)) {
            return false
        }
        list?.let {
            val size = it.size
            val own = this.items!!
            if (size != own.size) {
                return false
            }
            var i = 0
            while (i < size) {
                val first = own[i]
                val second = it[i]
                if (!first.tryMerge(second, Comparison.STRICT)) {
                    return false
                }
                i++
            }
        }
        return true
    }

    /**
     * isDirty and index take part, so two entries with the same content but different positions
     * are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is HistoryItem
            && this.items == other.items
            && this.status == other.status
            && this.kind == other.kind
            && this.extra == other.extra
            && this.base == other.base
            && this.flag == other.flag
            && this.createdAt == other.createdAt
            && this.isDirty == other.isDirty
            && this.index == other.index)
    }

    override fun hashCode(): Int {
        // Nullable fields hash as 0 when null, through Kotlin's Any?.hashCode().
        return ((((((((this.items.hashCode() * 31 + this.status.hashCode()) * 31 + this.kind.hashCode()) * 31 +
            this.extra.hashCode()) * 31 + this.base.hashCode()) * 31 + this.flag.hashCode()) * 31 +
            this.createdAt.hashCode()) * 31 + this.isDirty.hashCode()) * 31 + this.index)
    }

    companion object
}
