package android.core

/** Lookup of the function names the parser knows. */
object FunctionRegistry {
    /** Whether [symbol] is a registered name. */
    @JvmStatic
    fun isKnown(symbol: String?): Boolean {
        return symbol != null && NameRegistry.getNames().contains(symbol)
    }
}
