package android.core

/** Kind of fault found while reading a signature or formula text. */
enum class ParseErrorKind {
    UNEXPECTED_CHARACTER,
    PARSE_FAILED,
    EMPTY_NAME,
    ENCODING_ERROR,
    RESERVED_NAME,
    UNTERMINATED_ARGUMENTS,
    TOO_MANY_ARGUMENTS,
    LINE_TOO_LONG,
    UNKNOWN_TYPE,
    BAD_ARGUMENT,
    OPERATOR_MISMATCH,
    b,
    e,
    HiPER,
    c,
    a,
    C,
    K,
    m,
    j,
    f,
    h,
    M;

    /** Key of the message pattern that tells of this fault. */
    fun getPattern(): String = name
}

// The factory functions callers reach on the exception's companion are those of [EventFactory]

fun SignatureParseException.Companion.create(type: ParseErrorKind, line: Int): SignatureParseException =
    EventFactory().create(type, line)

fun SignatureParseException.Companion.create(type: ParseErrorKind, line: Int, text: String?): SignatureParseException =
    EventFactory().create(type, line, text)

fun SignatureParseException.Companion.createException(type: ParseErrorKind, line: Int, text: String?): SignatureParseException =
    EventFactory().create(type, line, text)

fun SignatureParseException.Companion.createWrapped(type: ParseErrorKind, line: Int, extra: String?): SignatureParseException =
    EventFactory().createWithExtra(type, line, extra)

fun SignatureParseException.Companion.fromNameError(error: NameError, line: Int): SignatureParseException =
    EventFactory().createFromBlock(error, line)
