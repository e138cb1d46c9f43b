package android.core

/** A token found by the text parser ([ExpressionParser2]): its kind, text and end index. */
class Token(val owner: Any?) {

    private var kind: TokenKind = TokenKind.PLAIN

    private var text: String = ""

    private var end: Int = 0

    private var spaced: Boolean = false

    fun getKind(): TokenKind = kind

    fun setKind(value: TokenKind) {
        kind = value
    }

    fun getText(): String = text

    fun setText(value: String) {
        text = value
    }

    /** Index after the token in the parsed text. */
    fun getEnd(): Int = end

    fun setEnd(value: Int) {
        end = value
    }

    /** Was the token preceded by a space? */
    fun getSpaced(): Boolean = spaced

    fun setSpaced(value: Boolean) {
        spaced = value
    }

    override fun toString(): String = "$kind:$text@$end"
}
