/*
 * Reads and writes a Document as lines of text, one FunctionCall per line. load opens the stream
 * and repeats readToken for a name, then parseLine to fill in the call's name and arguments. When
 * the token ended at ':', it continues with readLine and parse to attach a formula node, then adds
 * the call to the document's entries. All input passes through next(), which tracks line numbers
 * and skips carriage returns, and readChar, which keeps a sliding buffer filled by fillBuffer.
 * Failures surface as SignatureParseException carrying lineNumber, and serialize writes the
 * entries back using lineEnding.
 */
package android.core

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

// Loads and stores a Document in a line-based text format.

class TextParser() {
    /**
     * Set when the buffer runs out or a NUL is read; load loops until it is true.
     */
    var eof: Boolean = false
    /**
     * Only serialize reads this; the custom setter name avoids a JVM signature clash with the
     * explicit setLineEnding method.
     */
    @set:JvmName("setLineEndingValue")
    var lineEnding: String = "\n"
    /**
     * atColon inspects this after readToken returns, so it holds the character that ended the
     * token.
     */
    var currentChar: Char = '\u0000'
    /**
     * Set by load and passed to FunctionCall.checkName during name validation.
     */
    var target: Document? = null
    var reader: InputStreamReader? = null
    var buffer: String? = null
    var position: Int = 0
    var lineNumber: Int = 0
    var atLineEnd: Boolean = false

    init {
        initLineEnding()
    }

    // Line number for error reporting
    // Current read buffer
    // Previously read character
    // Index in the buffer of the next character to read
    // Was the previously read character a line end?

    fun readChar(): Char {
        // Refills once position reaches 70, keeping look-ahead: from length 100 and position 70,
        // 40 characters are dropped and 40 read, leaving position 30 in a 100-character buffer.
        if (buffer == null || position >= 70) {
            if (fillBuffer() && position == buffer!!.length) {
                eof = true
                return '\u0000'
            }
        }
        if (position == buffer!!.length) {
            eof = true
            return '\u0000'
        }
        val r: Char = buffer!!.get(position)
        // A NUL ends input, whether it comes from the unfilled tail that fillBuffer appends or
        // from the stream itself.
        if (r == '\u0000') {
            eof = true
            return '\u0000'
        }
        position++
        return r
    }

    fun stripBrackets(inp: String): String {
        // Removes every [...] section
        val b: StringBuilder = StringBuilder(inp)
        val len: Int = b.length
        // Each pass removes from the first '[' to the next ']' inclusive, stopping when no '['
        // remains or it has no later ']', which is kept: a[1]b[2 becomes ab[2, and a[[x]]b becomes
        // a]b.
        while (true) {
            val open: Int = b.indexOf('[')
            if (open == -1) {
                break
            }
            val close: Int = b.indexOf("]", open)
            if (close == -1) {
                break
            }
            b.delete(open, close + 1)
        }
        return b.toString()
    }

    /**
     * Called from init, so each instance starts with a newline separator.
     */
    fun initLineEnding() {
        setLineEnding("\n") // Default

    }

    fun setLineEnding(e: String) {
        lineEnding = e
    }

    /** Returns true when nothing more could be read into the buffer */
    fun fillBuffer(): Boolean {
        // Keeps the buffer near 100 characters: the first fill reads 100, and later fills read
        // only enough to top it back up.
        var charsRequired: Int = 100
        if (buffer == null) {
            buffer = ""
            position = 0
        } else {
            // Drop everything before position-30
            val startCopy: Int = position - 30
            // If the kept tail already holds 100 or more characters, nothing is read and false is
            // returned, so readChar does not treat this as end of input.
            if (startCopy > 0) {
                buffer = buffer!!.substring(startCopy)
                charsRequired -= buffer!!.length
                position -= startCopy
                if (charsRequired <= 0) {
                    return false
                }
            } else {
                charsRequired -= buffer!!.length
            }
        }
        var charsRead: Int = 0
        try {
            val cbuf: CharArray = CharArray(charsRequired)
            while (charsRead < charsRequired) {
                // read may return fewer characters than requested, so it repeats until the request
                // is met or the stream ends.
                val count: Int = reader!!.read(cbuf, charsRead, charsRequired - charsRead)
                if (count == -1) break
                charsRead += count
            }
            // The whole array is appended even after a short read, so its unfilled slots stay NUL.
            buffer = buffer!!.plus(String(cbuf))
        } catch (e: IOException) {
            // An I/O failure empties the buffer and reports nothing read, so readChar finds
            // position equal to length and sets eof.
            buffer = ""
            position = 0
            return true
        }
        // True only when this call read no characters.
        return charsRead == 0
    }

