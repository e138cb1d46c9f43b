/*
 * Turns expression text into a node tree and renders node trees back to text. parse strips
 * newlines and calls parseExpression repeatedly; parseExpression pulls tokens from nextToken
 * (scanNumber for numeric runs, nextSymbol for the rest) and hands nested pieces to parseGroup,
 * parseSubscript, parseNamedFunction and parseBinaryRhs, which recurse back into parseExpression
 * with the same text and a moving position. Failing paths return null, many after storing the
 * offending position in errorIndex, a field shared by these calls and read back by parse. render
 * dispatches on the node's class to the render methods, which recurse through children and read
 * some output choices from AppSettings.
 */
package android.core

/**
 * The source getter is renamed on the JVM so the generated property accessor does not collide with
 * the explicit getSource() below.
 */
class ExpressionParser2(@get:JvmName("sourceValue") var source: FormatSettings2) {

    /** The format settings the parser reads and writes with. */
    fun getSource(): FormatSettings2 = source

    /**
     * The pattern an expression must match for a conversion to be suggested ([ActionResolver]). No code in
     * this tree sets one, so there is none: the conversion suggestion is not offered.
     */
    fun getSearch(): Node? = null

    companion object {
        /**
         * The accessors are renamed on the JVM so they do not collide with getInstance();
         * getInstance() itself does not read this field but asks defaults.
         */
        @get:JvmName("instanceValue")
        @set:JvmName("setInstanceValue")
        var instance: ExpressionParser2? = null

        /** The shared parser, made from the saved settings on first use (see [ExpressionParser2Factory.getInstance]). */
        fun getInstance(): ExpressionParser2? = defaults.getInstance()

        /** Makes the shared parser from the saved settings (callers write `ExpressionParser2.defaults`). */
        @JvmField
        val defaults = ExpressionParser2Factory()
    }

    /**
     * When false, nextSymbol returns null for a word starting with '#', so nextToken yields no
     * token and parseExpression stops at that position.
     */
    var allowHashTokens: Boolean = false
    /**
     * Position in the text where the last parse step failed; parse resets it to -1 on success and
     * compares it with its cursor to decide whether a failed later entry can be ignored.
     */
    var errorIndex: Int = -1
    /**
     * When false, renderTrimmed gives an empty result for nodes that Calculator does not report as
     * solved.
     */
    var checking: Boolean = true

    /**
     * Returns the index just past an integer starting at pos, or -1 when there is none; '-' is
     * accepted only as the very first character. Example: "-12x" at 0 returns 3 and "5-" returns
     * 1, while "-" alone or "x" returns -1 because no digit was read. scanNumber uses it for
     * exponent digits.
     */
    fun scanInteger(text: String, pos: Int): Int {
        val len = text.length
        if (pos == len) return -1
        var p = pos
        var sign = false
        while (p < len) {
            val ch = text[p]
            if (p == pos && ch == '-') {
                sign = true
            } else if (!ch.isDigit()) {
                break
            }
            p++
        }
        return if (p == pos || (sign && p == pos + 1)) -1 else p
    }

    /**
     * Builds a Grid from the text after a group opener. isVector stays null until the first token:
     * a row-opening token makes the group a list of rows, anything else makes it a single row, and
     * the other form is rejected afterwards. Each row is buffered in row and committed by fillGrid
     * when its closing token arrives.
     */
    fun parseGroup(text: String, start: Int): ScheduledItem? {
        var pos = start
        val length = text.length
        val grid = Grid()
        val row = mutableListOf<Node>()
        var errorStart = -1
        var wasSeparator = true
        var inRow = false
        // null until the first token decides between rows in braces and a single row
        var isVector: Boolean? = null

        while (pos < length) {
            val token = nextToken(text, pos, true) ?: return null
            // Row-opening token: not allowed inside an open row or in a single-row group.
            // errorStart remembers where the row began so that a later width mismatch is reported
            // there.
            if (token.getText() == "") {
                if (inRow) { errorIndex = pos; return null }
                if (isVector == true) { errorIndex = pos; return null }
                if (isVector == null) isVector = false
                row.clear()
                errorStart = pos
                pos = token.getEnd()
                inRow = true
            } else {
                // Closing token. Outside a row it either closes an empty group (emptyGroup pads it
                // to one Empty cell) or, in a single-row group, fails; inside a row the row is
                // committed first.
                if (token.getText() == "") {
                    if (!inRow) {
                        if (isVector == true) { errorIndex = pos; return null }
                        emptyGroup(grid)
                        return ScheduledItem(this, grid, token.getEnd(), false)
                    }
                    if (!fillGrid(grid, row)) { errorIndex = errorStart; return null }
                    pos = token.getEnd()
                    // In a single-row group the closing token ends the whole group; in a row list
                    // it ends only the current row, so parsing continues with the next row or the
                    // group's own closer.
                    if (isVector == true) {
                        grid.extend()
                        return ScheduledItem(this, grid, token.getEnd(), false)
                    }
                    inRow = false
                    wasSeparator = false
                    continue
                }
                // The first token is an element, so the group is one row; errorStart is set one
                // before this token, where the opener was, for width errors.
                if (isVector == null) {
                    isVector = true
                    errorStart = pos - 1
                    inRow = true
                }
                // Separator between elements. wasSeparator starts true and is reset after every
                // element, so a separator first in a row or twice in succession fails at its
                // position.
                if (token.getText() == "") {
                    if (wasSeparator) { errorIndex = pos; return null }
                    pos = token.getEnd()
                    wasSeparator = true
                    continue
                }
                // Each element is parsed as a full expression, and reading resumes at the end it
                // reports.
                val item = parseExpression(text, pos, true) ?: return null
                row.add(item.getValue())
                pos = item.getEnd()
            }
            wasSeparator = false
        }
        // Running out of text before the group closes fails without setting errorIndex.
        return null
    }

    /**
     * Skips spaces, then picks the scanner by the first real character; the token records whether
     * spaces preceded it, which parseExpression uses when deciding on a mixed fraction. Returns
     * null at the end of the text, including a tail made only of spaces.
     */
    fun nextToken(text: String, pos: Int, skip: Boolean): Token? {
        val len = text.length
        if (pos == len) return null
        var cur = pos
        var ch = text[cur]
        var spacedBefore = false
        while (ch == ' ') {
            cur++
            if (cur == len) return null
            ch = text[cur]
            spacedBefore = true
        }
        val token = if (ch.isDigit()) {
            scanNumber(text, cur)
        } else if (ch == '-' && cur < len - 1 && text[cur + 1].isDigit() && skip) {
            scanNumber(text, cur)
        } else {
            nextSymbol(text, cur)
        }
        token?.setSpaced(spacedBefore)
        return token
    }

