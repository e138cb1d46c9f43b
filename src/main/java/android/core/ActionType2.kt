package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Command, key and operator kinds of the calculator: what a key does and what type an expression node has. */
enum class ActionType2 {
    ABS, ACTION, ADD, ALT_C, ALT_E, ALT_ENTER, ALT_F, ALT_G, ALT_H, ALT_I, ALT_L, ALT_L_FALLBACK, ALT_M, ALT_P,
    ALT_Y, ALT_Y_FALLBACK, ANGLE_CONVERT, ANGLE_MODE, ANGLE_UNIT, ANSWER, APPEND_ONE, APPEND_ZERO, ARCCOS, ARCOSH,
    ARCSIN, ARCTAN, ARROW, ARSINH, ARTANH, ASSIGN, AUTHOR, AUTHORIZATION, AUTHOR_INDEX, BACKSPACE, BASE, BASE_BIN,
    BASE_DEC, BASE_HEX, BASE_OCT, BASIC_VARIANT, BINARY_FORM, BINARY_OPS, BITWISE_AND, BITWISE_CTRL_H,
    BITWISE_CTRL_L, BITWISE_CTRL_U, BITWISE_H, BITWISE_L, BITWISE_NAND, BITWISE_NOR, BITWISE_NOT, BITWISE_OR,
    BITWISE_U, BITWISE_XNOR, BITWISE_XOR, BLANK, BLOCK_LIST, BODY, BOUNDED, BRACE_GROUP, CALL, CEILING, CLEAR,
    CLEAR_ALL, CLOSED_FUNCTION, CLOSE_PAREN, COMBINE, COMBINED_COMPARISON, COMBINED_OPERATOR, COMBINED_RELATION,
    COMMA, COMPLEMENT_JOIN, CONCAT, CONDITION, CONSTANT, CONSTANTS, CONSTANT_REFERENCE, CONSTANT_SYMBOL,
    CONSTANT_SYMBOL_ALT, CONVERSIONS, COPY, COS, COSH, CTRL_ALT_B, CTRL_ALT_D, CTRL_ALT_E, CTRL_ALT_H, CTRL_ALT_L,
    CTRL_ALT_M, CTRL_ALT_O, CTRL_C, CTRL_D, CTRL_DELETE, CTRL_E, CTRL_F, CTRL_G, CTRL_I, CTRL_M, CTRL_R, CTRL_S,
    CTRL_SHIFT_C, CTRL_SHIFT_S, CTRL_SHIFT_T, CTRL_T, CTRL_W, CUBE, CUBE_ROOT, CURSOR, CURSOR_DOWN, CURSOR_END,
    CURSOR_HOME, CURSOR_LEFT, CURSOR_RIGHT, CURSOR_UP, CUT, CYCLE_ANGLE, CYCLIC, DECIMALS, DECIMAL_POINT,
    DECIMAL_SEPARATOR, DEFAULT, DEFERRED, DEGREE, DEGREES, DEGREE_SIGN, DELETE, DERIVATIVE, DETAIL_PRIMARY,
    DETAIL_SECONDARY, DETAIL_TERTIARY, DETERMINANT, DIFFERENTIAL, DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4,
    DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9, DIGIT_A, DIGIT_B, DIGIT_C, DIGIT_D, DIGIT_E, DIGIT_F, DISABLED,
    DISMISS, DIVIDE, DIV_FUNCTION, DOUBLE_ZERO, END, ENTER, EQUAL, EQUALS, EQUALS_SIGN, EQUATION, EULER, EVALUATE,
    EVALUATE_REPEAT, EVEN_ONLY, EXCLUDED, EXCLUDED_OP, EXP, EXPONENT, EXPONENTIATION, EXTENDED_FUNCTION,
    EXTENDED_VARIANT, E_POWER, FACTORIAL, FIRST_ONLY, FLOOR, FORMAT_AUTO, FORMAT_ENGINEERING, FORMAT_FIXED,
    FORMAT_ROUNDED, FORMAT_SCIENTIFIC, FORWARD, FRACTION, FULL_CALL, FUNCTION, FUNCTIONS, FUNCTION_CALL,
    FUNCTION_CTRL_L, FUNCTION_L, GAP, GRADIANS, GREATER, GREATER_OR_EQUAL, GROUP, HEAD_ONLY, HELP, HEX_A, HEX_B,
    HEX_C, HEX_D, HEX_E, HEX_F, HIDDEN, HISTORY, HISTORY_TOGGLE, IDENTIFIER, IMAGINARY, IMEI_INDEX, IMPLICIT,
    IMPLICIT_MULTIPLY, INDEXED_FUNCTION, INFINITY, INSERT_CONSTANT, INSERT_DECIMAL, INSERT_FUNCTION,
    INSERT_HISTORY, INSERT_LIST, INSERT_MEMORY, INSERT_OPERATOR, INSERT_ROOT, INSERT_SPACE, INSERT_SYMBOL,
    INSERT_UNIT, INSERT_VALUE, INTEGRAL, INVERSE, IP_ADDRESS, KEYBOARD, KEY_A, KEY_B, KEY_C, KEY_CHOICE, KEY_C_ALT,
    KEY_D, KEY_DIV2, KEY_E, KEY_F, KEY_G, KEY_G_ALT, KEY_H, KEY_I, KEY_IMAGE_H, KEY_IMAGE_L, KEY_J, KEY_K, KEY_L,
    KEY_M, KEY_N, KEY_O, KEY_Q, KEY_Q_ALT, KEY_R, KEY_S, KEY_X, KEY_Y, KEY_Z, LAMBERT_W, LANGUAGE, LANGUAGE_INDEX,
    LEADING_ONLY, LESS, LESS_OR_EQUAL, LIMIT, LIMIT_BLOCK, LIMIT_BODY, LOCKED, LOG, LOG10, LOGS, LOG_BASE,
    LONG_FORM, MARKED_POSTFIX, MEMORY, MENU, MIXED_FRACTION, MODE, MODE_SWITCH, MULTIPLY, MULTI_ARG_CALL,
    MUTE_INDEX, NEGATE, NEGATION, NEUTRAL, NONE, NTH_ROOT, NUMBER_FORMAT, ONE_ARG_CALL, OPEN_PAREN, OPERATOR,
    OPERATORS, OPERATOR_FLAGS, ORDERED, OVERLINE, PADDED_FUNCTION, PARAMETERIZED_CALL, PAREN_GROUP, PARITY, PASTE,
    PERCENT, PERIOD_MARK, PLAIN, PLAIN_ALT_FORM, PLAIN_CALL, PLAIN_EXTRA_FORM, PLAIN_FORM, POWER,
    PREFILLED_FUNCTION, PREFIXED, PREFIX_OPS, PREPEND_ONE, PREPEND_ZERO, PRIMARY, PRODUCT, PROPERTY, QUERY,
    RADIANS, RANGE_OP, REDO, RELATIONAL, REPEAT_MARK, REQUIRED_FLAG, RESET, RESET_VIEW, ROOT, ROOT_INDEX, ROUNDING,
    SECOND_OFF, SECOND_ONLY, SECRET_NEXT, SECRET_SAVE, SECRET_SHARE, SECRET_START, SELECT_ALL, SEPARATED,
    SEPARATOR, SETTINGS, SHARE, SHIFT, SHORT_FORM, SHOW_DISPLAY, SHOW_INFO, SHOW_INPUT, SIGNED_POSTFIX,
    SIMPLE_CALL, SIN, SINH, SKIP_THIRD, SOLVE, SOUND, SPACE, SQRT, SQUARE, SUBSCRIPT, SUBTRACT, SUM,
    SWAP, TAG_ALT_FORM, TAG_EXTRA_FORM, TAG_FORM, TAG_ONLY, TAN, TANH, TEN_POWER, TERNARY, TERNARY_CONSTANT, THEME,
    TO_DEGREES, TO_GRADIANS, TO_RADIANS, TRANSPOSE, TRIPLE_ZERO, UNARY_FORM, UNCONVERTED, UNDO, UNEVALUATED,
    UNINDEXED_FUNCTION, UNIT, UNITS, UNIT_OPERATOR, UNRESOLVED, USER_FUNCTION, VALIDATION, VARIABLE, VARIABLES,
    WIFI, WRAP, WRAPPER,
    // operations of the numeric evaluator (NodeType)
    // (ACOS, ASIN, ATAN, their hyperbolic forms, IMAGINARY_UNIT, POW10, PLUS, MINUS, TIMES, POW and SQUARE_ROOT
    // are other names of kinds above: see the companion)
    ACOT, DEG_TO_GRAD, DEG_TO_RAD, GRAD_TO_DEG, GRAD_TO_RAD, MOD, RAD_TO_DEG, RAD_TO_GRAD, RECIPROCAL, SIGN,
    // operators a simplified chain ends with (Operator)
    Primary, Secondary,
    // short names that callers use as constants (G, L, Ya, YA, YC and uA are the commands of main-menu actions)
    G, L, YA, YC, Ya, uA,
    A, AC, Aa, Ab, Ac, B, BB, BC, Ba, Bc, C, CA, CB, CR, Ca, Cb, D, DA, Da, Db, E, EB, F, FA, FB, FC, Fc, GA, GC,
    Ga, Gd, H, HB, HC, Ha, Hb, HiPER, Highlighted, I, IA, IB, Ia, Ib, Id, J, JA, JB, JC, Ja, Jd, KA, KB, KC, Ka,
    Kc, LA, LB, LC, LN, La, Lb, Lc, Ld, M, MB, MC, Mb, N, NB, NC, Na, Nc, None, Normal, O, OA, Ob, Oc, Od,
    Operator, P, PA, PB, PC, PI, Pb, Pc, Pd, Q, QC, Qa, Qb, Qc, Qd, R, Ra, Rb, Rc, Rd, SA, SB, Sa, Sb, Sc, Sd, T,
    TB, TC, Ta, Tc, U, UB, Ua, Uc, V, VA, VC, Va, Vb, Vc, W, WB, WC, Wa, Wb, Wc, WhileInSettings, X, XA, XB, Xb,
    Xc, Yb, Yc, Z, ZB, ZC, Za, Zb, a, aA, aB, aa, ab, b, bA, ba, bc, bd, c, cA, cB, cC, ca, cc, d, dA, dB, dC, db,
    dd, e, eB, eb, ec, ed, f, fB, fC, fa, fc, fd, g, gB, gC, ga, gb, gc, h, hA, ha, hb, hc, i, iB, iC, ia, ib, ic,
    j, jb, jc, kA, kB, kC, ka, kd, l, lA, lB, lC, la, lb, lc, ld, m, mB, ma, matrix, mb, md, n, nA, nC, na, nd, o,
    oA, oa, ob, oc, p, pA, pB, pC, pa, pb, pd, primary, q, qa, qd, r, rB, ra, rc, s, sA, sC, sa, sc, sd, t, tB, tC,
    ta, tc_2, uC, ua, v, vA, vC, va, vb, vc, w, wA, wB, wa, wb, x, xB, xb_2, xc, y, yA, yB, ya, yc, z, zA, zB, za,
    zc;

