/*
 * Translates Android key events into calculator Flag values using a table of bindings filled once
 * in the init block. Each register overload wraps a keystroke and an ArgStrings (flag, optional
 * base, optional mode, exact) and addEntry files it under its keystroke in bindingsByKey and under
 * its category in bindingsByCategory. findKeyCode builds a probe KeyStroke, first from the
 * lowercased key char and then from the key code, and hands the candidate list to matchFirst,
 * which returns the first ArgStrings accepted by matches. Because matching stops at the first hit,
 * the order of register calls for one keystroke decides which flag wins. Exact bindings also need
 * the current calculator view to report a bound key for their flag, so their outcome depends on
 * AppHost state at lookup time.
 */
package android.core

import android.view.KeyEvent

/**
 * Registry mapping keyboard keystrokes to calculator [Flag]s.
 *
 * <p>The default bindings are registered at class-init time, both by keystroke
 * and by category. Lookup helpers translate a key event (key code, key char,
 * meta state) into a calculator [Flag], and the per-category lists can be used
 * to list the bindings.</p>
 *
 * <p>Matching logic: for a keystroke with a non-zero key char, the table is
 * first searched for a case-insensitive key char match (keeping only CTRL and
 * ALT); if that gives no flag, the table is searched for the key code (keeping
 * CTRL, ALT and SHIFT) and the first matching binding is returned. If neither
 * matches, [Flag.NONE] is returned.</p>
 */
object KeyMapRegistry {

    /** Map of keystrokes to the list of possible bindings for that keystroke. */
    @JvmField
    val bindingsByKey: MutableMap<KeyStroke, MutableList<ArgStrings>> = LinkedHashMap()

    /** Map of Categories to lists of ResultPairs. */
    @JvmField
    val bindingsByCategory: MutableMap<KeyCategory?, MutableList<ResultPair2>> = HashMap()

    /**
     * Looks up the entry for a flag in the current calculator view.
     */
    fun getEntry(flag: Flag): PrefKey? {
        // Null when no view model exists yet; together with the view check below, this means an
        // exact binding (see matches) can only match once a calculator view is attached.
        val vm = AppHost.instance.getCalculatorViewModel()
            ?: return null
        val view = vm.calculatorView ?: return null
        // In this file the result is only tested for null, by matches.
        return view.getBoundKey(flag)
    }

    /**
     * Finds a registered flag for a key event, if any.
     *
     * @param evt       key code
     * @param c         key char, or '\u0000' if none
     * @param modifiers meta state of the key event
     * @param nBase     current number base
     * @param mode      current calculator mode
     */
    fun findKeyCode(evt: Int, c: Char, modifiers: Int, nBase: BufferSign, mode: CalcMode): Flag {
        // First check by keychar
        val keyStroke = KeyStroke()
        // A zero char means the event produced no character, so only the key-code lookup below
        // runs. Example: 'A' with no modifiers in HEX base becomes 'a', finds HEX_A, and returns
        // it if the view has an entry for HEX_A.
        if (c != '\u0000') {
            // Check for case-insensitive keychar match, first

            keyStroke.setKeyCode(0)
            // The key code is cleared so the probe is keyed on the character and modifiers alone;
            // lowercasing lets 'A' to 'F' share the lowercase hex bindings.
            keyStroke.setKeyChar(c.lowercaseChar())
            // SHIFT and every other meta bit are masked off, since shifted characters such as '%'
            // or '+' are registered with no modifiers and must still compare equal.
            keyStroke.modifiers = modifiers and (KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON)
            val list = bindingsByKey[keyStroke]
            if (list != null) {
                // A rejected char binding (wrong base or mode, or no view entry) does not end the
                // search.
                val retVal = matchFirst(list, nBase, mode)
                // Only a real hit returns here; NONE falls through to the key-code lookup.
                // Example: 'c' in DECIMAL base rejects HEX_C, then KEYCODE_C with no modifiers
                // yields CLEAR.
                if (retVal != Flag.NONE) {
                    return retVal
                }
            }
        }

        // The same probe object is reused with the char cleared, so a key-code binding is found
        // whichever character the event produced.
        keyStroke.setKeyCode(evt)
        keyStroke.setKeyChar('\u0000')
        // SHIFT is kept here, so CTRL+S and CTRL+SHIFT+S reach different lists (CTRL_S versus
        // CTRL_SHIFT_S).
        keyStroke.modifiers = modifiers and (KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON or KeyEvent.META_SHIFT_ON)
        val list = bindingsByKey[keyStroke]
        if (list != null) {
            // Unlike the char path, this result is final even when it is NONE.
            return matchFirst(list, nBase, mode)
        }
        // Neither lookup found a binding list for this keystroke.
        return Flag.NONE
    }

