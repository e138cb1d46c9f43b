/*
 * Turns a serialized formula string into a tree of Node objects. parseNode reads the head before
 * the first '(' (an optional row, column and marker prefix, then a type name resolved by
 * NodeTypeRegistry), and parseTree passes the new node to a fill method chosen by its subtype.
 * Fill methods split the parenthesised arguments with countArgs and argAt, which both rely on
 * findClosingIndex, and call parseTree again for each nested expression. The separator and
 * useCompact fields are shared state read during every parse, so they must be set before parsing
 * starts.
 */
package android.core

import java.math.BigDecimal

class FormulaParser {
    /**
     * Splits arguments only at nesting depth zero, so a separator inside a nested call stays part
     * of that argument.
     */
    @JvmField var separator = ';'
    @JvmField var useCompact = false

    companion object

    fun parseNode(f: String): Node{
        var pos = 0
        var tn : Node?;
        var row = -1; var col = -1;
        val startPos = f.indexOf('(')
        // With no '(' the whole string is the head.
        var g = f
        if(startPos != -1) {
            g = f.substring(0, startPos)
        }
        if(g.startsWith("")) {
            val p1 = g.indexOf(']', pos)
            // Parses the text from two characters past pos up to the next ']'. For example, with
            // pos 0 and ']' at index 4, substring(2,4) becomes the row.
            row = g.substring(pos+2, p1).toInt();
            pos = p1+1;
            
        }

        if(g.substring(pos).startsWith("")) {
            val p1 = g.indexOf(']', pos+2)
            col = g.substring(pos+2, p1).toInt();
            pos = p1+1;
        }
        var marked = false;
        // Consumes one character and flags the node as marked.
        if(g.substring(pos).startsWith("")) {
            marked = true
            pos += 1;
        }
        // The remainder of the head is the type name. A null from the registry raises UNKNOWN_TYPE
        // with position -1.
        tn = NodeTypeRegistry.createNode(g.substring(pos))

        if(tn == null) {
            throw SignatureParseException.createException(ParseErrorKind.UNKNOWN_TYPE, -1, g)
        }
        tn!!.setMarked(marked)
        // The value -1 means no index was parsed, so the attribute is left unset.
        if(row != -1) {
            tn!!.setAttribute(ArgKey.ROW, row)
        }
        if(col != -1) {
            tn!!.setAttribute(ArgKey.COLUMN, col)
        }
        return tn!!
    }

    /**
     * Counts top-level arguments. Returns 0 when there is no '(' or when a separator comes before
     * it. "F()" counts as 1 empty argument. For "F(a;g(b;c);d)" the scan stops at index 3, then
     * 10, then at the final ')' at 12, giving 3.
     */
    fun countArgs(f: String): Int {
        val pos = f.indexOf('(')
        val sepPosition = f.indexOf(separator)
        if(pos == -1) {
            return 0;
        }
        if(sepPosition != -1 && sepPosition < pos) {
            return  0;
        }
        var num = 0
        var next = pos
        do {
            num++
            next++
            next = findClosingIndex(f, next)
        } while(next != -1 && f[next] != ')')
        return num
    }