    /** Text forms of the kind (a String or an Array of Strings; the first is the one written), or null. */
    @get:JvmName("symbolsValue")
    val symbols: Any?
        get() = info().symbols

    /** The names of the kind, as the input check and the symbol lookup read them. */
    @get:JvmName("nameValue")
    val value: Any?
        get() = info().symbols

    fun getValue(): Any? = info().symbols

    fun getSymbols(): Any? = info().symbols

    /** Forms that stand for the kind as a root index, or null. */
    fun getTags(): Any? = null

    /** The character a digit key types. */
    val symbol: Char
        get() = info().digit

    /** Whether a style kind differs from the default one. */
    val isSet: Boolean
        get() = this != DEFAULT && this != NONE

    /** Binding strength: a larger value binds tighter. */
    @get:JvmName("precedenceValue")
    val precedence: Int
        get() = info().precedence

    val priority: Int
        get() = info().precedence

    fun precedence(): Int = info().precedence

    /** The binding strength of an operator, null for a kind that is not one. */
    fun getPrecedence(): Int? = if (info().token == null || info().token == TokenKind.FUNCTION) null else info().precedence

    val minOperands: Int
        get() = info().minOperands

    val maxOperands: Int
        get() = info().maxOperands

    fun getMinArgs(): Int = info().minOperands

