/*
 * Keeps an ordered, name-addressable list of ButtonState entries and moves it to and from object
 * streams. A stream holds a header string, then a version record, then an entry count and the
 * entries in order; deserialize reads them back in that same order and passes the version on to
 * each entry. Lookups compare titles and return the first match. merge combines two lists by
 * title, and copyRegion copies a clipped block of cells from one entry's formula layout into
 * another entry's layout.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class EntryList {

    val entries: MutableList<ButtonState> = ArrayList()

    fun serialize(objectOutputStream: ObjectOutputStream) {
        // The header must come first, because deserialize rejects any stream whose first string
        // differs from this one.
        objectOutputStream.writeUTF("")
        BaseLocaleProvider.defaultVersion.writeTo(objectOutputStream)
        writeEntries(objectOutputStream)
    }

    /**
     * Returns the index of the first entry with this title, or -1 when none matches.
     */
    fun indexOfName(s: String?): Int {
        var i = 0
        for (entry in entries) {
            if (entry.title == s) {
                return i
            }
            i++
        }
        return -1
    }

    fun getEntry(i: Int): ButtonState {
        // Any index at or past the size fails here; the list access below throws for negative
        // indexes.
        if (i >= entries.size) Checks.fail()
        return entries[i]
    }

    fun findByName(s: String): ButtonState? {
        for (entry in entries) {
            if (entry.title == s) return entry
        }
        return null
    }

    fun getSize(): Int {
        return entries.size
    }

    // Mode 0 replaces everything, 1 adds only new names, 2 overwrites entries with the same name
    fun merge(other: EntryList, mode: Int) {
        // Example: this list holds [a, b] and other holds [b', c]. Mode 1 gives [a, b, c]; mode 2
        // gives [a, c, b'], because the replaced entry is removed and the newcomer is appended at
        // the end; mode 0 gives [b', c]. Any other mode leaves the list unchanged.
        var mode = mode
        if (mode == 0) {
            entries.clear()
            mode = 2
        }
        val size = other.entries.size
        for (i in 0..size - 1) {
            val incoming = other.entries[i]
            // Every incoming entry must have a non-null title.
            val s = incoming.title!!
            val existing = findByName(s)
            when (mode) {
                1 -> {
                    if (existing != null) continue
                    // Entries are added by reference, so both lists then share the same
                    // ButtonState objects.
                    entries.add(incoming)
                }
                2 -> {
                    if (existing != null) entries.remove(existing)
                    entries.add(incoming)
                }
            }
        }
    }

    fun deserialize(objectInputStream: ObjectInputStream) {
        // A header mismatch throws IOException before anything is read, so the current entries
        // stay as they were.
        if (objectInputStream.readUTF() != "") {
            throw IOException(StringFormatter.getMessage(ArgStrings.decodeString("")))
        } else {
            val fileVersion = ErrorStrings()
            fileVersion.readFrom(objectInputStream)
            readEntries(objectInputStream, fileVersion)
        }
    }

    fun readEntries(objectInputStream: ObjectInputStream, fileVersion: ErrorStrings) {
        // Any existing entries are dropped, so the stream fully replaces the list.
        entries.clear()
        val i = objectInputStream.readInt()
        for (j in 0..i - 1) {
            val entry = ButtonState()
            entry.readFrom(objectInputStream, fileVersion)
            entries.add(entry)
        }
    }

    fun writeEntries(objectOutputStream: ObjectOutputStream) {
        objectOutputStream.writeInt(entries.size)
        for (entry in entries) {
            entry.writeTo(objectOutputStream)
        }
    }

    fun copyRegion(flag: Boolean, z1: Boolean, source: ButtonState, z2: Boolean, i: Int, i2: Int, i3: Int, i4: Int, i5: Int, z3: Boolean, i6: Int, i7: Int) {
        val sourceFormula = source.selectFormula(flag, false)!!
        val targetFormula = getEntry(i5).selectFormula(flag, false)!!
        val i8 = sourceFormula.getCountFor(z2)
        val i9 = sourceFormula.getCount(z2)
        val i10 = targetFormula.getCountFor(z3)
        val i11 = targetFormula.getCount(z3)
        // Row count is the smallest of the source rows left after i, the target rows left after i6
        // and the requested i3. Example: 5 source rows from i=3 leaves 2, 4 target rows from i6=1
        // leaves 3, and i3=10, so 2 rows are copied. A zero or negative result skips the loop.
        val min = Math.min(Math.min(i8 - i, i10 - i6), i3)
        // The column count is clipped the same way, using the i2 and i7 offsets and the requested
        // i4.
        val min2 = Math.min(Math.min(i9 - i2, i11 - i7), i4)
        val list = sourceFormula.layoutFor(z2, z1)
        val list2 = targetFormula.layoutFor(z3, z1)
        var i12 = 0
        while (i12 < min) {
            val list3 = list!![i + i12]
            val list4 = list2!![i6 + i12]
            var i13 = 0
            while (i13 < min2) {
                list4[i7 + i13].copyFrom(list3[i2 + i13])
                i13++
            }
            i12++
        }
    }

    /**
     * Looks for the title at any index except i, so an entry can keep its own name without
     * counting as a duplicate.
     */
    fun hasDuplicateName(s: String, i: Int): Boolean {
        val size = entries.size
        for (i1 in 0..size - 1) {
            if (i1 != i && s == entries[i1].title) return true
        }
        return false
    }

    fun containsName(s: String): Boolean {
        for (entry in entries) {
            if (entry.title == s) return true
        }
        return false
    }

    fun clear() {
        entries.clear()
    }

    companion object {

    }
}