    /**
     * Tracks depth from i and returns the first separator at depth zero, or the first ')' that
     * drops below the starting depth. Returns -1 if neither occurs.
     */
    fun findClosingIndex(f: String, i: Int): Int {
        var bc = 0
        val len = f.length
        for(k in i..len-1) {
            if(f[k] == '(') {
                bc++
            }
            if(f[k] == ')') {
                bc--
                if(bc < 0) {
                    return k
                }
            } else if(f[k] == separator && bc == 0) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Uses the first matching subtype in this order. A node matching none of them is returned
     * without reading arguments.
     */
    fun parseTree(f: String): Node {
        val p = parseNode(f)
        if(p is ExpressionChain) {
            fillSequence(p, f)
        } else if(p is Placeholder) {
            fillBinary(p, f)
        } else if(p is ExpressionNode2) {
            fillRaw(p, f)
        } else if(p is NamedOperand) {
            fillTokenNode(p, f)
        } else if(p is Grid) {
            fillMatrix(p, f)
        } else if(p is ContainerNode) {
            fillCall(p, f)
        } else if(p is DecimalEntry) {
            fillNumber(p, f)
        } else if(p is Group) {
            fillList(p, f)
        } else if(p is IntervalExpression) {
            fillConditional(p, f)
        }
        return p
    }

    fun parseValueType(f: String): Flag{
        return Flag.valueOf(f)
    }

    fun parseOptionalInt(f: String): Int? {
        if(f.length > 0) {
            return f.toInt()
        }
        return null
    }

    /**
     * Skips pos separators, then takes text up to the next boundary. argAt("F(a;b)",1) skips to
     * ';' at 3, ends at ')' at 5 and returns "b". Returns null when fewer arguments exist. Throws
     * BAD_ARGUMENT when no end is found.
     */
    fun argAt(f: String, pos: Int): String?{
        val start = f.indexOf('(')
        if(start == -1) return null
        var bef = start
        for(i in 0..pos-1){
            bef++;
            bef = findClosingIndex(f, bef)
            if(bef == -1) return null
        }
        val end = findClosingIndex(f, bef+1)
        if(bef+1 > end) {
            throw SignatureParseException.createException(ParseErrorKind.BAD_ARGUMENT, -1, f)
        }
        return f.substring(bef+1, end);
    }

    fun fillTokenNode(operand: NamedOperand, f: String){
        var ac = countArgs(f)
        operand.valueType = TokenMode.valueOf(argAt(f, 0)!!)
        operand.valueName = argAt(f, 1)!!
        // A final argument matching this literal marks the operand optional and is left out of the
        // count, so kind and alias are read only from the remaining arguments.
        if(argAt(f, ac-1) == ""){
            ac--
            operand.optional = true
        }
        if(ac >= 3) {
            operand.kind2 = TokenKind.valueOf(argAt(f, 2)!!)
        }
        if(ac >= 4) {
            operand.alias = argAt(f, 3)
        }
    }

    fun fillMatrix(grid: Grid, f: String){
        var arg = countArgs(f)
        var itemStart = 2
        if(arg <= 2) {
            throw SignatureParseException.createException(ParseErrorKind.BAD_ARGUMENT, -1, f)
        }
        // An empty size string gives null, so the !! throws.
        var rows = parseOptionalInt(argAt(f, 0)!!)!!
        var cols = parseOptionalInt(argAt(f, 1)!!)!!
        grid.resize(rows, cols)
        for(i in 0..rows - 1) {
            for(j in 0..cols - 1) {
                // Cells are read row by row from argument 2. With 3 columns, cell (1,0) is
                // argument 5.
                val st = parseTree(argAt(f, itemStart)!!)
                itemStart++;
                grid.setCellAt(i, j, st)
            }
        }
        if(useCompact) {
            grid.extend()
        }
    }
    fun fillBinary(placeholder: Placeholder, f: String){
        // Both flags come from comparing the first two arguments; argument 2 is the child
        // expression.
        placeholder.setFlagged(isEmptyString(argAt(f, 0)!!))
        placeholder.setEnabled(isEmptyString(argAt(f, 1)!!))
        placeholder.setChild(parseTree(argAt(f, 2)!!))
    }
    fun fillConditional(interval: IntervalExpression, f: String){
        // Arguments 0 and 3 set whether each end is closed; arguments 1 and 2 are parsed as the
        // bounds.
        interval.setLowerClosed(argAt(f, 0) == "")
        interval.setLowerBound(parseTree(argAt(f, 1)!!))
        interval.setUpperBound(parseTree(argAt(f, 2)!!))
        interval.setUpperClosed(argAt(f, 3)=="")
    }

    fun fillList(group: Group, f: String){
        var ac = countArgs(f)
        for(i in 0..ac-1) {
            group.addChild(parseTree(argAt(f, i)!!))
        }
    }

    fun fillNumber(entry: DecimalEntry, f: String) {
        var fm = FormatMode.DEFAULT
        var dns = DecimalNumber()
        var ac = countArgs(f)
        var ent = false;
        var ap = argAt(f, 0)!!;
        // A leading '*' means the rest is an exact BigDecimal, and all other arguments are
        // ignored.
        if(ap.length > 0 && ap[0] == '*') {
            entry.setValue(BigDecimal(ap.substring(1)), true);
        } else {
            dns.digits.append(argAt(f, 0))
            // Any non-empty fraction argument sets the entering flag, even when nothing is
            // appended.
            if(ac >= 2) {
                val a1 = argAt(f, 1)!!
                if(a1.length > 0) {
                    if(a1 != "") {
                        dns.fraction!!.append(a1)
                    }
                    ent = true
                }
            }
            if(ac >= 3) {
                val a1 = argAt(f, 2)!!
                val p1 = parseOptionalInt(a1)
                if(p1 != null) {
                    dns.setDecimalPos(p1)
                }
            }
            if(ac >= 4) {
                val a1 = argAt(f, 3)
                if(a1!!.length > 0) {
                    dns.setNotation(NumberBase.valueOf(a1))
                }
            } else {
                dns.setNotation(NumberBase.NONE)
            }
            if(ac >= 5) {
                val a1 = argAt(f, 4)!!
                if(a1.length > 0) {
                    fm = FormatMode.valueOf(a1)
                }
            }
            entry.setContent(fm, dns, true)
        }
        entry.isEntering = ent
    }

    fun fillCall(container: ContainerNode, f: String){
        // For FUNCTION nodes argument 0 is the label; otherwise it names a Flag that replaces the
        // node type.
        if(container.getType() == Flag.FUNCTION){
            container.setLabel(argAt(f, 0))
        } else {
            container.setTypeSilently(parseValueType(argAt(f, 0)!!))
        }
        var ac = countArgs(f)
        for(i in 1..ac-1) {
            // Argument i goes to child slot i-1, because argument 0 is the label or type.
            container.insertChild2(i - 1, parseTree(argAt(f, i)!!))
        }
    }

    fun fillRaw(node: ExpressionNode2, f: String){
    }

    fun fillSequence(chain: ExpressionChain, f: String){
        var ac = countArgs(f)
        for(i in 0..ac-1){
            val e= argAt(f, i)!!
            // Even positions are operands and odd positions are operators. Five arguments give 3
            // operands and 2 operators.
            if(i % 2 == 0){
                chain.appendOperand(parseTree(e))
            } else {
                chain.appendOperator(parseValueType(e))
            }
        }
        // An even argument count leaves one operator too many and raises OPERATOR_MISMATCH.
        if(chain.getChildCount() != chain.operatorCount()+1) {
            throw SignatureParseException.createException(ParseErrorKind.OPERATOR_MISMATCH, -1, f);
        }
    }

    constructor() {

    }
    constructor(separator: Char) {
        this.separator = separator
    }


    fun setUseCompact(v: Boolean) {
        this.useCompact = v;
    }

    fun isEmptyString(s: String): Boolean {
        return s == "";
    }

    /**
     * Resets Analytics, logs the failing input, then rethrows the same exception.
     */
    fun parseNodeLogged(f: String):Node {
        try {
            val r = parseTree(f);
            return r;
        } catch(e: Exception) {
            Analytics.reset()
            Analytics.log("" + f);
            throw e;
        }
    }
}
