package android.core

/** Names registered for lookup by [NameMatcher] and [FunctionRegistry]. */
object NameRegistry {
    private val names: MutableList<String> = ArrayList()

    @JvmStatic
    fun getNames(): List<String> {
        return names
    }

    @JvmStatic
    fun register(name: String) {
        if (!names.contains(name)) {
            names.add(name)
        }
    }
}
