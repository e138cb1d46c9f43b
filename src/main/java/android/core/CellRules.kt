package android.core

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode

/**
 * Factories and predicates for the nodes of the expression tree: numbers ([Atom]), symbols and operations
 * ([ContainerNode]), operator chains ([ExpressionChain]), lists ([Group]), empty slots ([Empty]), braces
 * ([ChainedNode]), matrices ([Grid]) and intervals ([IntervalExpression]).
 */
object CellRules {

    // ---------------------------------------------------------------- access

    /** The rules themselves (callers reach them through several holders). */
    @JvmStatic
    fun getCellRules(): CellRules = this

    /** The rules themselves. */
    @JvmStatic
    fun getInstance(): CellRules = this

    // ---------------------------------------------------------------- kinds of nodes

    /** Is [n] a number (not a boolean)? */
    fun isNumber(n: Node?): Boolean = n is Atom && n.mode != FormatMode.BOOLEAN

    /** Is [n] a number, boolean or entered value ([Atom])? */
    fun isAtom(n: Node?): Boolean = n is Atom

    /** Is [n] an operator chain ([ExpressionChain])? */
    fun isSequence(n: Node?): Boolean = n is ExpressionChain

    /** Is [n] a chain (same as [isSequence])? */
    fun isChain(n: Node?): Boolean = isSequence(n)

    /** Is [n] a list of terms ([Group])? */
    fun isOperatorList(n: Node?): Boolean = n is CompositeNode

    /** Is [n] a list ([Group])? */
    fun isGroup(n: Node?): Boolean = isOperatorList(n)

    /** Is [n] a list of terms? */
    fun isTermList(n: Node?): Boolean = isOperatorList(n)

    /** Is [n] an empty slot ([Empty])? */
    fun isEmpty(n: Node?): Boolean = n is ExpressionNode2

    /** Is [n] an empty slot? */
    fun isEmptyNode(n: Node?): Boolean = isEmpty(n)

    /** Is [n] an empty slot? */
    fun isBlank(n: Node?): Boolean = isEmpty(n)

    /** Is [n] an empty slot or missing? */
    fun isEmptyCell(n: Node?): Boolean = n == null || isEmpty(n)

    /** Is [n] an empty expression (an empty slot or a chain of empty slots)? */
    fun isEmptyExpression(n: Node?): Boolean {
        if (n == null || isEmpty(n)) return true
        if (n is ExpressionChain) return (0 until n.getChildCount()).all { isEmpty(n.getChildAt(it)) }
        return false
    }

    /** Is [n] a pair of braces around one node ([ChainedNode])? */
    fun isPlaceholder(n: Node?): Boolean = n is ChainedNode

    /** Is [n] a pair of braces? */
    fun isBracketed(n: Node?): Boolean = isPlaceholder(n)

    /** Is [n] wrapped in braces? */
    fun isWrapped(n: Node?): Boolean = isPlaceholder(n)

    /** Is [n] a wrapper (braces or a wrapper operation)? */
    fun isWrapper(n: Node?): Boolean = isPlaceholder(n) || isOperator(n, ActionType2.WRAPPER)

    /** Is [n] a delimited node (braces)? */
    fun isDelimited(n: Node?): Boolean = isPlaceholder(n)

    /** Is [n] a chained (braces) node? */
    fun isChainedNode(n: Node?): Boolean = isPlaceholder(n)

    /** Is [n] a number or braces? */
    fun isNumberOrPlaceholder(n: Node?): Boolean = isNumber(n) || isPlaceholder(n)

    /** Is [n] a matrix ([Grid])? */
    fun isGrid(n: Node?): Boolean = n is Grid

    /** Is [n] a matrix? */
    fun isMatrix(n: Node?): Boolean = isGrid(n)

    /** Is [n] a matrix (same as [isGrid])? */
    fun isGridNode(n: Node?): Boolean = isGrid(n)

    /** Is [n] a matrix of one column? */
    fun isVerticalMatrix(n: Node?): Boolean = n is Grid && n.columnCount(false) == 1

    /** Is [n] a matrix of one row? */
    fun isMatrixRow(n: Node?): Boolean = n is Grid && n.rowCount() == 1

    /** Is [n] an interval? */
    fun isInterval(n: Node?): Boolean = n is IntervalExpression

    /** Is [n] a named operand of a rule ([NamedOperand])? */
    fun isMarker(n: Node?): Boolean = n is NamedOperand

    /** Is [n] a symbol (a variable)? */
    fun isSymbol(n: Node?): Boolean = n is ContainerNode && n.javaClass == ContainerNode::class.java &&
        n.getTypeOrNull() == ActionType2.VARIABLE

    /** Is [n] a symbol; with a [name], the symbol of that name? */
    fun isVariable(n: Node?, name: String? = null): Boolean =
        isSymbol(n) && (name == null || (n as ContainerNode).getLabel() == name)

    /** Is [n] a symbol; with [name], the symbol of that name? */
    fun isSymbolNamed(n: Node?, name: String? = null): Boolean = isVariable(n, name)

    /** Is [n] a literal (a number or a symbol)? */
    fun isLiteral(n: Node?): Boolean = isNumber(n) || isSymbol(n)

    /** Is [n] a leaf (no operands)? */
    fun isLeaf(n: Node?): Boolean = n != null && n.getChildCount() == 0

    /** Is [n] atomic: a number, a symbol, braces or a constant? */
    fun isAtomic(n: Node?): Boolean = isNumber(n) || isSymbol(n) || isPlaceholder(n) || isConstant(n)

    /** Is [n] an operation, function, constant or symbol (a plain [ContainerNode])? */
    fun isFunction(n: Node?): Boolean = n is ContainerNode && n.javaClass == ContainerNode::class.java

    /** Is [n] an operation? */
    fun isOperation(n: Node?): Boolean = isFunction(n)

    /** Is [n] an operation? */
    fun isOperatorNode(n: Node?): Boolean = isFunction(n)

    /** Is [n] a call of a user function? */
    fun isFunctionCall(n: Node?): Boolean = isOperator(n, ActionType2.USER_FUNCTION) || isOperator(n, ActionType2.CALL)

    /** Is [n] a container of operands (an operation, a matrix, a list or a chain)? */
    fun isContainer(n: Node?): Boolean = n is ContainerNode

    /** Is [n] a compound node: a chain or a list? */
    fun isCompound(n: Node?): Boolean = isSequence(n) || isOperatorList(n)

    /** Is [n] a compound node; [deep] also looks below braces? */
    fun isCompound(n: Node?, deep: Boolean): Boolean = isCompound(if (deep) unwrap(n) else n)

    /** Is [n] composite (has operands)? */
    fun isComposite(n: Node?): Boolean = n != null && n.getChildCount() > 0

    /** Is [n] a named constant (an operation without operands such as pi or e)? */
    fun isConstant(n: Node?): Boolean = isFunction(n) && n!!.getChildCount() == 0 &&
        (n as ContainerNode).getType().let { it == ActionType2.PI || it == ActionType2.EULER || it == ActionType2.e ||
            it == ActionType2.CONSTANT || it == ActionType2.CONSTANT_SYMBOL || it == ActionType2.CONSTANT_SYMBOL_ALT ||
            it == ActionType2.CONSTANT_REFERENCE || it == ActionType2.IMAGINARY }

    /** Is [n] a named constant? */
    fun isNamedConstant(n: Node?): Boolean = isConstant(n)

    /** Is [n] a constant node? */
    fun isConstantNode(n: Node?): Boolean = isConstant(n)

    /** Is [n] a constant value: a number or a named constant? */
    fun isNumeric(n: Node?): Boolean = isNumber(n) || isConstant(n)

    /** Is [n] a quantity (a number, possibly in braces)? */
    fun isQuantity(n: Node?): Boolean = isNumber(unwrap(n))

    /** Is [n] an operation of the given type? */
    fun isOperator(n: Node?, type: ActionType2?): Boolean =
        n is ContainerNode && n.javaClass == ContainerNode::class.java && n.getTypeOrNull() == type

    /** Is [n] an operation of one of the given types? */
    fun isOperator(n: Node?, types: Array<ActionType2>): Boolean = types.any { isOperator(n, it) }

    /** Is [n] an operation of the given type? */
    fun isOperatorOf(n: Node?, type: ActionType2?): Boolean = isOperator(n, type)

    /** Is [n] an operation of the given type? */
    fun isCommand(n: Node?, type: ActionType2?): Boolean = isOperator(n, type)

    /** Is [n] an operation of the given type? */
    fun matchOperator(n: Node?, type: ActionType2?): Boolean = isOperator(n, type)