    /**
     * Decides after readToken whether a formula follows: ':' means yes, a newline means no.
     */
    fun atColon(): Boolean {
        if (currentChar == ':') {
            return true
        }
        if (currentChar != '\n') {
            // Only newlines allowed
            throw SignatureParseException.create(ParseErrorKind.UNEXPECTED_CHARACTER, lineNumber)
        }
        return false
    }

    fun next(): Char {
        if (atLineEnd) { // Previous character read was a newline
            // Don't increment lineNumber until the first character of the new line has been loaded
            atLineEnd = false
            lineNumber++
        }
        currentChar = readChar()
        // Only one carriage return or byte order mark is skipped per call, which turns \r\n into
        // \n.
        if (currentChar == '\r' || currentChar == 0xfeff.toChar()) {
            currentChar = readChar()
        }
        // At end of input NUL is returned, while currentChar keeps whatever readChar produced.
        if (eof) {
            return '\u0000'
        }
        if (currentChar == '\n') {
            atLineEnd = true
        }
        return currentChar
    }

    /**
     * Uses a local NodeParser object to parse a formula
     */
    @Throws(SignatureParseException::class)
    fun parse(inp: String): Node? {
        try {
            // Every bracketed section is removed before parsing, whereas stripIndex in serialize
            // removes only the first.
            val stripped: String = stripBrackets(inp)
            val parser: NodeParser = NodeParser()
            parser.setUseCompact(true)
            return parser.parseNodeLogged(stripped)
        } catch (sig: SignatureParseException) {
            // Parser errors are re-tagged with the current line; any other exception becomes
            // PARSE_FAILED carrying its class name and message.
            sig.setPosition(lineNumber)
            throw sig
        } catch (e: Exception) {
            throw SignatureParseException.createWrapped(
                ParseErrorKind.PARSE_FAILED, lineNumber, e::class.qualifiedName + "" + e.message
            )
        }
    }

    // Reads a name up to a ':', a ')' or the end of the line.
    @Throws(SignatureParseException::class)
    fun readToken(): String {
        val b: StringBuilder = StringBuilder()
        while (true) {
            val c: Char = next()
            if (c == '\n' || c == '\u0000') {
                // Trimming removes spaces and all control characters from both ends.
                return b.toString().trim({ it <= ' ' })
            }
            if (c == ':') {
                val r: String = b.toString().trim({ it <= ' ' })
                if (r.length == 0) {
                    throw SignatureParseException.create(ParseErrorKind.EMPTY_NAME, lineNumber, null)
                }
                return r
            } else if (c == ')') {
                b.append(c)
                val nxt: Char = next()
                // The character after ')' is consumed here and left in currentChar for atColon.
                if (nxt == '\n' || nxt == '\u0000' || nxt == ':') {
                    return b.toString().trim({ it <= ' ' })
                }
                throw SignatureParseException.create(ParseErrorKind.UNEXPECTED_CHARACTER, lineNumber)
            } else {
                b.append(c)
            }
        }
    }

    @Throws(SignatureParseException::class)
    fun load(i: InputStream?, d: Document) {
        try {
            reader = InputStreamReader(i, TextCodec.decode(""))
        } catch (e: IOException) {
            throw SignatureParseException.create(ParseErrorKind.ENCODING_ERROR, 0)
        }

        // Read state and the target are reset on every call, and line numbering starts at 1.
        eof = false
        currentChar = '\u0000'
        lineNumber = 1
        position = 0
        target = d

        while (!eof) {
            val name: String = readToken()
            // An empty token from a blank line adds no entry.
            if (name.length == 0) {
                continue  // Allow blank lines
            }

            // Each named line becomes one new FunctionCall, with the formula part optional.
            val f: FunctionCall = FunctionCall()
            parseLine(name, f)
            if (atColon()) {
                val content: String = readLine(name)
                val node: Node? = parse(content)
                f.setNodeRef(node)
            }
            d.getEntries().add(f)
        }
    }