    /**
     * Finds the first matching flag in a list of candidate ArgStrings.
     */
    fun matchFirst(list: List<ArgStrings>, nBase: BufferSign?, mode: CalcMode?): Flag {
        // Walks the list in registration order, so earlier register calls take priority over later
        // ones for the same keystroke.
        for (i in list) {
            if (matches(i, nBase, mode)) {
                return i.flag
            }
        }
        // Also returned for an empty list.
        return Flag.NONE
    }

    /**
     * Checks if an ArgStrings matches the number base and calculator mode, and
     * whether its flag has an entry in the current view when one is required.
     *
     * @param nBase current number base, or null to accept any
     * @param mode  current calculator mode, or null to accept any
     */
    fun matches(args: ArgStrings, nBase: BufferSign?, mode: CalcMode?): Boolean {
        // A null on either side acts as a wildcard; the comparison is by reference.
        if (nBase != null && args.bufferSign != null) {
            // Bindings for another base will not match
            if (args.bufferSign !== nBase) {
                return false
            }
        }
        // Example: ENTER in RPN mode skips the ALGEBRAIC and EQUATION bindings and stops at the
        // RPN one.
        if (mode != null && args.mode != null) {
            // Bindings for another mode will not match
            if (args.mode !== mode) {
                return false
            }
        }
        // Non-exact bindings never consult the view; exact ones pass only if getEntry finds a
        // bound key for the flag, so with no view model or view every exact binding fails.
        return !args.exact || getEntry(args.flag) != null
    }

    /**
     * Returns the bindings filed under a category in registration order; null is a valid key
     * holding every binding registered without a category. The !! throws NullPointerException for
     * a category that never received a binding.
     */
    fun getEntriesFor(category: KeyCategory?): List<ResultPair2> {
        return bindingsByCategory[category]!!
    }

    /**
     * Char-keyed overload with an explicit mode; Kotlin picks it over the Int overload by the type
     * of the first argument, so '0' and KEYCODE_0 build different keystrokes.
     */
    fun register(
        keyChar: Char,
        modifiers: Int,
        flag: Flag,
        category: KeyCategory?,
        bufferSign: BufferSign?,
        mode: CalcMode?,
        exact: Boolean
    ) {
        val keyStroke = KeyStroke(keyChar, modifiers)
        val args = ArgStrings(flag, bufferSign, mode, exact)
        addEntry(keyStroke, args, category)
    }

    /**
     * Char-keyed overload that leaves mode null, so the binding matches in every mode.
     */
    fun register(
        keyChar: Char,
        modifiers: Int,
        flag: Flag,
        category: KeyCategory?,
        bufferSign: BufferSign?,
        exact: Boolean
    ) {
        val keyStroke = KeyStroke(keyChar, modifiers)
        val args = ArgStrings(flag, bufferSign, null, exact)
        addEntry(keyStroke, args, category)
    }

    /**
     * Key-code overload with an explicit mode.
     */
    fun register(
        keyCode: Int,
        modifiers: Int,
        flag: Flag,
        category: KeyCategory?,
        bufferSign: BufferSign?,
        mode: CalcMode?,
        exact: Boolean
    ) {
        val keyStroke = KeyStroke(keyCode, modifiers)
        val args = ArgStrings(flag, bufferSign, mode, exact)
        addEntry(keyStroke, args, category)
    }

    /**
     * Key-code overload with null mode, matching in every mode.
     */
    fun register(
        keyCode: Int,
        modifiers: Int,
        flag: Flag,
        category: KeyCategory?,
        bufferSign: BufferSign?,
        exact: Boolean
    ) {
        val keyStroke = KeyStroke(keyCode, modifiers)
        val args = ArgStrings(flag, bufferSign, null, exact)
        addEntry(keyStroke, args, category)
    }