    /** Is [n] an operation of the given type? */
    fun isOfType(n: Node?, role: NodeRole): Boolean = when (role) {
        NodeRole.FUNCTION -> isFunction(n)
        NodeRole.VARIABLE -> isSymbol(n)
        NodeRole.GROUPING -> isPlaceholder(n) || isOperatorList(n)
    }

    /** Is [n] an operation of one of the given types? */
    fun isOneOf(n: Node?, types: Collection<ActionType2>): Boolean = types.any { isOperator(n, it) }

    /** Is [n] an operation of one of the given types? */
    fun isOneOf(n: Node?, types: Array<ActionType2>): Boolean = types.any { isOperator(n, it) }

    /** Is [n] an operation (or chain) with the operator [type]? */
    fun hasOperator(n: Node?, type: ActionType2?): Boolean {
        if (isOperator(n, type)) return true
        if (n is ExpressionChain) return (0 until n.operatorCount()).any { n.getOperator(it) == type }
        return false
    }

    /** Does [n] use one of the operators [types]? */
    fun hasAnyOperator(n: Node?, types: Collection<ActionType2>): Boolean = types.any { hasOperator(n, it) }

    /** Does [n] use one of the operators [types]? */
    fun containsAnyOperator(n: Node?, types: Array<ActionType2>): Boolean = types.any { containsOperatorDeep(n, it) }

    /** Does [n] use the operator [type]? */
    fun containsAnyOperator(n: Node?, type: ActionType2): Boolean = containsOperatorDeep(n, type)

    /** Does [n] or a node below it use the operator [type]? */
    fun containsOperatorDeep(n: Node?, type: ActionType2?): Boolean {
        if (n == null) return false
        if (hasOperator(n, type)) return true
        return (0 until n.getChildCount()).any { containsOperatorDeep(n.getChildAt(it), type) }
    }

    /** Does [n] or a node below it have the given role? */
    fun containsOperatorDeep(n: Node?, role: NodeRole): Boolean {
        if (n == null) return false
        if (isOfType(n, role)) return true
        return (0 until n.getChildCount()).any { containsOperatorDeep(n.getChildAt(it), role) }
    }

    /** Does [n] or a node below it use one of the operators [types]? */
    fun containsOperator(n: Node?, types: Array<ActionType2>): Boolean = types.any { containsOperatorDeep(n, it) }

    /** Does [n] or a node below it use the operator [type]? */
    fun containsOperator(n: Node?, type: ActionType2?): Boolean = containsOperatorDeep(n, type)

    /** Does [n] or a node below it use the operator [type]? */
    fun containsFlag(n: Node?, type: ActionType2?): Boolean = containsOperatorDeep(n, type)

    /** Does [n] or a node below it call a user function? */
    fun containsFunctionCall(n: Node?): Boolean = findAll(n, false).any { isFunctionCall(it) }

    /** Does [n] or a node below it apply a function? */
    fun containsFunction(n: Node?, function: MathFunction?): Boolean = findAll(n, false).any { isFunction(it) && it.getChildCount() > 0 }

    /** Has the operation [n] the given number of operands? */
    fun hasArity(n: Node?, arity: Int): Boolean = n != null && n.getChildCount() == arity

    /** Is [n] an equation (a chain with an equals sign)? */
    fun isEquation(n: Node?): Boolean = relationIndex(n) != -1

    /** Does [n] assign a value (an equation whose left side is a symbol)? */
    fun hasAssignment(n: Node?): Boolean = isEquation(n) && isSymbol(leftSide(n))

    /** Is [n] a fraction a/b ([ActionType2.FRACTION] or a chain a ÷ b)? */
    fun isFraction(n: Node?): Boolean = isOperator(n, ActionType2.FRACTION) ||
        (n is ExpressionChain && n.getChildCount() == 2 && n.getOperator(0) == ActionType2.DIVIDE)

    /** Is [n] a fraction of two numbers? */
    fun isRationalNumber(n: Node?): Boolean = isFraction(n) && isNumber(firstOperand(n)) && isNumber(secondOperand(n))

    /** Is [n] a fraction (same as [isFraction])? */
    fun isRatio(n: Node?): Boolean = isFraction(n)

    /** Is [n] a fraction with one numerator and one denominator? */
    fun isOneOperand(n: Node?): Boolean = isFraction(n)

    /** Is [n] a pair operation (a fraction)? */
    fun isPairOperation(n: Node?): Boolean = isFraction(n)

    /** Is [n] a fraction of two operands? */
    fun isDivisionPair(n: Node?): Boolean = isFraction(n)

    /** Is [n] a mixed fraction? */
    fun isMixed(n: Node?): Boolean = isOperator(n, ActionType2.MIXED_FRACTION)

    /** Is [n] a sum chain? */
    fun isSum(n: Node?): Boolean = n is ExpressionChain &&
        (0 until n.operatorCount()).all { n.getOperator(it) == ActionType2.ADD || n.getOperator(it) == ActionType2.SUBTRACT }

    /** Is [n] a product chain? */
    fun isProduct(n: Node?): Boolean = n is ExpressionChain &&
        (0 until n.operatorCount()).all { n.getOperator(it) == ActionType2.MULTIPLY || n.getOperator(it) == ActionType2.IMPLICIT_MULTIPLY }

    /** Is [n] a difference a − b? */
    fun isSubtraction(n: Node?): Boolean = n is ExpressionChain && n.getChildCount() == 2 && n.getOperator(0) == ActionType2.SUBTRACT

    /** Is [n] a derivative? */
    fun isDerivative(n: Node?): Boolean = isOperator(n, ActionType2.DERIVATIVE)

    /** Is [n] a power b^e? */
    fun isPower(n: Node?): Boolean = isOperator(n, ActionType2.POW) || isOperator(n, ActionType2.POWER) ||
        (n is ExpressionChain && n.getChildCount() == 2 && n.getOperator(0) == ActionType2.POW)

    /** Is [n] a root? */
    fun isRoot(n: Node?): Boolean = isOperator(n, ActionType2.SQRT) || isOperator(n, ActionType2.ROOT) ||
        isOperator(n, ActionType2.NTH_ROOT) || isOperator(n, ActionType2.CUBE_ROOT)

    /** Is the operand of [n] a trivial exponent (one)? */
    fun isTrivialExponent(n: Node?): Boolean = isOne(n)

    /** Is [n] a kind the engine does not handle (an empty slot or a named operand)? */
    fun isUnknownKind(n: Node?): Boolean = n == null || isEmpty(n) || isMarker(n)

    /** Is [n] not supported by the solver (a matrix, a list or an interval)? */
    fun isUnsupported(n: Node?): Boolean = isGrid(n) || isOperatorList(n) || isInterval(n)

    /** Has [n] a factor the solver does not handle? */
    fun hasUnsupportedFactor(n: Node?): Boolean = findAll(n, false).any { isUnsupported(it) }

    /** Cannot [n] be evaluated (empty slots or named operands)? */
    fun isNotEvaluable(n: Node?): Boolean = findAll(n, false).any { isUnknownKind(it) }

    /** Is [n] simple (a literal or braces around one)? */
    fun isSimple(n: Node?): Boolean = isLiteral(unwrap(n))

    /** Can [n] be simplified (has operands)? */
    fun isSimplifiable(n: Node?): Boolean = n != null && n.getChildCount() > 0

    /** Is [n] nested (has an operand with operands)? */
    fun isNested(n: Node?): Boolean = n != null && (0 until n.getChildCount()).any { n.getChildAt(it).getChildCount() > 0 }

    /** Is [n] a complete value (no empty slot)? */
    fun isSolved(n: Node?): Boolean = n != null && findAll(n, false).none { isEmpty(it) }

    /** Is [n] a complete value? */
    fun isValid(n: Node?): Boolean = isSolved(n)

    /** Is [n] incomplete (has an empty slot)? */
    fun isIncomplete(n: Node?): Boolean = !isSolved(n)

    /** Is [n] an empty or missing cell? */
    fun isInvalid(n: Node?): Boolean = n == null || isEmpty(n)

    /** Is [n] a filled cell? */
    fun isCellValid(n: Node?): Boolean = !isInvalid(n)

    /** Is [n] a value that may be stored in a variable? */
    fun isStorable(n: Node?): Boolean = n != null && !isEmptyExpression(n) && !isEquation(n)

    /** Is [n] an operand that may stand in an operation? */
    fun isValidOperand(n: Node?): Boolean = n != null && !isEmpty(n) && !isOperatorList(n)

    /** Is [n] editable? */
    fun isEditable(n: Node?): Boolean = n != null && n.isEditable()

