package android.core

/** Values the engine substitutes for variables. */
class VariableSource {
    private val values: MutableMap<String, Node> = LinkedHashMap()

    fun setValue(name: String, value: Node) {
        values[name] = value
    }

    fun getValue(name: String): Node? {
        return values[name]
    }

    /** The names that have values. */
    fun getSupported(): List<String> {
        return ArrayList(values.keys)
    }

    fun removeValue(name: String) {
        values.remove(name)
    }
}
