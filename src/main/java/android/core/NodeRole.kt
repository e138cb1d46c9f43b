package android.core

/** Role of a node type; groups the function types for suggestions. */
enum class NodeRole {
    FUNCTION,
    GROUPING,
    VARIABLE;

    companion object {
        /** The types of power operations. */
        @JvmStatic
        fun powerTypes(): Set<ActionType2> {
            return setOf(ActionType2.POW, ActionType2.POWER)
        }

        /** The types of root operations. */
        @JvmStatic
        fun rootTypes(): Set<ActionType2> {
            return setOf(ActionType2.SQRT, ActionType2.ROOT, ActionType2.NTH_ROOT, ActionType2.CUBE_ROOT)
        }
    }
}
