package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Editing typed input: the selection of a double tap, copying part of a number, reading pasted text. */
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
}
