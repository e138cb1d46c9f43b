/*
 * Turns a line of math text, written with backslash commands, braces, brackets and delimited
 * segments, into a tree of Node objects. parse may first extract the delimited segments with
 * preprocessText. parseExpression then calls parseSequence repeatedly and cleans each part with
 * parseSequenceNode and simplifyList. parseSequence pulls tokens from nextTokenImpl, which wraps
 * nextToken and its scanners parseNumberToken, parseEscape and parseWord, and hands them to
 * parseGroup, parseList, parseMatrix, parseNamedFunction with finishFunction, and
 * parseWithSequence; all of these recurse back into parseSequence with a ParseMode whose end rules
 * live in isTerminator. Each sequence that parseSequence completes passes through
 * simplifySequence, and the instance shares errorPosition plus the flags inRadixMode, inSubscript
 * and inPrimeContext across these recursive calls.
 */
package android.core

import java.util.Locale

/**
 * allowImplicitMul is read only by lookupOperator, where it is one condition for mapping a
 * particular variable name to IMAGINARY.
 */
class ExpressionParser(var source: ParserContext, val allowImplicitMul: Boolean) : BaseParser() {

    /**
     * Index of the first failing position, or -1 while there is none. recordError writes it only
     * while it is still -1, but parseSequence (on a missing token) and parseNamedFunction (on a
     * failed argument or a bad argument count) overwrite it directly, and parseExpression resets
     * it to -1 after a successful parse.
     */
    var errorPosition = -1

    /**
     * True while a CONDITION-mode sequence is being parsed. parseSequence sets and clears it,
     * isTerminator uses it to end ARGUMENT and EXPRESSION sequences at a particular identifier or
     * command, and parseSequence stops a condition after a function whose result has the
     * differential fraction form.
     */
    var inRadixMode = false
    /**
     * Set by parseNamedFunction while the arguments of a LIMIT_BLOCK are parsed, so that
     * lookupOperator reports LIMIT as LIMIT_BODY inside them; finishFunction later requires that
     * LIMIT_BODY child.
     */
    var inSubscript = false
    /**
     * Set by parseNamedFunction for SUM and PRODUCT when the subscript assigns a particular index
     * name; while it is set, lookupOperator leaves a variable with a particular name as VARIABLE
     * instead of turning it into IMAGINARY.
     */
    var inPrimeContext = false

    /**
     * Length of expr once trailing SKIPPED_CHARS, '.' and ':' are dropped. parseSequence uses it
     * as its loop bound, so closing punctuation is never tokenized. Example: "x+1.:" gives 3, so
     * scanning stops after the 1.
     */
    private fun trimmedLength(expr: String): Int {
        var len = expr.length
        while (len > 0 && (expr[len - 1] in SKIPPED_CHARS || expr[len - 1] in TRAILING_PUNCT)) {
            len--
        }
        return len
    }

    /**
     * Number of characters spanned by the operator that starts at i. SKIPPED_CHARS between its
     * parts are counted, because the length runs from i to the last matched character. Recognized
     * forms are '>=', '>>', '>>>', '<<' and '<='; every other character yields 1. Example: for
     * ">>=" the second '>' matches, the third non-skipped character is '=' rather than '>', so the
     * result is 2; for ">>>" it is 3. parseWord uses the result both to cut the symbol text and to
     * set the token's end index.
     */
    private fun operatorLength(expr: String, i: Int): Int {
        val next = findNthNonSpace(expr, i + 1, 1)
        // Nothing follows the operator character, so it stands alone.
        if (next == -1) return 1

        val c2 = expr[next]

        if (expr[i] == '>') {
            if (c2 == '=') return next + 1 - i
            if (c2 == '>') {
                val c3 = findNthNonSpace(expr, i + 1, 2)
                if (c3 != -1 && expr[c3] == '>') return c3 + 1 - i
                return next + 1 - i
            }
        }

        if (expr[i] == '<') {
            if (c2 == '<' || c2 == '=') return next + 1 - i
        }

        return 1
    }

    /**
     * Index of the n-th character at or after start that is not in SKIPPED_CHARS, or -1 when fewer
     * than n such characters exist. Example: with nothing to skip, start 4 and n 2 give 5,
     * provided expr is long enough.
     */
    private fun findNthNonSpace(expr: String, start: Int, n: Int): Int {
        var count = 0
        for (i in start until expr.length) {
            if (expr[i] !in SKIPPED_CHARS) {
                count++
                if (count == n) return i
            }
        }
        return -1
    }

    /**
     * Extracts the order of a derivative from a subscripted operand. A null operand, or one
     * without a SUBSCRIPT, yields Empty, meaning no order was written. A subscript must be an
     * equation, and its right side becomes the order. The null result, returned for a subscript
     * that is not an equation, makes foldPrefixOperator and finishFunction reject the derivative.
     */
    private fun normalizeOperand(operand: Node?): Node? {
        if (operand == null) return Empty()
        if (!NodeUtils.hasOperator(operand, Flag.SUBSCRIPT)) return Empty()
        val child = operand.getChildAt(1)
        if (!NodeUtils.isEquation(child)) return null
        return NodeUtils.rightSide(child)
    }

    /**
     * Recognizes a FRACTION whose numerator is a two-item Sequence: a node with a fixed text, an
     * implicit multiplication, then a variable. It returns that variable's name, and null for any
     * other shape. finishFunction uses it to find an integration variable written in the
     * numerator, and parseSequence and parseNamedFunction use a non-null result to end a condition
     * or to cut an integral down to one argument.
     */
    private fun extractVariableName(node: Node): String? {
        if (!NodeUtils.hasOperator(node, Flag.FRACTION)) return null
        val left = node.getChildAt(0)
        if (!NodeUtils.isSequence(left)) return null
        if (left.getChildCount() != 2) return null

        val seq = left as Sequence
        if (!NodeUtils.hasText(seq.child(0), "")) return null
        if (seq.getOperator(0) != Flag.IMPLICIT_MULTIPLY) return null

        val right = seq.child(1)
        if (!NodeUtils.isVariable(right)) return null

        return NodeUtils.variableName(right)
    }

    /**
     * Whether [node] is the differential marker of a derivative.
     */
    private fun isEmptyOperand(node: Node?): Boolean {
        // A VARIABLE node counts only when its label equals a fixed text; a node of type
        // DIFFERENTIAL counts whatever its children are.
        if (node is ContainerNode) {
            if (node.nodeType == Flag.VARIABLE) return node.getLabel() == ""
            if (node.getType() == Flag.DIFFERENTIAL) return true
        }
        return false
    }

    /**
     * A sequence is complete when it holds as many operators as children, which means it is empty
     * or ends with an operator, so the next token must be an operand. Example: [] (0, 0) and [a,
     * +] (1 child, 1 operator) are complete, while [a] (1, 0) is not. parseSequence passes this
     * value to nextTokenImpl as radixMode, so a '-' before a digit is read as part of a signed
     * number only where an operand is expected.
     */
    private fun isComplete(sequence: Sequence): Boolean {
        return sequence.operatorCount() == sequence.getChildCount()
    }

    /**
     * Folds the item after a DERIVATIVE node into that node when its second child is still empty.
     * The follower becomes the body, or its base if it carries a subscript, and the subscript's
     * right side becomes the order in child 2. The follower is removed before operator i, the
     * operator that joins node and follower. Returns false only when normalizeOperand rejects the
     * subscript; a derivative with a filled body or no follower is left as it is and counts as
     * success.
     */
    private fun foldPrefixOperator(sequence: Sequence, i: Int): Boolean {
        val node = sequence.child(i) as ContainerNode
        if (NodeUtils.isEmpty(node.child(1)) && i < sequence.getChildCount() - 1) {
            val next = i + 1
            val right = unwrapWrapper(sequence.child(next))
            val normalized = normalizeOperand(right) ?: return false
            val operand = if (NodeUtils.hasOperator(right, Flag.SUBSCRIPT)) right.getChildAt(0) else right
            sequence.removeChildAt(next)
            sequence.removeOperatorAt(i)
            node.replaceChild(1, operand)
            node.replaceChild(2, normalized)
        }
        return true
    }

    /**
     * FUNCTION-group flags are parsed as named functions with their own arguments by
     * parseNamedFunction.
     */
    private fun isUnaryToken(flag: Flag): Boolean {
        return flag.getGroup() == TokenKind.FUNCTION
    }

    /**
     * Bracketed placeholders are looked through so that callers see the content, for example when
     * a derivative body or an operator's left side came from a group that parseGroup wrapped.
     */
    private fun unwrapWrapper(node: Node): Node {
        return if (NodeUtils.isPlaceholder(node)) (node as Placeholder).getContent() else node
    }

    /**
     * Argument count of the function node about to be parsed. A VARIABLE passes its label to
     * tokenPrecedence, so an option stored under that label can supply a count; other types use
     * their flag's own count. parseNamedFunction treats 0 as a plain value that takes no
     * arguments.
     */
    private fun tokenToNode(n: ContainerNode): Int {
        val value = if (n.getType() == Flag.VARIABLE) n.getLabel() else null
        return tokenPrecedence(n.getType(), value)
    }

    /**
     * Decides how a POWER at index is merged as an angle mark. The power needs a numeric base, and
     * its exponent must be a DEGREE_SIGN or DEGREE operator node, or a two-item sequence of two
     * DEGREE nodes joined by implicit multiplication; otherwise -1 means no merge. 0 means the
     * power stands on its own: it is the first item, or it is not preceded by an implicitly
     * multiplied number. When such a number does precede it, the result is 1 or 2 depending on
     * which of two suffix tests that number's digits pass first, and -1 when they pass neither.
     */
    private fun precedenceOfChild(sequence: Sequence, index: Int): Int {
        val child = sequence.getChildAt(index) as ContainerNode
        val operand = NodeUtils.firstOperand(child)
        val last = NodeUtils.secondOperand(child)

        if (!NodeUtils.isNumber(operand)) return -1

        if (NodeUtils.isOperatorNode(last)) {
            val type = (last as ContainerNode).getType()
            if (type != Flag.DEGREE_SIGN && type != Flag.DEGREE) return -1
        } else {
            if (!NodeUtils.isSequence(last)) return -1
            val seq = last as Sequence
            if (seq.getChildCount() != 2) return -1
            if (!NodeUtils.hasOperator(seq.child(0), Flag.DEGREE)) return -1
            if (!NodeUtils.hasOperator(seq.child(1), Flag.DEGREE)) return -1
            if (seq.getOperator(0) != Flag.IMPLICIT_MULTIPLY) return -1
        }

        if (index == 0) return 0

        if (sequence.getOperator(index - 1) != Flag.IMPLICIT_MULTIPLY) return 0

        val separator = sequence.getChildAt(index - 1)
        if (!NodeUtils.isNumber(separator)) return 0

        val buffer = (separator as Atom).getBuffer()!!

        if (buffer.digits.endsWith("")) return 1
        if (buffer.digits.endsWith("")) return 2

        return -1
    }

    /**
     * Carries out the merge chosen by precedenceOfChild. Mode 0 replaces the power at index with a
     * copy of its numeric base, adds a fixed suffix to the copy's digits, and returns 0. Modes 1
     * and 2 append the base's digits and a mode-specific suffix to the preceding number, remove
     * the power and the operator before it, and return -1. simplifySequence adds the result to
     * both its index and its count, so after its increment it visits the item that slid into
     * index.
     */
    private fun mergeSpacedDigits(sequence: Sequence, index: Int, mode: Int): Int {
        val child = sequence.getChildAt(index) as ContainerNode
        val operand = NodeUtils.firstOperand(child)

        if (mode == 0) {
            // duplicate leaves the base inside the removed power untouched while the copy is
            // extended.
            val atom = operand.duplicate(false) as Atom
            atom.getBuffer()!!.digits.append("")
            sequence.removeChildAt(index)
            sequence.setChildAt(index, atom)
            return 0
        }

        val text = (operand as Atom).getBuffer()!!.digits
        val prevIndex = index - 1
        val target = (sequence.child(prevIndex) as Atom).getBuffer()!!
        target.digits.append(text)

        if (mode == 1) {
            target.digits.append("")
        } else {
            target.digits.append("")
        }

        sequence.removeChildAt(index)
        sequence.removeOperatorAt(prevIndex)
        return -1
    }

    /**
     * For VARIABLE, the result is the count stored on the option that the session's model state
     * finds under value, or 0 when value is null or no option matches. Other flags use their
     * precedence, falling back to their maximum argument count when the precedence is null.
     * argumentModeFor reads a result of 1 as a single argument inside parentheses.
     */
    private fun tokenPrecedence(flag: Flag, value: String?): Int {
        if (flag == Flag.VARIABLE) {
            val instance = SessionController.getInstance()!!
            if (value == null) return 0
            val history = instance.getModelState()!!
            val local = history.options.findOption(value)
            return local?.count ?: 0
        }

        return flag.getPrecedence() ?: flag.getMaxArgs()
    }

    /**
     * @return Length of the longest flag symbol that [text] starts with
     */
    private fun longestFunctionPrefix(text: String): Int {
        // Matching ignores case. Every symbol of every flag is tried, whether the flag stores a
        // single String or an array of names, and flags without symbols are skipped. Example: if
        // symbols of lengths 3 and 4 both start text, 4 is returned. parseWord turns a positive
        // result into a COMMAND token.
        var longest = 0
        for (flag in Flag.entries) {
            if (flag.getSymbols() == null) continue

            if (flag.getSymbols() is Array<*>) {
                for (symbol in flag.getSymbols() as Array<*>) {
                    val name = symbol as String
                    if (text.startsWith(name, ignoreCase = true) && name.length > longest) {
                        longest = name.length
                    }
                }
            } else {
                val symbol = flag.getSymbols() as String
                if (text.startsWith(symbol, ignoreCase = true) && (flag.getSymbols() as String).length > longest) {
                    longest = (flag.getSymbols() as String).length
                }
            }
        }
        return longest
    }

