/*
 * Bit 1 of the filter state marks being inside a token. Bits 4 and 8 choose which condition
 * governs output, and bit 2 inverts that condition. isVisible turns these bits into the decision
 * to emit or skip each character.
 */
package android.core

class TextFilter {
    // Text between two '#' characters is a directive token; known tokens change the
    // state bits, which decide whether the following plain text is emitted.
    fun filterTagged(text: String, firstCondition: Boolean, secondCondition: Boolean): String {
        val sb: StringBuilder = StringBuilder()
        var state: Int = 0
        var token: String = ""
        val length: Int = text.length
        var index: Int = 0
        while (index < length) {
            val ch: Char = text.get(index)
            if (ch == '#') {
                if ((1 and state) == 1) {
                    val matched: Boolean
                    // The token's hash picks a candidate before the token is compared with a
                    // decoded string; a token that matches none is treated as ordinary text.
                    when (token.hashCode()) {
                        100571 -> {
                            matched = token == NamedEntryList.decode("")
                            if (matched) state = 0
                        }
                        104168 -> {
                            matched = token == NamedEntryList.decode("")
                            if (matched) state = 4
                        }
                        104172 -> {
                            matched = token == Attribute.decode("")
                            if (matched) state = 8
                        }
                        3116345 -> {
                            matched = token == Attribute.decode("")
                            if (matched) state = state xor 2
                        }
                        3229588 -> {
                            matched = token == NamedEntryList.decode("")
                            if (matched) state = 6
                        }
                        3229592 -> {
                            matched = token == Attribute.decode("")
                            if (matched) state = 10
                        }
                        else -> matched = false
                    }
                    // An unrecognised token is written back out while the state is visible. A
                    // token opened by a final '#' that is never closed is dropped.
                    if (!matched && isVisible(state, firstCondition, secondCondition)) {
                        sb.append("".toString() + token + "")
                    }
                    // Clears the in-token bit, which the xor case and unmatched tokens would
                    // otherwise leave set.
                    state = state and 1.inv()
                    token = ""
                } else {
                    state = state or 1
                    token = ""
                }
            } else if ((1 and state) == 1) {
                token = token + ch
            } else if (isVisible(state, firstCondition, secondCondition)) {
                sb.append(ch)
            }
            index++
        }
        return sb.toString()
    }
    fun isVisible(state: Int, firstCondition: Boolean, secondCondition: Boolean): Boolean {
        if ((state and 12) == 0) {
            return true
        }
        // Bit 2 inverts the test. Example: state 4 shows text only when firstCondition is true,
        // state 6 only when it is false, and state 10 only when secondCondition is false; state 0
        // shows everything.
        val positive: Boolean = (state and 2) != 2
        if ((state and 4) == 4 && positive == firstCondition) {
            return true
        }
        return (state and 8) == 8 && positive == secondCondition
    }
}
