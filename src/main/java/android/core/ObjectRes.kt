/*
 * Turns user text into expression nodes and reads numeric intervals from them. Both methods
 * normalise the text the same way: they strip spaces and turn commas into dots. Each call also
 * builds a fresh parser with default settings. The companion holds string helpers, and
 * decodeString applies an alternating XOR to the characters.
 */
package android.core

import java.math.BigDecimal

class ObjectRes {
    /** The node of the expression [text] (spaces dropped, ',' read as '.'), or null when it does not parse. */
    fun parse(text: String?): Node? {
        if (text == null) return null
        val normalized = Messages.removeChar(text, ' ').replace(',', '.')
        val settings = FormatSettings2().apply {
            setDefaults()
        }
        return ExpressionParser2.defaults.create(settings).parse(normalized)
    }

    /**
     * Accepts a single number, a pair operation or a ratio, and returns null for any other shape
     * or for text that does not parse.
     */
    fun parseInterval(rangeText: String): Interval2? {
        val normalized = Messages.removeChar(rangeText, ' ').replace(',', '.')
        val settings = FormatSettings2().apply {
            setDefaults()
        }
        val parser = ExpressionParser2.defaults.create(settings)
        val expression = parser.parse(normalized) ?: return null
        val rules = ExpressionSimplifier2.CellRules
        if (!rules.isNumber(expression) && !rules.isPairOperation(expression) && !rules.isRatio(expression)) {
            return null
        }
        val evaluator = Evaluator2.getDefaultInstance().create()
        val transformer = ExpressionTransformer(evaluator)
        transformer.setNormalizeOutput(false)
        val simplified = transformer.transform(expression)
        // Branches on the simplified tree, whose shape can differ from the parsed tree that was
        // checked above.
        return when {
            // A lone number n becomes the interval created from n and 1, so "5" gives create(5,
            // 1).
            rules.isNumber(simplified) -> Interval2.create(
                rules.getBigDecimal(simplified),
                BigDecimal.ONE
            )
            // A pair operation supplies its first and second atoms as start and end.
            rules.isPairOperation(simplified) -> {
                val start = rules.getFirstAtom(simplified)
                val end = rules.getSecondAtom(simplified)
                Interval2.create(
                    rules.getBigDecimal(start),
                    rules.getBigDecimal(end)
                )
            }
            else -> {
                // Any remaining shape is handled as a ratio and supplies its two operands.
                val start = rules.getFirstOperand(simplified)
                val end = rules.getSecondOperand(simplified)
                Interval2.create(
                    rules.getBigDecimal(start),
                    rules.getBigDecimal(end)
                )
            }
        }
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        @JvmStatic
        fun decodeXor(encoded: Any): String = encoded.toString()


        @JvmStatic
        fun decodeString(value: Any?): String {
            // Throws when value is null or is not a String.
            val text = value as String
            val chars = CharArray(text.length)
            // Walks backwards from the last character in steps of two. The character at index gets
            // XOR 0x64 and the one before it gets XOR 0x27, so the pattern is anchored at the end
            // of the string. For length 4, indexes 3 and 1 use 0x64 while 2 and 0 use 0x27. For
            // length 3, indexes 2 and 0 use 0x64, index 1 uses 0x27, and the loop breaks once
            // secondIndex reaches -1.
            var index = text.length - 1
            while (index >= 0) {
                chars[index] = (text[index].code xor 0x64).toChar()
                val secondIndex = index - 1
                if (secondIndex < 0) {
                    break
                }
                chars[secondIndex] = (text[secondIndex].code xor 0x27).toChar()
                index -= 2
            }
            return String(chars)
        }
    }
}