    /** Is [n] shown as a computed result (locked)? */
    fun isLocked(n: Node?): Boolean = n is Atom && n.isLocked

    /** Is [n] a number that may be converted to another base? */
    fun isConvertible(n: Node?): Boolean = isNumber(n)

    /** Is [n] custom (a user function call)? */
    fun isCustom(n: Node?): Boolean = isFunctionCall(n)

    /** Does [n] start a leading term (not preceded by an operator)? */
    fun isLeadingTerm(n: Node?): Boolean {
        val p = n?.getParent() as? ExpressionChain ?: return true
        return p.indexOfChild(n) == 0
    }

    /** Has [n] an operator before it in its chain that divides? */
    fun hasPrecedingDivider(n: Node?): Boolean {
        val p = n?.getParent() as? ExpressionChain ?: return false
        val i = p.indexOfChild(n)
        return i > 0 && p.getOperator(i - 1) == ActionType2.DIVIDE
    }

    /** Is [c] a character allowed in an identifier ([first]: at its start)? */
    fun isValidIdentifierChar(c: Char, first: Boolean): Boolean = c.isLetter() || (!first && (c.isDigit() || c == '_' || c == '\''))

    /** Index of the first character of [symbol] not allowed in a name ([allowDigits]: digits after the first), −1 when all are. */
    fun rank(symbol: String?, lenient: Boolean, allowDigits: Boolean): Int {
        val s = symbol ?: return 0
        for (i in s.indices) {
            val c = s[i]
            val ok = c.isLetter() || c == '_' || (c.isDigit() && (allowDigits || lenient) && i > 0)
            if (!ok) return i
        }
        return -1
    }

    /** The node [n] as it is (already parsed). */
    fun parseNode(n: Node?): Node? = n

    /** Length of the identifier that starts at [start] in [text], −1 when none starts there. */
    fun findIdentifierEnd(text: String, start: Int): Int {
        var i = start
        while (i < text.length && isValidIdentifierChar(text[i], i == start)) i++
        return if (i == start) -1 else i - start
    }

    /** Index of the first character of [text] not allowed in a name, −1 when all are; [lenient] also allows digits at the start. */
    fun findIdentifierEnd(text: String, lenient: Boolean, first: Boolean): Int {
        var i = 0
        while (i < text.length && isValidIdentifierChar(text[i], first && i == 0 && !lenient)) i++
        return if (i == text.length) -1 else i
    }

    /** Is the operator a break between terms (a relation or a comma)? */
    fun isBreakOperator(op: ActionType2?): Boolean = op != null && (isRelation(op) || op == ActionType2.COMMA)

    // ---------------------------------------------------------------- values

    /** Is [n] the number zero? */
    fun isZero(n: Node?): Boolean = isNumber(n) && valueOrNull(n)?.signum() == 0

    /** Is [n] the number one? */
    fun isOne(n: Node?): Boolean = isNumber(n) && valueOrNull(n)?.compareTo(BigDecimal.ONE) == 0

    /** Is [n] the number one? */
    fun isNumberOne(n: Node?): Boolean = isOne(n)

    /** Is [n] the number one? */
    fun isOneNumber(n: Node?): Boolean = isOne(n)

    /** Is [n] the number zero? */
    fun isZeroNumber(n: Node?): Boolean = isZero(n)

    /** Is [n] a number equal to [value]? */
    fun hasValue(n: Node?, value: BigDecimal): Boolean = isNumber(n) && valueOrNull(n)?.compareTo(value) == 0

    /** Is [n] a number equal to [value]? */
    fun isZeroValue(n: Node?, value: BigDecimal): Boolean = hasValue(n, value)

    /** Is [n] a negative number? */
    fun isNegative(n: Node?): Boolean = isNumber(n) && (valueOrNull(n)?.signum() ?: 0) < 0

    /** Is [n] a negative number or a negation? */
    fun hasNegativeValue(n: Node?): Boolean = isNegative(n) || isOperator(n, ActionType2.NEGATE) || isOperator(n, ActionType2.NEGATION) ||
        (n is ExpressionChain && n.getChildCount() > 0 && hasNegativeValue(n.getChildAt(0)))

    /** Is [n] positive infinity? */
    fun isVariableOperator(n: Node?): Boolean = isOperator(n, ActionType2.INFINITY)

    /** Is [n] negative infinity (a negated infinity)? */
    fun isFractionGroup(n: Node?): Boolean =
        (isOperator(n, ActionType2.NEGATE) || isOperator(n, ActionType2.NEGATION)) && n!!.getChildCount() == 1 &&
            isVariableOperator(n.getChildAt(0))

    /** Is [n] infinite (either sign)? */
    fun isInfinity(n: Node?): Boolean = isVariableOperator(n) || isFractionGroup(n)

    /** Is [n] undefined? */
    fun isUndefined(n: Node?): Boolean = isOperator(n, ActionType2.NONE)

    /** Is [n] any value (the solution "every number": the boolean true)? */
    fun isAnyValue(n: Node?): Boolean = n is Atom && n.mode == FormatMode.BOOLEAN && n.exactValue?.signum() == 1

    /** Is [n] a number between [lower] and [upper] (inclusive)? */
    fun isInRange(n: Node?, lower: BigDecimal, upper: BigDecimal): Boolean {
        val v = divideOperands(n) ?: return false
        return v >= lower && v <= upper
    }

    /** Are all numbers of [list] between [lower] and [upper]? */
    fun isInRange(list: List<Node>, lower: BigDecimal, upper: BigDecimal): Boolean = list.all { isInRange(it, lower, upper) }

    /** Has [n] an imaginary part (uses the imaginary unit)? */
    fun hasImaginaryPart(n: Node?): Boolean = containsOperatorDeep(n, ActionType2.IMAGINARY)

    /** Has [n] a root of a negative number? */
    fun hasInvalidRadical(n: Node?): Boolean = findAll(n, false).any { isRoot(it) && it.getChildCount() > 0 && isNegative(it.getChildAt(0)) }

    /** Is [n] a valid root value (a number)? */
    fun isValidRoot(n: Node?): Boolean = isNumber(n) || isFraction(n)

    /** Is [n] a number in the domain of the solver (finite)? */
    fun isValidDomain(n: Node?): Boolean = !isInfinity(n) && !isUndefined(n)

    /** Is [n] a number with a finite decimal value? */
    fun isValidDecimal(n: Node?): Boolean = divideOperands(n) != null

    /** Is one of [list] undefined? */
    fun hasInvalidSolution(list: List<Node>?): Boolean = list != null && list.any { isUndefined(it) }

    /** Numeric value of the number [n]. */
    fun getBigDecimal(n: Node?): BigDecimal = valueOrNull(n) ?: throw CalcException(ErrorCode.INVALID_NUMBER)

    /** Numeric value of the number [n]. */
    fun toBigDecimal(n: Node?): BigDecimal = getBigDecimal(n)

    /** Numeric value of the number [n]. */
    fun decimalValue(n: Node?): BigDecimal = getBigDecimal(n)

    /** Numeric value of the number [n]. */
    fun getDecimalValue(n: Node?): BigDecimal = getBigDecimal(n)

    /** Numeric value of the number [n]. */
    fun getNumericValue(n: Node?): BigDecimal = getBigDecimal(n)

    /** Numeric value of the number [n] as a double. */
    fun getDouble(n: Node?): Double = getBigDecimal(n).toDouble()

    /** Numeric value of a number or of a fraction of numbers, or null. */
    fun divideOperands(n: Node?): BigDecimal? {
        if (n == null) return null
        if (isNumber(n)) return valueOrNull(n)
        if (isPlaceholder(n)) return divideOperands(unwrap(n))
        if (isFraction(n)) {
            val a = divideOperands(firstOperand(n)) ?: return null
            val b = divideOperands(secondOperand(n)) ?: return null
            if (b.signum() == 0) return null
            return a.divide(b, MathContext.DECIMAL128)
        }
        if (isOperator(n, ActionType2.NEGATE) || isOperator(n, ActionType2.NEGATION)) return divideOperands(n.getChildAt(0))?.negate()
        return null
    }

    /** Numeric value of a number or fraction, or null. */
    fun toDecimal(n: Node?): BigDecimal? = divideOperands(n)

    /** Numeric value of a number or fraction, or null. */
    fun toDecimalOrNull(n: Node?): BigDecimal? = divideOperands(n)

    /** Numeric value of a number or fraction, or null. */
    fun evaluateToDecimal(n: Node?): BigDecimal? = divideOperands(n)

