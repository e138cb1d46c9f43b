package android.core

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Hardware keys as AppHost.handleKeyEvent looks them up (KeyMapRegistry.findKeyCode with the key code, the typed
 * char, KeyEvent.getModifiers(), the session's number base and mode).
 */
class HardwareKeysTest {

    private fun key(code: Int, c: Char = '\u0000', meta: Int = 0, base: BufferSign = BufferSign.DECIMAL, mode: CalcMode = CalcMode.CLASSIC) =
        KeyMapRegistry.findKeyCode(code, c, meta, base, mode)

    @Test
    fun cursorKeysMoveInEveryModeAndBase() {
        for (mode in CalcMode.values()) {
            assertEquals(Flag.CURSOR_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, mode = mode))
            assertEquals(Flag.CURSOR_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT, base = BufferSign.HEX, mode = mode))
        }
    }

    @Test
    fun typedCharWithoutBindingFallsBackToKeyCodeWithItsModifiers() {
        // Alt+G types no bound char: the key code with ALT gives ALT_G (decimal base only); side bits are masked
        val altLeft = KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
        assertEquals(Flag.ALT_G, key(KeyEvent.KEYCODE_G, 'g', altLeft))
        assertEquals(Flag.NONE, key(KeyEvent.KEYCODE_G, 'g', altLeft, base = BufferSign.HEX))
        assertEquals(Flag.CTRL_G, key(KeyEvent.KEYCODE_G, meta = KeyEvent.META_CTRL_ON))
        // SHIFT stays on the key code path: Ctrl+Shift+G is no binding
        assertEquals(Flag.NONE, key(KeyEvent.KEYCODE_G, meta = KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON))
    }
}
