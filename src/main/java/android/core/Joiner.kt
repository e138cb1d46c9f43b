package android.core

/** Picks among the variables of an equation. */
class Joiner {
    companion object {
        /**
         * The variable an equation is solved for: `x` when present (and [preferX]), else the first
         * variable in alphabetical order.
         */
        @JvmStatic
        fun selectMainVariable(variables: List<String>, preferX: Boolean): String {
            if (preferX && variables.contains("x")) {
                return "x"
            }
            return variables.minOrNull() ?: ""
        }
    }
}
