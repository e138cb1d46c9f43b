/*
 * Describes a named call with a stored node, a declared argument count and an optional argument
 * list that may be shorter than that count. count, not the list size, decides how many arguments
 * are rendered and written. Missing or null entries fall back to CellRules defaults when getArg is
 * asked for them. plainString and displayString render the name followed by those arguments, and
 * readObject and writeObject stream the fields in one matching order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class FunctionCall : Serializable {
    var name: String?
    var node: Node? = null
    /**
     * Number of declared arguments; it may exceed the size of args, whose missing slots then read
     * as null or as defaults.
     */
    var count: Int
    var args: MutableList<String?>? = null
        private set
    var enabled: Boolean = false

    constructor(
        name: String?,
        node: Node?,
        count: Int,
    ) {
        this.name = name
        this.node = node
        this.count = count
    }

    constructor() {
        this.name = null
        this.count = 0
    }

    val displayName: String?
        get() = name

    /** Whether the entry is marked ([enabled]). */
    fun isFixed(): Boolean = enabled

    /** Sets the stored value (null clears it). */
    fun setNodeRef(value: Node?) {
        node = value
    }

    // Second accessor pair for the same node
    var argumentNode: Node?
        get() = node
        set(value) {
            node = value
        }

    /**
     * For count > 0, appends each argument with defaults filled in, and adds the separator literal
     * between arguments but not after the last one.
     */
    val plainString: String
        get() {
            val sb = StringBuilder()
            sb.append(displayName)

            if (hasArgs()) {
                sb.append("")
                val n = this.count

                for (i in 0 until n) {
                    sb.append(getArg(i, true))

                    if (i < n - 1) {
                        sb.append("")
                    }
                }

                sb.append("")
            }

            return sb.toString()
        }

    /**
     * The node is duplicated through copy(true) and args goes into a new ArrayList, so later
     * setArg calls on the copy leave this call's list unchanged.
     */
    val copy: FunctionCall
        get() {
            val call = FunctionCall()
            call.name = name
            call.node = node?.copy(true)
            call.count = this.count
            call.args = if (args == null) null else ArrayList<String?>(args!!)
            call.enabled = enabled
            return call
        }

    /**
     * Returns the stored entry when the list exists, is long enough and holds non-null there;
     * otherwise returns CellRules.getDefaultArg(index) if useDefaults, else null. For example,
     * with args of size 1, getArg(2, false) is null.
     */
    fun getArg(index: Int, useDefaults: Boolean): String? {
        if (args == null || index >= args!!.size || args!![index] == null) {
            if (useDefaults) {
                return CellRules.getDefaultArg(index)
            }
            return null
        } else {
            return args!![index]
        }
    }

    fun setArg(index: Int, arg: String?) {
        if (args == null) {
            args = ArrayList<String?>()
        }

        // padList is asked for index + 1 entries with null as filler before the slot is assigned,
        // so setArg(3, x) on a new list has a slot 3 to write.
        Messages.padList(args!!, index + 1, null)
        args!![index] = arg
    }

    fun hasArgs(): Boolean {
        return this.count > 0
    }

    val isSimple: Boolean
        get() = if (hasArgs()) false else !hasName()

    fun hasName(): Boolean {
        return Messages.isNumeric(name)
    }

    val displayString: String
        get() {
            val sb = StringBuilder()
            sb.append(displayName)

            if (hasArgs()) {
                sb.append("")
                sb.append("")
                val n = this.count

                for (i in 0 until n) {
                    sb.append(getArg(i, true))

                    if (i < n - 1) {
                        sb.append("")
                        sb.append("")
                    }
                }

                sb.append("")
                sb.append("")
                return sb.toString()
            } else if (hasName()) {
                val str = sb.toString()
                if (str != "") {
                    return Messages.getMessage(TextDecoder.decode(""), sb)
                }
                return Messages.getMessage(StringDecoder.decode(""))
            } else {
                return sb.toString()
            }
        }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readObject(`in`: ObjectInputStream, version: ErrorStrings) {
        name = `in`.readUTF()
        this.node = Node.serializer.readState(`in`, version)

        // Arguments exist only in streams from major version 46 on; for older streams, count and
        // args keep their current values.
        if (version.isAtLeastMajor(46)) {
            val numArgs = `in`.readInt()
            this.count = numArgs

            for (i in 0 until numArgs) {
                var key: String? = `in`.readUTF()
                // writeObject stores null arguments as empty strings, so an empty string read back
                // becomes null again.
                if (key!!.isEmpty()) {
                    key = null
                }

                setArg(i, key)
            }
        }
    }

    @Throws(IOException::class)
    fun writeObject(out: ObjectOutputStream) {
        out.writeUTF(name)
        Node.serializer.writeState(node, out)
        out.writeInt(this.count)
        val n = this.count

        // Writes exactly count entries using the raw stored values, with no defaults filled in.
        for (i in 0 until n) {
            var str: String? = getArg(i, false)

            if (str == null) {
                str = ""
            }

            out.writeUTF(str)
        }
    }

    companion object {
        /**
         * Returns the shared emptyStrings array itself, so every caller sees the same two-entry
         * array.
         */
        @JvmStatic
        val emptyArgs: Array<String>
            get() = Companion.emptyStrings

        @JvmField
        val emptyStrings: Array<String> = arrayOf("", "")

        /** The fault of the name [name] (see [InputValidator.validateName]), or null when it may be used. */
        @JvmStatic
        fun checkName(name: String, allowEmpty: Boolean, lenient: Boolean, functions: FunctionTable?, excludeIndex: Int): NameError? =
            InputValidator.validateName(name, allowEmpty, lenient, functions, excludeIndex)

        /** The fault of the argument names [args] (see [InputValidator.validateList]), or null when they may be used. */
        @JvmStatic
        fun checkDefinition(args: MutableList<String?>?): NameError? = InputValidator.validateList(args)
    }
}