    @Throws(SignatureParseException::class)
    fun parseLine(name: String, f: FunctionCall) {
        val length: Int = name.length
        var nameOnly: String = name
        val start: Int = name.indexOf("")
        if (start != -1) {
            nameOnly = name.substring(0, start)
        }

        // Check the name is allowed
        val error: NameError? =
            FunctionCall.checkName(nameOnly, false, true, target, -1)
        if (error != null) {
            throw SignatureParseException.fromNameError(error, lineNumber)
        }

        f.name = nameOnly

        if (start != -1) {
            if (nameOnly == "" || nameOnly == "") {
                throw SignatureParseException.create(ParseErrorKind.RESERVED_NAME, lineNumber, nameOnly)
            }
            var fieldStart: Int = start + 1
            var count: Int = 0
            var fieldEnd: Int
            // One field is taken per comma: with 20 fields the loop breaks at count 19 and f.count
            // becomes 20, while a 21st field pushes count to 20 and throws TOO_MANY_ARGUMENTS.
            do {
                fieldEnd = name.indexOf(',', fieldStart)
                if (fieldEnd == -1) {
                    fieldEnd = name.indexOf("")
                    // The final field must end at the token's last character; a missing or earlier
                    // end marker gives UNTERMINATED_ARGUMENTS.
                    if (fieldEnd == -1 || fieldEnd < length - 1) {
                        throw SignatureParseException.create(
                            ParseErrorKind.UNTERMINATED_ARGUMENTS, lineNumber, nameOnly
                        )
                    }
                }
                val fieldName: CharSequence = name.substring(fieldStart, fieldEnd)
                f.setArg(count, fieldName.trim({ it <= ' ' }).toString())
                if (fieldEnd == length - 1) {
                    // End of name on line
                    break
                }
                count++
                fieldStart = fieldEnd + 1
            } while (count < 20)
            if (count == 20) {
                throw SignatureParseException.create(ParseErrorKind.TOO_MANY_ARGUMENTS, lineNumber, nameOnly)
            }
            f.count = count + 1

            // Check the complete definition
            val errorNumber: NameError? =
                FunctionCall.checkDefinition(f.args)
            if (errorNumber != null) {
                val p: SignatureParseException = SignatureParseException.fromNameError(errorNumber, lineNumber)
                if (p.signature == null) {
                    p.signature = nameOnly
                }
                throw p
            }
        }
    }

    // Reads the rest of the line, at most 40000 characters
    @Throws(SignatureParseException::class)
    fun readLine(logText: String): String {
        val buff: StringBuilder = StringBuilder()
        var l: Int = 0
        while (true) {
            val nxt: Char = next()
            if (nxt == '\n' || nxt == '\u0000') {
                return buff.toString().trim({ it <= ' ' })
            }
            // The 40001st character raises LINE_TOO_LONG, carrying logText, which load passes as
            // the entry name.
            if (++l > 40000) {
                throw SignatureParseException.create(
                    ParseErrorKind.LINE_TOO_LONG, lineNumber, logText
                )
            }
            buff.append(nxt)
        }
    }

    /**
     * Writes each entry's plain string, then, for entries with a node, a separator literal and the
     * node's text, ending every entry with lineEnding.
     */
    fun serialize(doc: Document): String {
        // Save doc, returning the string to save to file

        val b: StringBuilder = StringBuilder()
        for (entry: FunctionCall in doc.getEntries()) {
            b.append(entry.plainString)
            val node: Node? = entry.node
            if (node != null) {
                b.append("")
                b.append(stripIndex(node))
            }
            b.append(lineEnding)
        }
        return b.toString()
    }

    fun stripIndex(node: Node): String {
        // Remove the first [...] section from the node's text
        val str: String = node.toString()
        val open: Int = str.indexOf('[')
        if (open != -1) {
            val close: Int = str.indexOf(']')
            val b: StringBuilder = StringBuilder(str.substring(0, open))
            b.append(str.substring(close + 1))
            return b.toString()
        }
        return str
    }

    companion object

}
