package android.core

/** The document of a conversion screen: the target of the conversion carries the shown value. */
class ConversionDocument : ResultDocument() {
    private val target = Target()

    fun target(): Target = target

    /** The converted-to side. */
    class Target {
        private var value: CalcResult? = null

        fun value(): CalcResult? = value

        fun setValue(result: CalcResult?) {
            value = result
        }
    }
}
