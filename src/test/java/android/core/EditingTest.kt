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
