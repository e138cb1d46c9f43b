/*
 * Holds an entry as two nodes plus four optional enum settings. One constructor fills the first
 * node with its kind and mode, and another fills the second node with its category and flag.
 * Records are compared and hashed by all six fields and copied field by field. They are written to
 * and read from object streams in one fixed order, which both directions must keep.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class NodeRecord {
    var first: Node? = null
    var kind: ValueKind? = null
    var mode: Mode? = null
    var second: Node? = null
    var category: Policy? = null
    var flag: Filter? = null

    constructor() {
        first = null
        kind = null
        mode = null
        second = null
        category = null
        flag = null
    }

    constructor(second: Node?, category: Policy?, flag: Filter?) {
        first = null
        kind = null
        mode = null
        this.second = second
        this.category = category
        this.flag = flag
    }

    constructor(first: Node?, kind: ValueKind?, mode: Mode?) {
        this.first = first
        this.kind = kind
        this.mode = mode
        second = null
        category = null
        flag = null
    }

    constructor(source: NodeRecord) {
        copyFrom(source)
    }

    /**
     * Assigns the same references, so both records share the Node objects; a null source fails on
     * the non-null assertion.
     */
    fun copyFrom(source: NodeRecord?) {
        first = source!!.first
        kind = source.kind
        mode = source.mode
        second = source.second
        category = source.category
        flag = source.flag
    }

    /**
     * Reads the fields in exactly the order writeToStream writes them: first node, kind, mode,
     * second node, category, flag. Both nodes go through the shared Node serializer.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readFromStream(stream: ObjectInputStream, strings: ErrorStrings?) {
        val nodeSerializer = Node.serializer
        first = nodeSerializer.readNode(stream, strings)
        // Each enum is preceded by a presence boolean and, when present, is stored by its constant
        // name, so renaming a constant makes older streams fail in valueOf.
        kind = if (stream.readBoolean()) {
            ValueKind.valueOf(stream.readUTF())
        } else {
            null
        }
        mode = if (stream.readBoolean()) {
            Mode.valueOf(stream.readUTF())
        } else {
            null
        }
        second = nodeSerializer.readNode(stream, strings)
        category = if (stream.readBoolean()) {
            Policy.valueOf(stream.readUTF())
        } else {
            null
        }
        flag = if (stream.readBoolean()) {
            Filter.valueOf(stream.readUTF())
        } else {
            null
        }
    }

    @Throws(IOException::class)
    fun writeToStream(stream: ObjectOutputStream) {
        val nodeSerializer = Node.serializer
        nodeSerializer.writeNode(first, stream)
        stream.writeBoolean(kind != null)
        kind?.let { stream.writeUTF(it.name) }
        stream.writeBoolean(mode != null)
        mode?.let { stream.writeUTF(it.name) }
        nodeSerializer.writeNode(second, stream)
        stream.writeBoolean(category != null)
        category?.let { stream.writeUTF(it.name) }
        stream.writeBoolean(flag != null)
        flag?.let { stream.writeUTF(it.name) }
    }

    /**
     * Equal only to another NodeRecord whose six fields are all equal by their own equals, which
     * keeps it consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NodeRecord) {
            return false
        }
        val record: NodeRecord = other
        if (first != record.first) {
            return false
        }
        if (kind != record.kind) {
            return false
        }
        if (mode != record.mode) {
            return false
        }
        if (second != record.second) {
            return false
        }
        if (category != record.category) {
            return false
        }
        return flag == record.flag
    }

    override fun hashCode(): Int {
        // Folds the six field hashes with multiplier 31, counting null as 0. With only flag set,
        // the result is that flag's hash. With only first set, it is first's hash times 31 to the
        // fifth power, wrapping on overflow.
        var hash: Int = (first?.hashCode() ?: 0) * 31
        hash = (hash + (kind?.hashCode() ?: 0)) * 31
        hash = (hash + (mode?.hashCode() ?: 0)) * 31
        hash = (hash + (second?.hashCode() ?: 0)) * 31
        hash = (hash + (category?.hashCode() ?: 0)) * 31
        return hash + (flag?.hashCode() ?: 0)
    }

    override fun toString(): String {
        // Null fields are replaced by strings from the decode helpers before the parts are joined
        // in field order.
        var str: String = first?.toString() ?: StateHolder2.decodeString("")
        val str2: String = (str + "" + (kind?.name ?: ResourceStringsI.decode(""))) + "" + (mode?.name ?: StateHolder2.decodeString(""))
        val str3: String = str2 + ""
        val secondText: String = second?.toString() ?: ResourceStringsI.decode("")
        return str3 + secondText + "" + (category?.name ?: StateHolder2.decodeString("")) + "" + (flag?.name ?: ResourceStringsI.decode(""))
    }

    // The names under which the classic calculator reaches the fields above

    /** The value of the entry. */
    var value: Node?
        get() = first
        set(v) {
            first = v
        }

    /** The entry as shown. */
    var display: Node?
        get() = second
        set(v) {
            second = v
        }

    /**
     * These aliases forward to category, flag and mode; kind has no alias.
     */
    var policy: Policy?
        get() = category
        set(v) {
            category = v
        }

    var filter: Filter?
        get() = flag
        set(v) {
            flag = v
        }

    var precision: Mode?
        get() = mode
        set(v) {
            mode = v
        }

    companion object {
        /** Reads a record written by [writeToStream]. */
        @JvmStatic
        @Throws(IOException::class, ClassNotFoundException::class)
        fun readFromStream(stream: ObjectInputStream, strings: ErrorStrings?): NodeRecord {
            // Builds an empty record and fills it through the instance reader.
            val record = NodeRecord()
            record.readFromStream(stream, strings)
            return record
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeToStream(record: NodeRecord?, stream: ObjectOutputStream) {
            // A null record fails on the non-null assertion before anything is written.
            record!!.writeToStream(stream)
        }
    }
}
