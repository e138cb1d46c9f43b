/*
 * Holds two optional strings that are written to an object stream and read back. `readFrom` fills
 * the fields in the same order that `writeTo` emits them. Equality needs the exact same class and
 * matching values, and the hash is built from both strings. The companion offers two static text
 * helpers.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class StringPair(first: String? = null, second: String? = null) {
    var first: String? = first
        private set
    var second: String? = second
        private set
    @Throws(IOException::class)
    fun readFrom(dataInputStream: ObjectInputStream, version: Version) {
        first = dataInputStream.readUTF()
        second = dataInputStream.readUTF()
    }
    @Throws(IOException::class)
    fun writeTo(dataOutputStream: ObjectOutputStream) {
        dataOutputStream.writeUTF(first)
        dataOutputStream.writeUTF(second)
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing `javaClass` rejects subclasses, unlike an `is` check.
        if (other == null || javaClass != other.javaClass) return false
        other as StringPair
        if (first != other.first) return false
        return second == other.second
    }
    override fun hashCode(): Int {
        // A null side counts as 0, so a pair with both sides null hashes to 0.
        return (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
    }
    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        // Decodes text by XOR-ing characters from the end, alternating keys 0x76 and 0x31
        @JvmStatic
        fun xorText(input: Any): String {
            val str = input as String
            val n = str.length
            val result = CharArray(n)
            var even = true
            // The walk starts at the last index and flips keys each step, so for length 4 indices
            // 3, 2, 1, 0 get the first, second, first and second key. Because the key depends only
            // on position and length, applying the method twice gives back the input.
            for (i in n - 1 downTo 0) {
                val xorKey = if (even) 0x76 else 0x31
                result[i] = (str[i].code xor xorKey).toChar()
                even = !even
            }
            return String(result)
        }
    }
}