    /**
     * Classifies a token starting at pos: ';' and either brace are single-character tokens, other
     * non-identifier characters are operator symbols one or two characters long, and identifier
     * runs become words classified below. Returns null only at the end of the text or for a '#'
     * word while allowHashTokens is off.
     */
    fun nextSymbol(text: String, pos: Int): Token? {
        val len = text.length
        if (pos == len) return null
        val startCh = text[pos]

        if (startCh == ';') {
            val tok = Token(this)
            tok.setKind(TokenKind.SEPARATOR)
            tok.setText(text.substring(pos, pos + 1))
            tok.setEnd(pos + 1)
            return tok
        }
        if (startCh == '{' || startCh == '}') {
            val tok = Token(this)
            tok.setKind(TokenKind.BRACE)
            tok.setText(text.substring(pos, pos + 1))
            tok.setEnd(pos + 1)
            return tok
        }
        // A character that cannot start an identifier, other than '#' and '_', starts a SYMBOL
        // whose length operatorLength decides.
        if (!(startCh == '#' || startCh == '_' || Calculator.getInstance().isValidIdentifierChar(startCh, true))) {
            val tok = Token(this)
            tok.setKind(TokenKind.SYMBOL)
            val end = operatorLength(text, pos) + pos
            tok.setText(text.substring(pos, end))
            tok.setEnd(end)
            return tok
        }

        // Extends the word over identifier characters and '#'; for any other character
        // Calculator.findIdentifierEnd may report a length to skip, and -1 ends the word.
        var i = pos
        while (i < len) {
            val ch = text[i]
            val calc = Calculator.getInstance()
            if (calc.isValidIdentifierChar(ch, false) || ch == '#') {
                i++
                continue
            }
            val off = calc.findIdentifierEnd(text, i)
            if (off == -1) break
            i += off
        }
        val tok = Token(this)
        tok.setText(text.substring(pos, i))
        // Order matters: fixed word texts become EMPTY or ANGLE first, then a '#' prefix is
        // checked, and only the remaining words are looked up; a PREFIX-arity match becomes a
        // SYMBOL, everything else, including unknown words, an OPERATOR.
        when {
            tok.getText() == "" -> tok.setKind(TokenKind.EMPTY)
            tok.getText() == "" || tok.getText() == "" -> tok.setKind(TokenKind.ANGLE)
            tok.getText()!![0] == '#' -> {
                if (!allowHashTokens) return null
                tok.setKind(TokenKind.HASH)
            }
            else -> {
                val found = SymbolLookup.getInstance().findSymbolWithDefaults(tok.getText()!!, false, false)
                tok.setKind(if (found != null && found.arity == ArityKind.PREFIX) TokenKind.SYMBOL else TokenKind.OPERATOR)
            }
        }
        tok.setEnd(i)
        return tok
    }

    /**
     * Splits a NUMBER token into a NumberBuffer: spaces are removed, an optional base prefix is
     * read, and the text is divided into main digits and a trailing fraction part at a separator.
     */
    fun parseNumberToken(token: Token): Atom {
        Checks.check(token.getKind() == TokenKind.NUMBER)
        val cleaned = Messages.removeChar(token.getText()!!, ' ')
        val digits = StringBuilder()
        val fraction = StringBuilder()
        val buffer = NumberBuffer(digits, fraction, NumberBase.DECIMAL)
        // A prefix needs at least one character after it: "0x1F" becomes HEX with digits read from
        // index 2, while "0x" alone stays decimal with start 0.
        val start = if (cleaned.length > 2 && cleaned[0] == '0') {
            when (cleaned[1]) {
                'b' -> { buffer.setNotation(NumberBase.BINARY); 2 }
                'o' -> { buffer.setNotation(NumberBase.OCTAL); 2 }
                'x' -> { buffer.setNotation(NumberBase.HEX); 2 }
                else -> 0
            }
        } else 0
        var sepIndex: Int
        var sepLength = 1
        // Only decimal numbers look for a separator. Three texts are tried in order; the first one
        // found fixes sepIndex, with 4 characters skipped for the first and 1 for the others, and
        // sepLength is 0 when none is found.
        if (buffer.notation == NumberBase.DECIMAL) {
            sepIndex = cleaned.indexOf("")
            if (sepIndex != -1) {
                sepLength = 4
            } else {
                sepIndex = cleaned.indexOf("")
                if (sepIndex == -1) {
                    sepIndex = cleaned.indexOf("")
                    sepLength = if (sepIndex != -1) 1 else 0
                }
            }
        } else {
            sepIndex = -1
            sepLength = 0
        }
        // The main digits run from after the prefix up to the separator, or to the end when there
        // is none.
        val mantissa = if (sepIndex != -1) cleaned.substring(start, sepIndex) else cleaned.substring(start)
        val decimalPos = cleaned.indexOf("")
        // When the marker text is present, parentheses are stripped from the main digits and the
        // marker's index in the cleaned text becomes the decimal position, unless the buffer
        // reports a separator.
        if (decimalPos != -1) {
            digits.append(Messages.removeChar(Messages.removeChar(mantissa, '('), ')'))
            if (!buffer.containsSeparator()) buffer.setDecimalPos(decimalPos)
        } else {
            digits.append(mantissa)
        }
        if (sepIndex != -1) {
            // Everything after the separator, skipping its sepLength characters, goes into the
            // fraction buffer.
            fraction.append(cleaned.substring(sepIndex + sepLength))
        }
        return Atom(EntryMode.PLAIN, buffer)
    }

    /**
     * Picks the renderer by the node's runtime class; the first matching check wins, and any other
     * class is reported through Checks.fail.
     */
    fun render(node: Node): String = when {
        node is Empty -> renderEmpty(node as Empty)
        node is Atom -> renderNumber(node as Atom)
        node is Grid -> renderMatrix(node as Grid)
        node is ContainerNode -> renderFunction(node as ContainerNode)
        node is Placeholder -> renderAbs(node as Placeholder)
        node is Sequence -> renderList(node as Sequence)
        node is Group -> renderSequence(node as Group)
        node is IntervalExpression -> renderInterval(node as IntervalExpression)
        else -> { Checks.fail("" + node.getDisplayText()); null!! }
    }

    /**
     * Renders a three-child container as left, a joiner, center, a second joiner and right; the
     * first joiner is chosen by whether the rendered left text starts with '-'.
     */
    fun renderTriple(container: ContainerNode): String {
        val left = render(container.childAt(0))
        val center = render(container.childAt(1))
        val right = render(container.childAt(2))
        val head = left + StringDecoder.decode(if (left[0] == '-') "" else "")
        return head + center + "" + right
    }

    /**
     * Replaces line breaks one for one with spaces, so the text keeps its length and positions
     * stored in errorIndex still match the caller's input.
     */
    fun stripNewlines(text: String): String {
        val result = text.replace('\n', ' ')
        return result.replace('\r', ' ')
    }

