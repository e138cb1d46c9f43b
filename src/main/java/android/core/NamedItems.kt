/*
 * A named, growing list of ValueCell items whose id is its name.
 */
package android.core

class NamedItems(val name: String) : NamedItem {

    override fun getId(): String = name

    val items = mutableListOf<ValueCell>()

    /**
     * Adds an item to the named group.
     */
    fun addItem(item: ValueCell) {
        items.add(item)
    }

    companion object {
        /**
         * XORs each character with one of two keys, alternating by its distance from the string's
         * end.
         */
        fun decodeString(encoded: Any): String { val s = encoded as String; return String(CharArray(s.length) { i -> if ((s.length - 1 - i) % 2 == 0) (s[i].code xor 0x4a).toChar() else (s[i].code xor 0x40).toChar() }) }
    }
}
