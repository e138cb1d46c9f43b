/*
 * Sets up a Builder with a fixed locale, rounding mode, no grouping and fixed widths. It can also
 * set a prefix taken from the label of a node's first child, and that child must be a symbol or a
 * placeholder.
 */
package android.core

class ExpressionFormatter {
    /**
     * Returns the label of a symbol node, or an empty string for a null or placeholder node. Any
     * other node throws CalcException, with code D when typeMatches is true and U otherwise.
     */
    fun extractString(rootCandidate: Node?, typeMatches: Boolean): String {
        if (rootCandidate != null) {
            val cellRules: CellRules = CellRules
            if (!cellRules.isSymbol(rootCandidate) && !cellRules.isPlaceholder(rootCandidate)) {
                throw CalcException(if (typeMatches) ErrorCode.D else ErrorCode.U)
            }
        }
        if (rootCandidate != null) {
            if (!CellRules.isPlaceholder(rootCandidate)) {
                return (rootCandidate as ContainerNode).getLabel()!!
            }
        }
        return ""
    }

    fun applyFormatting(builder: Builder, rootCandidate: Node, withPrefix: Boolean) {
        builder.setLocale(Locale2.l)
        builder.setRoundMode(RoundMode.l)
        builder.setGrouping(false)
        val patternWidth: PatternWidth = PatternWidth.c
        builder.setPatternWidth(patternWidth)
        builder.setSeparatorWidth(patternWidth)
        // rootCandidate must be a ContainerNode here or the cast throws. Its type being Flag.e is
        // what chooses the error code passed to extractString.
        if (withPrefix) {
            builder.setPrefix(
                extractString(
                    rootCandidate.getChildAt(0),
                    (rootCandidate as ContainerNode).getType() === Flag.e
                )
            )
        }
    }
}
