/*
 * Keeps an ordered deque of SettingsHolder entries and serializes it by hand. The stream holds a
 * count, then for each entry a boolean that picks either a NodeRecord payload or a Flag name.
 * readItems and writeItems must match each other field for field, because the stream carries no
 * tags to tell the fields apart.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class ActionQueue : Serializable {
    private val items = ArrayDeque<SettingsHolder>()

    fun getSize(): Int {
        return items.size
    }

    /**
     * Returns the live deque rather than a copy, so any change a caller makes alters this queue
     * directly.
     */
    fun getItems(): ArrayDeque<SettingsHolder> {
        return items
    }

    fun clearItems() {
        items.clear()
    }

    /**
     * The count is read before the old entries are cleared, so a failure in readInt leaves the
     * previous contents in place. A failure inside the loop leaves only the entries read so far.
     * Flag.valueOf throws IllegalArgumentException for an unknown name.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readItems(objectInputStream: ObjectInputStream, errorStrings: ErrorStrings?) {
        val size = objectInputStream.readInt()
        items.clear()
        var i = 0
        while (i < size) {
            val holder = SettingsHolder()
            holder.setUseCustom(objectInputStream.readBoolean())
            if (holder.isUseCustom) {
                holder.setCustomValue(NodeRecord.readFromStream(objectInputStream, errorStrings))
            } else {
                holder.setMode(Flag.valueOf(objectInputStream.readUTF()))
            }
            items.add(holder)
            i++
        }
    }

    @Throws(IOException::class)
    fun writeItems(objectOutputStream: ObjectOutputStream) {
        // The count goes first so readItems knows how many entries follow.
        objectOutputStream.writeInt(items.size)
        for (holder in items) {
            objectOutputStream.writeBoolean(holder.isUseCustom)
            if (holder.isUseCustom) {
                NodeRecord.writeToStream(holder.getCustomValue(), objectOutputStream)
            } else {
                objectOutputStream.writeUTF(holder.mode.name)
            }
        }
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // Compares exact classes, so an instance of a subclass never equals an ActionQueue.
        if (obj == null || ActionQueue::class.java != obj.javaClass) {
            return false
        }
        val other = obj as ActionQueue
        // Compares the entries in order, using SettingsHolder equality.
        return items == other.items
    }

    override fun toString(): String {
        var str = ""
        var first = true
        for (holder in items) {
            if (!first) {
                str = "$str"
            } else {
                first = false
            }
            str = "$str$holder"
        }
        return "$str"
    }

    companion object
}