    /** Numeric value of the named value [name] of [values], or null. */
    fun getDecimalValue(values: OptionList?, name: String): BigDecimal? = divideOperands(values?.findByName(name)?.value)

    /** Numeric x value of the point [n] (a two-cell matrix or a pair). */
    fun xValueOf(n: Node?): BigDecimal = getBigDecimal(pointPart(n, 0))

    /** Numeric y value of the point [n]. */
    fun yValueOf(n: Node?): BigDecimal = getBigDecimal(pointPart(n, 1))

    /** Second coordinate of the point [n] as a number node. */
    fun getYNumber(n: Node?): Node = pointPart(n, 1)

    /** Digits of the entered number [n]. */
    fun digitsOf(n: Node?): NumberBuffer? = (unwrap(n) as? Atom)?.buffer

    /** Digit buffer of the entered number [n]. */
    fun numberBuffer(n: Node?): NumberBuffer? = digitsOf(n)

    /** Does the number [n] hold a typed definition (an entered buffer)? */
    fun containsDefinition(n: Node?): Boolean = n is Atom && n.exactValue != null

    /** Compares two numbers (−1, 0, 1). */
    fun compare(a: Node?, b: Node?): Int = getBigDecimal(a).compareTo(getBigDecimal(b))

    /** Compares two cursor positions in tree order (−1, 0, 1). */
    fun compare(a: CursorPointer, b: CursorPointer): Int {
        if (a.node === b.node) return a.pos.compareTo(b.pos)
        val pa = pathOf(a.node)
        val pb = pathOf(b.node)
        var i = 0
        while (i < pa.size && i < pb.size && pa[i] === pb[i]) i++
        if (i == pa.size) return if (a.pos == 0) -1 else 1
        if (i == pb.size) return if (b.pos == 0) 1 else -1
        val parent = pa[i - 1]
        return parent.indexOfChild(pa[i]).compareTo(parent.indexOfChild(pb[i]))
    }

    /** Are [a] and [b] equal values? */
    fun isEqual(a: Node?, b: Node?): Boolean = a != null && b != null && a.tryMerge(b, Comparison.EQUAL)

    /** Is [a] the symbol named [name]? */
    fun isEqual(a: Node?, name: String?): Boolean = isVariable(a, name)

    // ---------------------------------------------------------------- factories

    /** A number node with [value]. */
    fun createNumber(value: BigDecimal?): Atom = Atom(value)

    /** A number node with [value]; [alternate] and [locked] as in the evaluator. */
    fun createNumber(value: BigDecimal?, alternate: Boolean, locked: Boolean): Atom = Atom(value).also { it.isLocked = locked }

    /** A number node with [value]. */
    fun createNumber(value: Int): Atom = Atom(BigDecimal.valueOf(value.toLong()))