    /**
     * Opening text of an interval. compact gives the single-point form; otherwise wide, which must
     * then be non-null, chooses between two variants, each also depending on AppSettings.angleUnit
     * being DARK, LIGHT or anything else.
     */
    fun spacing(compact: Boolean, wide: Boolean? = null): String {
        return if (compact) {
            ""
        } else if (wide!!) {
            when (AppSettings.getInstance().angleUnit) {
                ColorMode.DARK -> ""
                ColorMode.LIGHT -> ""
                else -> ""
            }
        } else {
            when (AppSettings.getInstance().angleUnit) {
                ColorMode.DARK -> ""
                ColorMode.LIGHT -> ""
                else -> ""
            }
        }
    }

    /**
     * Decides whether the left operand of a one- or two-child operator container is wrapped.
     * Placeholders, user functions and call-style types are not; other operator containers are
     * when their type takes operands; non-Atom nodes always are.
     */
    fun needsParens(container: ContainerNode): Boolean {
        val left = container.operandAt(0)
        if (left is Placeholder) return false
        if (left is ContainerNode) {
            val type = left.type
            if (type == ActionType2.USER_FUNCTION) return false
            return !endsWithOpenParen(type) && type.minOperands > 0
        }
        if (left !is Atom) return true
        val buffer = left.buffer!!
        // Atoms that are negative or carry a fraction or separator are wrapped. A plain Atom is
        // wrapped only when the container sits after another Atom in a Sequence, joined to it by
        // IMPLICIT_MULTIPLY.
        if (buffer.isNegative || buffer.hasFraction() || buffer.containsSeparator()) {
            return true
        }
        val parent = container.parent
        return parent is Sequence && parent.indexOf(container) > 0 &&
               parent.operandAt(parent.indexOf(container) - 1) is Atom &&
               parent.operatorAt(parent.indexOf(container) - 1) == ActionType2.IMPLICIT_MULTIPLY
    }

    /**
     * A type's symbols may be a single String or an Array of Strings; the type counts as
     * call-style when any of its symbols ends with '(', and a type without symbols does not.
     */
    fun endsWithOpenParen(type: ActionType2): Boolean {
        val symbols = type.symbols ?: return false
        if (symbols is Array<*> && symbols.isArrayOf<String>()) {
            for (item in symbols) {
                val symbol = item as String
                if (symbol[symbol.length - 1] == '(') return true
            }
            return false
        }
        val symbol = symbols as String
        return symbol[symbol.length - 1] == '('
    }

    /**
     * Precondition: text[start] is '('. Returns true when only digits follow up to a ')' that
     * exists: "(12)" and "()" give true, "(1a)" gives false, and "(12" gives false because the
     * text ends first.
     */
    fun isParenGroup(text: String, start: Int): Boolean {
        Checks.check(text[start] == '(')
        var pos = start + 1
        val length = text.length
        if (pos == length) return false
        while (pos < length) {
            val ch = text[pos]
            if (ch == ')') break
            if (!ch.isDigit()) return false
            pos++
        }
        return pos < length
    }

    /**
     * User functions and the ternary have their own renderers, zero-operand types print just their
     * symbol, and call-style types print their symbol, the arguments from renderOperation and
     * closing text, with one extra piece for CLOSED_FUNCTION. Remaining operators print left,
     * symbol and right, with parentheses decided by needsParens and needsParensRight.
     */
    fun renderFunction(container: ContainerNode): String {
        val type = container.type
        if (type == ActionType2.USER_FUNCTION) return renderSymbol(container)
        if (type == ActionType2.TERNARY) return renderTriple(container)
        if (type.minOperands == 0) return operatorSymbol(type)
        if (endsWithOpenParen(container.type)) {
            val symbol = operatorSymbol(type)
            if (container.childCount > 0) {
                val result = symbol + renderOperation(container)
                return (if (type == ActionType2.CLOSED_FUNCTION) result + "" else result) + ""
            }
            return symbol
        }
        // Checks.check enforces that an operator container reaching this point has exactly one or
        // two children.
        val count = container.childCount
        Checks.check(count == 1 || count == 2)
        val left = render(container.childAt(0))
        val leftOut = if (needsParens(container)) wrap(left) else left
        val result = leftOut + type.symbols
        if (count == 2) {
            val right = render(container.childAt(1))
            val rightOut = if (needsParensRight(container)) wrap(right) else right
            return result + rightOut
        }
        // These two postfix types append a marker after their single operand.
        if (type == ActionType2.MARKED_POSTFIX) return result + ""
        if (type == ActionType2.SIGNED_POSTFIX) return result + ""
        return result
    }

    /**
     * A type is treated like a function when its first symbol ends with '(', when it is
     * USER_FUNCTION, or when it takes no operands. parseExpression accepts OPERATOR words only for
     * such types and rejects them as binary operators.
     */
    fun isFunctionish(type: ActionType2): Boolean {
        if (type.symbols != null) {
            val symbol = operatorSymbol(type)
            if (symbol[symbol.length - 1] == '(') return true
        }
        if (type == ActionType2.USER_FUNCTION) return true
        return type.maxOperands == 0
    }

    /**
     * Returns 2 when the two characters at start equal the symbol text of one of three combined
     * operator types, otherwise 1; at the last character it returns 1 without reading past the
     * end.
     */
    fun operatorLength(text: String, start: Int): Int {
        if (start == text.length - 1) return 1
        val two = text.substring(start, start + 2)
        return when (two) {
            ActionType2.COMBINED_OPERATOR.symbols -> 2
            ActionType2.COMBINED_COMPARISON.symbols -> 2
            ActionType2.COMBINED_RELATION.symbols -> 2
            else -> 1
        }
    }

    /**
     * Parses the expression that follows the first occurrence of a marker text at or after pos and
     * wraps it in a flagged, enabled Placeholder.
     */
    fun parseSubscript(text: String, pos: Int): ScheduledItem? {
        val placeholder = Placeholder()
        placeholder.setFlagged(true)
        placeholder.setEnabled(true)
        val end = text.indexOf("", pos) + 1
        val item = parseExpression(text, end, true) ?: return null
        placeholder.setChild(item.getValue())
        val result = ScheduledItem(this, placeholder, item.getEnd(), false)
        // An optional token after the inner expression must be a SYMBOL or match a given text; its
        // end becomes the item's end, so it is consumed.
        val token = nextToken(text, item.getEnd(), true)
        if (token != null) {
            if (token.getKind() != TokenKind.SYMBOL && token.getText() != "") return null
            Checks.check(token.getKind() == TokenKind.SYMBOL || token.getText() == "")
            result.setEnd(token.getEnd())
        }
        // An inner Atom or ContainerNode replaces the Placeholder as the value, so only other
        // inner nodes stay wrapped; the end position is kept either way.
        if (item.getValue() !is Atom && item.getValue() !is ContainerNode) {
            return result
        }
        result.setValue(item.getValue())
        return result
    }

