package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Editing typed input: the selection of a double tap, copying part of a number, the exponent's sign, reading pasted and memory text, breaking a long line. */
@RunWith(AppTestRunner::class)
class EditingTest {
    @Test
    fun doubleTapOnAnEmptyOperandSelectsUpToItsNeighbour() {
        // 2 × □ × 3: the empty box has one caret position, so the selection reaches on to the 3
        val empty = ExpressionNode2()
        val three = CellRules.createNumber(3)
        ExpressionChain().also {
            it.appendOperand(CellRules.createNumber(2)); it.appendOperator(ActionType2.MULTIPLY)
            it.appendOperand(empty); it.appendOperator(ActionType2.MULTIPLY); it.appendOperand(three)
        }
        val (first, last) = EditOperations.getNeighbors(Cursor(empty, 1))
        assertEquals(Cursor(empty, 1), first)
        assertEquals(Cursor(three, 0), last)
    }

    @Test
    fun copyingPartOfANumberLeavesTheNumberAsTyped() {
        val typed = Atom(".25", NumberBase.DECIMAL)
        typed.substring2(0, 2)
        assertEquals(".25", typed.buffer!!.digits.toString())
    }

    @Test
    fun pastedTextIsSplitAtItsOperators() {
        val parser = ExpressionParser2(FormatSettings2()).also { it.allowHashTokens = true }
        for (text in listOf("#a + #b", "#a+#b")) {
            val sum = parser.parse(text)!!
            assertTrue(text, CellRules.isOperatorOf(sum, ActionType2.ADD))
            assertTrue(text, sum.getChildAt(1) is NamedOperand)
        }
    }

    @Test
    fun togglingTheExponentSignTwiceKeepsTheDecimalPoint() {
        // 2.5 with the exponent 3 being typed: the sign goes on the exponent, the point of the digits stays
        val typed = Atom("25", NumberBase.DECIMAL)
        typed.activateSelfAndAncestors()
        typed.buffer!!.setDecimalPos(1)
        typed.buffer!!.fraction!!.append("3")
        typed.isEntering = true
        typed.setCursor(1001)
        typed.toggleSign(false)
        assertEquals("-3", typed.buffer!!.fraction.toString())
        typed.toggleSign(false)
        assertEquals("3", typed.buffer!!.fraction.toString())
        assertEquals(1, typed.buffer!!.decimalPos)
    }

    @Test
    fun memoryTextLosesOnlyClosedBrackets() {
        val parser = TextParser()
        assertEquals("a]bd", parser.stripBrackets("a]b[c]d"))
        assertEquals("x[a", parser.stripBrackets("x[a"))
    }

    @Test
    fun aDocumentDeliveredInShortReadsIsReadWhole() {
        // the stream hands out 4 bytes at a time
        val bytes = "a line of text".toByteArray()
        val parser = TextParser()
        parser.reader = java.io.InputStreamReader(object : java.io.ByteArrayInputStream(bytes) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 4))
            override fun available() = 0
        })
        val text = StringBuilder()
        while (true) {
            val c = parser.readChar()
            if (parser.eof) break
            text.append(c)
        }
        assertEquals("a line of text", text.toString())
    }

    @Test
    fun digitsBeforeTheDecimalPointCanBeDeleted() {
        // 12345.6 with the point after 5 digits: deleting "34" leaves 125.6
        val number = NumberBuffer("12345", "6", NumberBase.DECIMAL).also { it.decimalPos = 5 }
        number.deleteRange(2, 4)
        assertEquals("125", number.digits.toString())
        assertEquals(3, number.decimalPos)
    }

    @Test
    fun aKeyIsFoundInTheLayoutThatIsShownWithoutALandscapeLayout() {
        val keys = KeyFunctionState()
        keys.padLayout(keys.mainLayout, 5, 5); keys.padLayout(keys.portraitLayout, 5, 5)
        keys.padLayout(keys.compactLayout, 6, 6); keys.padLayout(keys.compactPortraitLayout, 6, 6)
        keys.mainLayout!![1][1] = TextLookup(PrefKey.CLEAR, PrefKey.DEFAULT)
        assertEquals(1, keys.findKey(PrefKey.CLEAR, false))
    }

    @Test
    fun aLongChainBreaksAfterItsFirstRelation() {
        // 1 + 2 + 3 = 6: the relation is the operator at position 2, so the next line starts at the 6
        val chain = ExpressionChain().also {
            it.appendOperand(CellRules.createNumber(1)); it.appendOperator(ActionType2.ADD); it.appendOperand(CellRules.createNumber(2))
            it.appendOperator(ActionType2.ADD); it.appendOperand(CellRules.createNumber(3))
            it.appendOperator(ActionType2.EQUALS); it.appendOperand(CellRules.createNumber(6))
        }
        assertEquals(3, TokenScanner().findNextBreak(chain, 0))
    }
}
