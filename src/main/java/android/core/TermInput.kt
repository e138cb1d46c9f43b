package android.core

/** A solution term of an equation solver: a value ([getFirst]) and the condition it holds under ([getSecond]). */
class TermInput(private val first: Node, private val second: Node) {

    /** The value. */
    fun getFirst(): Node = first

    /** The condition. */
    fun getSecond(): Node = second

    /** Does the value hold without a condition (is it the boolean true), so the condition alone stands for the term? */
    fun isSecondDefined(): Boolean = CellRules.isAnyValue(first)

    override fun equals(other: Any?): Boolean =
        other is TermInput && first.tryMerge(other.first, Comparison.EXACT) && second.tryMerge(other.second, Comparison.EXACT)

    override fun hashCode(): Int = first.hashCode() * 31 + second.hashCode()

    override fun toString(): String = "$first | $second"
}
