/*
 * Reads and writes an optional NumberBuffer by placing a boolean presence flag before the buffer's
 * data. readNullable must read streams written by writeNullable, in the same order. A false flag
 * gives null, and no buffer data follows it.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class SerializableRecordIo() {

    @Throws(IOException::class)
    fun readNullable(objectInputStream: ObjectInputStream, displayState: ErrorStrings?): NumberBuffer? {
        if (objectInputStream.readBoolean()) {
            val entry = NumberBuffer()
            NumberBuffer.readFrom(entry, objectInputStream, displayState)
            return entry
        }
        return null
    }

    @Throws(IOException::class)
    fun writeNullable(entry: NumberBuffer?, objectOutputStream: ObjectOutputStream) {
        objectOutputStream.writeBoolean(entry != null)
        entry?.let { NumberBuffer.writeTo(it, objectOutputStream) }
    }
}