    /**
     * Builds a container for a non-prefix operator with left as child 0. A POSTFIX operator must
     * take exactly one operand and consumes nothing more; any other must take two, and its right
     * side is parsed with allowLiteral false, which stops after one operand. So if ^ is looked up
     * as such an operator, "2^3^4" groups as (2^3)^4.
     */
    fun parseBinaryRhs(text: String, pos: Int, left: Node, op: ActionType2): ScheduledItem? {
        val container = ContainerNode()
        container.setType(op)
        container.setChildAt(0, left)
        if (op.arity == ArityKind.POSTFIX) {
            if (op.minOperands != 1) { errorIndex = pos; return null }
            return ScheduledItem(this, container, pos, false)
        }
        if (op.minOperands != 2) { errorIndex = pos; return null }
        val item = parseExpression(text, pos, false) ?: return null
        container.setChildAt(1, item.getValue())
        return ScheduledItem(this, container, item.getEnd(), false)
    }

    /**
     * Parses the argument list of a call-style word. An unknown user function or one without
     * arguments, and any type taking no operands, returns at once without reading further.
     * Otherwise reading starts one character past pos, skipping the character right after the
     * name.
     */
    fun parseNamedFunction(text: String, pos: Int, type: ActionType2, label: String?): ScheduledItem? {
        val length = text.length
        val container = ContainerNode()
        container.setType(type)
        if (type == ActionType2.USER_FUNCTION) {
            container.setLabel(label)
            val options = SessionController.getInstance()!!.getModelState()!!.options
            val item = options.findFunction(label!!)
            if (item == null || !item.hasArgs()) {
                return ScheduledItem(this, container, pos, false)
            }
        }
        if (type.maxOperands == 0) {
            return ScheduledItem(this, container, pos, false)
        }
        var i = pos + 1
        var allowEmpty = true
        var slot = 0
        // Two marker tokens drive the loop: one separates arguments, the other closes the list.
        // allowEmpty is true at the start and after a separator, so a separator or closer there
        // records an Empty argument; an argument directly after another fails.
        while (i < length) {
            val token = nextToken(text, i, true)
            // Reaching the end of the text fails for types whose symbol ends with '('; other types
            // return the arguments read so far as they are, without the fixups below.
            if (token == null) {
                if (endsWithOpenParen(type)) { errorIndex = i; return null }
                return ScheduledItem(this, container, i, false)
            } else if (token.getText() == "") {
                if (allowEmpty) { container.setChildAt(slot, Empty()); slot++ }
                i = token.getEnd()
                allowEmpty = true
            } else if (token.getText() == "") {
                if (allowEmpty) { container.setChildAt(slot, Empty()); slot++ }
                i = token.getEnd()
                break
            } else {
                if (!allowEmpty) { errorIndex = i; return null }
                val item = parseExpression(text, i, true) ?: return null
                container.setChildAt(slot, item.getValue())
                i = item.getEnd()
                slot++
                allowEmpty = false
            }
        }
        // A type with a trailing empty argument gets an Empty in the next slot while that slot is
        // below maxOperands.
        if (type.hasTrailingEmpty() && slot < type.maxOperands) {
            container.setChildAt(slot, Empty())
        }
        // Fixups may change the type, so the operand range is checked against the type after them;
        // two arguments given to UNARY_FORM pass if BINARY_FORM accepts two.
        parseNamedFixups(container)
        val ref = container.type
        val count = container.childCount
        if (count >= ref.minOperands && count <= ref.maxOperands) {
            return ScheduledItem(this, container, i, false)
        }
        errorIndex = i
        return null
    }