    /**
     * Skips an empty brace pair at [pos] and returns the index after it.
     */
    private fun skipEmptyBraces(expr: String, pos: Int): Int {
        // Only an opening brace followed directly by the closing symbol is skipped; any other
        // content leaves pos unchanged. parseNamedFunction calls this before it looks for a
        // subscript, so an empty pair after a command name does not block the subscript.
        val open = nextTokenImpl(expr, pos, true)
        if (open != null && isTokenOfKind(open, SpanStyle.OPEN_BRACE)) {
            val close = nextTokenImpl(expr, open.getEndIndex(), true)
            if (close != null && isTokenOfKind(close, SpanStyle.SYMBOL, "")) {
                return close.getEndIndex()
            }
        }
        return pos
    }

    /**
     * Index just past the target-th character from pos that is not a plain space, or -1 if the
     * text runs out first. parseWord uses it to map a prefix length, measured in the space-free
     * word, back to a position in expr. Example: expr "s i nx", pos 0 and target 3 count s, i and
     * n; the n sits at index 4, so the result is 5.
     */
    private fun findParenEnd(expr: String, pos: Int, target: Int): Int {
        var index = pos
        var count = 0
        while (index < expr.length) {
            if (expr[index] != ' ') {
                count++
                if (count >= target) return index + 1
            }
            index++
        }
        return -1
    }

    /**
     * Chooses the ParseMode for a function's arguments. Inside parentheses, except for INTEGRAL, a
     * flag whose tokenPrecedence is 1 reads a SINGLE_ARGUMENT and any other flag reads an
     * ARGUMENT_LIST. Without parentheses, or for INTEGRAL, the flag's own argument mode applies,
     * with ARGUMENT as the default.
     */
    private fun argumentModeFor(flag: Flag, inParens: Boolean): ParseMode {
        if (inParens && flag != Flag.INTEGRAL) {
            if (tokenPrecedence(flag, null) == 1) return ParseMode.SINGLE_ARGUMENT
            return ParseMode.ARGUMENT_LIST
        }
        return flag.getArgumentMode() ?: ParseMode.ARGUMENT
    }

    /**
     * Reduces a parsed matrix grid. Empty rows are removed while more than one row remains; the
     * loop does not advance after a removal, because the next row moves into the same index. A 1×1
     * grid becomes a bracketed placeholder around its cell. A single column that contains any
     * compound cell becomes a Group of its cells. A grid left at 0×0 is resized to 1×1 before
     * pack. The column count is taken before any rows are removed.
     */
    private fun simplifyGroup(grid: Grid): Node {
        val columns = grid.columnCount(false)
        var row = 0
        while (row < grid.rowCount()) {
            if (grid.isRowEmpty(row) && grid.rowCount() > 1) {
                grid.removeRow(row)
                continue
            }
            row++
        }
        val rows = grid.rowCount()
        if (rows == 1 && columns == 1) {
            val wrapper = Placeholder()
            wrapper.setOpenBracket(true)
            wrapper.setCloseBracket(true)
            wrapper.setContent(grid.getCell(0, 0))
            return wrapper
        }
        if (columns == 1) {
            for (r in 0 until rows) {
                val cell = grid.getCell(r, 0)
                if (NodeUtils.isCompound(cell)) {
                    val list = Group()
                    for (k in 0 until rows) {
                        list.setChildAt(k, grid.getCell(k, 0))
                    }
                    return list
                }
            }
        }
        if (grid.rowCount() == 0 && grid.columnCount() == 0) {
            grid.resize(1, 1)
        }
        grid.pack()
        return grid
    }

    /**
     * Final cleanup of one top-level part. Groups are rebuilt with each child cleaned recursively.
     * For a sequence, the steps run in this order. A leading one-letter name, times a bracketed
     * variable, followed by '=' is removed together with both operators, leaving the right side. A
     * leading Empty before '=' is dropped, as is an Empty after a trailing COMMA, and a trailing
     * bracketed number joined by implicit multiplication. A single remaining child is returned
     * alone. A long run of plain words is replaced by Empty. Any other node is returned unchanged.
     */
    private fun parseSequenceNode(node: Node): Node {
        var result = node
        if (NodeUtils.isGroup(result)) {
            val group = Group()
            for (child in (result as Group).getChildList()!!) {
                group.addChild(parseSequenceNode(child))
            }
            return group
        }
        if (NodeUtils.isSequence(result)) {
            val seq = result as Sequence
            // Removing index 0 twice removes the first two children, because the second one moves
            // to index 0 after the first removal; the same holds for the two operators.
            if (isVariableMultiply(seq)) {
                seq.removeChildAt(0)
                seq.removeChildAt(0)
                seq.removeOperatorAt(0)
                seq.removeOperatorAt(0)
            }
            if (seq.getChildCount() > 1 && NodeUtils.isEmpty(seq.getChildAt(0)) && seq.getOperator(0) == Flag.EQUALS) {
                seq.removeChildAt(0)
                seq.removeOperatorAt(0)
            }
            val count = seq.getChildCount()
            if (count >= 2) {
                val opIndex = count - 2
                if (seq.getOperator(opIndex) == Flag.COMMA) {
                    val lastIndex = count - 1
                    if (NodeUtils.isEmpty(seq.child(lastIndex))) {
                        seq.removeChildAt(lastIndex)
                        seq.removeOperatorAt(opIndex)
                    }
                }
            }
            val size = seq.getChildCount()
            if (size > 1) {
                val lastIndex = size - 1
                val last = seq.getChildAt(lastIndex)
                val opIndex = size - 2
                if (seq.getOperator(opIndex) == Flag.IMPLICIT_MULTIPLY && NodeUtils.isPlaceholder(last)) {
                    if (NodeUtils.isNumber((last as Placeholder).getContent())) {
                        seq.removeOperatorAt(opIndex)
                        seq.removeChildAt(lastIndex)
                    }
                }
            }
            if (seq.getChildCount() == 1) {
                val only = seq.getChildAt(0)
                seq.removeChildAt(0)
                return only
            }
            if (isNegativeLeading(seq)) {
                result = Empty()
            }
        }
        return result
    }

    /**
     * Combines the top-level parts collected by parseExpression. Two or more parts that all fit
     * isImplicitOperand are joined into one sum, and parts that are all numbers become a
     * one-column grid. Otherwise a group of only Empty parts becomes Empty, the group is
     * normalized and flattened by NodeUtils, and a single child is returned alone. Example: parts
     * [1, -2], where the second is a signed number, give the sequence 1 + -2.
     */
    private fun simplifyList(list: Group): Node {
        var group = list
        var result: Node = group
        val size = group.getChildList()!!.size
        var i = 1
        if (size > 1) {
            val count = group.getChildList()!!.size
            var allImplicit = true
            var allNumbers = true
            for (k in 0 until count) {
                val item = group.child(k)
                if (!isImplicitOperand(item, k == 0)) allImplicit = false
                if (!NodeUtils.isNumber(item)) allNumbers = false
            }
            if (allImplicit) {
                val seq: Sequence
                // The first part is copied so that the group's own node is not changed while terms
                // are appended.
                if (NodeUtils.isSequence(group.child(0))) {
                    seq = group.child(0).duplicate(false) as Sequence
                } else {
                    seq = Sequence()
                    seq.setChildAt(0, group.child(0).duplicate(false))
                }
                while (i < count) {
                    val item = group.child(i)
                    // A signed number is wrapped as Empty + number. Because the wrapper's first
                    // child is Empty, appendSequence attaches the PLUS straight to the sum.
                    if (NodeUtils.isNumber(item)) {
                        val term = Sequence()
                        term.addChild(Empty())
                        term.insertOperator(Flag.PLUS)
                        term.addChild(item.duplicate(false))
                        appendSequence(seq, term)
                    } else {
                        // The other parts are empty-led sequences, so their own leading operator
                        // joins them to the sum.
                        appendSequence(seq, item.duplicate(false) as Sequence)
                    }
                    i++
                }
                return seq
            }
            if (allNumbers) {
                val grid = Grid()
                grid.resize(count, 1)
                for (k in 0 until count) {
                    grid.setCell(k, 0, group.child(k))
                }
                grid.pack()
                return grid
            }
        }
        if (allOperandsEmpty(group)) return Empty()
        NodeUtils.normalizeGroup(group)
        val flattened = NodeUtils.flattenGroup(group)
        if (flattened != null) {
            group = flattened
            result = group
        }
        return if (group.getChildCount() == 1) group.getChildAt(0) else result
    }

    /**
     * Post-processes a sequence once parseSequence has consumed its tokens. A trailing operator
     * first gets an Empty operand, so there is one more child than there are operators. A single
     * pass then rewrites items in place. It handles angle marks, period and overline decimals,
     * derivative folding, radix subscripts, stray period marks and root indices. After those come
     * explicit multiplication between adjacent numbers, suffix trimming and limit targets. count
     * tracks the current length, since these rewrites remove items. Returns null when a rewrite
     * rejects its input, and parseSequence turns that into recordError.
     */
    private fun simplifySequence(sequence: Sequence): Node? {
        var result: Node = sequence
        if (sequence.getChildCount() == sequence.operatorCount()) {
            sequence.addChild(Empty())
        }
        var count = sequence.getChildCount()
        var i = 0
        while (i < count) {
            val child = sequence.child(i)
            // return@handled leaves only this block; the multiplication, suffix and limit steps
            // below still run for the same item.
            run handled@{
                if (NodeUtils.hasOperator(child, Flag.POWER)) {
                    val mode = precedenceOfChild(sequence, i)
                    if (mode != -1) {
                        val shift = mergeSpacedDigits(sequence, i, mode)
                        i += shift
                        count += shift
                    }
                } else {
                    var last = count - 1
                    // A number followed by a PERIOD_MARK item gets setFraction at the index just
                    // after its decimal point, and the mark is removed together with the operator
                    // between them. Example: the digits "0.3" put the point at 1, so
                    // setFraction(2) is called.
                    if (i < last && NodeUtils.isNumber(child)) {
                        if (hasDecimalPoint(child as Atom)) {
                            val next = i + 1
                            if (NodeUtils.hasOperator(sequence.child(next), Flag.PERIOD_MARK)) {
                                val buffer = (sequence.child(i) as Atom).getBuffer()!!
                                var point = buffer.digits.indexOf('.')
                                if (point == -1) {
                                    point = buffer.digits.indexOf(',')
                                }
                                if (point != -1) {
                                    point++
                                    buffer.setFraction(point)
                                }
                                sequence.removeOperatorAt(i)
                                count--
                                sequence.removeChildAt(next)
                                return@handled
                            }
                        }
                    }
                    // A number followed by an OVERLINE over a single number takes the overlined
                    // digits onto its own, with setFraction at the old length, where those digits
                    // start. The point must come before them, otherwise null is returned. Example:
                    // "0.1" (length 3) with an overline over "6" gives "0.16" with setFraction(3).
                    // An overline over "5" after "12" finds no point and rejects the sequence. An
                    // overline of any other shape is left as it is, but it still skips the
                    // branches below.
                    if (i < last && NodeUtils.isNumber(child)) {
                        val next = i + 1
                        if (NodeUtils.hasOperator(sequence.child(next), Flag.OVERLINE)) {
                            val overline = sequence.child(next) as ContainerNode
                            if (overline.getChildCount() == 1 && NodeUtils.isNumber(overline.child(0))) {
                                val buffer = (sequence.child(i) as Atom).getBuffer()!!
                                val length = buffer.digits.length
                                val digits = overline.child(0) as Atom
                                buffer.digits.append(digits.getBuffer()!!.digits)
                                buffer.setFraction(length)
                                var point = buffer.digits.indexOf('.')
                                if (point == -1) {
                                    point = buffer.digits.indexOf(',')
                                }
                                if (point == -1 || point >= length) return null
                                sequence.removeOperatorAt(i)
                                count--
                                sequence.removeChildAt(next)
                            }
                            return@handled
                        }
                    }
                    if (NodeUtils.hasOperator(child, Flag.DERIVATIVE)) {
                        if (!foldPrefixOperator(sequence, i)) return null
                        // These calls change the sequence length, so count is re-read from the
                        // sequence afterwards.
                        count = sequence.getChildCount()
                    } else if (NodeUtils.hasOperator(child, Flag.SUBSCRIPT)) {
                        if (!applyBaseConversion(sequence, i)) return null
                        count = sequence.getChildCount()
                    } else if (NodeUtils.hasOperator(child, Flag.PERIOD_MARK)) {
                        sequence.removeChildAt(i)
                        if (i > 0) {
                            sequence.removeOperatorAt(i - 1)
                        } else if (count > 1) {
                            sequence.removeOperatorAt(i)
                        }
                        i--
                        count--
                    } else if (NodeUtils.hasOperator(child, Flag.SQRT) && i < last && sequence.getOperator(i) == Flag.ROOT_INDEX) {
                        val first = i + 1
                        var k = first
                        while (k < last) {
                            if (sequence.getOperator(k) != Flag.IMPLICIT_MULTIPLY) {
                                last = k
                                break
                            }
                            k++
                        }
                        val radicand = sequence.subSequence(i, last, true)
                        val root = child as ContainerNode
                        root.setType(Flag.NTH_ROOT)
                        root.setChildAt(1, radicand)
                        var removed = i
                        while (removed < last) {
                            sequence.removeOperatorAt(i)
                            removed++
                            sequence.removeChildAt(first)
                        }
                        count = sequence.getChildCount()
                    }
                }
            }
            // Two numbers or quantities standing side by side are joined by an explicit MULTIPLY
            // instead of implicit multiplication.
            if (i > 0) {
                if (NodeUtils.isNumber(child) || NodeUtils.isQuantity(child)) {
                    val prev = i - 1
                    val before = sequence.child(prev)
                    if ((NodeUtils.isNumber(before) || NodeUtils.isQuantity(before)) && sequence.getOperator(prev) == Flag.IMPLICIT_MULTIPLY) {
                        sequence.setOperatorAt(prev, Flag.MULTIPLY)
                    }
                }
            }
            // A number whose digits end with a fixed suffix loses its final character.
            if (NodeUtils.isNumber(child)) {
                val digits = NodeUtils.numberBuffer(child)!!.digits
                if (digits.endsWith("")) {
                    digits.delete(digits.length - 1, digits.length)
                }
            }
            // A LIMIT whose target is still the placeholder Empty = Empty takes the next
            // implicitly multiplied item as its target; that item and its operator are then
            // removed from the sequence.
            if (NodeUtils.hasOperator(child, Flag.LIMIT) && child.getChildCount() == 3) {
                val limit = child as ContainerNode
                val target = limit.child(2)
                if (NodeUtils.isSequence(target) && target.getChildCount() == 2 && NodeUtils.isEmpty(target.getChildAt(0))) {
                    val seq = target as Sequence
                    if (seq.getOperator(0) == Flag.EQUALS && NodeUtils.isEmpty(seq.getChildAt(1)) && i < count - 1 && sequence.getOperator(i) == Flag.IMPLICIT_MULTIPLY) {
                        val next = i + 1
                        limit.replaceChild(2, sequence.child(next))
                        sequence.removeOperatorAt(i)
                        count--
                        sequence.removeChildAt(next)
                    }
                }
            }
            i++
        }
        // A sequence that starts with an OVERLINE node has that node retyped to SQRT through
        // setTypeSilently.
        if (sequence.getChildCount() > 0) {
            val first = sequence.getChildAt(0)
            if (NodeUtils.hasOperator(first, Flag.OVERLINE)) {
                (first as ContainerNode).setTypeSilently(Flag.SQRT)
            }
        }
        // A SEPARATOR splits the whole sequence into a SEPARATED node made of the parts on its
        // left and its right.
        val split = sequence.indexOfOperator(Flag.SEPARATOR)
        if (split != -1) {
            val left = sequence.leftOf(split, true)
            val right = sequence.rightOf(split, true)
            return NodeUtils.makeNode(Flag.SEPARATED, left, right)
        }
        // An empty result collapses to Empty, and a single item is returned alone, looking through
        // a bracketed placeholder.
        if (sequence.getChildCount() == 0) return Empty()
        if (sequence.getChildCount() == 1) {
            result = sequence.getChildAt(0)
        }
        if (NodeUtils.isPlaceholder(result)) {
            result = (result as Placeholder).getContent()
        }
        return result
    }

