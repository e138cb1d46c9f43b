/*
 * Reads and writes an optional NodeRecord behind a leading presence flag, so read must consume a
 * stream in the same order that write produced it.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class StateSerializer {
    @Throws(IOException::class, ClassNotFoundException::class)
    fun read(stream: ObjectInputStream, errorStrings: ErrorStrings?): NodeRecord? {
        // False means null was written and no record data follows.
        if (stream.readBoolean()) {
            val record = NodeRecord();
            record.readFromStream(stream, errorStrings);
            return record;
        } else {
            return null;
        }
    }

    @Throws(IOException::class)
    fun write(record: NodeRecord?, stream: ObjectOutputStream) {
        val present = record != null;
        // The flag is written even for null, so read can tell that no record follows.
        stream.writeBoolean(present);
        if (present) {
            record!!.writeToStream(stream);
        }
    }
}
