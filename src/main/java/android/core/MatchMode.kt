package android.core

/** How a node is matched against a value: as written ([EXACT]) or by numeric value ([VALUE]). */
enum class MatchMode {
    EXACT,
    VALUE;

    /** The node comparison this match uses. */
    fun comparison(): Comparison = if (this == EXACT) Comparison.EXACT else Comparison.NUMERIC
}

/** Whether this node matches [other] in the way [mode] says. */
fun Node.isEqualTo(other: Node, mode: MatchMode): Boolean = isEquivalent(other, mode.comparison())

/** Whether this node matches [other] in the way [mode] says. */
fun Node.matches(other: Node, mode: MatchMode): Boolean = isEquivalent(other, mode.comparison())

/** Whether this node equals [other] under the comparison [mode]. */
fun Node.equalsNode(other: Node, mode: Comparison): Boolean = isEquivalent(other, mode)
