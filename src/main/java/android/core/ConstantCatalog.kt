package android.core

/** The tables of physical constants under the name the constants picker uses. */
object ConstantCatalog {
    @JvmStatic
    val instance: PhysicalConstantsTable
        get() = PhysicalConstantsTable
}