    /**
     * Files the same ArgStrings instance in both maps, so a lookup by keystroke and a listing by
     * category see one object. Repeated registrations for a keystroke are appended, never
     * replaced.
     */
    fun addEntry(keyStroke: KeyStroke, args: ArgStrings, category: KeyCategory?) {
        bindingsByKey.getOrPut(keyStroke) { ArrayList() }.add(args)
        bindingsByCategory.getOrPut(category) { ArrayList() }.add(ResultPair2(keyStroke, args))
    }

    /**
     * Runs after the two map initializers above, which must stay declared before this block
     * because every register call writes into them.
     */
    init {
        // Cursor movement and editing
        register(KeyEvent.KEYCODE_DPAD_LEFT, 0, Flag.CURSOR_LEFT, null, null, false)
        register(KeyEvent.KEYCODE_DPAD_RIGHT, 0, Flag.CURSOR_RIGHT, null, null, false)
        register(KeyEvent.KEYCODE_DPAD_UP, 0, Flag.CURSOR_UP, null, null, false)
        register(KeyEvent.KEYCODE_DPAD_DOWN, 0, Flag.CURSOR_DOWN, null, null, false)
        register(KeyEvent.KEYCODE_DPAD_RIGHT, 0, Flag.CURSOR_RIGHT, null, null, false)
        register(KeyEvent.KEYCODE_MOVE_HOME, 0, Flag.CURSOR_HOME, null, null, false)
        register(KeyEvent.KEYCODE_MOVE_END, 0, Flag.CURSOR_END, null, null, false)
        // Cursor and delete keys are registered non-exact, so they match even before a calculator
        // view exists.
        register(KeyEvent.KEYCODE_DEL, 0, Flag.BACKSPACE, null, null, false)
        register(KeyEvent.KEYCODE_FORWARD_DEL, 0, Flag.DELETE, null, null, false)

        // 0-9
        register('0', 0, Flag.DIGIT_0, null, null, true)
        // Digit chars have no base restriction; being exact, each resolves only if the view has a
        // key bound to that digit's flag.
        register('1', 0, Flag.DIGIT_1, null, null, true)
        register('2', 0, Flag.DIGIT_2, null, null, true)
        register('3', 0, Flag.DIGIT_3, null, null, true)
        register('4', 0, Flag.DIGIT_4, null, null, true)
        register('5', 0, Flag.DIGIT_5, null, null, true)
        register('6', 0, Flag.DIGIT_6, null, null, true)
        register('7', 0, Flag.DIGIT_7, null, null, true)
        register('8', 0, Flag.DIGIT_8, null, null, true)
        register('9', 0, Flag.DIGIT_9, null, null, true)

        // ,.
        register(',', 0, Flag.DECIMAL_SEPARATOR, null, null, true)
        // Both ',' and '.' give DECIMAL_SEPARATOR, whichever one the keyboard layout produces.
        register('.', 0, Flag.DECIMAL_SEPARATOR, null, null, true)

        // a-f, only in hexadecimal base
        register('a', 0, Flag.HEX_A, null, BufferSign.HEX, true)
        // Restricted to HEX base, so in other bases these chars fall through to the key-code
        // bindings; 'b' with no modifiers in DECIMAL, for example, finds no key-code binding and
        // returns NONE.
        register('b', 0, Flag.HEX_B, null, BufferSign.HEX, true)
        register('c', 0, Flag.HEX_C, null, BufferSign.HEX, true)
        register('d', 0, Flag.HEX_D, null, BufferSign.HEX, true)
        // 'e' also gets KEY_E later with no base; in HEX base HEX_E is tried first and KEY_E only
        // if HEX_E has no view entry, while in other bases HEX_E is rejected and KEY_E is tried.
        register('e', 0, Flag.HEX_E, null, BufferSign.HEX, true)
        register('f', 0, Flag.HEX_F, null, BufferSign.HEX, true)

        // Numkeys
        register(KeyEvent.KEYCODE_NUMPAD_0, 0, Flag.DIGIT_0, null, null, true)
        // Numpad key codes are used when the event carries no char or the char path gives NONE.
        register(KeyEvent.KEYCODE_NUMPAD_1, 0, Flag.DIGIT_1, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_2, 0, Flag.DIGIT_2, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_3, 0, Flag.DIGIT_3, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_4, 0, Flag.DIGIT_4, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_5, 0, Flag.DIGIT_5, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_6, 0, Flag.DIGIT_6, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_7, 0, Flag.DIGIT_7, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_8, 0, Flag.DIGIT_8, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_9, 0, Flag.DIGIT_9, null, null, true)

        // Numpad ,.
        register(KeyEvent.KEYCODE_NUMPAD_COMMA, 0, Flag.DECIMAL_SEPARATOR, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_DOT, 0, Flag.DECIMAL_SEPARATOR, null, null, true)

        // General
        register(KeyEvent.KEYCODE_C, 0, Flag.CLEAR, KeyCategory.GENERAL, BufferSign.DECIMAL, true)
        // Escape clears in any base, unlike the C key above, which is limited to DECIMAL so that
        // 'c' can act as a hex digit.
        register(KeyEvent.KEYCODE_ESCAPE, 0, Flag.CLEAR, null, null, true)
        // Order matters for ENTER: these mode-specific bindings precede the any-mode ENTER in
        // MISC, which is reached only when none of them matches, for example in ALGEBRAIC mode
        // when EQUALS has no view entry.
        register(KeyEvent.KEYCODE_ENTER, 0, Flag.EQUALS, KeyCategory.GENERAL, null, CalcMode.ALGEBRAIC, true)
        register(KeyEvent.KEYCODE_ENTER, 0, Flag.EQUALS, KeyCategory.GENERAL, null, CalcMode.EQUATION, true)
        register(KeyEvent.KEYCODE_ENTER, 0, Flag.ENTER, KeyCategory.GENERAL, null, CalcMode.RPN, true)
        // ALT is part of the stroke, so this list is separate from plain ENTER.
        register(KeyEvent.KEYCODE_ENTER, KeyEvent.META_ALT_ON, Flag.ALT_ENTER, KeyCategory.GENERAL, null, true)
        // Non-exact and DECIMAL-only: in DECIMAL base ALT+F resolves even with no view entry for
        // ALT_F.
        register(KeyEvent.KEYCODE_F, KeyEvent.META_ALT_ON, Flag.ALT_F, KeyCategory.GENERAL, BufferSign.DECIMAL, false)
        register(KeyEvent.KEYCODE_C, KeyEvent.META_ALT_ON, Flag.ALT_C, KeyCategory.GENERAL, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_ENTER, 0, Flag.EQUALS, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_EQUALS, 0, Flag.EQUALS, null, null, true)
        // '=' gives EQUALS in ALGEBRAIC and RPN; in EQUATION mode both are rejected and the later
        // EQUALS_SIGN binding matches instead.
        register('=', 0, Flag.EQUALS, null, null, CalcMode.ALGEBRAIC, true)
        register('=', 0, Flag.EQUALS, null, null, CalcMode.RPN, true)

        // Arithmetic
        register('+', 0, Flag.ADD, KeyCategory.ARITHMETIC, null, true)
        register('-', 0, Flag.SUBTRACT, KeyCategory.ARITHMETIC, null, true)
        register('*', 0, Flag.MULTIPLY, KeyCategory.ARITHMETIC, null, true)
        register('/', 0, Flag.DIVIDE, KeyCategory.ARITHMETIC, null, true)
        register('=', 0, Flag.EQUALS_SIGN, KeyCategory.ARITHMETIC, null, CalcMode.EQUATION, true)
        register('o', 0, Flag.KEY_O, KeyCategory.ARITHMETIC, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_ADD, 0, Flag.ADD, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0, Flag.SUBTRACT, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0, Flag.MULTIPLY, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0, Flag.DIVIDE, null, null, true)
        register('n', 0, Flag.KEY_N, KeyCategory.ARITHMETIC, null, true)

        // Parens
        register('(', 0, Flag.OPEN_PAREN, null, null, true)
        register(')', 0, Flag.CLOSE_PAREN, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, 0, Flag.OPEN_PAREN, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, 0, Flag.CLOSE_PAREN, null, null, true)

        // Typing 'f' first tries HEX_F on the char path; in non-HEX bases, or when HEX_F has no
        // entry, the key-code path yields KEY_F.
        register(KeyEvent.KEYCODE_F, 0, Flag.KEY_F, KeyCategory.ARITHMETIC, null, true)
        register(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON, Flag.CTRL_F, KeyCategory.ARITHMETIC, null, true)
        register(KeyEvent.KEYCODE_P, KeyEvent.META_ALT_ON, Flag.ALT_P, KeyCategory.ARITHMETIC, null, true)
        // KEYCODE_D is DECIMAL-only, so in HEX base a plain 'd' resolves only through HEX_D.
        register(KeyEvent.KEYCODE_D, 0, Flag.KEY_D, KeyCategory.ARITHMETIC, BufferSign.DECIMAL, true)
        register(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON, Flag.CTRL_D, KeyCategory.ARITHMETIC, BufferSign.DECIMAL, true)
        register(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON, Flag.CTRL_I, KeyCategory.ARITHMETIC, null, true)

        // %
        register('%', 0, Flag.PERCENT, KeyCategory.ARITHMETIC, null, true)

        // !
        register('!', 0, Flag.FACTORIAL, KeyCategory.ARITHMETIC, null, true)

        register(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON, Flag.CTRL_R, KeyCategory.ARITHMETIC, null, true)

        // Functions
        register('e', 0, Flag.KEY_E, KeyCategory.FUNCTIONS, null, true)
        // Digit key codes with CTRL or ALT select powers and roots; the char path misses them
        // because digit chars are registered with modifiers 0.
        register(KeyEvent.KEYCODE_2, KeyEvent.META_CTRL_ON, Flag.SQUARE, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_3, KeyEvent.META_CTRL_ON, Flag.CUBE, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON, Flag.POWER, KeyCategory.FUNCTIONS, null, true)
        register('^', 0, Flag.POWER, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_2, KeyEvent.META_ALT_ON, Flag.SQUARE_ROOT, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_3, KeyEvent.META_ALT_ON, Flag.CUBE_ROOT, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_Y, KeyEvent.META_ALT_ON, Flag.ALT_Y, KeyCategory.FUNCTIONS, null, true)
        // Same stroke, base and mode as ALT_Y above, so ALT_Y_FALLBACK is returned only when ALT_Y
        // has no entry in the current view; ALT_L and ALT_L_FALLBACK below pair the same way.
        register(KeyEvent.KEYCODE_Y, KeyEvent.META_ALT_ON, Flag.ALT_Y_FALLBACK, null, null, true)
        // Plain L is also bound to BITWISE_L later, so FUNCTION_L wins whenever it has a view
        // entry; CTRL+L likewise pairs FUNCTION_CTRL_L with BITWISE_CTRL_L.
        register(KeyEvent.KEYCODE_L, 0, Flag.FUNCTION_L, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON, Flag.FUNCTION_CTRL_L, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_L, KeyEvent.META_ALT_ON, Flag.ALT_L, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_L, KeyEvent.META_ALT_ON, Flag.ALT_L_FALLBACK, null, null, true)
        // CTRL+ALT+E is a stroke distinct from ALT+E and CTRL+E because both modifier bits are
        // kept in either lookup.
        register(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_E, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_E, KeyEvent.META_ALT_ON, Flag.ALT_E, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON, Flag.CTRL_E, KeyCategory.FUNCTIONS, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.META_CTRL_ON, Flag.SQUARE, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.META_CTRL_ON, Flag.CUBE, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.META_ALT_ON, Flag.SQUARE_ROOT, null, null, true)
        register(KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.META_ALT_ON, Flag.CUBE_ROOT, null, null, true)

        // Trigonometry
        register(KeyEvent.KEYCODE_G, KeyEvent.META_ALT_ON, Flag.ALT_G, KeyCategory.TRIGONOMETRY, BufferSign.DECIMAL, false)
        // Non-exact and DECIMAL-only, like ALT_F.
        register(KeyEvent.KEYCODE_G, KeyEvent.META_CTRL_ON, Flag.CTRL_G, KeyCategory.TRIGONOMETRY, BufferSign.DECIMAL, false)
        register(KeyEvent.KEYCODE_H, KeyEvent.META_ALT_ON, Flag.ALT_H, KeyCategory.TRIGONOMETRY, null, true)
        register(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON, Flag.CTRL_S, KeyCategory.TRIGONOMETRY, null, true)
        register(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON, Flag.CTRL_C, KeyCategory.TRIGONOMETRY, null, true)
        register(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON, Flag.CTRL_T, KeyCategory.TRIGONOMETRY, null, true)
        // These CTRL+SHIFT strokes are reachable only because the key-code lookup keeps SHIFT.
        register(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Flag.CTRL_SHIFT_S, KeyCategory.TRIGONOMETRY, null, true)
        register(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Flag.CTRL_SHIFT_C, KeyCategory.TRIGONOMETRY, null, true)
        register(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON or KeyEvent.META_SHIFT_ON, Flag.CTRL_SHIFT_T, KeyCategory.TRIGONOMETRY, null, true)

        // Memory
        register(KeyEvent.KEYCODE_S, 0, Flag.KEY_S, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_R, 0, Flag.KEY_R, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON, Flag.CTRL_M, KeyCategory.MEMORY, null, true)
        // Plain, CTRL, ALT and CTRL+ALT M are four separate strokes, each with a one-entry list.
        register(KeyEvent.KEYCODE_M, 0, Flag.KEY_M, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_M, KeyEvent.META_ALT_ON, Flag.ALT_M, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_M, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_X, 0, Flag.KEY_X, KeyCategory.MEMORY, null, true)
        register(KeyEvent.KEYCODE_Y, 0, Flag.KEY_Y, KeyCategory.MEMORY, null, true)

        // The COMPLEX category holds only these two bindings.
        register(KeyEvent.KEYCODE_I, 0, Flag.KEY_I, KeyCategory.COMPLEX, null, true)
        register(KeyEvent.KEYCODE_I, KeyEvent.META_ALT_ON, Flag.ALT_I, KeyCategory.COMPLEX, null, true)

        // Number bases
        register(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_B, KeyCategory.NUMBER_BASE, null, true)
        // CTRL+ALT+D does not collide with KEY_D or CTRL_D, since the modifier bits differ.
        register(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_O, KeyCategory.NUMBER_BASE, null, true)
        register(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_D, KeyCategory.NUMBER_BASE, null, true)
        register(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_H, KeyCategory.NUMBER_BASE, null, true)

        // Bitwise
        register(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON, Flag.BITWISE_AND, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON, Flag.BITWISE_OR, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON, Flag.BITWISE_XOR, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_A, KeyEvent.META_ALT_ON, Flag.BITWISE_NAND, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_O, KeyEvent.META_ALT_ON, Flag.BITWISE_NOR, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON, Flag.BITWISE_XNOR, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON, Flag.BITWISE_NOT, KeyCategory.BITWISE, null, true)
        // Second binding for plain L after FUNCTION_L, reached only when FUNCTION_L is rejected;
        // plain H and U have no earlier binding.
        register(KeyEvent.KEYCODE_L, 0, Flag.BITWISE_L, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_H, 0, Flag.BITWISE_H, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_U, 0, Flag.BITWISE_U, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON, Flag.BITWISE_CTRL_L, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON, Flag.BITWISE_CTRL_H, KeyCategory.BITWISE, null, true)
        register(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON, Flag.BITWISE_CTRL_U, KeyCategory.BITWISE, null, true)

        // Miscellaneous
        register(KeyEvent.KEYCODE_ENTER, 0, Flag.ENTER, KeyCategory.MISC, null, true)
        register(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON, Flag.CTRL_W, KeyCategory.MISC, null, true)
        // Unlike the plain DELETE binding, CTRL+DELETE is exact and needs a view entry.
        register(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.META_CTRL_ON, Flag.CTRL_DELETE, KeyCategory.MISC, null, true)
        // CTRL+ALT+L is the fourth modifier combination bound on L, after plain, CTRL and ALT.
        register(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON, Flag.CTRL_ALT_L, KeyCategory.MISC, null, true)
    }
}
