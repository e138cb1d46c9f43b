/*
 * Describes a key press as either a character or a key code plus modifier bits. describe builds a
 * prefix from the modifier bits, then names the key from the character table, from arithmetic on
 * code ranges, or from the code table. equals and hashCode both use all three fields, so equal
 * strokes hash alike and can serve as map keys.
 */
package android.core

import java.util.HashMap
import java.util.Locale

class KeyStroke {

    var modifiers: Int = 0
        set(i) {
            field = i
        }
    private var keyCode: Int = 0
    private var keyChar: Char = '\u0000'

    constructor(i: Int, i1: Int) {
        keyCode = i
        keyChar = '\u0000'
        modifiers = i1
    }

    /**
     * Leaves the code, the character and the modifiers at zero.
     */
    constructor() : super() {}

    constructor(l: Char, i: Int) {
        keyCode = 0
        keyChar = l
        modifiers = i
    }

    fun describe(): String {
        var s = ""
        // Each set modifier bit (4096, 2 and 1) appends its own prefix piece, in that fixed order.
        if (modifiers and 4096 != 0) {
            s += ""
        }
        if (modifiers and 2 != 0) {
            s += ""
        }
        if (modifiers and 1 != 0) {
            s += ""
        }
        var s1: String?
        if (keyChar != '\u0000') {
            s1 = charNames.get(keyChar)
            if (s1 == null) {
                return s + keyChar.toString().uppercase(Locale.ROOT)
            }
        } else if (keyCode >= 29 && keyCode <= 54) {
            // Codes 29 to 54 map to letters: 29 gives 'A' (29-29+65) and 54 gives 'Z'.
            return s + (keyCode - 29 + 65).toChar()
        } else if (keyCode >= 7 && keyCode <= 16) {
            // Codes 7 to 16 map to digits: 7 gives '0' and 16 gives '9'.
            return s + (keyCode - 7 + 48).toChar()
        } else {
            s1 = codeNames.get(keyCode)
            // Every other code must have a table entry, otherwise verification fails.
            Checks.verify(s1 != null)
        }
        return s + s1
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null) return false
        if (javaClass != obj.javaClass) return false
        val other = obj as KeyStroke?
        if (keyCode != other!!.keyCode) return false
        if (keyChar != other.keyChar) return false
        return if (modifiers != other.modifiers) false else true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + keyCode
        result = 31 * result + keyChar.toInt()
        result = 31 * result + modifiers
        return result
    }

    fun setKeyChar(l: Char) {
        keyChar = l
    }

    fun setKeyCode(i: Int) {
        keyCode = i
    }

    companion object {

        val codeNames: MutableMap<Int, String> = HashMap()
        val charNames: MutableMap<Char, String> = HashMap()

        /**
         * The tables are filled once, when the companion object initializes.
         */
        init {
            codeNames.put(111, unscramble(""))
            codeNames.put(67, TitleStrings.decodeString(""))
            codeNames.put(112, unscramble(""))
            codeNames.put(66, TitleStrings.decodeString(""))
            codeNames.put(122, unscramble(""))
            codeNames.put(123, TitleStrings.decodeString(""))
            codeNames.put(21, unscramble(""))
            codeNames.put(22, TitleStrings.decodeString(""))
            charNames.put('-', unscramble(""))
        }
    }
}