    fun getMaxArgs(): Int = info().maxOperands

    /** Where a one-operand operator stands, null for the others. */
    val arity: ArityKind?
        get() = info().arity

    /** How the parser groups the kind. */
    fun getGroup(): TokenKind? = info().token

    /** How the calculator controller handles the key. */
    @get:JvmName("keyGroup")
    val group: KeyGroup
        get() = info().keyGroup

    /** Width class of the kind as a report field. */
    val category: ContentType2?
        get() = null

    fun getArgumentMode(): ParseMode? = null

    /** A function whose missing arguments are filled with empty places. */
    fun padsMissingArgs(): Boolean = info().minOperands < info().maxOperands

    /** A function that gets an empty place for each argument left out at the end. */
    fun hasTrailingEmpty(): Boolean = padsMissingArgs()

    /** A function whose argument in parentheses takes no exponent of its own. */
    fun isAtomic(): Boolean = info().token != TokenKind.FUNCTION

    /** A function whose arguments stand inside its own brackets. */
    fun isEnclosing(): Boolean = info().token == TokenKind.FUNCTION && info().symbolText().endsWith("(")

    /** Index of the first child that is an argument of an enclosing function. */
    fun minChildIndex(): Int = 0

    /** A command that may run while the calculator is paused. */
    fun worksWhilePaused(): Boolean = info().keyGroup == KeyGroup.COMMAND