    /**
     * Builds a Sequence of alternating operands and operators from start. PREFIX operators become
     * sequence operators; other operators take the last operand out and replace it with a
     * container from parseBinaryRhs. With allowLiteral false the loop stops after the first
     * operand. The returned end is the position after the last consumed token.
     */
    fun parseExpression(text: String, start: Int, allowLiteral: Boolean): ScheduledItem? {
        var pos = start
        val length = text.length
        val sequence = Sequence()
        var token: Token? = null
        // an operand was read last, so a following operand is joined by implicit multiplication
        var pendingAdjacent = false
        // the next operand is merged with the previous one into a mixed fraction
        var mixedFraction = false
        // the last operand was built by such a merge
        var fromFraction = false

        loop@ while (pos < length) {
            // pendingAdjacent tells nextToken not to read a leading '-' as part of a number right
            // after an operand.
            token = nextToken(text, pos, !pendingAdjacent)
            // No token means the end of the text or a word or number the scanners rejected; the
            // position is recorded and the sequence built so far is still finished below.
            if (token == null) {
                errorIndex = pos
                break
            }
            val merge = mixedFraction
            val kind = token.getKind()

            // Subscript handling
            if (kind == TokenKind.SYMBOL && token.getText() == "") {
                if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                val subscript = parseSubscript(text, pos) ?: return null
                addOperand(sequence, subscript.getValue(), merge)
                pos = subscript.getEnd()
                if (!allowLiteral) break
            } else if (kind == TokenKind.SEPARATOR) {
                pos = token.getEnd()
                break
            } else if (kind == TokenKind.ANGLE || kind == TokenKind.NUMBER) {
                // An operand token right after another operand is joined with IMPLICIT_MULTIPLY,
                // so a number followed directly by an angle symbol becomes a product.
                if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                val operand = if (kind == TokenKind.ANGLE) parseAngleSymbol(token) else parseNumberToken(token)
                addOperand(sequence, operand, merge)
                pos = token.getEnd()
                if (!allowLiteral) break
            } else if (kind == TokenKind.SYMBOL) {
                // Operator with no operand before it: an Empty operand is inserted so the sequence
                // keeps its operand-operator alternation.
                if (!pendingAdjacent) {
                    if (!checkToken(token)) { errorIndex = pos; return null }
                    sequence.setChildAt(sequence.childCount, Empty())
                }
                // These two texts end the expression without being consumed, so the caller, such
                // as parseNamedFunction, reads them next.
                if (token.getText() == "" || token.getText() == "") break
                val op = SymbolLookup.getInstance().findSymbolWithDefaults(token.getText()!!, false, false)
                if (op == null) { errorIndex = pos; return null }
                // Non-prefix operators bind to the operand just before them. They must not be
                // function-like; that operand is removed from the sequence and the container from
                // parseBinaryRhs takes its place.
                if (!isUnaryOpFlag(op)) {
                    if (!isNotFunction(op)) { errorIndex = pos; return null }
                    var operand = sequence.operandAt(sequence.childCount - 1)
                    val composite: ContainerNode?
                    // an operator binding tighter than the fraction applies to its denominator
                    if (Calculator.getInstance().isPlaceholder(operand) && fromFraction &&
                        op.precedence() > ActionType2.FRACTION.precedence) {
                        // The fraction container keeps its numerator while its denominator is
                        // handed to parseBinaryRhs and replaced by the result.
                        composite = operand as ContainerNode
                        operand = composite.operandAt(1)
                        composite.removeChildAt(1)
                    } else {
                        sequence.removeOperand(sequence.childCount - 1)
                        composite = null
                    }
                    pos = token.getEnd()
                    val rhs = parseBinaryRhs(text, pos, operand, op) ?: return null
                    if (composite != null) composite.setChildAt(1, rhs.getValue())
                    else addOperand(sequence, rhs.getValue(), merge)
                    pos = rhs.getEnd()
                    fromFraction = merge
                    mixedFraction = false
                    continue@loop
                }
                // A FRACTION operator written with no space before it makes the next operand
                // merge: addOperand then replaces the operand before the operator and the operator
                // itself with a MIXED_FRACTION node of both.
                val nextMerge = if (op == ActionType2.FRACTION && !token.getSpaced()) true else merge
                sequence.setOperatorAt(op)
                fromFraction = merge
                mixedFraction = nextMerge
                pendingAdjacent = false
                pos = token.getEnd()
                continue@loop
            } else if (kind == TokenKind.BRACE) {
                // An opening brace starts a Grid; a closing one must match the given text and ends
                // this expression unconsumed, and any other brace text fails.
                if (token.getText() == "") {
                    if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                    val groupItem = parseGroup(text, token.getEnd()) ?: return null
                    addOperand(sequence, groupItem.getValue(), merge)
                    pos = groupItem.getEnd()
                } else {
                    if (token.getText() != "") return null
                    break
                }
            } else if (kind == TokenKind.EMPTY) {
                if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                addOperand(sequence, parseEmptyNode(token), merge)
                pos = token.getEnd()
                if (!allowLiteral) break
            } else if (kind == TokenKind.HASH) {
                if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                addOperand(sequence, parseNamedNode(token), merge)
                pos = token.getEnd()
                if (!allowLiteral) break
            } else if (kind == TokenKind.OPERATOR) {
                // OPERATOR words must name a function-like type; the word's own text is passed as
                // the label used for user functions.
                val opType = SymbolLookup.getInstance().findSymbolWithDefaults(token.getText()!!, false, true)
                if (opType == null || !isFunctionish(opType)) { errorIndex = pos; return null }
                if (pendingAdjacent) sequence.setOperatorAt(ActionType2.IMPLICIT_MULTIPLY)
                val funcItem = parseNamedFunction(text, token.getEnd(), opType, token.getText()) ?: return null
                addOperand(sequence, funcItem.getValue(), merge)
                pos = funcItem.getEnd()
                if (!allowLiteral) break
            } else {
                pos = token.getEnd()
                continue@loop
            }
            // an operand was added
            pendingAdjacent = true
            fromFraction = merge
            mixedFraction = false
        }

        // Handle end of expression operand count fixups
        if (sequence.childCount == sequence.operatorCount()) {
            sequence.appendOperand(Empty())
        } else if (sequence.childCount != sequence.operatorCount() + 1) {
            errorIndex = pos
            return null
        }
        // A single operand is returned without its Sequence wrapper.
        val result: Node = if (sequence.childCount == 1) sequence.operandAt(0) else sequence
        val hasTrailing = token != null && token.getKind() == TokenKind.SEPARATOR
        return ScheduledItem(this, result, pos, hasTrailing)
    }

    /**
     * Returns the word without its leading '#', as a NAMED operand.
     */
    fun parseNamedNode(token: Token): NamedOperand {
        Checks.check(token.getKind() == TokenKind.HASH)
        val name = token.getText()!!
        return NamedOperand(TokenMode.NAMED, name.substring(1))
    }

    /**
     * Finds where a number starting at pos ends. It tracks a base prefix, one decimal point, one
     * parenthesized digit group after the point, an exponent, and degree, minute and second marks.
     * Returns null when the text cannot be a number, so nextToken yields no token.
     */
    fun scanNumber(text: String, pos: Int): Token? {
        val len = text.length
        var i = pos
        var prefixPending = false
        var base = '\u0000'
        var seenParen = false
        var seenDot = false
        var inParen = false
        var degFlag = 0

        while (i < len) {
            val ch = text[i]
            // A space continues the number only when a digit valid for the current base follows,
            // so "1 000" is one token; any other space ends it.
            if (ch == ' ') {
                val spaceNextPos = i + 1
                if (spaceNextPos < len) {
                    val spaceNext = text[spaceNextPos]
                    if (spaceNext.isDigit() && SymbolLookup.getInstance().isDigitForBase(spaceNext, base)) {
                        i = spaceNextPos
                        continue
                    }
                    break
                }
            }
            // After a leading '0', 'b', 'o' or 'x' sets the base and is consumed, so "0x1F"
            // continues with hex digits from index 2.
            if (prefixPending) {
                if (ch == 'b' || ch == 'o' || ch == 'x') {
                    i++
                    base = ch
                    prefixPending = false
                    continue
                }
                prefixPending = false
            }
            if (ch == '0' && i == pos) {
                prefixPending = true
            } else if (ch == '.') {
                if (base != '\u0000') return null
                if (seenDot) return null
                seenDot = true
            } else if (ch == '(') {
                if (seenParen || inParen || !seenDot || !isParenGroup(text, i)) break
                seenParen = true
                inParen = true
            } else if (ch == ')') {
                if (!inParen) break
                inParen = false
            } else if (ch == '*' || ch == 'E' || ch == 'e') {
                val marker = if (ch != '*') {
                    if (ch != 'E') "" else ""
                } else {
                    ""
                }
                if (base != '\u0000') break
                val nextPos = marker.length + i
                if (nextPos > len) break
                if (text.substring(i, nextPos) != marker) break
                val expEnd = scanInteger(text, nextPos)
                if (expEnd == -1) break
                i = expEnd
                break
            } else if (ch == '-') {
                if (i > pos) break
            } else if (ch == '\u00b0') {
                if (i == pos) return null
                if (degFlag != 0) return null
                degFlag = 1
            } else if (ch == '\u2032') {
                if (degFlag != 1) return null
                if (i < len - 2 && text[i + 1] == '\u2032') return null
                if (i == pos) return null
                val prev = text[i - 1]
                if (prev == '\u00b0' || prev == '\u2032' || prev == '\u2033') return null
                degFlag = 2
            } else if (ch == '\u2033') {
                if (degFlag != 2) return null
                if (i < len - 2 && text[i + 1] == '\u2032') return null
                if (i == pos) return null
                val prev = text[i - 1]
                if (prev == '\u00b0' || prev == '\u2032' || prev == '\u2033') return null
                degFlag = 0
            } else if (!SymbolLookup.getInstance().isDigitForBase(ch, base)) {
                if (ch.isDigit()) return null
                break
            }
            i++
        }

        val token = Token(this)
        token.setKind(TokenKind.NUMBER)
        // The token's text is trimmed of surrounding spaces while its end stays at i.
        token.setText(text.substring(pos, i).trim { it <= ' ' })
        token.setEnd(i)
        return token
    }

