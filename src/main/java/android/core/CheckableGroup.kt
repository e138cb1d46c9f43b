package android.core

import android.view.View
import android.widget.Checkable

class CheckableGroup {

    val checkables = mutableListOf<Checkable>()

    // Sets all items to be unchecked except the sender.
    fun uncheckOthers(sender: Checkable) {
        for (selectable in checkables) {
            if (selectable !== sender) {
                selectable.setChecked(false)
            }
        }
    }

    // Returns currently checked item or null.
    fun getChecked(): Checkable? {
        return checkables.find({it.isChecked()})
    }

    // Finds checkbox by identifier.
    fun findById(id: Int): Checkable? {
        return checkables.find({(it as View).getId() == id})
    }

    // Adds checkable item.
    fun addCheckable(checkable: Checkable) {
        checkables += checkable
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()

        // Decodes from the end, alternating xor keys 114 and 121.
        @JvmStatic
        fun decode(text: Any?): String {
            val str = text as String
            val result = CharArray(str.length)
            var i = result.size - 1
            var src = str.length - 1
            while (src >= 0) {
                val codePoint = str.get(src--)
                result[i--] = (114 xor codePoint.code).toChar()
                if (src < 0) {
                    break
                }
                val codePoint2 = str.get(src--)
                result[i--] = (121 xor codePoint2.code).toChar()
            }
            return String(result)
        }
    }
}