    /**
     * Returns a copy of the variable in a denominator of the form "d x".
     */
    private fun differentialVariable(node: Node): ContainerNode? {
        // Only a sequence of exactly two items joined by one implicit multiplication qualifies,
        // and its first item must pass isEmptyOperand. The copy lets finishFunction place the
        // variable in the derivative node while the denominator is discarded.
        if (NodeUtils.isSequence(node)) {
            val seq = node as Sequence
            if (seq.operatorCount() == 1 && seq.getOperator(0) == Flag.IMPLICIT_MULTIPLY) {
                val first = seq.child(0)
                val second = seq.child(1)
                if (isEmptyOperand(first) && NodeUtils.isVariable(second)) {
                    return second.duplicate() as ContainerNode
                }
            }
        }
        return null
    }

    /**
     * Maps a word to a flag through SymbolLookup with its defaults; a null result makes
     * parseSequence record an error. A VARIABLE whose text equals a fixed name becomes IMAGINARY,
     * but only outside a prime context and only when allowImplicitMul is set. LIMIT becomes
     * LIMIT_BODY inside a limit block's arguments.
     */
    private fun lookupOperator(text: String): Flag? {
        val result = SymbolLookup.findSymbolWithDefaults(text, true, true)
            ?: return null
        return when {
            result == Flag.VARIABLE && !inPrimeContext && text == sw.HiPER("") && allowImplicitMul -> Flag.IMAGINARY
            result == Flag.LIMIT && inSubscript -> Flag.LIMIT_BODY
            else -> result
        }
    }

    /**
     * Parses an operand at [pos].
     *
     * @return The position after the operand, or null if none was parsed
     */
    private fun parseOptionalNumber(expr: String, pos: Int): Int? {
        // The parsed node is dropped and only the end index is kept, so parseSequence skips a
        // NAMED_FUNCTIONS word together with the operand after it.
        val binding = parseSequence(expr, pos, ParseMode.OPERAND)
            ?: return null
        return binding.getIndex()
    }

    /**
     * Returns the variable assigned in [operand], or "" when it is no equation.
     */
    private fun isPlainNumber(operand: Node?): String? {
        // The result is null for a null operand or for an equation whose left side is not a
        // variable. parseNamedFunction compares the result with a fixed name to decide whether to
        // set inPrimeContext.
        if (operand == null) return null
        if (!NodeUtils.isEquation(operand)) return ""
        val inner = NodeUtils.leftSide(operand)
        return if (NodeUtils.isVariable(inner)) NodeUtils.variableName(inner) else null
    }

    /**
     * Drops the characters listed in SKIPPED_CHARS from text.
     */
    private fun stripSeparators(text: String): String {
        val result = StringBuilder()
        for (i in text.indices) {
            if (text[i] !in SKIPPED_CHARS) result.append(text[i])
        }
        return result.toString()
    }

    /**
     * Append an operand node to a Group.
     * A nested group is flattened by appending its children directly.
     */
    private fun appendOperandNode(list: Group, operand: Node) {
        if (NodeUtils.isGroup(operand)) {
            val group = operand as Group
            for (child in group.getChildList()!!) {
                list.addChild(child)
            }
            return
        }
        list.addChild(operand)
    }

    /**
     * Append text from one atom buffer to another buffer.
     */
    private fun appendText(atom: Atom, source: Atom) {
        // Concatenates the digits as text. parseSequence uses this to join a number token onto a
        // number that ends the sequence with no operator after it.
        atom.getBuffer()!!.digits.append(source.getBuffer()!!.digits.toString())
    }

    /**
     * Turns a matrix raised to the transpose marker into a transpose node.
     */
    private fun markNegativeLiteral(node: ContainerNode) {
        // Called by parseWithSequence on every new two-operand node; only a POWER of a matrix
        // whose exponent has a fixed text is changed. Removing child 1 leaves the matrix as the
        // only child of the TRANSPOSE node.
        if (node.getType() != Flag.POWER) return

        val first = NodeUtils.firstOperand(node)
        val second = NodeUtils.secondOperand(node)

        if (NodeUtils.isMatrix(first) && NodeUtils.hasText(second, sw.HiPER(""))) {
            node.setTypeSilently(Flag.TRANSPOSE)
            node.removeChildAt(1)
        }
    }

    /**
     * Appends [operand], inserting an implicit multiplication when needed.
     */
    private fun appendOperand(sequence: Sequence, operand: Node) {
        // Empty operands are skipped entirely. When the sequence ends with an operand, an
        // IMPLICIT_MULTIPLY is inserted first. Example: [2] with x gives 2 · x, while [2, +] with
        // x gives 2 + x.
        if (NodeUtils.isEmpty(operand)) return

        if (!isComplete(sequence)) {
            sequence.insertOperator(Flag.IMPLICIT_MULTIPLY)
        }
        sequence.addChild(operand)
    }

    /**
     * Append one sequence to another.
     */
    private fun appendSequence(target: Sequence, source: Sequence) {
        // Merges source into target while keeping one operator between neighbours. An empty target
        // takes source's items and operators unchanged. Otherwise source's first item goes into
        // the open operand slot when target ends with an operator. When target ends with an
        // operand, that first item is joined by IMPLICIT_MULTIPLY. An Empty first item is skipped,
        // so source's first operator attaches to target's last item. A trailing Empty is then
        // removed, which leaves target ending with an operator and ready for the next operand.
        // Example: [a] merged with [Empty, +, b] gives a + b.
        if (target.getChildCount() == 0) {
            if (source.getChildCount() != 0) {
                target.addChild(source.child(0))
                for (i in 1 until source.getChildCount()) {
                    target.insertOperator(source.getOperator(i - 1))
                    target.addChild(source.child(i))
                }
            }
            return
        }

        val targetComplete = isComplete(target)
        val sourceEmpty = NodeUtils.isEmpty(source.child(0))

        if (targetComplete) {
            if (!sourceEmpty) {
                target.addChild(source.child(0))
            }
        } else if (!sourceEmpty) {
            target.insertOperator(Flag.IMPLICIT_MULTIPLY)
            target.addChild(source.child(0))
        }

        for (i in 1 until source.getChildCount()) {
            target.insertOperator(source.getOperator(i - 1))
            target.addChild(source.child(i))
        }

        if (target.getChildCount() == target.operatorCount() + 1 &&
            NodeUtils.isEmpty(target.getChildAt(target.getChildCount() - 1))) {
            target.removeChildAt(target.getChildCount() - 1)
        }
    }

    /**
     * Letters always qualify; digits qualify only when checkDigits is set.
     */
    private fun isIdentifierChar(ch: Char, checkDigits: Boolean, isFirst: Boolean): Boolean {
        return if (Character.isLetter(ch)) true
        else checkDigits && Character.isDigit(ch)
    }

