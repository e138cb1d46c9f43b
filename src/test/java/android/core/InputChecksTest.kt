package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The input checks of the settings rows, the variable editor, its parameter dialog,
 * through the methods those screens call. Message texts are hidden: only whether a value is refused, and with which
 * error kind, is checked.
 */
@RunWith(AppTestRunner::class)
class InputChecksTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun nameError(name: String, functions: FunctionTable? = null, exclude: Int = -1): Int? =
        FunctionCall.checkName(name, false, false, functions, exclude)?.getId()

    // ---- settings rows (Slider, KeyFunctionDialog, TableEditor): InputValidator.validateInput

    /** A precision typed in its range is taken, without a message. */
    @Test
    fun precisionInRangeIsAccepted() {
        assertTrue(InputValidator.validateInput(context, "12", "", "", false, 3, 100))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    // ---- variable editor (VariableEditFragment.saveAndFinish): the name check

    /** A new variable's name made of letters and digits is taken. */
    @Test
    fun plainVariableNameIsAccepted() {
        assertNull(nameError("rate2"))
    }

    /** Empty (unless allowed), too long, a bad first or later character: each is refused with its own kind. */
    @Test
    fun malformedNamesAreRefusedByKind() {
        assertEquals(-3, nameError(""))
        assertNull(FunctionCall.checkName("", true, false, null, -1))
        assertEquals(-4, nameError("a".repeat(31)))
        assertEquals(-1, nameError("2x"))
        assertEquals(-2, nameError("a-b"))
    }

    /** Names of the calculator's own functions and constants are reserved. */
    @Test
    fun reservedNamesAreRefused() {
        assertEquals(-6, nameError("abs"))
        assertEquals(-6, nameError("sin"))
        assertEquals(-6, nameError("pi"))
    }

    /** A name another entry has is refused, except for the entry being edited itself. */
    @Test
    fun takenNameIsRefusedExceptForTheEditedEntry() {
        val memory = GameOptions()
        memory.addItem("rate", null, 0)
        memory.addItem("cost", null, 0)
        assertEquals(-5, nameError("cost", memory))
        assertNull(nameError("cost", memory, 1))
        assertEquals(-5, nameError("rate", memory, 1))
    }

    /** The number of a function's parameters is a whole number from 1 to 20. */
    @Test
    fun parameterCountMustBeOneToTwenty() {
        assertNull(InputValidator.validateIndex("20"))
        for (text in listOf("", "0", "21", "2a", "123456")) {
            assertEquals(text, -11, InputValidator.validateIndex(text)!!.getId())
        }
    }

    // ---- parameter names dialog (ValueEditDialog.onConfirm): FunctionCall.checkDefinition

    /** Distinct parameter names are taken (names of five letters or more: see the report on shorter ones). */
    @Test
    fun distinctParameterNamesAreAccepted() {
        assertNull(FunctionCall.checkDefinition(mutableListOf("alpha", "gamma")))
    }

    /** A parameter name starting with a digit, one with a bad later character, and a repeated one are refused. */
    @Test
    fun badOrRepeatedParameterNamesAreRefused() {
        assertEquals(-7, FunctionCall.checkDefinition(mutableListOf("alpha", "9"))!!.getId())
        assertEquals(-8, FunctionCall.checkDefinition(mutableListOf("al-ha"))!!.getId())
        val twice = FunctionCall.checkDefinition(mutableListOf("alpha", "gamma", "alpha"))!!
        assertEquals(-12, twice.getId())
        assertEquals("alpha", twice.description)
    }
}
