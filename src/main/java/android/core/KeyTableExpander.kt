package android.core

/**
 * Helper class responsible for expanding key table references inside manuals/help texts.
 *
 * Help texts may contain `#key-table:` references followed by a category name; each
 * is replaced with the keyboard shortcuts of that category from [KeyMapRegistry].
 *
 * This class:
 *  - parses such references,
 *  - builds a formatted list of shortcuts for the target category,
 *  - embeds them into the resulting help text.
 */
class KeyTableExpander(val capitalize: Boolean) {

    companion object {
        private val filter = TextFilter()

        /** Filters the tags of [text] like [format] does and expands its key tables. */
        @JvmStatic
        fun expand(text: String, capitalize: Boolean, html: Boolean): String =
            KeyTableExpander(capitalize).expandKeyTables(filter.filterTagged(text, capitalize, html))
    }

    fun format(text: String): String {
        return expandKeyTables(
            filter.filterTagged(
                text, capitalize,
                AppState.getFormat() == Mode2.HTML
            )
        )
    }

    /**
     * Generates formatted keyboard shortcut table for the given category.
     *
     * @param categoryName enum name of [KeyCategory]
     * @return formatted string with shortcuts or empty if nothing found
     */
    fun buildKeyTableText(categoryName: String): String {
        val curCfg = SessionController.getInstance()!!
        val platform = curCfg.getMode()
        val sinceNow = StringBuilder()

        // Optional title
        val titleKey = "keyTable.$categoryName.title"
        if (Messages.hasKey(titleKey)) {
            sinceNow.append("").append(Messages.getMessage(titleKey)).append("")
        }

        // Optional description
        val descKey = "keyTable.$categoryName.desc"
        if (Messages.hasKey(descKey)) {
            sinceNow.append("").append(Messages.getMessage(descKey)).append("")
        }

        // Filter shortcuts by category
        val category = KeyCategory.valueOf(categoryName)
        for (binding in KeyMapRegistry.getEntriesFor(category)) {

            // Skip shortcuts meant for another calculator mode
            val spec = binding.second
            if (spec.mode != null &&
                spec.mode != platform
            )
                continue

            val actionType = binding.second.flag
            val name = KeyMapRegistry.getEntry(actionType)?.name
                ?: actionType.name

            sinceNow.append("")
                .append(name)
                .append("><tab:25>")
                .append(binding.first.describe())
                .append("")
        }
        return sinceNow.toString()
    }

    /**
     * Replaces occurrences of `#key-table:CATEGORY` in text with formatted tables.
     *
     * Supports multiple references in the same string. If no match is found,
     * the text is returned unchanged.
     */
    fun expandKeyTables(text: String): String {
        val ox = StringBuilder()
        var ix = 0
        val key = "#key-table:"
        val keyLen = key.length
        var end: Int

        while (ix != -1) {
            end = text.indexOf(key, ix)
            if (end == -1) {
                ox.append(text.substring(ix))
                break
            }

            // extract category name up to the terminator
            val expressionStart = end + keyLen
            val stringEnd =
                text.indexOf(StringLookup.decode(""), expressionStart)
            val matchingTag = text
                .substring(expressionStart, stringEnd)

            // build a replacement string
            val replacementValue = buildKeyTableText(matchingTag)

            // append the part of the string before the match
            val span = text.substring(ix, end)
            ox.append(span)

            // replace expression
            ox.append(replacementValue)

            // continue searching from the character after the terminator
            ix = stringEnd + 1
        }

        // return string with all content collected on the go
        return ox.toString()
    }
}
