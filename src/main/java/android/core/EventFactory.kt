/*
 * Builds SignatureParseException values from an error kind and a line, shortening any attached
 * text first: names and descriptions to 30 characters, extra context to 50. createFromBlock maps a
 * record's negative id to an error kind and reuses the two-text create. Each text has a fixed
 * argument slot, with the first text third, the second fourth and the extra fifth, and null for
 * any slot not used.
 */
package android.core

class EventFactory {
    fun createWithExtra(type: ParseErrorKind, line: Int, extra: String?): SignatureParseException {
        // truncate the extra string
        val trimmed = truncate(extra, 50)
        return SignatureParseException(type, line, null, null, trimmed)
    }

    fun createFromBlock(record: ListItem, line: Int): SignatureParseException {
        // Ids -1 to -12 each map to one ParseErrorKind; any other id throws NullPointerException.
        val type = when (record.id) {
            -3 -> ParseErrorKind.b
            -2 -> ParseErrorKind.e
            -1 -> ParseErrorKind.HiPER
            -6 -> ParseErrorKind.c
            -5 -> ParseErrorKind.a
            -4 -> ParseErrorKind.C
            -7 -> ParseErrorKind.K
            -11 -> ParseErrorKind.m
            -8 -> ParseErrorKind.j
            -12 -> ParseErrorKind.f
            -9 -> ParseErrorKind.h
            -10 -> ParseErrorKind.M
            else -> throw NullPointerException()
        }
        val userText1 = truncate(record.name, 30)
        // A null description stays null; the name goes to truncate, which returns null for null as
        // well.
        val userText2 = if (record.description != null) truncate(record.description, 30) else null
        return create(type, line, userText1, userText2)
    }

    fun create(type: ParseErrorKind, line: Int): SignatureParseException {
        return SignatureParseException(type, line, null, null, null)
    }

    fun create(type: ParseErrorKind, line: Int, userText1: String?): SignatureParseException {
        // truncate the extra strings
        val trimmed = truncate(userText1, 30)
        return SignatureParseException(type, line, trimmed, null, null)
    }

    fun create(type: ParseErrorKind, line: Int, userText1: String?, userText2: String?): SignatureParseException {
        // truncate the extra strings
        val trimmed1 = truncate(userText1, 30)
        val trimmed2 = if (userText2 != null) truncate(userText2, 30) else null
        return SignatureParseException(type, line, trimmed1, trimmed2, null)
    }

    /**
     * Null gives null, and text no longer than length is returned as is; longer text is cut to its
     * first length characters before the suffix literal is appended, so a 45-character name with
     * length 30 keeps 30 of its characters.
     */
    fun truncate(text: String?, length: Int): String? {
        var result = text
        if (result != null) {
            if (result.length > length) {
                result = result.substring(0, length) + ""
            }
            return result
        }
        return null
    }

    /**
     * Builds the same result as createWithExtra: the text is cut at 50 characters and passed as
     * the fifth argument.
     */
    fun createWithContext(type: ParseErrorKind, line: Int, extra: String?): SignatureParseException {
        // truncate the extra string
        val trimmed = truncate(extra, 50)
        return SignatureParseException(type, line, null, null, trimmed)
    }
}