    /** A number node with [value]. */
    fun numberFrom(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun fromDecimal(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun numberOf(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun number(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun numberNode(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun createNumberNode(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun toNumberNode(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun makeNumber(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun wrapNumber(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun fromConstant(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun makeConstant(value: BigDecimal?): Atom = createNumber(value)

    /** A number node with [value]. */
    fun toNode(value: BigDecimal?): Node = createNumber(value)

    /** The node [n] itself (a value already in node form). */
    fun toNode(n: Node?): Node = n!!

    /** A number node with [value]. */
    fun createNode(value: BigDecimal?): Atom = createNumber(value)

    /** A symbol node named [name]. */
    fun createNode(name: String): Node = createSymbol(name)

    /** A number node with [value]. */
    fun fromDouble(value: Double): Atom = createNumber(BigDecimal.valueOf(value))

    /** A number node with [value]. */
    fun fromInt(value: Int): Atom = createNumber(BigDecimal.valueOf(value.toLong()))

    /** A number node holding [value] as a decimal. */
    fun decimalBase(value: BigDecimal?): Atom = createNumber(value)

    /** The decimal number base. */
    fun decimalBase(): NumberBase = NumberBase.DECIMAL

    /** The node [n] itself (already a number node). */
    fun fromDecimal(n: Node): Node = n

    /** The node [n] itself (already a number node). */
    fun numberNode(n: Node): Node = n

    /** A number node with [value]; [alternate] as in the evaluator. */
    fun createNumber(value: BigDecimal?, alternate: Boolean): Atom = createNumber(value)

    /** A number entry typed as [text] in [notation]. */
    fun atom(text: String?, notation: BufferSign?): Atom = Atom(text, notation)

    /** The fraction [q] as a node: base/step, with its whole part in front when it has one. */
    fun sequenceOf(q: Interval2): Node {
        val frac = fraction(createNumber(q.base), createNumber(q.step))
        val whole = q.offset ?: return frac
        return mixedFraction(createNumber(whole), frac)
    }

    /** A boolean node. */
    fun createBoolean(value: Boolean): Atom = Atom(value)

    /** The boolean true. */
    fun trueNode(): Atom = Atom(true)

    /** The boolean true. */
    fun trueValue(): Atom = Atom(true)

    /** The boolean false. */
    fun falseValue(): Atom = Atom(false)

    /** The term "always" (value and condition true) of an equation solver; one shared instance. */
    fun trueTerm(): TermInput = TRUE_TERM

    /** The term "never" (value and condition false) of an equation solver; one shared instance. */
    fun falseTerm(): TermInput = FALSE_TERM

    private val TRUE_TERM = TermInput(Atom(true), Atom(true))

    private val FALSE_TERM = TermInput(Atom(false), Atom(false))

    /** An empty number node for typing. */
    fun emptyNumber(): Atom = Atom(null as BufferSign?)

    /** The number 0. */
    fun zero(): Atom = createNumber(BigDecimal.ZERO)

    /** The number 1. */
    fun one(): Atom = createNumber(BigDecimal.ONE)

    /** The number 2. */
    fun two(): Atom = createNumber(BigDecimal.valueOf(2))

    /** The number 3. */
    fun three(): Atom = createNumber(BigDecimal.valueOf(3))

    /** The number 4. */
    fun four(): Atom = createNumber(BigDecimal.valueOf(4))

    /** The number 6. */
    fun six(): Atom = createNumber(BigDecimal.valueOf(6))

    /** The number 1/2. */
    fun half(): Atom = createNumber(BigDecimal("0.5"))

    /** The number −1. */
    fun minusOne(): Atom = createNumber(BigDecimal.ONE.negate())

    /** The number −1. */
    fun negOne(): Atom = minusOne()

    /** The number 0. */
    fun zeroNode(): Atom = zero()

    /** The number 0. */
    fun zeroConstant(): Atom = zero()

    /** The number 1. */
    fun oneConstant(): Atom = one()

    /** The number 1. */
    fun getOneNumber(): Atom = one()

    /** The number 1. */
    fun getCellOne(): Atom = one()

    /** The number 2. */
    fun getCellTwo(): Atom = two()

    /** The number 1. */
    fun unitNode(): Atom = one()

    /** The number 0. */
    fun constantNode(): Atom = zero()

    /** The number 0 (the value a new variable gets). */
    fun defaultValue(): Atom = zero()

    /** The number 0 (the value a new variable gets). */
    fun substitutionValue(): Atom = zero()

    /** The number 0. */
    fun defaultNode(): Atom = zero()

    /** The number 1 (the default upper node of a range). */
    fun upperNode(): Atom = one()

    /** The number 1 (the neutral factor). */
    fun factorNode(): Atom = one()

    /** The number 0 (the first of the two constants of a typed number). */
    fun primaryConstant(): Atom = zero()

    /** The number 1 (the second of the two constants of a typed number). */
    fun secondaryConstant(): Atom = one()

    /** An empty slot. */
    fun emptyNode(): Node = ExpressionNode2()

    /** An empty slot. */
    fun emptySlot(): Node = ExpressionNode2()

    /** An empty slot. */
    fun createEmpty(): Node = ExpressionNode2()

    /** An empty slot. */
    fun getPlaceholder(): Node = ExpressionNode2()

    /** An empty slot (the default operand of a new operation). */
    fun defaultOperand(): Node = ExpressionNode2()

    /** An empty slot (the default root of a new document). */
    fun defaultRoot(): Node = ExpressionNode2()

    /** The default text of argument [index] of a user function: none. */
    fun getDefaultArg(index: Int): String? = null

    /** A symbol node named [name]. */
    fun createSymbol(name: String?): ContainerNode {
        val symbol = ContainerNode()
        symbol.setTypeSilently(ActionType2.VARIABLE)
        symbol.setLabel(name)
        return symbol
    }

    /** A symbol node named [name]. */
    fun variable(name: String?): ContainerNode = createSymbol(name)

    /** A symbol node named [name]. */
    fun variableNode(name: String?): ContainerNode = createSymbol(name)

    /** A symbol node named [name]. */
    fun symbolOf(name: String?): ContainerNode = createSymbol(name)

    /** A reference to the variable named [name]. */
    fun createReference(name: String?): ContainerNode = createSymbol(name)

    /** The symbol [index] of the default names (x, y, z, ...). */
    fun nameForIndex(index: Int): String = if (index < 3) ('x' + index).toString() else "x" + (index + 1)

    /** An operation of [type] with the given operands (none: a constant such as infinity). */
    fun createOperatorNode(type: ActionType2, vararg operands: Node): ContainerNode {
        val node = ContainerNode()
        node.setTypeSilently(type)
        for (o in operands) node.addChild(o)
        return node
    }

    /** An operation of [type] with the given operands. */
    fun createOperator(type: ActionType2, vararg operands: Node): ContainerNode = createOperatorNode(type, *operands)

    /** An operation of [type] with the given operands. */
    fun createContainer(type: ActionType2, vararg operands: Node): ContainerNode = createOperator(type, *operands)

    /** A list of the given nodes. */
    fun createContainer(items: List<Node>?): Group = listNode(items)

    /** A labelled symbol: an operation naming [name]. */
    fun createContainer(name: String): ContainerNode = createSymbol(name)

    /** An operation of [type] with the given operands. */
    fun functionNode(type: ActionType2, vararg operands: Node): ContainerNode = createOperator(type, *operands)

    /** An operation of [type] with the given operands. */
    fun buildOperator(type: ActionType2, vararg operands: Node): ContainerNode = createOperator(type, *operands)

    /** An operation of [type] with the given operands. */
    fun makeNode(type: ActionType2, vararg operands: Node): ContainerNode = createOperator(type, *operands)

    /** An operation of [type] applied to [operand]. */
    fun applyOperator(type: ActionType2, operand: Node): ContainerNode = createOperator(type, operand)

    /** The operation [type] for the given flag. */
    fun forFlag(type: ActionType2): ContainerNode = createOperatorNode(type)

    /** A named constant node (an operation without operands). */
    fun constant(type: ActionType2): ContainerNode = createOperatorNode(type)

    /** Positive infinity. */
    fun infinity(): ContainerNode = createOperatorNode(ActionType2.INFINITY)

    /** Undefined: an operation without a kind ([ActionType2.NONE]). */
    fun undefined(): ContainerNode = createOperatorNode(ActionType2.NONE)

    /** Undefined. */
    fun undefinedNode(): ContainerNode = undefined()

    /** The negation of [n]. */
    fun createNegation(n: Node): Node {
        if (isNumber(n)) return createNumber(getBigDecimal(n).negate())
        return createOperator(ActionType2.NEGATE, n)
    }

    /** The chain [a] [op] [b]. */
    fun makeOperation(a: Node, op: ActionType2, b: Node): ExpressionChain {
        val chain = ExpressionChain()
        chain.appendOperand(a)
        chain.appendOperator(op)
        chain.appendOperand(b)
        return chain
    }

    /** The chain [a] [op] [b]. */
    fun createOperation(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The chain [a] [op] [b]. */
    fun combine(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The chain [a] [op] [b] (operator first). */
    fun combine(op: ActionType2, a: Node?, b: Node): ExpressionChain = makeOperation(a!!, op, b)

    /** The chain [a] [op] [b] (implicit multiplication when [op] is null). */
    fun binary(a: Node, op: ActionType2?, b: Node): ExpressionChain = makeOperation(a, op ?: ActionType2.IMPLICIT_MULTIPLY, b)

    /** The chain [a] [op] [b]. */
    fun applyOperator(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The results [items] as one node (a list when more than one). */
    fun combine(items: List<Node>?): Node? = if (items == null) null else listToNode(items)

    /** The result [n] as it is. */
    fun combine(n: Node?): Node? = n

    /** The chain [a] [op] [b]. */
    fun binaryNode(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The chain [a] [op] [b]. */
    fun createBinaryNode(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The chain [a] [op] [b]. */
    fun join(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The chain [a] [op] [b]. */
    fun sequenceOf(a: Node, op: ActionType2, b: Node): ExpressionChain = makeOperation(a, op, b)

    /** The operation [type] of [a] and [b] (e.g. a mixed fraction). */
    fun createBinary(type: ActionType2, a: Node, b: Node): ContainerNode = createOperator(type, a, b)

    /** A chain with the single operand [n]. */
    fun sequenceOf(n: Node): ExpressionChain = ExpressionChain().also { it.appendOperand(n) }

    /** The equation [left] = [right]. */
    fun equation(left: Node, right: Node): ExpressionChain = makeOperation(left, ActionType2.EQUALS, right)

    /** The assignment [name] = [value]. */
    fun makeAssignment(name: String?, value: Node?): ExpressionChain = equation(createSymbol(name), value!!)

    /** The labelled value [label] = [value]. */
    fun makeLabeled(label: Node, value: Node): ExpressionChain = equation(label, value)

    /** The power [base]^[exponent]. */
    fun power(base: Node, exponent: Node): ContainerNode = createOperator(ActionType2.POWER, base, exponent)

    /** The power [base]^[exponent]. */
    fun powerNode(base: Node, exponent: Node): ContainerNode = power(base, exponent)

    /** The fraction [numerator]/[denominator]. */
    fun fraction(numerator: Node, denominator: Node): ContainerNode = createOperator(ActionType2.FRACTION, numerator, denominator)

    /** The mixed fraction whole numerator/denominator. */
    fun mixedFraction(whole: Node, fraction: Node): ContainerNode = createOperator(ActionType2.MIXED_FRACTION, whole, fraction)

    /** The mixed fraction [whole] [numerator]/[denominator]. */
    fun mixedFraction(whole: Node, numerator: Node, denominator: Node): ContainerNode =
        createOperator(ActionType2.MIXED_FRACTION, whole, numerator, denominator)

    /** The product of [list] (a chain of multiplications), 1 for an empty list. */
    fun productOf(list: List<Node>): Node {
        if (list.isEmpty()) return one()
        if (list.size == 1) return list[0]
        val chain = ExpressionChain()
        for ((i, n) in list.withIndex()) {
            if (i > 0) chain.appendOperator(ActionType2.MULTIPLY)
            chain.appendOperand(n)
        }
        return chain
    }

    /** The product of [list]. */
    fun productRange(list: List<Node>): Node = productOf(list)

    /** [n] in braces ([left]/[right]: both sides are always closed here). */
    fun bracket(left: Boolean, right: Boolean, n: Node): Node = bracket(n)

    /** [n] in braces. */
    fun bracket(n: Node): Node {
        val braces = ChainedNode()
        braces.setChild(n)
        return braces
    }

    /** [n] in braces. */
    fun wrap(n: Node): Node = if (isPlaceholder(n)) n else bracket(n)

    /** The operation [type] around [n], flagged. */
    fun wrapFlagged(n: Node, type: ActionType2, options: Any?): ContainerNode = createOperator(type, n)

    /** The operation [operator] applied to [operand]. */
    fun wrapWithOperator(operator: Node, operand: Node): Node {
        if (operator is ContainerNode) {
            val copy = operator.copy(true) as ContainerNode
            copy.addChild(operand)
            return copy
        }
        return operand
    }

    /** The evaluation options for a query: none. */
    fun defaultOptions(): Any? = null

    /** A list node of [items]. */
    fun listNode(items: List<Node>?): Group {
        val group = Group()
        if (items != null) for (n in items) group.addChild(n)
        return group
    }

    /** A list node of [items]. */
    fun listToNode(items: List<Node>?): Node = if (items != null && items.size == 1) items[0] else listNode(items)

    /** A list node of [items]. */
    fun buildTree(items: List<Node>?): Node = listToNode(items)

    /** A list node of [items]. */
    fun fromRange(items: List<Node>?): Node = listToNode(items)

    /** The node [n] as a list of nodes: the items of a list, else [n] alone. */
    fun singletonList(n: Node): MutableList<Node> = arrayListOf(n)

    /** Appends [n] to the list [group]. */
    fun appendToGroup(group: Group, n: Node): Group {
        group.addChild(n)
        return group
    }

    /** The chain [n] followed by [op] and the operand [operand]. */
    fun appendOperator(n: Node, op: Operator, operand: Node): Node {
        val chain = if (n is ExpressionChain) n else sequenceOf(n)
        chain.appendOperator(op)
        chain.appendOperand(operand)
        return chain
    }

    /** A copy of [items], deep when [deep]. */
    fun copyList(items: List<*>?, deep: Boolean): MutableList<Node>? = items?.mapTo(ArrayList()) { (it as Node).copy(deep) }

    /** Copies marks and flags of [from] to [to]. */
    fun copyMetadata(from: Node, to: Node): Node {
        to.copyAttributesFrom(from)
        to.setMarked(from.isMarked())
        return to
    }

    // ---------------------------------------------------------------- parts of nodes

    /** Node inside braces (or [n] itself). */
    fun unwrap(n: Node?): Node? {
        var cur = n
        while (cur is ChainedNode) cur = cur.getChild()
        return cur
    }

    /** The value of [n] after evaluation: its stored result child, or [n] itself. */
    fun unwrapResult(n: Node?): Node? = n?.getFirstChild() ?: n

    /** The value of [n] after evaluation. */
    fun resolve(n: Node?): Node? = unwrapResult(n)

    /** The value of [n] after evaluation. */
    fun resolveNode(n: Node?): Node? = unwrapResult(n)

    /** The value of [n] after evaluation. */
    fun prepareResult(n: Node?): Node? = unwrapResult(n)

    /** The value of [n] after evaluation. */
    fun findResult(n: Node?): Node = unwrapResult(n)!!

    /** The value of [n] after evaluation. */
    fun evaluateNode(n: Node?): Node? = unwrapResult(n)

    /** The value of [n] after evaluation (the number inside, if any); of a solution x = v, v. */
    fun extractValue(n: Node?): Node? = if (isEquation(n)) rightSide(n) else unwrapResult(n)

    /** The node [n] unchanged. */
    fun simplify(n: Node?): Node = n!!

    /** The node [n] unchanged. */
    fun simplifyTree(n: Node?): Node = n!!

    /** The node [n] unchanged. */
    fun normalize(n: Node?): Node = n!!

    /** The node [n] without braces. */
    fun normalizeGroup(n: Node?): Node = unwrap(n)!!

    /** The node [n] without braces. */
    fun normalizeRoot(n: Node?): Node = unwrap(n)!!

    /** The node [n] without braces. */
    fun reduce(n: Node?): Node = unwrap(n)!!

    /** The node [n] without braces, or null. */
    fun reduceNode(n: Node?): Node? = unwrap(n)

    /** The negation folded into a number: −(number) becomes a negative number. */
    fun simplifyNegation(n: Node?): Node {
        if ((isOperator(n, ActionType2.NEGATE) || isOperator(n, ActionType2.NEGATION)) && isNumber(n!!.getChildAt(0))) {
            return createNumber(getBigDecimal(n.getChildAt(0)).negate())
        }
        return n!!
    }

    /** The single node of a one-item list, or the list as a list node. */
    fun singleNode(items: List<Node>?): Node = listToNode(items)

    /** The single node of a one-item list, or the list as a list node. */
    fun singleNode(n: Node?): Node = n!!

    /** The operand [i] of [n]. */
    fun childAt(items: List<Node>?, i: Int): Node = items!![i]

    /** The operand [i] of [n]. */
    fun childAt(n: Node?, i: Int): Node = n!!.getChildAt(i)

    /** The operand [i] of [n]. */
    fun childOf(n: Node?, i: Int): Node = n!!.getChildAt(i)

    /** Item [i] of [items]. */
    fun childOf(items: List<Node>?, i: Int): Node = items!![i]

    /** The results [items] as one node. */
    fun normalize(items: List<Node>?): Node? = if (items == null) null else listToNode(items)

    /** The item [i] of [items]. */
    fun elementAt(items: List<Node>?, i: Int): Node = items!![i]

    /** Item [i] of the list node [n]. */
    fun elementAt(n: Node?, i: Int): Node = n!!.getChildAt(i)

    /** Number of items of the list node [n] (0 for null). */
    fun listSize(n: Node?): Int = n?.getChildCount() ?: 0

    /** The item [i] of [items]. */
    fun getItemAt(items: List<Node>?, i: Int): Node = items!![i]

    /** The first item of [items], or null. */
    fun getFirstItem(items: List<Node>?): Node? = items?.firstOrNull()

    /** The last item of [items], or null. */
    fun lastNode(items: List<Node>?): Node? = items?.lastOrNull()

    /** Number of items (0 for null). */
    fun listSize(items: List<*>?): Int = items?.size ?: 0

    /** Number of items (0 for null). */
    fun countNodes(items: List<*>?): Int = listSize(items)

    /** Number of nodes in the tree [n]. */
    fun nodeCount(n: Node?): Int = findAll(n, false).size

    /** The first operand of [n]. */
    fun firstOperand(n: Node?): Node = operandOf(n, 0)

    /** The first operand of [n]. */
    fun getFirstOperand(n: Node?): Node = firstOperand(n)

    /** The second operand of [n]. */
    fun secondOperand(n: Node?): Node = operandOf(n, 1)

    /** The second operand of [n]. */
    fun getSecondOperand(n: Node?): Node = secondOperand(n)

    /** The second operand of [n] (the middle one of three). */
    fun middleOperand(n: Node?): Node = operandOf(n, 1)

    /** The third operand of [n]. */
    fun getThirdOperand(n: Node?): Node = operandOf(n, 2)

    /** The last operand of [n]. */
    fun lastOperand(n: Node?): Node {
        val inner = unwrap(n)!!
        return inner.getChildAt(inner.getChildCount() - 1)
    }

    /** The last operand of [n]. */
    fun getLastOperand(n: Node?): Node = lastOperand(n)

    /** The operand [i] of [n] (inside braces). */
    fun operandOf(n: Node?, i: Int): Node = unwrap(n)!!.getChildAt(i)

    /** The only operand of [n]. */
    fun operandOf(n: Node?): Node = operandOf(n, 0)

    /** The operand of the operation [n] as an operand slot. */
    fun toOperand(n: Node?): Node = if (n is ContainerNode && n.getChildCount() > 0) n.getChildAt(0) else n!!

    /** The numerator of a fraction. */
    fun numeratorOf(n: Node?): Node = firstOperand(n)

    /** The denominator of a fraction. */
    fun denominatorOf(n: Node?): Node = secondOperand(n)

    /** The numerator of a fraction. */
    fun toNumber(n: Node?): Node = firstOperand(n)

    /** The denominator of a fraction. */
    fun getDenominator(n: Node?): Node = secondOperand(n)

    /** The base of the power [n]. */
    fun powerBase(n: Node?): Node = firstOperand(n)

    /** The exponent of the power [n]. */
    fun powerExponent(n: Node?): Node = secondOperand(n)

    /** The first operator of the chain [n]. */
    fun firstOperator(n: Node?): ActionType2 = (unwrap(n) as ExpressionChain).getOperator(0)

    /** The second operator of the chain [n]. */
    fun secondOperator(n: Node?): ActionType2 = (unwrap(n) as ExpressionChain).getOperator(1)

    /** The first operator of the chain [n], or null. */
    fun findFirstOperator(n: Node?): ActionType2? {
        val chain = unwrap(n) as? ExpressionChain ?: return null
        return if (chain.operatorCount() > 0) chain.getOperator(0) else null
    }

    /** The operator between the operands [a] and [b] of one chain; implicit multiplication when they are not neighbours. */
    fun operatorBetween(a: Node?, b: Node?): ActionType2 {
        val chain = a?.getParent() as? ExpressionChain ?: return ActionType2.IMPLICIT_MULTIPLY
        val i = chain.indexOfChild(a)
        return if (i >= 0 && i < chain.operatorCount() && chain.getChildAt(i + 1) === b) chain.getOperator(i) else ActionType2.IMPLICIT_MULTIPLY
    }

    /** The type of the operation [n], or null. */
    fun operatorType(n: Node?): ActionType2? = (unwrap(n) as? ContainerNode)?.getTypeOrNull() ?: findFirstOperator(n)

    /** The left side of the equation [n]. */
    fun leftSide(n: Node?): Node {
        val chain = unwrap(n) as ExpressionChain
        val i = relationIndex(chain)
        return if (i <= 0) chain.getChildAt(0) else chain.subRange(-1, i, false)
    }

    /** The right side of the equation [n]. */
    fun rightSide(n: Node?): Node {
        val chain = unwrap(n) as ExpressionChain
        val i = relationIndex(chain)
        return if (i == chain.operatorCount() - 1) chain.getChildAt(chain.getChildCount() - 1) else chain.subRange(i, chain.getChildCount() - 1, false)
    }

    /** Does the left side of [n] match (is it a symbol)? */
    fun matchesLeft(n: Node?): Boolean = isEquation(n) && isSymbol(leftSide(n))

    /** Does the right side of [n] match (is it a symbol)? */
    fun matchesRight(n: Node?): Boolean = isEquation(n) && isSymbol(rightSide(n))

    /** The name of the symbol [n]. */
    fun variableName(n: Node?): String = (unwrap(n) as ContainerNode).getLabel() ?: ""

    /** The name of the symbol [n]. */
    fun getSymbolName(n: Node?): String = variableName(n)

    /** The name of the symbol [n]. */
    fun nameOf(n: Node?): String = variableName(n)

    /** The default symbol name number [index]. */
    fun nameOf(index: Int): String = nameForIndex(index)

    /** The name of the symbol [n], or null when it is none. */
    fun extractSymbol(n: Node?): String? = if (isSymbol(unwrap(n))) variableName(n) else null

    /** The terms of the chain [n] (itself when not a chain); [deep] also splits nested chains. */
    fun termsOf(n: Node?, deep: Boolean): MutableList<Node> {
        val out = ArrayList<Node>()
        val inner = unwrap(n)
        if (inner is ExpressionChain) {
            for (i in 0 until inner.getChildCount()) {
                val c = inner.getChildAt(i)
                if (deep && c is ExpressionChain) out.addAll(termsOf(c, true)) else out.add(c)
            }
        } else if (inner != null) {
            out.add(inner)
        }
        return out
    }

    /** The terms of [n]. */
    fun splitTerms(n: Node?): MutableList<Node> = termsOf(n, false)

    /** The operands of [n]; [deep] also splits nested chains. */
    fun splitOperands(n: Node?, deep: Boolean): MutableList<Node> = termsOf(n, deep)

    /** The operands of [n]; [deep] also splits nested chains. */
    fun flattenOperands(n: Node?, deep: Boolean): MutableList<Node> = termsOf(n, deep)

    /** The tokens (operands) of [n]. */
    fun tokensOf(n: Node?, deep: Boolean): MutableList<Node> = termsOf(n, deep)

    /** The items of the list [n] (itself alone when it is no list). */
    fun flattenGroup(n: Node?): MutableList<Node> {
        val inner = unwrap(n)
        if (inner is CompositeNode) return ArrayList(inner.getChildList())
        return if (inner == null) ArrayList() else arrayListOf(inner)
    }

    /** The list [group] with the items of its nested lists in their place, or null when it holds no nested list. */
    fun flattenGroup(group: CompositeNode): CompositeNode? {
        if (group.getChildList().none { isGroup(it) }) return null
        val flat = CompositeNode()
        for (item in ArrayList(group.getChildList())) {
            if (isGroup(item)) {
                for (inner in ArrayList((item as CompositeNode).getChildList())) flat.addChild(inner)
            } else {
                flat.addChild(item)
            }
        }
        return flat
    }

    /** The names of the symbols in [n] (the variables an inequality is solved for). */
    fun gather(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** The names of the symbols in all nodes of [items] (nested lists are looked into). */
    fun gatherAll(items: List<*>?, deep: Boolean): MutableList<String> {
        val out = ArrayList<String>()
        fun add(x: Any?) {
            when (x) {
                is Node -> findVariables(x, deep).forEach { if (it !in out) out.add(it) }
                is List<*> -> x.forEach { add(it) }
            }
        }
        add(items)
        return out
    }

    /** The sum terms of [n]. */
    fun extractSum(n: Node?): MutableList<Node> = termsOf(n, false)

    /** The items of [items] without repeats. */
    fun uniqueSolutions(items: List<Node?>?): MutableList<Node> {
        val out = ArrayList<Node>()
        items?.forEach { item -> if (item != null && out.none { it.tryMerge(item, Comparison.EXACT) }) out.add(item) }
        return out
    }

    /** The values of [items] (their stored results) as one node, or null for none. */
    fun resolveFlagged(items: List<Node>?): Node? {
        val values = items?.mapNotNull { unwrapResult(it) } ?: return null
        return if (values.isEmpty()) null else listToNode(values)
    }

    /** The values of [items] (their stored results). */
    fun resolveFunctions(items: List<Node>?, simplify: Boolean = true): MutableList<Node> =
        items?.mapNotNullTo(ArrayList()) { unwrapResult(it) } ?: ArrayList()

    /** The items of the value of [n]. */
    fun resolveFunctions(n: Node?, simplify: Boolean = true): MutableList<Node> = flattenGroup(unwrapResult(n))

    /** The first number below [n]. */
    fun firstAtom(n: Node?): Atom = findAll(n, false).first { it is Atom } as Atom

    /** The first number below [n], or null. */
    fun getFirstAtom(n: Node?): Atom? = findAll(n, false).firstOrNull { it is Atom } as Atom?

    /** The second number below [n], or null. */
    fun getSecondAtom(n: Node?): Atom? = findAll(n, false).filterIsInstance<Atom>().getOrNull(1)

    /** The number inside braces or a chain of one operand. */
    fun innerAtom(n: Node?): Atom = innerAtomOrNull(n) ?: throw CalcException(ErrorCode.INVALID_NUMBER)

    private fun innerAtomOrNull(n: Node?): Atom? {
        val inner = unwrap(n)
        if (inner is Atom) return inner
        if (inner is ExpressionChain && inner.getChildCount() == 1) return innerAtomOrNull(inner.getChildAt(0))
        return null
    }

    /** The number form of [n] as a number node, or null. */
    fun atom(n: Node?): Atom? = innerAtomOrNull(n)

    /** The direct child of [root] that contains [n] (or is it), or null. */
    fun childContaining(root: Node?, n: Node?): Node? {
        var cur = n
        while (cur != null && cur.getParent() !== root) cur = cur.getParent()
        return cur
    }

    /** Index of the child of [root] that contains [n], or −1. */
    fun childIndexOf(root: Node?, n: Node?): Int {
        val child = childContaining(root, n) ?: return -1
        return root!!.indexOfChild(child)
    }

    /** The nearest node that contains both [a] and [b]. */
    fun commonAncestor(a: Node?, b: Node?): Node? {
        if (a == null || b == null) return null
        val pa = pathOf(a)
        val pb = pathOf(b)
        var common: Node? = null
        var i = 0
        while (i < pa.size && i < pb.size && pa[i] === pb[i]) {
            common = pa[i]
            i++
        }
        return common
    }

    /** The nearest node that contains both [a] and [b]. */
    fun commonParent(a: Node?, b: Node?): Node? = commonAncestor(a, b)

    /** The node of the tree [root] at the place [n] has in its own tree. */
    fun findPath(n: Node?, root: Node?): Node = findCorresponding(n, root)!!

    /** The path from [root] down to [n] (child indexes), or null when [n] is not below [root]. */
    fun pathTo(n: Node?, root: Node?): MutableList<Int>? {
        val out = ArrayList<Int>()
        var cur = n ?: return null
        while (cur !== root) {
            val p = cur.getParent() ?: return null
            out.add(0, p.indexOfChild(cur))
            cur = p
        }
        return out
    }

    /** The node of [copy] at the place [n] has in its tree. */
    fun findCorresponding(n: Node?, copy: Node?): Node? {
        if (n == null || copy == null) return null
        val path = pathTo(n, n.getRootNode()) ?: return null
        var cur: Node = copy
        for (i in path) cur = cur.getChildAt(i)
        return cur
    }

    /** The nearest matrix containing [n], or null. */
    fun findGrid(n: Node?): Grid? {
        var cur = n
        while (cur != null && cur !is Grid) cur = cur.getParent()
        return cur as Grid?
    }

    /** The cell of [items] with the given tag, or null. */
    fun findCell(items: List<Node>?, tag: Any?): Node? = items?.firstOrNull { it.payload == tag }

    /** The matrices below [n]. */
    fun findCells(n: Node?, deep: Boolean): MutableList<Node> = findAll(n, deep).filterTo(ArrayList()) { it is Grid }

    /** All nodes of the tree [n] (pre-order); [deep] also looks into stored results. */
    fun findAll(n: Node?, deep: Boolean): MutableList<Node> {
        val out = ArrayList<Node>()
        fun walk(x: Node) {
            out.add(x)
            for (i in 0 until x.getChildCount()) walk(x.getChildAt(i))
            if (deep) x.getChildren()?.forEach { walk(it) }
        }
        if (n != null) walk(n)
        return out
    }

    /** The empty slots below [n]. */
    fun findPlaceholders(n: Node?, deep: Boolean): MutableList<Node> = findAll(n, false).filterTo(ArrayList()) { isEmpty(it) }

    /** Does [n] contain an empty slot? */
    fun containsPlaceholder(n: Node?, deep: Boolean = false): Boolean = findPlaceholders(n, deep).isNotEmpty()

    /** Does one of [items] contain an empty slot? */
    fun containsAnyPlaceholder(items: List<Node>?): Boolean = items != null && items.any { containsPlaceholder(it) }

    /** Does [n] contain a list? */
    fun containsGroup(n: Node?): Boolean = findAll(n, false).any { isOperatorList(it) }

    /** Does [n] contain a named operand? */
    fun containsMarker(n: Node?): Boolean = findAll(n, false).any { isMarker(it) }

    /** Does [n] contain a power? */
    fun containsExponent(n: Node?): Boolean = findAll(n, false).any { isPower(it) }

    /** The names of the symbols in [n], in order of appearance, without repeats. */
    fun findVariables(n: Node?, deep: Boolean): MutableList<String> {
        val out = ArrayList<String>()
        for (x in findAll(n, false)) {
            if (isSymbol(x)) {
                val name = variableName(x)
                if (name !in out) out.add(name)
            }
        }
        return out
    }

    /** The names of the symbols in [n]. */
    fun variableNames(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** The names of the symbols in [n]. */
    fun collectVariables(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** The names of the symbols in [n]. */
    fun collectSymbols(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** The names of the symbols in [n]. */
    fun extractSymbols(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** The names of the symbols in [n]. */
    fun getSymbols(n: Node?, deep: Boolean): MutableList<String> = findVariables(n, deep)

    /** Does [n] contain a symbol; with [name], the symbol of that name? */
    fun containsSymbol(n: Node?, name: String? = null): Boolean = findAll(n, false).any { isVariable(it, name) }

    /** Does [n] contain a symbol; with [name], the symbol of that name? */
    fun containsVariable(n: Node?, name: String? = null): Boolean = containsSymbol(n, name)

    /** Does [n] contain the symbol [name]? */
    fun containsSymbolDeep(n: Node?, name: String?): Boolean = containsSymbol(n, name)

    /** Does [n] contain a symbol; with [name], the symbol of that name? */
    fun hasSymbol(n: Node?, name: String? = null): Boolean = containsSymbol(n, name)

    /** Is [n] itself, or one of its operands, the symbol [name]? */
    fun hasSymbolDirect(n: Node?, name: String?): Boolean =
        isVariable(n, name) || (n != null && (0 until n.getChildCount()).any { isVariable(n.getChildAt(it), name) })

    /** Does [n] contain a symbol? */
    fun hasSymbols(n: Node?): Boolean = containsSymbol(n)

    /** Is [n] the symbol (or a number-only node) named by [text]? */
    fun hasText(n: Node?, text: String?): Boolean = isVariable(n, text)

    /** Does [n] match the given pattern operand count (the first chain operand is a symbol)? */
    fun matches(n: Node?, count: Int = 0): Boolean = n != null && (count == 0 || n.getChildCount() == count)

    /** Does [n] match [pattern] (equal values)? */
    fun matches(n: Node?, pattern: Node?): Boolean = isEqual(n, pattern)

    /** Does the chain [n] start with an operator (an empty first operand)? */
    fun startsWithOperator(n: Node?): Boolean = n is ExpressionChain && n.getChildCount() > 1 && isEmpty(n.getChildAt(0))

    /** [n] without a leading empty operand and its operator. */
    fun removeLeadingOperator(n: Node?): Node {
        if (startsWithOperator(n)) {
            val chain = n as ExpressionChain
            return chain.simplifiedCopy(0, true)
        }
        return n!!
    }

    /** [n] without a trailing empty operand and its operator; of an equation (a labelled value), its right side. */
    fun stripTrailingOperator(n: Node?): Node {
        if (isEquation(n)) return rightSide(n)
        if (n is ExpressionChain && n.getChildCount() > 1 && isEmpty(n.getChildAt(n.getChildCount() - 1))) {
            return n.collapseFrom(n.getChildCount() - 2, true)
        }
        return n!!
    }

    /** Joins the number operand [index] of [n] onto the one before it; the cursor at the joint. */
    fun joinAt(n: ExpressionChain, index: Int): CursorPointer {
        val first = n.getChildAt(index - 1) as Atom
        val second = n.getChildAt(index) as Atom
        val pos = first.append2(second.buffer ?: NumberBuffer())
        n.removeOperand(index)
        return CursorPointer(first, pos)
    }

    /** The chain [a] followed by [b] (implicit multiplication). */
    fun joinWith(a: Node, b: Node): ExpressionChain = makeOperation(a, ActionType2.IMPLICIT_MULTIPLY, b)

    /** [n] as a number node or null. */
    fun toOperandNumber(n: Node?): Atom? = innerAtomOrNull(n)


    // ---------------------------------------------------------------- prototypes (copied with `duplicate`/`of`)

    /** The number 1 (a fresh node). */
    val one: Atom get() = one()

    /** The number 0 (a fresh node). */
    val zero: Atom get() = zero()

    /** The number −1 (a fresh node). */
    val negOne: Atom get() = minusOne()

    /** An empty slot (a fresh node). */
    val defaultOperand: Node get() = defaultOperand()

    /** The number 1 (a fresh node). */
    val oneConstant: Atom get() = one()

    /** The number 0 (a fresh node). */
    val zeroConstant: Atom get() = zero()

    // ---------------------------------------------------------------- more parts and checks

    /** The solutions in the solver result [result]: the items of a list, or the single node. */
    fun collectSolutions(result: Any?): MutableList<Node?>? = when (result) {
        is Node -> ArrayList<Node?>(flattenGroup(result))
        is List<*> -> result.filterIsInstanceTo(ArrayList<Node?>())
        else -> null
    }

    /** The expression [n] as a value: null when it is empty. */
    fun fromExpression(n: Node?): Node? = if (isEmptyExpression(n)) null else stripTrailingOperator(n)

    /** Is the entry [n] complete (no empty slot)? */
    fun isClosed(n: Node?): Boolean = isSolved(n)

    /** The result of a history entry: its last node. */
    fun resultOf(items: List<Node>?): Node? = lastNode(items)

    /** The node a grounding refers to. */
    fun resolveGrounding(grounding: Any?): Node? = grounding as? Node

    /** Does [n] use a value the evaluation excludes (an empty slot or a named operand)? */
    fun isExcluded(n: Node?, deep: Boolean): Boolean = isNotEvaluable(n)

    /** Is [n] the exponent −1 (an inverse)? */
    fun isInverseExponent(n: Node?): Boolean = hasValue(n, BigDecimal.ONE.negate())

    /** Number of items (0 for null). */
    fun count(items: List<*>?): Int = listSize(items)

    /** Does the chain [n] end with an empty slot (an index being typed)? */
    fun isIndexed(n: Node?): Boolean = n is ExpressionChain && n.getChildCount() > 1 && isEmpty(n.getChildAt(n.getChildCount() - 1))

    /** The name of the first symbol in [n], or "". */
    fun getSymbol(n: Node?): String = findVariables(n, false).firstOrNull() ?: ""

    /** Item [index] of [items]. */
    fun getElement(items: List<Node>?, index: Int): Node = items!![index]

    /** A number node with [value]. */
    fun parse(value: BigDecimal?): Atom = createNumber(value)

    // ---------------------------------------------------------------- helpers

    private fun valueOrNull(n: Node?): BigDecimal? {
        val inner = unwrap(n)
        if (inner is Atom) {
            inner.exactValue?.let { return it }
            val result = inner.getFirstChild()
            if (result is Atom && result !== inner) return result.exactValue
            return null
        }
        return null
    }

    private fun pointPart(n: Node?, i: Int): Node {
        val inner = unwrap(n)
        if (inner is Grid) return inner.getChildAt(i)
        return inner!!.getChildAt(i)
    }

    private fun pathOf(n: Node): List<Node> {
        val out = ArrayList<Node>()
        var cur: Node? = n
        while (cur != null) {
            out.add(0, cur)
            cur = cur.getParent()
        }
        return out
    }

    private fun isRelation(op: ActionType2): Boolean = op == ActionType2.EQUALS || op == ActionType2.EQUAL || op == ActionType2.ASSIGN ||
        op == ActionType2.EQUALS_SIGN || op == ActionType2.LESS || op == ActionType2.GREATER ||
        op == ActionType2.LESS_OR_EQUAL || op == ActionType2.GREATER_OR_EQUAL

    private fun relationIndex(n: Node?): Int {
        val chain = unwrap(n) as? ExpressionChain ?: return -1
        for (i in 0 until chain.operatorCount()) {
            if (isRelation(chain.getOperator(i))) return i
        }
        return -1
    }
}
