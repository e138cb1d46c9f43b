package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The user's memory: named variables, functions (calls with arguments) and numbered memories, each a [FunctionCall]
 * in the order the user made them.
 */
class GameOptions : Serializable {
    private val entries: MutableList<FunctionCall> = ArrayList()

    /** All entries, in order. */
    fun getEntries(): MutableList<FunctionCall> = entries

    fun size(): Int = entries.size

    /** Removes every entry. */
    fun reset() {
        entries.clear()
    }

    @Throws(IOException::class)
    fun writeState(out: ObjectOutputStream) {
        out.writeInt(entries.size)
        for (entry in entries) {
            entry.writeObject(out)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readState(input: ObjectInputStream, version: Version) {
        entries.clear()
        val count = input.readInt()
        for (i in 0 until count) {
            val entry = FunctionCall()
            entry.readObject(input, version)
            entries.add(entry)
        }
    }

    /** The entry named [name], or null. */
    fun getCall(name: String?): FunctionCall? = entries.firstOrNull { it.name == name }

    /** Sets the value of the entry named [name], adding the entry when it is missing. */
    fun putCall(name: String?, node: Node?) {
        val call = getCall(name)
        if (call != null) {
            call.node = node
        } else {
            entries.add(FunctionCall(name, node, 0))
        }
    }

    /** Adds [call], replacing an entry of the same name. */
    fun addCall(call: FunctionCall) {
        val index = entries.indexOfFirst { it.name == call.name }
        if (index >= 0) {
            entries[index] = call
        } else {
            entries.add(call)
        }
    }

    /** The entry named [name], or null. */
    fun findOption(name: String?): FunctionCall? = getCall(name)

    /** The entry named [name], or null (the symbol lookup's name for [getCall]). */
    fun lookup(name: String?): FunctionCall? = getCall(name)

    /** The function (an entry with arguments) named [name], or null. */
    fun findFunction(name: String?): FunctionCall? = entries.firstOrNull { it.name == name && it.hasArgs() }

    fun getItem(index: Int): FunctionCall = entries[index]

    /** Removes [call]. */
    fun remove(call: FunctionCall): Boolean = entries.remove(call)

    /** Sets the value of the entry named [name] ([putCall]). */
    fun put(name: String?, node: Node?) = putCall(name, node)

    /** All entries in the order the memory screen lists them ([items]). */
    fun getItems(): MutableList<FunctionCall> = items()

    /** The index in [items] of the entry named [name], or -1. */
    fun indexOf(name: String?): Int = items().indexOfFirst { it.name == name }

    /** The entry at [index] of [items]. */
    operator fun get(index: Int): FunctionCall = items()[index]

    // The memory screen lists the variables first, then the functions, then the numbered memories.

    private fun rank(entry: FunctionCall): Int =
        when {
            entry.isSimple -> 0
            entry.hasArgs() -> 1
            else -> 2
        }

    /** All entries in the order the memory screen lists them (the list itself: removing from it removes the entry). */
    fun items(): MutableList<FunctionCall> {
        entries.sortBy { rank(it) }
        return entries
    }

    /** The entry at [index] of [items]. */
    fun variableAt(index: Int): FunctionCall = items()[index]

    /** The number of plain variables. */
    fun userCount(): Int = entries.count { rank(it) == 0 }

    /** The number of functions. */
    fun groupCount(): Int = entries.count { rank(it) == 1 }

    /** The number of the next free memory. */
    fun nextIndex(): Int = getDefaultName().toInt()

    /** Stores [value] in memory number [index]. */
    fun insert(index: Int, value: Node?) = putCall(index.toString(), value)

    /** Adds a new entry and returns its index. */
    fun addItem(name: String, node: Node?, argCount: Int): Int {
        entries.add(FunctionCall(name, node, argCount))
        return entries.size - 1
    }

    /** Renames [call] to [name]; another entry of that name is dropped. */
    fun setItem(call: FunctionCall, name: String?) {
        entries.removeAll { it !== call && it.name == name }
        call.name = name
    }

    /** The lowest memory number that no entry uses yet. */
    fun getDefaultName(): String {
        var number = 1
        while (getCall(number.toString()) != null) {
            number++
        }
        return number.toString()
    }

    /**
     * Removes the chosen kinds of entries: named variables, functions, numbered memories.
     */
    fun applySettings(variables: Boolean, functions: Boolean, memories: Boolean) {
        entries.removeAll { isOfKind(it, variables, functions, memories) }
    }

    /**
     * Takes over the chosen kinds of entries from [other]. Mode 0 replaces the chosen kinds, mode 1 adds only the
     * entries whose name is free, mode 2 adds all and overwrites entries of the same name.
     */
    fun applyOptions(other: GameOptions, variables: Boolean, functions: Boolean, memories: Boolean, mode: Int) {
        if (mode == 0) {
            applySettings(variables, functions, memories)
        }
        for (entry in other.entries) {
            if (!isOfKind(entry, variables, functions, memories)) continue
            val existing = getCall(entry.name)
            if (existing == null) {
                entries.add(entry.copy)
            } else if (mode != 1) {
                entries[entries.indexOf(existing)] = entry.copy
            }
        }
    }

    private fun isOfKind(entry: FunctionCall, variables: Boolean, functions: Boolean, memories: Boolean): Boolean =
        when {
            entry.hasArgs() -> functions
            entry.hasName() -> memories
            else -> variables
        }
}
