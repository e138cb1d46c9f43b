/*
 * Holds a fixed array of name pairs and finds keys by linear scan. lookup returns the second
 * element of the first pair whose first element matches, or null; containsKey reports whether any
 * pair matches.
 */
package android.core

object NameTable {
    @JvmField
    val entries: Array<NamePair> = arrayOf(NamePair("", ""))

    fun lookup(key: String): String? {
        var i = 0
        val length = entries.size
        while (i < length) {
            val pair = entries[i]
            if (key == pair.first) return pair.second
            i++
        }
        return null
    }

    fun containsKey(key: String?): Boolean {
        var i = 0
        val length = entries.size
        while (i < length) {
            if (key == entries[i].first) return true
            i++
        }
        return false
    }
}