    /**
     * Parses the whole input: several entries are collected in a Group, a single entry is returned
     * on its own, and null means failure. Any exception on the way is rethrown with up to 100
     * characters of the text.
     */
    fun parse(value: String): Node? {
        var text = stripNewlines(value)
        try {
            // Text that isPlainNumber accepts is passed through Messages.replaceChars with ',' and
            // '.' before parsing.
            if (isPlainNumber(text)) {
                val sb = StringBuilder(text)
                Messages.replaceChars(sb, ',', '.')
                text = sb.toString()
            }
            var cursor = 0
            var entries: Group? = null
            var scheduled: ScheduledItem?
            while (true) {
                scheduled = parseExpression(text, cursor, true)
                if (scheduled == null) {
                    // A failing entry is tolerated only when it failed at the cursor itself and
                    // earlier entries exist; those entries are then returned.
                    if (errorIndex != cursor || entries == null) return null
                    break
                }
                // The loop moves on to the next entry while the item reports getEnabled(); the
                // item that stops it is still kept below.
                if (!scheduled.getEnabled()) break
                if (entries == null) entries = Group()
                entries.addChild(scheduled.getValue())
                cursor = scheduled.getEnd()
            }
            // Anything other than spaces after the last entry is an error at its start.
            if (scheduled != null && !restIsBlank(text, scheduled.getEnd())) {
                errorIndex = scheduled.getEnd()
                return null
            }
            errorIndex = -1
            if (entries != null) {
                if (scheduled != null) entries.addChild(scheduled.getValue())
                return entries
            }
            // With one entry, its value is returned without a Group.
            return scheduled!!.getValue()
        } catch (ex: Exception) {
            val trimmed = text.substring(0, Math.min(text.length, 100))
            throw RuntimeException("" + trimmed, ex)
        }
    }

    /**
     * Returns copy(true) of one of two Calculator constants, chosen by the token text.
     */
    fun parseAngleSymbol(token: Token): Atom {
        Checks.check(token.getKind() == TokenKind.ANGLE)
        if (token.getText() == "") {
            return Calculator.getInstance().primaryConstant().copy(true) as Atom
        }
        return Calculator.getInstance().secondaryConstant().copy(true) as Atom
    }

    fun parseEmptyNode(token: Token): Empty {
        Checks.check(token.getKind() == TokenKind.EMPTY)
        return Empty()
    }

    /**
     * Text placed before a fraction part that starts with a digit or minus in renderNumber; it
     * depends on AppSettings.isShowAxes.
     */
    fun spacer(): String {
        if (AppSettings.getInstance().isShowAxes) return ""
        return ""
    }

    /**
     * Rows are rendered one after another with cells joined by a separator text; grids with more
     * than one row get extra outer text. Each row's text starts from the output so far, so result
     * grows row by row.
     */
    fun renderMatrix(grid: Grid): String {
        val rows = grid.rowCount()
        val cols = grid.columnCount(false)
        var result = ""
        if (rows > 1) result = "" + ""
        for (r in 0 until rows) {
            if (r > 0) result += ""
            var line = result + ""
            for (c in 0 until cols) {
                val cell = grid.getCellAt(r, c)
                if (c > 0) line += ""
                line += render(cell)
            }
            result = line + ""
        }
        if (rows > 1) return result + ""
        return result
    }

    /**
     * Renders the Placeholder's single child inside wrap().
     */
    fun renderAbs(placeholder: Placeholder): String {
        return wrap(render(placeholder.childAt(0)))
    }

    /**
     * Equal bounds are rendered as a single point with compact delimiters; otherwise each
     * delimiter depends on whether that end is closed.
     */
    fun renderInterval(interval: IntervalExpression): String {
        if (interval.getLowerBound() == interval.getUpperBound()) {
            val open = spacing(true)
            val close = spacingFor(true)
            return open + render(interval.getLowerBound()!!) + close
        }
        val open = spacing(false, interval.isLowerClosed())
        val close = spacingFor(false, interval.isUpperClosed())
        val lower = render(interval.getLowerBound()!!)
        return open + lower + "" + render(interval.getUpperBound()!!) + close
    }

    /**
     * Trims spaces and control characters from the rendered text.
     */
    fun renderTrimmed(node: Node): String {
        if (!checking && !Calculator.getInstance().isSolved(node)) return ""
        return render(node).trim { it <= ' ' }
    }

    /**
     * Renders a Group's children in order with a joiner text between them.
     */
    fun renderSequence(group: Group): String {
        val count = group.childCount
        var result = ""
        for (i in 0 until count) {
            val child = group.childAt(i)
            if (i > 0) result += ""
            result += render(child)
        }
        return result
    }

    /**
     * Rebuilds number text from a NumberBuffer: a base prefix for binary, octal and hex, the
     * digits with marker text around the part from decimalPos on when decimalPos falls inside
     * them, then the fraction part.
     */
    fun renderNumber(atom: Atom): String {
        val buffer = atom.buffer!!
        var digits = buffer.digits.toString()
        val decimalPos = buffer.decimalPos
        if (decimalPos != -1 && decimalPos < digits.length) {
            val head = digits.substring(0, decimalPos)
            val tail = digits.substring(decimalPos)
            digits = head + "" + tail + ""
        }
        var fraction = buffer.fraction.toString()
        var result = (if (buffer.notation == NumberBase.BINARY) "" + ""
            else if (buffer.notation == NumberBase.OCTAL) "" + ""
            else if (buffer.notation == NumberBase.HEX) "" + ""
            else "") + digits
        // A fraction starting with a letter is first passed through Messages.codeForName. A
        // fraction starting with a digit or a minus sign (ASCII or U+2212) follows spacer(); any
        // other follows a single space.
        if (fraction.isNotEmpty()) {
            var first = fraction[0]
            if (first.isLetter()) {
                fraction = Messages.codeForName(fraction).toString()
                first = fraction[0]
            }
            result += if (first.isDigit() || first == '-' || first == '\u2212') spacer() + fraction else " " + fraction
        }
        return result.trim { it <= ' ' }
    }

