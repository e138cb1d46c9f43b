/*
 * Holds an edit position as a node plus an integer offset, compared by node identity, and supplies
 * a character unscrambling routine that other classes call on their embedded strings.
 */
package android.core

class Cursor(val node: Node, val pos: Int) {

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Cursor) {
            return false
        }
        // Node is compared with ===, so cursors on two equal but distinct nodes are not equal.
        return other.node === node && other.pos == pos
    }

    override fun hashCode(): Int {
        return node.hashCode() * 31 + pos
    }

    override fun toString(): String {
        return "CursorPointer(node=$node, pos=$pos)"
    }

    companion object {
        // Undoes the alternating XOR masking (9 / 1) applied to embedded strings, walking from the end
        @JvmStatic
        fun unscramble(s: Any?): String {
            val chars = (s as String).toCharArray()
            // Steps down from the last index by two: for length 5, indices 4, 2 and 0 get XOR 9
            // and indices 3 and 1 get XOR 1.
            for (i in chars.indices.reversed() step 2) {
                chars[i] = (chars[i].code xor 0x09).toChar()
                if (i > 0) {
                    chars[i - 1] = (chars[i - 1].code xor 0x01).toChar()
                }
            }
            return String(chars)
        }
    }
}
