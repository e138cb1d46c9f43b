package android.core

/** Settings of an engine: the values it substitutes for variables. */
class Configuration {
    private val source = VariableSource()

    fun getSource(): VariableSource {
        return source
    }
}