    /**
     * INDEXED_FUNCTION, which must have two children, prints child 1 first and then child 0 unless
     * Calculator sees it as a function, matching the argument order set in parseNamedFixups. Other
     * containers print their non-empty children, with a joiner before each child after the first.
     */
    fun renderOperation(action: ContainerNode): String {
        val count = action.childCount
        val type = action.getTypeOrNull()
        var text = ""
        if (type == ActionType2.INDEXED_FUNCTION) {
            Checks.check(count == 2)
            val out = "" + render(action.childAt(1))
            val child = action.childAt(0)
            if (!Calculator.getInstance().isFunction(child)) {
                return out + "" + render(child)
            }
            return out
        }
        for (i in 0 until count) {
            val child = action.childAt(i)
            if (!Calculator.getInstance().isEmptyNode(child)) {
                if (i > 0) text += ""
                text += render(child)
            }
        }
        return text
    }

    /**
     * Chooses between two texts by isTerminal.
     */
    fun renderEmpty(empty: Empty): String {
        return if (empty.isTerminal) "" else ""
    }

    /**
     * Renders a Sequence as operands and operators in turn. Empty operands print nothing; other
     * operands are wrapped when needsGrouping says so for the operator before them, with PLUS
     * assumed for the first.
     */
    fun renderList(sequence: Sequence): String {
        val count = sequence.childCount
        var result = ""
        for (i in 0 until count) {
            val child = sequence.childAt(i)
            if (child !is Empty) {
                var text = render(child)
                if (needsGrouping(child, if (i > 0) sequence.operatorAt(i - 1) else ActionType2.PLUS)) {
                    text = wrap(text)
                }
                result += text
            }
            if (i < count - 1) {
                var op = sequence.operatorAt(i)
                // IMPLICIT_MULTIPLY between a number and a named constant is printed as MULTIPLY.
                if (op == ActionType2.IMPLICIT_MULTIPLY) {
                    val calculator = Calculator.getInstance()
                    if (calculator.isNumber(child) && calculator.isNamedConstant(sequence.childAt(i + 1))) {
                        op = ActionType2.MULTIPLY
                    }
                }
                val symbol = operatorSymbol(op)
                // Spacing around the operator: an empty symbol gives one space; PLUS or MINUS
                // after an empty first operand sticks to what follows with no spaces; after an
                // Empty that is a numerator edge the symbol gets a trailing space only; other
                // operators get a space on each side.
                if (symbol.isEmpty()) {
                    result += " "
                } else if (i == 0 && Calculator.getInstance().isEmptyNode(child) &&
                    (op == ActionType2.MINUS || op == ActionType2.PLUS)) {
                    result += symbol
                } else if (Calculator.getInstance().isEmptyNode(child) && (child as Empty).isNumeratorEdge) {
                    result += symbol + " "
                } else {
                    result += " $symbol "
                }
            }
        }
        return result
    }

    /**
     * First entry when symbols is an Array, otherwise the String itself; a type without symbols
     * throws.
     */
    fun operatorSymbol(type: ActionType2): String {
        val symbols = type.symbols!!
        if (symbols is String) {
            return type.symbols as String
        }
        return (type.symbols as Array<*>)[0] as String
    }

    /**
     * Surrounds the text with fixed opening and closing texts.
     */
    fun wrap(inner: String): String {
        return "" + inner + ""
    }

    /**
     * Closing counterpart of spacing(): compact gives the single-point form, otherwise wide, then
     * required to be non-null, and AppSettings.angleUnit choose the text.
     */
    fun spacingFor(compact: Boolean, wide: Boolean? = null): String {
        return if (compact) {
            ""
        } else if (wide!!) {
            when (AppSettings.getInstance().angleUnit) {
                ColorMode.DARK -> ""
                ColorMode.LIGHT -> ""
                else -> ""
            }
        } else {
            when (AppSettings.getInstance().angleUnit) {
                ColorMode.DARK, ColorMode.LIGHT -> ""
                else -> ""
            }
        }
    }

    /**
     * Gives a grid with no children one Empty cell before extend(), so a group with no rows still
     * has a 1x1 shape.
     */
    fun emptyGroup(grid: Grid) {
        if (grid.getChildCount() == 0) {
            grid.resize(1, 1)
            grid.setCellAt(0, 0, Empty())
        }
        grid.extend()
    }

    /**
     * Adjusts a parsed call to its argument count: paired types are switched between their
     * one-argument and multi-argument forms, and some types get missing slots filled. count is
     * taken before the reordering step.
     */
    fun parseNamedFixups(container: ContainerNode) {
        var type = container.type
        var count = container.childCount
        val indexed = ActionType2.INDEXED_FUNCTION
        // the two-argument form keeps its first argument last
        if (type == indexed && container.childCount == 2) {
            val first = container.childAt(0)
            container.removeChildAt(0)
            container.setChildAt(1, first)
        }
        // With a single argument the indexed form becomes UNINDEXED_FUNCTION; otherwise, if the
        // first child after the swap above is a function, it is removed and the type also becomes
        // UNINDEXED_FUNCTION.
        if (type == indexed && container.childCount == 1) {
            type = ActionType2.UNINDEXED_FUNCTION
        } else if (type == indexed && container.childCount > 0 &&
            Calculator.getInstance().isFunction(container.childAt(0))) {
            type = ActionType2.UNINDEXED_FUNCTION
            container.removeChildAt(0)
        } else if (type == ActionType2.UNARY_FORM && count == 2) {
            type = ActionType2.BINARY_FORM
        } else if (type == ActionType2.BINARY_FORM && count == 1) {
            type = ActionType2.UNARY_FORM
        } else if (type == ActionType2.SHORT_FORM || type == ActionType2.LONG_FORM) {
            type = if (container.childCount != 1) ActionType2.LONG_FORM else ActionType2.SHORT_FORM
        } else if (type == ActionType2.BASIC_VARIANT || type == ActionType2.EXTENDED_VARIANT) {
            type = if (container.childCount != 1) ActionType2.EXTENDED_VARIANT else ActionType2.BASIC_VARIANT
        } else if (type == ActionType2.ONE_ARG_CALL || type == ActionType2.MULTI_ARG_CALL) {
            type = if (container.childCount != 1) ActionType2.MULTI_ARG_CALL else ActionType2.ONE_ARG_CALL
        } else if (type == ActionType2.SIMPLE_CALL || type == ActionType2.FULL_CALL) {
            type = if (container.childCount != 1) ActionType2.FULL_CALL else ActionType2.SIMPLE_CALL
        } else if (type == ActionType2.PLAIN_CALL || type == ActionType2.PARAMETERIZED_CALL) {
            type = if (container.childCount != 1) ActionType2.PARAMETERIZED_CALL else ActionType2.PLAIN_CALL
        } else if (type == ActionType2.PADDED_FUNCTION) {
            // With one argument, slot 0 is set to a node from createNode and count rises to 2, so
            // the next step also runs and sets slot 2 to Empty.
            if (count == 1) {
                val calculator = Calculator.getInstance()
                count++
                container.setChildAt(0, calculator.createNode(""))
            }
            if (count == 2) {
                container.setChildAt(2, Empty())
            }
        } else if (type == ActionType2.PREFILLED_FUNCTION) {
            // One or two arguments: slots 0 and 1 are set to Empty and count rises by 2, so a
            // one-argument call reaches 3 and slot 3 gets a node from createNode, while two
            // arguments reach 4 and skip that.
            if (count == 1 || count == 2) {
                container.setChildAt(0, Empty())
                count += 2
                container.setChildAt(1, Empty())
            }
            if (count == 3) {
                container.setChildAt(3, Calculator.getInstance().createNode(""))
            }
        } else if (type == ActionType2.EXTENDED_FUNCTION) {
            // Three arguments: slot 1 gets a node from createNode, slot 4 the default value, and
            // count becomes 5, so the four-argument step does not run too; four arguments only set
            // slot 4.
            if (count == 3) {
                val calculator = Calculator.getInstance()
                container.setChildAt(1, calculator.createNode(""))
                count += 2
                container.setChildAt(4, calculator.defaultValue())
            }
            if (count == 4) {
                container.setChildAt(4, Calculator.getInstance().defaultValue())
            }
        }
        container.setType(type)
    }