    /**
     * Whether a node is empty or a longer run of plain words, which is dropped.
     */
    private fun isNegativeLeading(node: Node): Boolean {
        // Matches a sequence of more than three items in which every item is a variable, Empty,
        // EULER or IMAGINARY, and every operator is IMPLICIT_MULTIPLY, MULTIPLY or COMMA. Example:
        // four variables written side by side match, three do not. parseSequenceNode replaces a
        // match with Empty, and parseList leaves such an item out.
        if (NodeUtils.isEmpty(node)) return true
        if (!NodeUtils.isSequence(node)) return false

        val seq = node as Sequence
        val count = seq.getChildCount()
        if (count <= 3) return false

        for (i in 0 until count) {
            val child = seq.child(i)
            if (!NodeUtils.isVariable(child) &&
                !NodeUtils.isEmpty(child) &&
                !NodeUtils.hasOperator(child, Flag.EULER) &&
                !NodeUtils.hasOperator(child, Flag.IMAGINARY)) {
                return false
            }
            if (i < count - 1) {
                val op = seq.getOperator(i)
                if (op != Flag.IMPLICIT_MULTIPLY && op != Flag.MULTIPLY && op != Flag.COMMA) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Whether a list item can be joined into a sum: the first item must be a number,
     * later ones a signed number or an empty-led sequence starting with a number.
     */
    private fun isImplicitOperand(node: Node, reversed: Boolean): Boolean {
        // reversed is true for the first item of the list.
        if (reversed) return NodeUtils.isNumber(node)

        if (NodeUtils.isNumber(node)) {
            return (node as Atom).hasSign()
        }
        return NodeUtils.isSequence(node) && NodeUtils.isEmpty(node.getChildAt(0)) && NodeUtils.isNumber(node.getChildAt(1))
    }

    /**
     * Whether every item of the group is empty.
     */
    private fun allOperandsEmpty(ol: Group): Boolean {
        for (operand in ol.getChildList()!!) {
            if (!NodeUtils.isEmpty(operand)) return false
        }
        return true
    }

    /**
     * Check if a numeric atom already has a decimal point with digits after it.
     */
    private fun hasDecimalPoint(atom: Atom): Boolean {
        // Only '.' counts, and a point that is the final character does not. Example: "3." gives
        // false and "3.1" gives true. simplifySequence checks this before it treats a following
        // PERIOD_MARK as a decimal marker.
        val text = atom.getBuffer()!!.digits
        val decimal = text.indexOf('.')
        return decimal != -1 && decimal < text.length - 1
    }

    /**
     * Check if the sequence starts with a one-letter function definition followed by an equals sign.
     */
    private fun isVariableMultiply(sequence: Sequence): Boolean {
        // At least three items are needed. The label is lowercased with Locale.ROOT, so the result
        // does not depend on the device locale. Names longer than one character and a few reserved
        // names are rejected. parseSequenceNode strips a match, leaving the right side of the
        // definition.
        if (sequence.getChildCount() <= 2) return false

        val operand = sequence.getChildAt(0)
        if (!NodeUtils.isVariable(operand)) return false

        val text = (operand as ContainerNode).getLabel()!!.lowercase(Locale.ROOT)
        if (text.length > 1 || text == "" || text == "" || text == lx.HiPER("")) return false

        if (sequence.getOperator(0) != Flag.IMPLICIT_MULTIPLY) return false

        val second = sequence.getChildAt(1)
        if (!NodeUtils.isPlaceholder(second)) return false
        if (!NodeUtils.isVariable((second as Placeholder).getContent())) return false

        return sequence.getOperator(1) == Flag.EQUALS
    }

    /**
     * Applies a numeric subscript of 2, 8 or 16 as the radix of the number it belongs to.
     */
    private fun applyBaseConversion(sequence: Sequence, index: Int): Boolean {
        // Every path returns true, so a radix subscript never makes the sequence fail. The
        // subscript node stays in place in these cases: a radix or body that is not a number,
        // radix digits that do not parse as an Int (the exception is swallowed), base 10, and any
        // base other than 2, 8 or 16. For 2, 8 and 16, the body's buffer gets the NumberBase that
        // fromRadix returns, and the body replaces the subscript node. Example: a number with
        // subscript 16 becomes that number alone, in the notation fromRadix(16) gives.
        val node = sequence.child(index)
        val radix = node.getChildAt(1)
        if (!NodeUtils.isNumber(radix)) return true

        val body = node.getChildAt(0)
        if (!NodeUtils.isNumber(body)) return true

        try {
            val base = NodeUtils.numberBuffer(radix)!!.digits.toString().toInt()
            if (base == 10) return true

            if (base == 2 || base == 8 || base == 16) {
                val buffer = (body as Atom).getBuffer()
                buffer?.setNotation(NumberBase.fromRadix(base))
                sequence.replaceChild(index, body)
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Infix and postfix flags both take the item before them as their left operand in
     * parseWithSequence.
     */
    private fun isGroupingToken(flag: Flag): Boolean = flag.getGroup() == TokenKind.INFIX || flag.getGroup() == TokenKind.POSTFIX

    /**
     * Whether the first argument of a square root is a bracketed root index.
     */
    private fun hasRootIndex(flag: Flag, argIndex: Int, expr: String, start: Int, end: Int): Boolean {
        // Only the raw text of the first argument is checked, trimmed, for a leading '[';
        // parseNamedFunction then does not count that argument.
        if (flag == Flag.SQRT && argIndex == 0) {
            val text = expr.substring(start, end).trim()
            if (text.length > 0 && text[0] == '[') return true
        }
        return false
    }

    /**
     * True when there are at least three '$' characters, each found at least two positions after
     * the previous match. Example: "$a$b$" finds 0, then 2, then 4. preprocessText uses this to
     * decide whether segments may carry a nested wrapper.
     */
    private fun hasDoubleDollar(line: String): Boolean {
        val first = line.indexOf('$')
        if (first == -1) return false
        val second = line.indexOf('$', first + 2)
        if (second == -1) return false
        return line.indexOf('$', second + 2) != -1
    }

    /**
     * Every character must be a letter, or a digit when hasPrefix is set. parseNamedFunction
     * passes false for variable names and true for the formatted subscript appended to them.
     */
    private fun isValidNumber(text: String, hasPrefix: Boolean): Boolean {
        var first = true
        for (i in text.indices) {
            if (!isIdentifierChar(text[i], hasPrefix, first)) return false
            first = false
        }
        return true
    }

    /**
     * Drops items whose operator is one of Flag.ignoredFlags(). In a Group they are removed in
     * place, and count shrinks while index stays put, because the next item slides into that slot.
     * A matching node that is not a group becomes Empty.
     */
    private fun removeEmptyOperands(node: Node): Node {
        var result = node
        if (NodeUtils.isGroup(result)) {
            val ol = result as Group
            var count = ol.getChildCount()
            var index = 0
            while (index < count) {
                if (NodeUtils.hasAnyOperator(ol.child(index), Flag.ignoredFlags())) {
                    count--
                    ol.removeChildAt(index)
                    continue
                }
                index++
            }
        } else if (NodeUtils.hasAnyOperator(result, Flag.ignoredFlags())) {
            result = Empty()
        }
        return result
    }

    /**
     * Recognizes the numerator of a derivative fraction. A lone differential marker gives Empty,
     * meaning no body. The marker times an item gives that item, unbracketed. Any other shape
     * gives null, so finishFunction keeps the FRACTION.
     */
    private fun unwrapEmptyFraction(node: Node): Node? {
        if (isEmptyOperand(node)) return Empty()

        if (NodeUtils.isSequence(node)) {
            val seq = node as Sequence
            if (seq.operatorCount() == 1 && seq.getOperator(0) == Flag.IMPLICIT_MULTIPLY) {
                val top = seq.child(0)
                val bottom = seq.child(1)
                if (isEmptyOperand(top)) {
                    return unwrapWrapper(bottom)
                }
            }
        }
        return null
    }

    /**
     * Used by splitLimit on a limit target. A POWER whose exponent is Empty + Empty becomes the
     * base followed by PLUS and an Empty operand; one whose exponent is Empty − Empty becomes the
     * base followed by MINUS. Any other node is returned unchanged.
     */
    private fun rewriteNegativeExponent(node: Node): Node {
        var result = node

        if (NodeUtils.hasOperator(result, Flag.POWER)) {
            val power = result as ContainerNode
            val base = NodeUtils.firstOperand(power)
            val exponent = NodeUtils.secondOperand(power)

            if (NodeUtils.isSequence(exponent)) {
                val seq = exponent as Sequence
                if (seq.getChildCount() == 2 && NodeUtils.isEmpty(seq.child(0)) && seq.getOperator(0) == Flag.PLUS && NodeUtils.isEmpty(seq.child(1))) {
                    result = NodeUtils.sequenceOf(base, Flag.PLUS, Empty())
                }
            }

            if (NodeUtils.isSequence(exponent)) {
                val seq = exponent as Sequence
                if (seq.getChildCount() == 2 && NodeUtils.isEmpty(seq.child(0)) && seq.getOperator(0) == Flag.MINUS && NodeUtils.isEmpty(seq.child(1))) {
                    result = NodeUtils.sequenceOf(base, Flag.MINUS, Empty())
                }
            }
        }

        return result
    }

    /**
     * Parse escaped content (e.g. \pi, \sin, \alpha).
     *
     * @param expr The expression containing the escape
     * @param pos Position of the backslash
     * @return Token with the escaped content, backslash included
     */
    fun parseEscape(expr: String, pos: Int): TextSpan? {
        // A backslash followed by a non-letter, such as a comma, yields a two-character command.
        // Otherwise letters are taken up to the first non-letter, and one trailing '*' is
        // included. null means pos is not at a backslash or the backslash is the last character.
        val len = expr.length
        if (pos + 1 >= len || expr[pos] != '\\') return null

        if (!isIdentifierChar(expr[pos + 1], false, true)) {
            return TextSpan(this, SpanStyle.COMMAND, expr.substring(pos, pos + 2), pos + 2)
        }

        var index = pos + 2
        while (index < len && isIdentifierChar(expr[index], false, index == pos + 1)) {
            index++
        }
        if (index < len && expr[index] == '*') index++
        return TextSpan(this, SpanStyle.COMMAND, expr.substring(pos, index), index)
    }

    /**
     * Reads one token at pos after skipping SKIPPED_CHARS; returns null at the end of input or
     * when a scanner rejects the text. '{' and '[' give OPEN_BRACE and OPEN_BRACKET, and a digit
     * starts a number. A '-' before a digit starts a number only when radixMode is set.
     * parseSequence sets it where an operand is expected, and most lookahead calls pass true.
     * Example: in "3-2" the '-' after 3 is a symbol, while a leading "-2" is one number token.
     * allowImplicitMultiply reaches parseNumberToken as commaDecimal, and nextTokenImpl defaults
     * it to false.
     */
    fun nextToken(expr: String, pos: Int, radixMode: Boolean, allowImplicitMultiply: Boolean): TextSpan? {
        var start = pos

        start = skipSkippedChars(expr, start)
        val len = expr.length

        if (start == len) return null

        var token: TextSpan?
        val ch = expr[start]

        if (ch == '{') {
            token = TextSpan(this, SpanStyle.OPEN_BRACE, "", start + 1)
        } else if (ch == '[') {
            token = TextSpan(this, SpanStyle.OPEN_BRACKET, "", start + 1)
        } else if (Character.isDigit(ch)) {
            token = parseNumberToken(expr, start, allowImplicitMultiply)
        } else if (ch == '-' && start < len - 1 && Character.isDigit(expr[start + 1]) && radixMode) {
            token = parseNumberToken(expr, start, allowImplicitMultiply)
        } else if (ch == '\\') {
            token = parseEscape(expr, start)
        } else {
            token = parseWord(expr, start)
        }
        if (token != null) normalizeToken(token)

        return token
    }

    /**
     * Parses the text into one node. parseSequence in TOP_LEVEL mode is called repeatedly from
     * where the previous part ended, and each result is cleaned by removeEmptyOperands and
     * parseSequenceNode, then appended to a Group. The loop ends when the binding reports no more
     * input; parseSequence reports more only after a semicolon. A null part makes the whole parse
     * null. Any exception is rethrown as a RuntimeException that carries at most the first 100
     * characters of the input.
     */
    fun parseExpression(source: String): Node? {
        try {
            val result = Group()
            var position = 0

            while (true) {
                val seqResult = parseSequence(source, position, ParseMode.TOP_LEVEL) ?: return null

                val node = parseSequenceNode(removeEmptyOperands(seqResult.getNode()))
                NodeUtils.appendToGroup(result, node)

                if (!seqResult.hasMore()) {
                    // Reaching the end clears any error position recorded while the parts were
                    // parsed; a parse that produced no parts gives null.
                    errorPosition = -1
                    return if (result.getChildList()!!.size == 0) null else simplifyList(result)
                }
                position = seqResult.getIndex()
            }
        } catch (e: Exception) {
            val preview = source.substring(0, Math.min(source.length, 100))
            throw RuntimeException("" + preview, e)
        }
    }

    /**
     * Build a number atom from a number token.
     */
    fun createNumberAtom(token: TextSpan): Atom {
        // Builds a NUMBER atom from a number token with its spaces removed. A text longer than two
        // characters that starts with "0b", "0o" or "0x" sets BINARY, OCTAL or HEXADECIMAL
        // notation, and the prefix is dropped. When a fixed marker occurs in the text, parentheses
        // are stripped from the digits and setFraction gets the marker's index in the normalized
        // text. Example: "0x1F" yields the digits "1F" in HEXADECIMAL notation.
        Checks.check(token.getKind() == SpanStyle.NUMBER)
        val text = token.getText()!!
        val normalized = StringFormatter.removeChar(text, ' ')
        val digits = StringBuilder()
        val fraction = StringBuilder()
        val buffer = NumberBuffer(digits, fraction, NumberBase.DECIMAL)

        var start = 0

        if (normalized.length > 2 && normalized[0] == '0') {
            when (normalized[1]) {
                'b' -> {
                    buffer.setNotation(NumberBase.BINARY)
                    start = 2
                }
                'o' -> {
                    buffer.setNotation(NumberBase.OCTAL)
                    start = 2
                }
                'x' -> {
                    buffer.setNotation(NumberBase.HEXADECIMAL)
                    start = 2
                }
            }
        }

        val body = normalized.substring(start)
        val split = normalized.indexOf("")
        if (split != -1) {
            digits.append(StringFormatter.removeChar(StringFormatter.removeChar(body, '('), ')'))
            buffer.setFraction(split)
        } else {
            digits.append(body)
        }

        return Atom(EntryMode.NUMBER, buffer)
    }

    fun parseSubscript(expr: String, pos: Int): ValueBinding? {
        // The next token must be a particular SYMBOL, after which one operand is parsed in OPERAND
        // mode. Any other token gives null without recording an error, so parseNamedFunction
        // simply goes on without a subscript.
        val token = nextTokenImpl(expr, pos, false)
            ?: return null

        if (token.getKind() == SpanStyle.SYMBOL && token.getText() == "") {
            return parseSequence(expr, token.getEndIndex(), ParseMode.OPERAND)
        }
        return null
    }

    /**
     * Parses a bracketed group and wraps it in a placeholder unless it is a matrix.
     */
    fun parseGroup(expr: String, pos: Int, mode: ParseMode): ValueBinding? {
        expr.substring(pos)
        val inner = parseSequence(expr, pos, mode) ?: return null
        val next = nextTokenImpl(expr, inner.getIndex(), false)
        // For PAREN and COMMAND_GROUP, the closing token that ended the inner sequence is
        // consumed. In other modes, parsing resumes where the inner sequence stopped.
        val end = if (next != null && mode == ParseMode.PAREN && isTokenOfKind(next, SpanStyle.SYMBOL, "")) {
            next.getEndIndex()
        } else if (next != null && mode == ParseMode.COMMAND_GROUP && isTokenOfKind(next, SpanStyle.COMMAND, "")) {
            next.getEndIndex()
        } else {
            inner.getIndex()
        }
        val node: Node
        // A matrix keeps its own node. Everything else is wrapped in a bracketed placeholder,
        // which unwrapWrapper and the other placeholder checks recognize later.
        if (NodeUtils.isMatrix(inner.getNode())) {
            node = inner.getNode()
        } else {
            val wrapper = Placeholder()
            wrapper.setOpenBracket(true)
            wrapper.setCloseBracket(true)
            wrapper.setContent(inner.getNode())
            node = wrapper
        }
        return ValueBinding(this, node, end, false)
    }

    /**
     * Collects the text of the delimited segments in line. Each opening delimiter is searched from
     * index. When the character after it is '$', the delimiter is doubled: both characters are
     * skipped and a different closing text is searched. The trimmed content between the delimiters
     * is kept and joined to earlier segments by a separator. With more than one segment, the
     * result is wrapped in opening and closing texts. When hasDoubleDollar holds, a segment
     * starting with a fixed prefix must end with a fixed suffix, otherwise null is returned, and
     * it is cut to an inner part at fixed offsets. No segment at all gives null.
     */
    fun preprocessText(line: String): String? {
        val builder = StringBuilder()
        val nested = hasDoubleDollar(line)
        var index = 0
        var count = 0
        while (true) {
            var step = 1
            if (index >= line.length) break
            var start = line.indexOf("", index)
            if (start == -1) break
            val doubled: Boolean
            if (start < line.length - 1 && line[start + 1] == '$') {
                start += 2
                doubled = true
            } else {
                start++
                doubled = false
            }
            val end = line.indexOf(if (doubled) sw.HiPER("") else "", start)
            if (end == -1) break
            var text = line.substring(start, end).trim()
            if (nested && text.startsWith("")) {
                if (!text.endsWith("")) return null
                text = text.substring(text.indexOf("", text.indexOf("", 13) + 1) + 1, text.length - 11).trim()
            }
            if (count > 0) {
                builder.append(lx.HiPER(""))
            }
            builder.append(text)
            if (doubled) {
                step = 2
            }
            // Scanning resumes after the closing delimiter, which is one character long, or two
            // for a doubled one.
            index = end + step
            count++
        }
        if (count == 0) return null
        if (count > 1) {
            builder.insert(0, sw.HiPER(""))
            builder.append(lx.HiPER(""))
        }
        return builder.toString()
    }

    /**
     * Scans a word token at pos. ';' becomes a SEMICOLON, and a non-letter becomes a SYMBOL that
     * spans operatorLength characters, with SKIPPED_CHARS removed from its text. Otherwise letters
     * and spaces are collected and the spaces removed. If the longest function symbol is a prefix
     * of that word, a COMMAND of that prefix is returned, ending where findParenEnd maps the
     * prefix back into expr. Two fixed words become BOOLEAN. Anything else is an IDENTIFIER, cut
     * at the first space when the word contained one. Example: "ab cd" with no matching symbol
     * gives "ab", ending at index 2.
     */
    fun parseWord(expr: String, pos: Int): TextSpan? {

        val len = expr.length
        if (pos == len) return null

        val firstChar = expr[pos]

        if (firstChar == ';') {
            return TextSpan(this, SpanStyle.SEMICOLON, expr.substring(pos, pos + 1), pos + 1)
        }

        if (!isIdentifierChar(firstChar, false, true)) {
            val opLen = operatorLength(expr, pos)
            val opStr = stripSeparators(expr.substring(pos, pos + opLen))
            return TextSpan(this, SpanStyle.SYMBOL, opStr, pos + opLen)
        }

        var space = -1
        var index = pos

        while (index < len) {
            val c = expr[index]
            if (c == ' ') {
                if (space == -1) space = index
            } else if (!isIdentifierChar(c, false, index == pos)) {
                break
            }
            index++
        }

        var word = expr.substring(pos, index)
        word = StringFormatter.removeChar(word, ' ')

        val funcLen = longestFunctionPrefix(word)
        if (funcLen > 0) {
            val end = findParenEnd(expr, pos, funcLen)
            return TextSpan(this, SpanStyle.COMMAND, word.substring(0, funcLen), end)
        }

        val lower = word.lowercase(Locale.ROOT)
        return if (lower == "" || lower == "") {
            TextSpan(this, SpanStyle.BOOLEAN, word, index)
        } else {
            if (space != -1) {
                val beforeSpace = expr.substring(pos, space)
                TextSpan(this, SpanStyle.IDENTIFIER, beforeSpace, space)
            } else {
                TextSpan(this, SpanStyle.IDENTIFIER, word, index)
            }
        }
    }

    /**
     * Scans a number, including radix prefixes and degree, minute and second marks.
     */
    fun parseNumberToken(expr: String, pos: Int, commaDecimal: Boolean): TextSpan? {
        // A space stays inside the number only when the next character is a digit accepted by
        // isDigitForBase, a '.', or a ',' under commaDecimal; otherwise the scan stops before the
        // space. A leading '0' followed by b, o or x records that letter as the radix, later
        // characters are checked against it, and a digit that fails the check rejects the token.
        // '-' is allowed only as the first character. The degree, minute and second marks must
        // come in that order and may not open the token. A minute or second mark is also rejected
        // right after another mark or when another minute mark follows it. Example: 12°30′15″
        // moves the state through 1, 2, 0, while 12°′ is rejected.
        val length = expr.length
        var index = pos
        var prefixPending = false
        var radix = '\u0000'
        var angleState = 0
        while (index < length) {
            val ch = expr[index]
            if (ch == ' ') {
                val next = index + 1
                if (next < length) {
                    val following = expr[next]
                    if (Character.isDigit(following) && SymbolLookup.isDigitForBase(following, radix) || following == '.'
                        || following == ',' && commaDecimal) {
                        index = next
                        continue
                    }
                    break
                }
            }
            // An underscore followed by a fixed text makes the scan jump four characters ahead.
            if (ch == '_') {
                val rest = expr.substring(index + 1)
                if (rest.startsWith(sw.HiPER(""))) {
                    index += 4
                    continue
                }
            }
            if (prefixPending) {
                if (ch == 'b' || ch == 'o' || ch == 'x') {
                    index++
                    prefixPending = false
                    radix = ch
                    continue
                }
                prefixPending = false
            }
            if (ch == '0' && index == pos) {
                prefixPending = true
            } else if (ch != '.' && (ch != ',' || !commaDecimal)) {
                if (ch == '-') {
                    if (index > pos) break
                } else if (ch == '\u00b0') {
                    if (index == pos) return null
                    if (angleState != 0) return null
                    angleState = 1
                } else if (ch == '\u2032') {
                    if (angleState != 1) return null
                    if (index < length - 2 && expr[index + 1] == '\u2032') return null
                    if (index == pos) return null
                    val prev = index - 1
                    if (expr[prev] == '\u00b0' || expr[prev] == '\u2032' || expr[prev] == '\u2033') return null
                    angleState = 2
                } else if (ch == '\u2033') {
                    if (angleState != 2) return null
                    if (index < length - 2 && expr[index + 1] == '\u2032') return null
                    if (index == pos) return null
                    val prev = index - 1
                    if (expr[prev] == '\u00b0' || expr[prev] == '\u2032' || expr[prev] == '\u2033') return null
                    angleState = 0
                } else if (!SymbolLookup.isDigitForBase(ch, radix)) {
                    if (Character.isDigit(ch)) return null
                    break
                }
            }
            index++
        }
        // The token text drops fixed substrings and all spaces. For a radix number another fixed
        // text is removed everywhere; for a decimal number it is removed only after the first '.'.
        // The end index stays at the scan position, so the removed characters are still consumed.
        val raw = expr.substring(pos, index)
        val cleaned = raw.replace("", "").replace(sw.HiPER(""), "")
        var text = StringFormatter.removeChar(cleaned, ' ')
        if (radix != '\u0000') {
            text = text.replace("", "")
        } else {
            var point = text.indexOf('.')
            if (point != -1) {
                point++
                text = text.substring(0, point) + text.substring(point).replace("", "")
            }
        }
        return TextSpan(this, SpanStyle.NUMBER, text, index)
    }

    /**
     * Returns the next meaningful token, rewriting command patterns that nextToken reads as
     * several tokens. A unary or binary operator command followed by '|' gets a fixed replacement
     * text and takes in the bar; one followed by '.' is discarded along with the dot. A
     * PREFIX_OPERATORS token followed by a brace, one token and a closing symbol becomes that
     * inner token. An opening brace followed by a command becomes the command when a closing
     * symbol comes next, or becomes the symbol after the command when that symbol is itself
     * closed. Tokens whose text is in STOP_TOKENS are skipped, so an operator token that still
     * carries one of those texts is dropped.
     */
    fun nextTokenImpl(expr: String, pos: Int, radixMode: Boolean, allowImplicitMultiply: Boolean = false): TextSpan? {
        var index = pos

        while (index < expr.length) {
            val token = nextToken(expr, index, radixMode, allowImplicitMultiply) ?: return null

            val unary = token.getKind() == SpanStyle.COMMAND && token.getText() in UNARY_OPERATORS
            if (unary) {
                if (expr.length > token.getEndIndex() && expr[token.getEndIndex()] == '|') {
                    token.setText(sw.HiPER(""))
                    token.setEndIndex(token.getEndIndex() + 1)
                }
                if (expr.length > token.getEndIndex() && expr[token.getEndIndex()] == '.') {
                    // the dot after the operator is skipped as well
                    index = token.getEndIndex() + 1
                    continue
                }
            }

            val binary = token.getKind() == SpanStyle.COMMAND && token.getText() in BINARY_OPERATORS
            if (binary) {
                if (expr.length > token.getEndIndex() && expr[token.getEndIndex()] == '|') {
                    token.setText(lx.HiPER(""))
                    token.setEndIndex(token.getEndIndex() + 1)
                }
                if (expr.length > token.getEndIndex() && expr[token.getEndIndex()] == '.') {
                    index = token.getEndIndex() + 1
                    continue
                }
            }

            if (token.getText() in PREFIX_OPERATORS) {
                val brace = nextToken(expr, token.getEndIndex(), radixMode, allowImplicitMultiply)
                if (brace != null && brace.getKind() == SpanStyle.OPEN_BRACE) {
                    val inner = nextToken(expr, brace.getEndIndex(), radixMode, allowImplicitMultiply)
                    if (inner != null) {
                        val close = nextToken(expr, inner.getEndIndex(), radixMode, allowImplicitMultiply)
                        if (close != null && close.getText() == "") {
                            token.setKind(inner.getKind())
                            token.setText(inner.getText())
                            token.setEndIndex(close.getEndIndex())
                        }
                    }
                }
            }

            if (isTokenOfKind(token, SpanStyle.OPEN_BRACE)) {
                val command = nextToken(expr, token.getEndIndex(), radixMode, allowImplicitMultiply)
                if (isTokenOfKind(command, SpanStyle.COMMAND)) {
                    val after = nextToken(expr, command!!.getEndIndex(), radixMode, allowImplicitMultiply)
                    if (isTokenOfKind(after, SpanStyle.SYMBOL, "")) {
                        token.setKind(SpanStyle.COMMAND)
                        token.setText(command.getText())
                        token.setEndIndex(after!!.getEndIndex())
                    } else if (command.getText() in FUNCTION_OPERATORS && isTokenOfKind(after, SpanStyle.SYMBOL, "") ||
                        isTokenOfKind(after, SpanStyle.SYMBOL, "")) {
                        val close = nextToken(expr, after!!.getEndIndex(), radixMode, allowImplicitMultiply)
                        if (isTokenOfKind(close, SpanStyle.SYMBOL, "")) {
                            token.setKind(SpanStyle.SYMBOL)
                            token.setText(after.getText())
                            token.setEndIndex(close!!.getEndIndex())
                        }
                    }
                }
            }

            if (token.getText() in STOP_TOKENS) {
                index = token.getEndIndex()
                continue
            }

            return token
        }

        return null
    }

    /**
     * Reads a braced name after openToken: an opening brace, an IDENTIFIER and a particular
     * closing symbol. The identifier token is returned with its end moved past the closing symbol,
     * so callers resume after the whole construct; any other shape gives null. parseSequence uses
     * the name to choose between list and matrix parsing, and parseList and parseMatrix use this
     * method to consume the closing command's name.
     */
    fun parseOptionalNumberEx(expr: String, openToken: TextSpan): TextSpan? {
        val first = nextTokenImpl(expr, openToken.getEndIndex(), true) ?: return null
        if (first.getKind() != SpanStyle.OPEN_BRACE) return null

        val second = nextTokenImpl(expr, first.getEndIndex(), true) ?: return null
        if (second.getKind() != SpanStyle.IDENTIFIER) return null

        val third = nextTokenImpl(expr, second.getEndIndex(), true) ?: return null
        if (third.getKind() == SpanStyle.SYMBOL && third.getText() == "") {
            second.setEndIndex(third.getEndIndex())
            return second
        }
        return null
    }

    /**
     * preprocessText runs only when source contains a particular marker text. A null from it,
     * meaning no segment was found, makes the result null without any parsing.
     */
    override fun parse(source: String): Node? {
        var text: String? = source

        if (source.indexOf("") != -1) {
            text = preprocessText(source)
        }

        return text?.let { parseExpression(it) }
    }

    /**
     * Turns a BOOLEAN token into a true value when its lowercased text equals a fixed word, and
     * into a false value otherwise.
     */
    fun getParseMode(start: TextSpan): Atom {
        return when (start.getText()!!.lowercase(Locale.ROOT)) {
            "" -> NodeUtils.trueValue()
            else -> NodeUtils.falseValue()
        }
    }

    /**
     * Keeps only the first error position. Always returns null, so callers can write return
     * recordError(position).
     */
    fun recordError(index: Int): ValueBinding? {
        if (errorPosition == -1) {
            errorPosition = index
        }
        return null
    }

    /**
     * The superscript counterpart of parseSubscript: a particular SYMBOL must come next, then one
     * operand is read in OPERAND mode. Otherwise null is returned and no error is recorded.
     */
    fun parseSuperscript(expr: String, pos: Int): ValueBinding? {
        val token = nextTokenImpl(expr, pos, false) ?: return null
        if (token.getKind() == SpanStyle.SYMBOL && token.getText() == "") {
            val operand = parseSequence(expr, token.getEndIndex(), ParseMode.OPERAND) ?: return null
            return operand
        }
        return null
    }

    /**
     * Parses items from pos until isTerminator accepts a token for type. It returns the result of
     * simplifySequence together with the index where that terminating token starts, leaving the
     * token for the caller to consume. The terminator test is skipped for the token at pos itself.
     * OPERAND mode treats every later token as a terminator, so it reads a single token or
     * bracketed construct. Tokens are dispatched by kind to braces, brackets, groups, numbers,
     * lists, matrices, named functions and operators, and many of these recurse into parseSequence
     * with a narrower mode. A null result means failure, with errorPosition recorded.
     */
    fun parseSequence(expr: String, pos: Int, type: ParseMode): ValueBinding? {
        val len = trimmedLength(expr)
        // CONDITION mode turns inRadixMode on for the whole sequence; both normal exits, the
        // terminator branch and the end of the loop, turn it off again.
        if (type == ParseMode.CONDITION) {
            inRadixMode = true
        }
        val sequence = Sequence()
        var token: TextSpan? = null
        var position = pos

        loop@ while (position < len) {
            // radixMode follows isComplete, so a '-' before a digit joins the number only where an
            // operand is expected. Commas count as decimal marks except in ARGUMENT_LIST mode.
            token = nextTokenImpl(expr, position, isComplete(sequence), type != ParseMode.ARGUMENT_LIST)

            if (token == null) {
                errorPosition = position
                break
            }

            adjustCommandToken(expr, token, sequence)

            // position > pos skips the terminator test for the first token, so no mode ends before
            // it has read anything.
            if (position > pos && isTerminator(token, type, expr)) {
                if (type == ParseMode.CONDITION) {
                    inRadixMode = false
                }
                val simplified = simplifySequence(sequence) ?: return recordError(position)
                return ValueBinding(this, simplified, position, false)
            }

            if (token.getText() in SKIP_TOKENS) {
                position = token.getEndIndex()
                continue
            }

            // In LIST_ITEM and MATRIX_CELL mode a particular SYMBOL is only stepped over; in every
            // other case the token is dispatched below.
            if (type != ParseMode.LIST_ITEM && type != ParseMode.MATRIX_CELL || !isTokenOfKind(token, SpanStyle.SYMBOL, "")) {
                // An empty brace pair is skipped. Otherwise the content is parsed in BRACE mode
                // and merged as a sequence, so its operators join this one, and then the closing
                // token is consumed.
                if (token.getKind() == SpanStyle.OPEN_BRACE) {
                    val close = nextTokenImpl(expr, token.getEndIndex(), true) ?: return recordError(position)
                    if (close.getKind() == SpanStyle.SYMBOL && close.getText() == "") {
                        position = close.getEndIndex()
                    } else {
                        val inner = parseSequence(expr, token.getEndIndex(), ParseMode.BRACE) ?: return recordError(position)
                        if (NodeUtils.isSequence(inner.getNode())) {
                            appendSequence(sequence, inner.getNode() as Sequence)
                        } else {
                            appendOperand(sequence, inner.getNode())
                        }
                        val after = nextTokenImpl(expr, inner.getIndex(), false) ?: return recordError(position)
                        position = after.getEndIndex()
                    }
                } else if (token.getKind() == SpanStyle.OPEN_BRACKET) {
                    val close = nextTokenImpl(expr, token.getEndIndex(), true) ?: return recordError(position)
                    if (close.getKind() == SpanStyle.SYMBOL && close.getText() == "") {
                        position = close.getEndIndex()
                    } else {
                        val inner = parseSequence(expr, token.getEndIndex(), ParseMode.BRACKET) ?: return recordError(position)
                        appendOperand(sequence,
                            if (NodeUtils.isSequence(inner.getNode()) && inner.getNode().getChildCount() > 1)
                                NodeUtils.bracket(true, true, inner.getNode()) else inner.getNode())
                        val after = nextTokenImpl(expr, inner.getIndex(), false) ?: return recordError(position)
                        position = after.getEndIndex()
                    }
                } else if (token.getKind() == SpanStyle.SYMBOL && token.getText() == ""
                    || token.getKind() == SpanStyle.COMMAND && token.getText() == "") {
                    // A particular SYMBOL or COMMAND opens a group read by parseGroup, in
                    // COMMAND_GROUP mode for the command form and PAREN mode otherwise.
                    val groupMode = if (token.getText() == "") ParseMode.COMMAND_GROUP else ParseMode.PAREN
                    val inner = parseGroup(expr, token.getEndIndex(), groupMode) ?: return recordError(position)
                    appendOperand(sequence, inner.getNode())
                    position = inner.getIndex()
                } else {
                    if (token.getKind() == SpanStyle.BOOLEAN) {
                        appendOperand(sequence, getParseMode(token))
                        position = token.getEndIndex()
                        continue
                    }
                    // A number is first tried as a mixed fraction. Otherwise, when the sequence
                    // ends with a number and no operator, the digits are joined onto that number.
                    // When it ends with some other item, an implicit multiplication is inserted
                    // first.
                    if (token.getKind() == SpanStyle.NUMBER) {
                        val mixed = parseMixedFraction(expr, token)
                        if (mixed != null) {
                            appendOperand(sequence, mixed.getNode())
                            position = mixed.getIndex()
                            continue
                        }
                        val number = createNumberAtom(token)
                        if (!isComplete(sequence)) {
                            val last = sequence.child(sequence.getChildCount() - 1)
                            if (NodeUtils.isNumber(last)) {
                                appendText(last as Atom, number)
                            } else {
                                sequence.insertOperator(Flag.IMPLICIT_MULTIPLY)
                                appendOperand(sequence, number)
                            }
                        } else {
                            appendOperand(sequence, number)
                        }
                        position = token.getEndIndex()
                        continue
                    }
                    if (token.getKind() == SpanStyle.IDENTIFIER || token.getKind() == SpanStyle.SYMBOL || token.getKind() == SpanStyle.COMMAND) {
                        // An environment-opening command: its braced name chooses a list or a
                        // matrix. With the first name, parseList is used outside BRACKET, PAREN
                        // and ENVIRONMENT modes and parseMatrix inside them. Two other names give
                        // a list, which is closed for one of them.
                        if (token.getText() == lx.HiPER("")) {
                            val open = parseOptionalNumberEx(expr, token) ?: return recordError(position)
                            if (open.getText() == "") {
                                val list = if (type != ParseMode.BRACKET && type != ParseMode.PAREN && type != ParseMode.ENVIRONMENT) {
                                    parseList(expr, open.getEndIndex(), false) ?: return recordError(position)
                                } else {
                                    parseMatrix(expr, open.getEndIndex()) ?: return recordError(position)
                                }
                                appendOperand(sequence, list.getNode())
                                position = list.getIndex()
                                continue
                            }
                            if (open.getText() == sw.HiPER("") || open.getText() == lx.HiPER("")) {
                                val closed = open.getText() == sw.HiPER("")
                                val list = parseList(expr, open.getEndIndex(), closed) ?: return recordError(position)
                                appendOperand(sequence, list.getNode())
                                position = list.getIndex()
                                continue
                            }
                        }
                        // NAMED_FUNCTIONS words are skipped together with the operand that follows
                        // them.
                        if (token.getText() in NAMED_FUNCTIONS) {
                            val next = parseOptionalNumber(expr, token.getEndIndex()) ?: return recordError(position)
                            position = next
                            continue
                        }
                        // Two particular words make groupPending fold everything parsed so far.
                        if (token.getText() == "" || token.getText() == "") {
                            groupPending(sequence, token)
                            position = token.getEndIndex()
                            continue
                        }
                        if (token.getText() == "") {
                            position = token.getEndIndex()
                            continue
                        }
                        // Any other word must name a flag; an unknown word is an error.
                        val flag = lookupOperator(token.getText()!!) ?: return recordError(position)
                        if (isUnaryToken(flag)) {
                            val function = parseNamedFunction(expr, token.getEndIndex(), flag, token.getText())
                                ?: return recordError(position)
                            appendOperand(sequence, function.getNode())
                            position = function.getIndex()
                            // in condition mode a function over a differential ends the sequence
                            if (inRadixMode && NodeUtils.isOperatorNode(function.getNode())) {
                                if (extractVariableName(function.getNode() as ContainerNode) != null) {
                                    break@loop
                                }
                            }
                            continue
                        }
                        // A flag that is not binary must be infix or postfix. Its left operand is
                        // the last item when the sequence ends with an operand, or Empty when an
                        // operand was expected. That item is removed before parseWithSequence
                        // builds the operator node.
                        if (!isBinaryToken(flag)) {
                            if (isGroupingToken(flag)) {
                                val left: Node
                                if (isComplete(sequence)) {
                                    left = Empty()
                                } else {
                                    left = sequence.getChildAt(sequence.getChildCount() - 1)
                                    sequence.removeChildAt(sequence.getChildCount() - 1)
                                }
                                val operation = parseWithSequence(expr, token.getEndIndex(), left, flag)
                                    ?: return recordError(position)
                                appendOperand(sequence, operation.getNode())
                                position = operation.getIndex()
                                continue
                            }
                            return recordError(position)
                        }
                        // A binary operator that arrives where an operand is expected gets an
                        // Empty left operand, so a leading '-' gives [Empty, -].
                        if (isComplete(sequence)) {
                            if (!alwaysTrue(token, sequence)) return recordError(position)
                            sequence.setChildAt(sequence.getChildCount(), Empty())
                        }
                        sequence.insertOperator(flag)
                    }
                    // A token that did not advance the position would repeat forever, so it is
                    // treated as an error.
                    if (token.getEndIndex() == position) return recordError(position)
                    position = token.getEndIndex()
                }
            } else {
                position = token.getEndIndex()
            }
        }
        // Leaving the loop, whether at the end of input, on a missing token or after a condition's
        // differential, also clears inRadixMode.
        if (type == ParseMode.CONDITION) {
            inRadixMode = false
        }
        val simplified = simplifySequence(sequence) ?: return recordError(position)
        // The flag records whether the last token read was a semicolon, which tells
        // parseExpression to parse another part.
        return ValueBinding(this, simplified, position, token != null && token.getKind() == SpanStyle.SEMICOLON)
    }

    /**
     * Builds an operator node of type type with the unbracketed left as child 0. A POSTFIX flag
     * must have a minimum argument count of 1 and is returned at once. Any other flag must have a
     * minimum of 2, and its right side is one operand read in OPERAND mode. markNegativeLiteral
     * may then turn a matrix power into TRANSPOSE. Other minimum counts give null.
     */
    fun parseWithSequence(expr: String, pos: Int, left: Node, type: Flag): ValueBinding? {
        val unwrapped = unwrapWrapper(left)
        val container = ContainerNode()
        container.setType(type)
        container.setChildAt(0, unwrapped)

        val category = type.getGroup()
        if (category == TokenKind.POSTFIX) {
            if (type.getMinArgs() != 1) return null
            return ValueBinding(this, container, pos, false)
        }

        if (type.getMinArgs() != 2) return null

        val rightSide = parseSequence(expr, pos, ParseMode.OPERAND)
        if (rightSide == null) return null

        container.setChildAt(1, rightSide.getNode())
        markNegativeLiteral(container)
        return ValueBinding(this, container, rightSide.getIndex(), false)
    }

    /**
     * Parses the function named by flag, starting after its name. An empty brace pair is skipped,
     * then a subscript and a superscript are read in either order. A VARIABLE name must consist of
     * letters. A subscript is formatted without spaces, must consist of letters or digits, and is
     * appended to the label. tokenToNode gives the argument count, and 0 returns the node at once,
     * raised to the superscript if one was read. Otherwise the arguments are parsed in the mode
     * from argumentModeFor, finishFunction rewrites the node, and the child count is checked
     * against the final type.
     */
    fun parseNamedFunction(expr: String, pos: Int, flag: Flag, name: String?): ValueBinding? {
        val node = ContainerNode()
        node.setType(flag)
        var index = skipEmptyBraces(expr, pos)
        var subscript: Node? = null
        val first = parseSubscript(expr, index)
        if (first != null) {
            subscript = first.getNode()
            index = first.getIndex()
        }
        var superscript: Node? = null
        val power = parseSuperscript(expr, index)
        if (power != null) {
            superscript = power.getNode()
            index = power.getIndex()
        }
        if (subscript == null) {
            val second = parseSubscript(expr, index)
            if (second != null) {
                subscript = second.getNode()
                index = second.getIndex()
            }
        }
        if (flag == Flag.VARIABLE) {
            if (!isValidNumber(name!!, false)) return null
            node.setLabel(name)
            if (subscript != null) {
                val formatted = NodeFormatter.getInstance()!!.format(subscript)
                val suffix = StringFormatter.removeChar(formatted, ' ')
                if (!isValidNumber(suffix, true)) return null
                node.setLabel(node.getLabel() + "" + suffix)
            }
        }
        var argCount = tokenToNode(node)
        if (argCount == 0) {
            val result = if (superscript != null) NodeUtils.power(node, superscript) else node
            return ValueBinding(this, result, index, false)
        }
        // The three flags are saved here and restored in finally. The argument parses below may
        // change them, and error returns inside parseSequence can leave inRadixMode set.
        val savedPrime = inPrimeContext
        if ((flag == Flag.SUM || flag == Flag.PRODUCT) && isPlainNumber(subscript) == lx.HiPER("")) {
            inPrimeContext = true
        }
        val savedSubscript = inSubscript
        val savedRadix = inRadixMode
        if (flag == Flag.LIMIT_BLOCK) {
            inSubscript = true
        }
        try {
            val open = nextTokenImpl(expr, index, true) ?: return null
            // The arguments are in parentheses when the next token is a particular SYMBOL; its end
            // becomes the start of the first argument.
            var inParens = open.getKind() == SpanStyle.SYMBOL && open.getText() == ""
            var position = if (inParens) open.getEndIndex() else index
            var mode = argumentModeFor(flag, inParens)
            // In these modes the token that ended each argument, a separator or a closer, is
            // consumed after that argument.
            var skipSeparator = mode == ParseMode.ENVIRONMENT || mode == ParseMode.SINGLE_ARGUMENT
                    || mode == ParseMode.ARGUMENT_LIST || mode == ParseMode.CONDITION
                    || mode == ParseMode.BEFORE_COMMAND || mode == ParseMode.BEFORE_OTHER_COMMAND
            var argIndex = 0
            var childIndex = 0
            while (argIndex < argCount) {
                // An integral reads its second argument as one operand, without parentheses or
                // separator handling.
                if (flag == Flag.INTEGRAL && argIndex == 1) {
                    mode = ParseMode.OPERAND
                    inParens = false
                    skipSeparator = false
                }
                val argument = parseSequence(expr, position, mode)
                if (argument == null) {
                    errorPosition = position
                    return null
                }
                // Computed from the raw text of this argument, before child is unwrapped.
                val rootIndex = hasRootIndex(flag, argIndex, expr, position, argument.getIndex())
                var child = unwrapWrapper(argument.getNode())
                position = argument.getIndex()
                // An integral whose first argument already holds the differential as a fraction
                // numerator takes no further argument.
                if (flag == Flag.INTEGRAL && argIndex == 0) {
                    if (extractVariableName(argument.getNode()) != null) {
                        argCount = 1
                        skipSeparator = false
                    }
                }
                if (skipSeparator) {
                    val separator = nextTokenImpl(expr, position, true)
                    if (separator != null) {
                        position = separator.getEndIndex()
                    }
                }
                // Inside parentheses, the argument of a non-atomic function that is followed by a
                // particular SYMBOL is raised to the operand after that symbol.
                if (inParens && !flag.isAtomic()) {
                    val next = nextTokenImpl(expr, position, true)
                    if (next != null && next.getKind() == SpanStyle.SYMBOL && next.getText() == "") {
                        val exponent = parseSequence(expr, next.getEndIndex(), ParseMode.OPERAND) ?: return null
                        val raised = NodeUtils.power(child, exponent.getNode())
                        position = exponent.getIndex()
                        child = raised
                    }
                }
                node.setChildAt(childIndex, child)
                childIndex++
                // a root index does not count as an argument
                if (!rootIndex) {
                    argIndex++
                }
            }
            // A flag that pads gets one Empty after the last argument read when fewer than its
            // maximum were given.
            if (flag.padsMissingArgs() && childIndex < flag.getMaxArgs()) {
                node.setChildAt(childIndex, Empty())
            }
            val result = finishFunction(node, subscript, superscript)
            if (!result.isValid()) return null
            val finalType = node.nodeType
            val count = node.getChildCount()
            // finishFunction may change the type, so the count is checked against the final one.
            if (count < finalType.getMinArgs() || count > finalType.getMaxArgs()) {
                errorPosition = position
                return null
            }
            // A superscript that finishFunction did not consume raises the whole function.
            // finishFunction consumes it for inverses, sums, products and integrals.
            if (superscript != null && !result.consumedSuffix()) {
                return ValueBinding(this, NodeUtils.power(node, superscript), position, false)
            }
            return ValueBinding(this, node, position, false)
        } finally {
            inPrimeContext = savedPrime
            inSubscript = savedSubscript
            inRadixMode = savedRadix
        }
    }

    /**
     * Parses items in LIST_ITEM mode until a closing command. It returns a Group, or the item
     * itself when there is only one. With closed set, parsing starts after the first occurrence of
     * a fixed text at or after pos. Word runs and Empty items are left out, and nested groups are
     * flattened into the list. When an item fails, the loop jumps to the next separator, or to the
     * end text if there is none, and the whole parse fails only when neither is found. The closing
     * name is consumed through parseOptionalNumberEx, and an empty list gives null.
     */
    fun parseList(expr: String, pos: Int, closed: Boolean): ValueBinding? {
        val list = Group()
        val result: Node = list
        var index = pos
        if (closed) {
            val start = expr.indexOf("", index)
            if (start == -1) return null
            index = start + 1
        }
        var token: TextSpan? = null
        while (true) {
            // The token that ended the previous item is checked against one closing command,
            // before the token at the new position is checked against another.
            if (isTokenOfKind(token, SpanStyle.COMMAND, sw.HiPER(""))) break
            token = nextTokenImpl(expr, index, true)
            if (isTokenOfKind(token, SpanStyle.COMMAND, lx.HiPER(""))) break
            val item = parseSequence(expr, index, ParseMode.LIST_ITEM)
            if (item != null) {
                if (!isNegativeLeading(item.getNode())) {
                    appendOperandNode(list, item.getNode())
                }
                token = nextTokenImpl(expr, item.getIndex(), true) ?: return null
            } else {
                var skip = expr.indexOf(sw.HiPER(""), index)
                if (skip == -1) {
                    skip = expr.indexOf(lx.HiPER(""), index)
                    if (skip == -1) return null
                }
                token = nextTokenImpl(expr, skip, true) ?: return null
            }
            index = token.getEndIndex()
        }
        val end = parseOptionalNumberEx(expr, token!!) ?: return null
        if (list.getChildCount() == 0) return null
        val node = if (list.getChildCount() == 1) list.getChildAt(0) else result
        return ValueBinding(this, node, end.getEndIndex(), false)
    }

    /**
     * Tries to read a whole number followed by a fraction command, optionally inside braces, as a
     * MIXED_FRACTION of whole part, numerator and denominator. It applies only when the token text
     * contains neither of two fixed texts and both fraction parts are single atoms. A braced form
     * must also close with a particular symbol. A null result lets parseSequence treat the token
     * as a plain number.
     */
    fun parseMixedFraction(expr: String, token: TextSpan): ValueBinding? {
        if (!isTokenOfKind(token, SpanStyle.NUMBER)) return null
        val text = token.getText()!!
        if (!text.contains("") && !text.contains("")) {
            var next = nextTokenImpl(expr, token.getEndIndex(), true)
            val braced: Boolean
            if (isTokenOfKind(next, SpanStyle.OPEN_BRACE)) {
                next = nextTokenImpl(expr, next!!.getEndIndex(), true)
                braced = true
            } else {
                braced = false
            }
            if (isTokenOfKind(next, SpanStyle.COMMAND, lx.HiPER(""))) {
                val fraction = parseNamedFunction(expr, next!!.getEndIndex(), Flag.FRACTION, next.getText())
                if (fraction != null) {
                    val node = fraction.getNode() as ContainerNode
                    val numerator = node.child(0)
                    val denominator = node.child(1)
                    if (numerator is Atom && denominator is Atom) {
                        val mixed = ContainerNode()
                        mixed.setType(Flag.MIXED_FRACTION)
                        mixed.setChildAt(0, createNumberAtom(token))
                        mixed.setChildAt(1, numerator)
                        mixed.setChildAt(2, denominator)
                        var end = fraction.getIndex()
                        if (braced) {
                            val close = nextTokenImpl(expr, end, true)
                            if (!isTokenOfKind(close, SpanStyle.SYMBOL, "")) return null
                            end = close!!.getEndIndex()
                        }
                        return ValueBinding(this, mixed, end, false)
                    }
                }
            }
        }
        return null
    }

    /**
     * Rewrites a parsed function node into its final form using its subscript and superscript.
     */
    fun finishFunction(node: ContainerNode, subscript: Node?, superscript: Node?): RewriteResult {
        // Dispatches on the parsed type. SQRT with two children becomes NTH_ROOT. EXP becomes
        // POWER with the EULER constant at child 0. LOG with a subscript puts the subscript at
        // child 0 and becomes LOG_BASE. SUM and PRODUCT (the final branch) and INTEGRAL turn the
        // subscript and superscript into an index, start and end, or into bounds, and mark them
        // consumed. A FRACTION of differential form becomes a DERIVATIVE. The node's type is
        // written once at the end, and RewriteResult carries both validity and whether the
        // superscript was consumed.
        var type = node.nodeType
        val count = node.getChildCount()
        var lower = subscript
        var upper = superscript
        var consumed = false
        if (type == Flag.SQRT && count == 2) {
            type = Flag.NTH_ROOT
        } else if (type == Flag.EXP) {
            type = Flag.POWER
            node.setChildAt(0, NodeUtils.constant(Flag.EULER))
        } else if (type == Flag.LOG && lower != null) {
            node.setChildAt(0, lower)
            type = Flag.LOG_BASE
        } else if (type != Flag.SUM && type != Flag.PRODUCT) {
            if (type == Flag.FRACTION) {
                val top = node.child(0)
                val bottom = node.child(1)
                val operand = unwrapEmptyFraction(top)
                val variable = differentialVariable(bottom)
                // Differential marker times body over differential marker times variable gives the
                // DERIVATIVE children variable, body and order. A subscripted body contributes its
                // base, and its subscript's right side becomes the order.
                if (variable != null && operand != null) {
                    val order = normalizeOperand(operand) ?: return RewriteResult.invalid()
                    val body = if (NodeUtils.hasOperator(operand, Flag.SUBSCRIPT)) operand.getChildAt(0) else operand
                    type = Flag.DERIVATIVE
                    node.replaceChild(0, variable)
                    node.replaceChild(1, body)
                    node.setChildAt(2, order)
                }
            } else {
                // An invertible function whose superscript is the inverse exponent becomes its
                // inverse flag instead of being raised to that power.
                if (type in Flag.invertibleFlags()) {
                    if (NodeUtils.isInverseExponent(upper)) {
                        type = Flag.inverseOf(type)
                        consumed = true
                    }
                } else if (type == Flag.ABS) {
                    // The absolute value of a single matrix becomes a determinant.
                    if (count == 1 && NodeUtils.isMatrix(node.child(0))) {
                        type = Flag.DETERMINANT
                    }
                } else if (type != Flag.INTEGRAL) {
                    // LIMIT splits its subscript at the arrow. LIMIT_BLOCK splits its first child
                    // and requires a LIMIT_BODY second child before it becomes a plain LIMIT.
                    if (type == Flag.LIMIT) {
                        val (variable, target) = splitLimit(lower)
                        if (variable == null || target == null) return RewriteResult.invalid()
                        node.setChildAt(0, variable)
                        node.setChildAt(1, target)
                    } else if (type == Flag.LIMIT_BLOCK) {
                        val (variable, target) = splitLimit(node.child(0))
                        if (variable == null || target == null) return RewriteResult.invalid()
                        if (!NodeUtils.hasOperator(node.child(1), Flag.LIMIT_BODY)) return RewriteResult.invalid()
                        node.replaceChild(0, variable)
                        node.replaceChild(1, target)
                        type = Flag.LIMIT
                    }
                } else {
                    // Integral: absent bounds become Empty. When the first child is a fraction
                    // with the differential in its numerator, the variable is taken from it, the
                    // numerator's first item becomes a copy of one, and child 1 is emptied.
                    // Otherwise child 1 must be a VARIABLE, or Empty, which gets a default
                    // variable; anything else is invalid.
                    if (lower == null) {
                        lower = Empty()
                    }
                    if (upper == null) {
                        upper = Empty()
                    }
                    val variableName = extractVariableName(node.getChildAt(0))
                    val variable: Node
                    if (variableName != null) {
                        variable = NodeUtils.variable(variableName)
                        node.child(0).setChildAt(0, NodeUtils.one().duplicate(false))
                        node.setChildAt(1, Empty())
                    } else {
                        var candidate = node.child(1)
                        if (!NodeUtils.hasOperator(candidate, Flag.VARIABLE)) {
                            if (!NodeUtils.isEmpty(candidate)) return RewriteResult(false, false)
                            candidate = NodeUtils.variable("")
                        }
                        variable = candidate
                    }
                    node.setChildAt(0, lower)
                    node.setChildAt(1, upper)
                    node.replaceChild(3, variable)
                    consumed = true
                }
            }
        } else {
            val variable: Node
            val start: Node
            // Sum or product: no subscript gives a default variable and an Empty start. A
            // subscript that is not an equation becomes the start, with a default variable. An
            // equation supplies both variable and start, and its left side must be a variable or
            // IMAGINARY; IMAGINARY is replaced by a variable with a fixed name.
            if (lower == null) {
                variable = NodeUtils.variable("")
                start = Empty()
            } else if (!NodeUtils.isEquation(lower)) {
                variable = NodeUtils.variable("")
                start = lower
            } else {
                var left = NodeUtils.leftSide(lower)
                if (NodeUtils.hasOperator(left, Flag.IMAGINARY)) {
                    left = NodeUtils.variable(lx.HiPER(""))
                } else if (!NodeUtils.isVariable(left)) {
                    return RewriteResult.invalid()
                }
                variable = left
                start = NodeUtils.rightSide(lower)
            }
            val end = upper ?: Empty()
            node.setChildAt(0, variable)
            node.setChildAt(1, start)
            node.setChildAt(2, end)
            consumed = true
        }
        node.setType(type)
        return RewriteResult(true, consumed)
    }

    /**
     * Splits a limit subscript at its arrow into the variable and the target value.
     */
    fun splitLimit(node: Node?): Pair<Node?, Node?> {
        // Without a sequence that contains ARROW, the whole node is the target and a default
        // variable is used, and null gives an Empty target. With an arrow, the left part must be a
        // single variable; otherwise (null, null) makes finishFunction reject the limit. The
        // target then goes through rewriteNegativeExponent.
        val variable: Node?
        val value: Node
        if (node == null) {
            variable = NodeUtils.variable("")
            value = Empty()
        } else if (!NodeUtils.isSequence(node)) {
            variable = NodeUtils.variable("")
            value = node
        } else {
            val seq = node as Sequence
            val arrow = seq.indexOfOperator(Flag.ARROW)
            if (arrow == -1) {
                variable = NodeUtils.variable("")
                value = node
            } else {
                variable = seq.leftOf(arrow, true)
                if (!NodeUtils.isVariable(variable)) return Pair(null, null)
                value = seq.rightOf(arrow, true)
            }
        }
        val target = rewriteNegativeExponent(value)
        return Pair(variable, target)
    }

    /**
     * A COMMAND found in SYMBOL_TABLE gets its replacement text. It becomes a NUMBER when
     * StringFormatter considers the replacement numeric and an IDENTIFIER otherwise, and it
     * returns at once. One other command is retyped as SYMBOL. IDENTIFIER tokens that reach the
     * last step lose their spaces.
     */
    fun normalizeToken(token: TextSpan) {
        if (token.getKind() == SpanStyle.COMMAND) {
            val replacement = SYMBOL_TABLE[token.getText()]
            if (replacement != null) {
                token.setKind(
                    if (StringFormatter.isNumeric(replacement)) {
                        SpanStyle.NUMBER
                    } else {
                        SpanStyle.IDENTIFIER
                    }
                )
                token.setText(replacement)
                return
            }
            if (token.getText() == lx.HiPER("")) {
                token.setKind(SpanStyle.SYMBOL)
            }
        }

        if (token.getKind() == SpanStyle.IDENTIFIER) {
            token.setText(StringFormatter.removeChar(token.getText()!!, ' '))
        }
    }

    /**
     * Drops a lone leading word or wraps everything parsed so far in a placeholder.
     */
    fun groupPending(sequence: Sequence, token: TextSpan) {
        // Nothing happens for an empty sequence or a lone Empty. A lone variable (other than two
        // fixed names), EULER or IMAGINARY, optionally followed by MULTIPLY or IMPLICIT_MULTIPLY,
        // is removed together with its operator. Otherwise a trailing operator is padded with
        // Empty and count is updated. Every item and operator then moves, in order, into a new
        // inner sequence, or a lone item goes into the wrapper directly, and the bracketed
        // placeholder becomes the sequence's only item.
        var count = sequence.getChildCount()
        if (count == 0) return
        if (count == 1) {
            val first = sequence.child(0)
            if (NodeUtils.isEmpty(first)) return
            var plain: Boolean
            if (NodeUtils.isVariable(first)) {
                val name = NodeUtils.variableName(first)
                plain = name != "" && name != ""
            } else {
                plain = NodeUtils.hasOperator(first, Flag.EULER) || NodeUtils.hasOperator(first, Flag.IMAGINARY)
            }
            if (plain && sequence.operatorCount() == 1) {
                val op = sequence.getOperator(0)
                if (op != Flag.MULTIPLY && op != Flag.IMPLICIT_MULTIPLY) {
                    plain = false
                }
            }
            if (plain) {
                sequence.removeChildAt(0)
                if (sequence.operatorCount() == 1) {
                    sequence.removeOperatorAt(0)
                }
                return
            }
        }
        if (sequence.getChildCount() == sequence.operatorCount()) {
            count++
            sequence.addChild(Empty())
        }
        val wrapper = Placeholder()
        wrapper.setOpenBracket(true)
        wrapper.setCloseBracket(true)
        if (count == 1) {
            val only = sequence.child(0)
            sequence.removeChildAt(0)
            wrapper.setContent(only)
        } else {
            val inner = Sequence()
            for (k in 0 until count) {
                // Items are taken from index 0 each time, since every removal shifts the rest
                // down.
                val child = sequence.child(0)
                sequence.removeChildAt(0)
                inner.setChildAt(k, child)
            }
            val operators = sequence.operatorCount()
            for (k in 0 until operators) {
                val op = sequence.getOperator(0)
                sequence.removeOperatorAt(0)
                inner.insertOperator(k, op)
            }
            wrapper.setContent(inner)
        }
        sequence.setChildAt(0, wrapper)
    }

    /**
     * A COMMAND with a particular text becomes an IDENTIFIER with a fixed text when an operand is
     * expected, or, after an operand, when the next token is a SYMBOL; otherwise it stays a
     * command.
     */
    fun adjustCommandToken(expr: String, token: TextSpan, sequence: Sequence) {
        if (token.getKind() == SpanStyle.COMMAND && token.getText() == sw.HiPER("")) {
            if (sequence.getChildCount() > sequence.operatorCount()) {
                val next = nextTokenImpl(expr, token.getEndIndex(), true)
                if (next?.getKind() != SpanStyle.SYMBOL) return
            }
            token.setKind(SpanStyle.IDENTIFIER)
            token.setText("")
        }
    }

    /**
     * A null token never matches, and a null expected text matches any text of the right kind.
     */
    fun isTokenOfKind(token: TextSpan?, kind: SpanStyle, expected: String? = null): Boolean {
        if (token == null) return false
        if (token.getKind() != kind) return false
        return expected == null || token.getText() == expected
    }

    /**
     * Decides whether token ends a sequence parsed in mode. TOP_LEVEL never ends early, while a
     * particular SYMBOL ends every other mode. BRACE, PAREN, BRACKET and COMMAND_GROUP end at
     * their closing tokens, and OPERAND ends at any token. The list, matrix, environment and
     * command modes end at their own separators or commands. CONDITION looks through an opening
     * brace to the token after it. Any mode not handled here, other than ARGUMENT and EXPRESSION,
     * reaches Checks.unreachable.
     */
    fun isTerminator(token: TextSpan, mode: ParseMode, expr: String): Boolean {
        if (mode == ParseMode.TOP_LEVEL) return false
        if (isTokenOfKind(token, SpanStyle.SYMBOL, sw.HiPER(""))) return true
        if (mode == ParseMode.BRACE) {
            return token.getKind() == SpanStyle.SYMBOL && token.getText() == ""
        }
        if (mode == ParseMode.PAREN) {
            return token.getKind() == SpanStyle.SYMBOL && token.getText() == ""
        }
        if (mode == ParseMode.BRACKET) {
            return token.getKind() == SpanStyle.SYMBOL && token.getText() == ""
        }
        if (mode == ParseMode.COMMAND_GROUP) {
            return token.getKind() == SpanStyle.COMMAND && token.getText() == ""
        }
        if (mode == ParseMode.OPERAND) return true
        if (mode != ParseMode.ARGUMENT && mode != ParseMode.EXPRESSION) {
            if (mode == ParseMode.SINGLE_ARGUMENT) {
                return token.getKind() == SpanStyle.SYMBOL && token.getText() == ""
            }
            if (mode == ParseMode.ARGUMENT_LIST) {
                return token.getKind() == SpanStyle.SYMBOL && (token.getText() == "" || token.getText() == "")
            }
            if (mode == ParseMode.CONDITION) {
                val next = if (token.getKind() == SpanStyle.OPEN_BRACE) {
                    nextTokenImpl(expr, token.getEndIndex(), true)
                } else {
                    token
                }
                return isTokenOfKind(next, SpanStyle.IDENTIFIER, "") || isTokenOfKind(next, SpanStyle.COMMAND, sw.HiPER(""))
            }
            if (mode == ParseMode.MATRIX_CELL) {
                if (token.getKind() == SpanStyle.SYMBOL && (token.getText() == lx.HiPER("") || token.getText() == sw.HiPER(""))) {
                    return true
                }
                return token.getKind() == SpanStyle.COMMAND && token.getText() == lx.HiPER("")
            }
            if (mode == ParseMode.LIST_ITEM) {
                if (token.getKind() == SpanStyle.SYMBOL && token.getText() == sw.HiPER("")) {
                    return true
                }
                return token.getKind() == SpanStyle.COMMAND && token.getText() == lx.HiPER("")
            }
            if (mode == ParseMode.ENVIRONMENT) {
                return isTokenOfKind(token, SpanStyle.COMMAND, sw.HiPER("")) || isTokenOfKind(token, SpanStyle.COMMAND, lx.HiPER(""))
                        || isTokenOfKind(token, SpanStyle.SYMBOL, "")
            }
            if (mode == ParseMode.BEFORE_COMMAND) {
                return isTokenOfKind(token, SpanStyle.COMMAND, sw.HiPER(""))
            }
            if (mode == ParseMode.BEFORE_OTHER_COMMAND) {
                return isTokenOfKind(token, SpanStyle.COMMAND, lx.HiPER(""))
            }
            Checks.unreachable(sw.HiPER(""))
            return false
        }
        // ARGUMENT and EXPRESSION: inside a condition, a particular identifier or command ends the
        // sequence. Otherwise numbers, identifiers, braces and brackets continue it. A command
        // ends it only in ARGUMENT mode, and a symbol ends it unless its text is one of three that
        // continue.
        if (!isTokenOfKind(token, SpanStyle.IDENTIFIER, "") && !isTokenOfKind(token, SpanStyle.COMMAND, lx.HiPER("")) || !inRadixMode) {
            if (token.getKind() != SpanStyle.NUMBER && token.getKind() != SpanStyle.IDENTIFIER
                && token.getKind() != SpanStyle.OPEN_BRACE && token.getKind() != SpanStyle.OPEN_BRACKET) {
                if (token.getKind() == SpanStyle.COMMAND) {
                    return mode == ParseMode.ARGUMENT
                }
                return token.getKind() != SpanStyle.SYMBOL || token.getText() != ""
                        && token.getText() != "" && token.getText() != ""
            }
            return false
        }
        return true
    }

    fun alwaysTrue(token: TextSpan, sequence: Sequence): Boolean = true

    /**
     * Index of the first character at or after pos that is not in SKIPPED_CHARS, or the length
     * when all the remaining characters are.
     */
    fun skipSkippedChars(expr: String, pos: Int): Int {
        var start = pos
        val len = expr.length
        while (start < len) {
            if (expr[start] in SKIPPED_CHARS) {
                start++
            } else {
                return start
            }
        }
        return expr.length
    }

    /**
     * Reads cells in MATRIX_CELL mode, row by row. The first row sets width when its row separator
     * arrives, and each later row that ends with a separator must hold the same number of cells,
     * otherwise null is returned. A failed cell makes the scan jump to the next separator or end
     * text and restart the column. The loop stops once the last token read is a command. If a
     * particular end command starts an iteration, which happens right after a row separator,
     * resize drops the empty row that separator opened. The closing name is then consumed and the
     * grid is reduced by simplifyGroup.
     */
    fun parseMatrix(expr: String, pos: Int): ValueBinding? {
        val grid = Grid()
        var index = pos
        var width = -1
        var rows = 1
        var column = 0
        var token: TextSpan? = null
        while (token?.getKind() != SpanStyle.COMMAND) {
            token = nextTokenImpl(expr, index, true)
            if (token != null && token.getKind() == SpanStyle.COMMAND && token.getText() == sw.HiPER("")) {
                grid.resize(rows - 1, width)
                break
            }
            val nextColumn = column + 1
            val cell = parseSequence(expr, index, ParseMode.MATRIX_CELL)
            if (width == -1) {
                // Until the first row is complete its width is unknown, so the grid grows by one
                // column for each cell.
                grid.ensureSize(1, nextColumn)
            }
            if (cell != null) {
                grid.setCell(rows - 1, column, cell.getNode())
                token = nextTokenImpl(expr, cell.getIndex(), true) ?: return null
                if (token.getText() == lx.HiPER("")) {
                    if (width == -1) {
                        width = nextColumn
                    } else if (width != nextColumn) {
                        return null
                    }
                    rows++
                    grid.ensureSize(rows, width)
                    column = 0
                } else {
                    column = nextColumn
                }
                index = token.getEndIndex()
                continue
            }
            var skip = expr.indexOf(sw.HiPER(""), index)
            if (skip == -1) {
                skip = expr.indexOf(lx.HiPER(""), index)
            }
            token = nextTokenImpl(expr, skip, true) ?: return null
            index = token.getEndIndex()
            column = 0
        }
        val end = parseOptionalNumberEx(expr, token!!) ?: return null
        val node = simplifyGroup(grid)
        return ValueBinding(this, node, end.getEndIndex(), false)
    }

    fun isBinaryToken(flag: Flag): Boolean = flag.getGroup() == TokenKind.BINARY

    companion object {

        /** Whether [mode] takes complex numbers: only the expression mode does. */
        @JvmStatic
        fun isEnabled(mode: CalcMode?): Boolean = mode == CalcMode.EXPRESSION

        /**
         * Replacement texts for COMMAND tokens, applied by normalizeToken. A numeric replacement
         * turns the token into a NUMBER, and any other replacement turns it into an IDENTIFIER.
         */
        @JvmField
        val SYMBOL_TABLE: Map<String, String> = mapOf(
            lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to "", sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to "",
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to "", sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to lx.HiPER(""),
            sw.HiPER("") to lx.HiPER(""), sw.HiPER("") to "",
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to sw.HiPER(""), lx.HiPER("") to sw.HiPER(""),
            lx.HiPER("") to ""
        )

        /**
         * Characters that the scanners step over between tokens and inside operators;
         * skipSkippedChars, findNthNonSpace, stripSeparators and trimmedLength all read this
         * array.
         */
        @JvmField
        val SKIPPED_CHARS = arrayOf<Char>()

        /**
         * Characters that trimmedLength drops from the end of the input before parsing.
         */
        @JvmField
        val TRAILING_PUNCT = arrayOf('.', ':')

        /**
         * Operator commands that nextTokenImpl extends over a following '|', or discards before a
         * following '.'. BINARY_OPERATORS get the same handling with a different replacement text.
         */
        @JvmField
        val UNARY_OPERATORS = arrayOf(sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""))

        @JvmField
        val BINARY_OPERATORS = arrayOf(lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""))

        /**
         * Commands that, after an opening brace and before a closed symbol, let nextTokenImpl fold
         * the braced form into one symbol token.
         */
        @JvmField
        val FUNCTION_OPERATORS = arrayOf(sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""))

        /**
         * Commands that nextTokenImpl replaces with the single token inside the braces that follow
         * them.
         */
        @JvmField
        val PREFIX_OPERATORS = arrayOf(sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""))

        /**
         * Token texts that nextTokenImpl skips. The four operator arrays are appended, so any
         * operator token still carrying one of their texts is dropped. Companion properties are
         * initialized in declaration order, so the arrays appended here must stay declared above
         * this one.
         */
        @JvmField
        val STOP_TOKENS = arrayOf("\n",
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER("")) +
                PREFIX_OPERATORS + UNARY_OPERATORS + BINARY_OPERATORS + FUNCTION_OPERATORS

        /**
         * Words that parseSequence skips together with the operand after them.
         */
        @JvmField
        val NAMED_FUNCTIONS = arrayOf(lx.HiPER(""), sw.HiPER(""), lx.HiPER(""),
            sw.HiPER(""), lx.HiPER(""), sw.HiPER(""), lx.HiPER(""), sw.HiPER(""),
            lx.HiPER(""), sw.HiPER(""), lx.HiPER(""))

        /**
         * Token texts that parseSequence steps over without adding anything to the sequence.
         */
        @JvmField
        val SKIP_TOKENS = arrayOf(sw.HiPER(""))

    }
}