    /** A command after which the display is not refreshed. */
    fun isSilent(): Boolean = false

    /** The operator a kind stands for in a node test. */
    fun code(): ActionType2 = if (this == EXPONENTIATION) POWER else this

    fun operator(): ActionType2 = code()

    /** Members of a group kind (OPERATORS, BINARY_OPS, PREFIX_OPS, OPERATOR_FLAGS, ORDERED); empty for others. */
    fun members(): Set<ActionType2> = groupMembers(this)

    fun list(): List<ActionType2> = members().toList()

    fun getOperators(): Array<ActionType2> = members().toTypedArray()

    operator fun contains(type: ActionType2?): Boolean = type != null && type in members()

    private fun info(): KindInfo = table[this] ?: KindInfo.NONE

    /** What the parser, the renderer and the controller know of one kind. */
    private class KindInfo(
        val symbols: Any? = null,
        val precedence: Int = 0,
        val minOperands: Int = 0,
        val maxOperands: Int = 0,
        val token: TokenKind? = null,
        val arity: ArityKind? = null,
        val keyGroup: KeyGroup = KeyGroup.SPECIAL,
        val digit: Char = '\u0000'
    ) {
        fun symbolText(): String = when (val s = symbols) {
            is String -> s
            is Array<*> -> s.firstOrNull() as String? ?: ""
            else -> ""
        }

        companion object {
            val NONE = KindInfo()
        }
    }