    /**
     * Merging takes the last operand and the operator after it out and appends a MIXED_FRACTION of
     * that operand and the new one, keeping the operand-operator alternation.
     */
    fun addOperand(sequence: Sequence, operand: Node, mergeWithPrevious: Boolean) {
        if (!mergeWithPrevious) {
            sequence.appendOperand(operand)
            return
        }
        val index = sequence.childCount - 1
        val previous = sequence.operandAt(index)
        sequence.removeOperand(index)
        sequence.removeOperator(index)
        sequence.appendOperand(Calculator.getInstance().createBinary(ActionType2.MIXED_FRACTION, previous, operand))
    }

    /**
     * The first row sets the width; a later row of another width is rejected. Otherwise the grid
     * grows by one row and the cells are copied into it.
     */
    fun fillGrid(grid: Grid, row: List<Node>): Boolean {
        val rowCount = grid.rowCount()
        val width = row.size
        if (rowCount != 0 && width != grid.columnCount(false)) {
            return false
        }
        grid.resize(rowCount + 1, width)
        for (i in 0 until width) {
            grid.setCellAt(rowCount, i, row[i])
        }
        return true
    }

    fun checkToken(token: Token): Boolean {
        token.getText() == ""
        return true
    }

    /**
     * Decides whether an operand in a Sequence gets wrapped: rational numbers, function calls and
     * markers never; operations only for MIXED_FRACTION and TERNARY; numbers only while being
     * entered and not after PLUS, MINUS or MULTIPLY; anything else always.
     */
    fun needsGrouping(node: Node, op: ActionType2): Boolean {
        val calculator = Calculator.getInstance()
        if (calculator.isRationalNumber(node)) return false
        if (calculator.isFunctionCall(node)) return false
        if (calculator.isMarker(node)) return false
        if (calculator.isOperation(node)) {
            val type = (node as ContainerNode).type
            return type == ActionType2.MIXED_FRACTION || type == ActionType2.TERNARY
        }
        if (calculator.isNumber(node)) {
            val atom = node as Atom
            if (!atom.isEntering()) return false
            return op != ActionType2.PLUS && op != ActionType2.MINUS && op != ActionType2.MULTIPLY
        }
        return true
    }

    /**
     * Same rule as needsParens for the right operand, except that any non-call operator container
     * is wrapped and an Atom is wrapped only while it is being entered.
     */
    fun needsParensRight(container: ContainerNode): Boolean {
        val right = container.operandAt(1)
        if (right is Placeholder) return false
        if (right is ContainerNode) {
            val type = right.type
            if (type == ActionType2.USER_FUNCTION) return false
            return !endsWithOpenParen(type)
        }
        if (right !is Atom) return true
        return right.isEntering()
    }

    fun isNotFunction(type: ActionType2): Boolean {
        return !isFunctionish(type)
    }

    /**
     * Decides whether parse converts commas: the text needs one marker text and none of two
     * others; when a third or fourth is present, any letter disqualifies it.
     */
    fun isPlainNumber(value: String): Boolean {
        if (!value.contains("")) return false
        if (value.contains("") || value.contains("")) return false
        if (value.contains("") || value.contains("")) {
            val length = value.length
            for (i in 0 until length) {
                if (value[i].isLetter()) return false
            }
            return true
        }
        return true
    }

    /**
     * Only the space character counts as blank here; parse has already turned line breaks into
     * spaces.
     */
    fun restIsBlank(text: String, pos: Int): Boolean {
        val length = text.length
        for (i in pos until length) {
            if (text[i] != ' ') return false
        }
        return true
    }

    /**
     * Named constants are rendered from their value in PhysicalConstantsTable, formatted in
     * decimal through the current NumberFormatter with the angle mode and expression source from
     * AppSettings, then printed by renderNumber. Other user functions print their label, plus
     * their arguments and enclosing texts when the function takes arguments.
     */
    fun renderSymbol(container: ContainerNode): String {
        Checks.check(container.type == ActionType2.USER_FUNCTION)
        val name = container.label
        if (Calculator.getInstance().isNamedConstant(container)) {
            val constant = PhysicalConstantsTable.findProperty(name!!)
            val options = AppSettings.getInstance()
            val buffer = NumberBuffer()
            val angleMode = options.angleMode!!
            val model = FormulaBase.create(angleMode, options.expressionSource, false)
            val formatter = NumberFormatter.getCurrent()
            val mode = EntryMode.PLAIN
            val value = constant!!.value
            formatter.formatByMode(mode, value, buffer, NumberBase.DECIMAL, Alignment.CENTER, EvalFlags.DEFAULT, model!!.isVisible())
            return renderNumber(Atom(mode, buffer))
        }
        var label = name!!
        val options = SessionController.getInstance()!!.getModelState()!!.options
        val func = options.findFunction(label)
        if (func != null && func.hasArgs()) {
            val opened = label + ""
            val withArgs = opened + renderOperation(container)
            label = withArgs + ""
        }
        return label
    }

    /**
     * PREFIX operators stay in the Sequence as operators; parseExpression builds operators of
     * other arities into containers through parseBinaryRhs.
     */
    fun isUnaryOpFlag(type: ActionType2): Boolean {
        return type.arity == ArityKind.PREFIX
    }
}
