/*
 * Keeps a name and a growable, insertion-ordered list of NamedValue entries, handing the list out
 * as a read-only List view. Its companion also carries a character transform that uses two XOR
 * keys.
 */
package android.core

class NamedEntryList(private val name: String) {

    private val entries = mutableListOf<NamedValue>()

    fun getName() = name
    fun getEntries(): List<NamedValue> = entries

    fun addEntry(entry: NamedValue) {
        entries.add(entry)
    }

    companion object {

        // Walks the string from the end, XOR-ing characters alternately with two keys
        fun decode(o : Any) : String {
            // A non-String argument makes this cast throw ClassCastException.
            val s = o as String
            val m = 0x49
            val n = 0x7c
            val a = CharArray(s.length)
            // Counting from the last character, the keys alternate n, m, n, and so on. For a
            // three-character input, index 2 uses n, index 1 uses m and index 0 uses n. An empty
            // input skips the loop and gives an empty result.
            var i = a.size - 1
            while (i >= 0) {
                a[i] = (s[i].code xor n).toChar()
                // With an odd length the walk lands on index 0 during the n step, and this check
                // stops it before it would write index -1.
                if (i - 1 < 0) {
                    break
                }
                i -= 1
                a[i] = (s[i].code xor m).toChar()
                i -= 1
            }
            return String(a)
        }
    }
}
