/*
 * Maps settings page indexes to page keys and checks user-entered numbers, indexes, names and name
 * lists. titleOf and summaryOf turn a page key into message keys for StringFormatter.
 * createDetailFragment passes a page key to a new Slider through its arguments. The ListItem
 * validators return null on success. On failure they return a ListItem whose first field is a
 * negative error code, together with the offending text and a character position where one
 * applies. validateInput instead shows a message dialog and returns false.
 */
package android.core

object InputValidator {
    fun pageCount(): Int = SettingsPages.instance.count()

    /**
     * On SMALL screens indexes 0 to 6 map to seven keys. On other screens, unless the format is
     * DEFAULT, "keyboard" is placed at index 5, which moves "nBase" to 6 and "other" to 7. Any
     * index outside these branches throws NullPointerException.
     */
    fun pageKey(index: Int): String {
        return if (AppState.category == ScreenClass.SMALL) {
            when (index) {
                0 -> "precision"
                1 -> "formatting"
                2 -> "expression"
                3 -> "display"
                4 -> "buttons"
                5 -> "nBase"
                6 -> "other"
                else -> throw NullPointerException()
            }
        } else {
            when (index) {
                0 -> "precision"
                1 -> "formatting"
                2 -> "expression"
                3 -> "display"
                4 -> "buttons"
                5 -> if (AppState.format == Mode2.DEFAULT) "nBase" else "keyboard"
                6 -> if (AppState.format == Mode2.DEFAULT) "other" else "nBase"
                7 -> "other"
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * For example, key "display" becomes the message key "settings.display.title".
     */
    fun titleOf(key: String): String {
        return StringFormatter.getMessage("settings.$key.title")
    }

    fun summaryOf(key: String): String {
        return StringFormatter.getMessage("settings.$key.summary")
    }

    fun validateInput(
        context: android.content.Context,
        message: String,
        errorMessage: String?,
        rangeErrorMessage: String?,
        allowPlaceholderEmpty: Boolean,
        minValue: Int,
        maxValue: Int
    ): Boolean {
        // An empty string counts as valid only when the caller allows it. Otherwise it fails the
        // toInt parse below and the error message is shown.
        if (allowPlaceholderEmpty && message.length == 0) {
            return true
        }

        val inputNumber = try {
            message.toInt()
        } catch (e: NumberFormatException) {
            DialogUtils.showSimpleMessage(
                context,
                StringFormatter.getMessage(errorMessage!!)
            )
            return false
        }
        // The range is inclusive. With min 1 and max 20, "20" passes, while "25" shows the range
        // message followed by " <1, 20>." and returns false.
        return if (inputNumber < minValue || inputNumber > maxValue) {
            DialogUtils.showSimpleMessage(
                context,
                StringFormatter.getMessage(rangeErrorMessage!!) + " <$minValue, $maxValue>."
            )
            false
        } else {
            true
        }
    }

    fun createDetailFragment(detailId: String?): Slider {
        // A null id falls back to the first page key. The chosen key is stored in the arguments
        // Bundle under "detailId".
        val key = detailId ?: pageKey(0)
        val fragment = Slider()
        val args = android.os.Bundle()
        args.putString("detailId", key)
        fragment.arguments = args
        return fragment
    }


    /**
     * Accepts only 1 to 5 digits whose value is between 1 and 20. Every failure uses code -11. The
     * position is the first non-digit index when a non-digit is found, and 0 in the other cases.
     */
    fun validateIndex(input: String): ListItem? {
        val len = input.length
        if (len == 0) {
            return ListItem(-11, null, null, 0)
        }
        for (i in 0 until len) {
            if (!Character.isDigit(input[i])) {
                return ListItem(-11, null, null, i)
            }
        }
        // The length check runs before parseInt, so at most 99999 is parsed and the value cannot
        // overflow Int.
        if (input.length > 5) {
            return ListItem(-11, null, null, 0)
        }
        val num = Integer.parseInt(input)
        if (num < 1 || num > 20) {
            return ListItem(-11, null, null, 0)
        }
        return null
    }

    /**
     * Checks run in a fixed order, and the first failure is returned. The codes are: -3 for empty
     * input when empty is not allowed, -4 for more than 30 characters, -1 or -2 for a bad
     * identifier character, -6 for a reserved word, and -5 for a name already used by another
     * function.
     */
    fun validateName(
        input: String,
        allowEmpty: Boolean,
        lenient: Boolean,
        functions: FunctionTable?,
        excludeIndex: Int
    ): ListItem? {
        val len = input.length
        if (len == 0) {
            if (allowEmpty) {
                return null
            }
            return ListItem(-3, input, null, 0)
        }
        if (len > 30) {
            val s = input.substring(0, 30)
            // The returned text is the first 30 characters, not the whole input.
            return ListItem(-4, s + "", null, 0)
        }
        val pos = Calculator.CellRules.findIdentifierEnd(input, lenient, true)
        if (pos != -1) {
            // -1 means the identifier fails at its first character; -2 means it fails further in,
            // at the returned position.
            val type = if (pos != 0) -2 else -1
            return ListItem(type, input, null, pos)
        }
        if (isReserved(input)) {
            return ListItem(-6, input, null, 0)
        }
        if (functions != null) {
            var index = 0
            for (fc in functions.getFunctionCalls()) {
                // Skips the entry at excludeIndex, so a function being renamed does not clash with
                // its own current name. Entries with a different name are also skipped.
                if (excludeIndex != -1 && index == excludeIndex || fc.name != input) {
                    index++
                    continue
                }
                return ListItem(-5, input, null, 0)
            }
        }
        return null
    }

    /**
     * Scans the entries in order and returns the first problem found. The codes are: -9 for more
     * than 30 characters, -7 or -8 for a bad identifier character (at the start or further in),
     * -10 for a misplaced name, and -12 for a duplicate. Null entries are skipped.
     */
    fun validateList(entries: MutableList<String?>?): ListItem? {
        val size = entries!!.size
        for (i in 0 until size) {
            val entry = entries[i]
            if (entry != null) {
                if (entry.length == 0) {
                    entries[i] = null
                }
                if (entry.length > 30) {
                    val s = entry.substring(0, 30)
                    return ListItem(-9, null, s + "", 0)
                }
                val pos = Calculator.CellRules.findIdentifierEnd(entry, false, true)
                if (pos != -1) {
                    if (pos != 0) {
                        return ListItem(-8, null, entry, pos)
                    }
                    return ListItem(-7, null, entry, pos)
                }
                if (entry.startsWith("")) {
                    val suffix = entry.substring(5)
                    // When the text after the first five characters is numeric, the entry must
                    // equal Calculator.CellRules.nameOf(i) for its own index, or -10 is returned.
                    // An entry that does match is set to null in the list.
                    if (StringFormatter.isNumeric(suffix)) {
                        if (entry != Calculator.CellRules.nameOf(i)) {
                            return ListItem(-10, null, entry, 0)
                        }
                        entries[i] = null
                    }
                }
                // Only later entries are compared, so each pair is checked once, and the earlier
                // copy is the one reported with -12.
                for (k in i + 1 until size) {
                    if (entry == entries[k]) {
                        return ListItem(-12, null, entry, 0)
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns true when the input matches any Flag value (a single string or every string in an
     * array) through SymbolLookup.matchesName, or exactly equals any string in
     * FunctionCall.emptyArgs.
     */
    fun isReserved(input: String): Boolean {
        for (flag in Flag.getAll()) {
            if (flag.value is Array<*>) {
                val values = flag.value as Array<*>
                for (str in values) {
                    if (SymbolLookup.instance.matchesName(input, str as String)) {
                        return true
                    }
                }
                continue
            }
            if (flag.value is String) {
                if (SymbolLookup.instance.matchesName(input, flag.value as String)) return true
            }
        }
        for (s in FunctionCall.emptyArgs) {
            if (s == input) {
                return true
            }
        }
        return false
    }
}