    companion object {
        private val table: Map<ActionType2, KindInfo> by lazy { buildTable() }

        private val binaryOperators: Set<ActionType2> by lazy {
            setOf(ADD, PLUS, SUBTRACT, MINUS, MULTIPLY, TIMES, IMPLICIT_MULTIPLY, DIVIDE, POWER, POW)
        }

        private val prefixOperators: Set<ActionType2> by lazy { setOf(NEGATE, NEGATION, BITWISE_NOT) }

        private val functions: Set<ActionType2> by lazy {
            setOf(
                SIN, COS, TAN, ARCSIN, ARCCOS, ARCTAN, SINH, COSH, TANH, ARSINH, ARCOSH, ARTANH,
                LN, LOG, LOG10, LOG_BASE, EXP, ABS, SQRT, SQUARE_ROOT, CUBE_ROOT, NTH_ROOT, ROOT, FLOOR, CEILING,
                DETERMINANT, TRANSPOSE, LAMBERT_W
            )
        }

        private val angleFunctions: Set<ActionType2> by lazy { setOf(SIN, COS, TAN, ARCSIN, ARCCOS, ARCTAN) }

        private val calculus: Set<ActionType2> by lazy { setOf(DERIVATIVE, DIFFERENTIAL, INTEGRAL, LIMIT, SUM, PRODUCT) }

        private val inverses: Map<ActionType2, ActionType2> by lazy {
            mapOf(
                SIN to ARCSIN, COS to ARCCOS, TAN to ARCTAN, SINH to ARSINH, COSH to ARCOSH, TANH to ARTANH,
                ARCSIN to SIN, ARCCOS to COS, ARCTAN to TAN, ARSINH to SINH, ARCOSH to COSH, ARTANH to TANH,
                LN to EXP, EXP to LN
            )
        }

        private fun groupMembers(group: ActionType2): Set<ActionType2> = when (group) {
            OPERATORS, BINARY_OPS -> binaryOperators
            PREFIX_OPS -> prefixOperators
            OPERATOR_FLAGS -> functions
            ORDERED -> angleFunctions
            else -> emptySet()
        }

        private fun buildTable(): Map<ActionType2, KindInfo> {
            val t = HashMap<ActionType2, KindInfo>()
            fun binary(symbols: Any, precedence: Int, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, precedence, 2, 2, TokenKind.BINARY, null, KeyGroup.FUNCTION)
            }
            fun relation(symbols: Any, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, 1, 2, 2, TokenKind.INFIX, null, KeyGroup.FUNCTION)
            }
            fun postfix(symbols: Any, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, 7, 1, 1, TokenKind.POSTFIX, ArityKind.POSTFIX, KeyGroup.FUNCTION)
            }
            fun prefix(symbols: Any, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, 5, 1, 1, TokenKind.OPERATOR, ArityKind.PREFIX, KeyGroup.EDIT)
            }
            fun function(symbols: Any, minOperands: Int, maxOperands: Int, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, 8, minOperands, maxOperands, TokenKind.FUNCTION, null, KeyGroup.FUNCTION)
            }
            fun constant(symbols: Any, vararg kinds: ActionType2) {
                for (k in kinds) t[k] = KindInfo(symbols, 9, 0, 0, null, null, KeyGroup.FUNCTION)
            }
            binary("+", 2, ADD, PLUS)
            binary(arrayOf("-", "\u2212"), 2, SUBTRACT, MINUS)
            binary(arrayOf("*", "\u00d7", "\u00b7"), 3, MULTIPLY, TIMES)
            for (k in listOf(IMPLICIT_MULTIPLY, IMPLICIT)) {
                t[k] = KindInfo(null, 4, 2, 2, TokenKind.BINARY, null, KeyGroup.FUNCTION)
            }
            binary(arrayOf("/", "\u00f7"), 3, DIVIDE)
            binary("^", 6, POWER, POW, EXPONENTIATION)
            // and, or, exclusive or bind below + and -, as on programmer calculators
            binary("AND", 1, BITWISE_AND)
            binary("OR", 1, BITWISE_OR)
            binary("XOR", 1, BITWISE_XOR)
            t[FRACTION] = KindInfo(null, 5, 2, 2, null, null, KeyGroup.FUNCTION)
            relation("=", EQUAL, EQUALS_SIGN)
            relation("<", LESS)
            relation(">", GREATER)
            relation(arrayOf("<=", "\u2264"), LESS_OR_EQUAL, COMBINED_COMPARISON)
            relation(arrayOf(">=", "\u2265"), GREATER_OR_EQUAL, COMBINED_RELATION)
            postfix("!", FACTORIAL)
            postfix("%", PERCENT)
            postfix("\u00b2", SQUARE)
            postfix("\u00b3", CUBE)
            postfix("\u00b0", DEGREE_SIGN)
            prefix(arrayOf("-", "\u2212"), NEGATE, NEGATION)
            prefix("~", BITWISE_NOT)
            function("sin(", 1, 1, SIN)
            function("cos(", 1, 1, COS)
            function("tan(", 1, 1, TAN)
            function("asin(", 1, 1, ARCSIN)
            function("acos(", 1, 1, ARCCOS)
            function("atan(", 1, 1, ARCTAN)
            function("sinh(", 1, 1, SINH)
            function("cosh(", 1, 1, COSH)
            function("tanh(", 1, 1, TANH)
            function("asinh(", 1, 1, ARSINH)
            function("acosh(", 1, 1, ARCOSH)
            function("atanh(", 1, 1, ARTANH)
            function("ln(", 1, 1, LN)
            function("log(", 1, 1, LOG, LOG10)
            function("log(", 2, 2, LOG_BASE)
            function("exp(", 1, 1, EXP)
            function("abs(", 1, 1, ABS)
            function(arrayOf("sqrt(", "\u221a("), 1, 1, SQRT, SQUARE_ROOT)
            function("cbrt(", 1, 1, CUBE_ROOT)
            function("root(", 2, 2, NTH_ROOT, ROOT)
            function("floor(", 1, 1, FLOOR)
            function("ceil(", 1, 1, CEILING)
            function("det(", 1, 1, DETERMINANT)
            function("transpose(", 1, 1, TRANSPOSE)
            function("W(", 1, 1, LAMBERT_W)
            constant(arrayOf("\u03c0", "pi"), PI)
            constant("e", EULER)
            constant("\u221e", INFINITY)
            constant("i", IMAGINARY)
            t[OPEN_PAREN] = KindInfo("(", 0, 0, 0, null, null, KeyGroup.EDIT)
            t[CLOSE_PAREN] = KindInfo(")", 0, 0, 0, null, null, KeyGroup.EDIT)
            t[COMMA] = KindInfo(",", 0, 0, 0, null, null, KeyGroup.EDIT)
            for (k in listOf(DECIMAL_POINT, DOUBLE_ZERO, TRIPLE_ZERO, EXPONENT, REPEAT_MARK, SEPARATOR)) {
                t[k] = KindInfo(null, 0, 0, 0, null, null, KeyGroup.EDIT)
            }
            t[NEGATE] = KindInfo(arrayOf("-", "\u2212"), 5, 1, 1, TokenKind.OPERATOR, ArityKind.PREFIX, KeyGroup.EDIT)
            val digits = listOf(DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9,
                DIGIT_A, DIGIT_B, DIGIT_C, DIGIT_D, DIGIT_E, DIGIT_F)
            for ((i, k) in digits.withIndex()) {
                val c = Character.forDigit(i, 16).uppercaseChar()
                t[k] = KindInfo(c.toString(), 0, 0, 0, TokenKind.NUMBER, null, KeyGroup.DIGIT, c)
            }
            val hex = listOf(HEX_A, HEX_B, HEX_C, HEX_D, HEX_E, HEX_F)
            for ((i, k) in hex.withIndex()) {
                val c = 'A' + i
                t[k] = KindInfo(c.toString(), 0, 0, 0, TokenKind.NUMBER, null, KeyGroup.DIGIT, c)
            }
            for (k in listOf(BACKSPACE, CLEAR_ALL, COPY, CYCLE_ANGLE, DEGREES, DELETE, DISMISS, END, EVALUATE,
                EVALUATE_REPEAT, FORMAT_AUTO, FORMAT_ENGINEERING, FORMAT_FIXED, FORMAT_ROUNDED, FORMAT_SCIENTIFIC,
                GRADIANS, HELP, HISTORY, HISTORY_TOGGLE, PASTE, RADIANS, RESET, RESET_VIEW, SECOND_OFF, SETTINGS,
                SHARE, SHOW_DISPLAY, SHOW_INFO, SHOW_INPUT, SWAP)) {
                t[k] = KindInfo(null, 0, 0, 0, null, null, KeyGroup.COMMAND)
            }
            for (k in listOf(ANGLE_CONVERT, TO_DEGREES, TO_GRADIANS, TO_RADIANS)) {
                t[k] = KindInfo(null, 7, 1, 1, TokenKind.POSTFIX, ArityKind.POSTFIX, KeyGroup.FUNCTION)
            }
            return t
        }

        // Names under which the numeric evaluator reaches the kinds the parser makes
        @JvmField val ACOS = ARCCOS
        @JvmField val ACOSH = ARCOSH
        @JvmField val ASIN = ARCSIN
        @JvmField val ASINH = ARSINH
        @JvmField val ATAN = ARCTAN
        @JvmField val ATANH = ARTANH
        @JvmField val IMAGINARY_UNIT = IMAGINARY
        @JvmField val POW10 = TEN_POWER

        // Other names of the arithmetic kinds: the keys, the parsers and the evaluators meet on one kind
        @JvmField val PLUS = ADD
        @JvmField val MINUS = SUBTRACT
        @JvmField val TIMES = MULTIPLY
        @JvmField val POW = POWER
        @JvmField val SQUARE_ROOT = SQRT

        /** Every kind, for the name lookups of the parser and the input check. */
        @JvmStatic
        fun getAll(): Array<ActionType2> = values()

        /** Function kinds (sin, ln, abs ...). */
        @JvmStatic
        fun functionTypes(): Set<ActionType2> = functions

        /** Functions whose argument is an angle or which give one. */
        @JvmStatic
        fun getValues(): Set<ActionType2> = angleFunctions

        /** Operators between the terms of a sum or of a relation. */
        @JvmStatic
        fun separators(): Set<ActionType2> =
            setOf(ADD, PLUS, SUBTRACT, MINUS, EQUAL, EQUALS_SIGN, LESS, GREATER, LESS_OR_EQUAL, GREATER_OR_EQUAL)

        /** Calculus operators (derivative, integral, limit, sum, product). */
        @JvmStatic
        fun derivableTypes(): Set<ActionType2> = calculus

        @JvmStatic
        fun excludedTypes(): Set<ActionType2> = calculus

        /** Operators that only mark an empty operand. */
        @JvmStatic
        fun ignoredFlags(): Set<ActionType2> = setOf(BLANK, GAP)

        /** Functions that have an inverse function (written with the exponent -1). */
        @JvmStatic
        fun invertibleFlags(): Set<ActionType2> = inverses.keys

        @JvmStatic
        fun inverseOf(type: ActionType2): ActionType2 = inverses[type] ?: type

        @JvmStatic
        fun primaryGroup(): Array<ActionType2> = arrayOf(B, qd, GC, H, Ld, iC, KC, wB, oA, Ua, X, rB)

        @JvmStatic
        fun secondaryGroup(): Array<ActionType2> = arrayOf(Qa, Vb, ta, ob, pB, x, tc_2, ic, Xb, LB, Ta, QC)

        @JvmStatic
        fun tertiaryGroup(): Array<ActionType2> = arrayOf(yA, p, rc, aa)

        @JvmStatic
        fun extraGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun lastGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun middleGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun altGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun altTwoGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun altThreeGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun altFourGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        fun altFiveGroup(): Array<ActionType2> = emptyArray()

        @JvmStatic
        @Throws(IOException::class)
        fun writeState(flag: ActionType2?, out: ObjectOutputStream) {
            out.writeBoolean(flag != null)
            if (flag != null) out.writeUTF(flag.name)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readState(input: ObjectInputStream, version: Version?): ActionType2? =
            if (input.readBoolean()) valueOf(input.readUTF()) else null
    }
}
