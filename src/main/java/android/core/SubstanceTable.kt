package android.core

/** A named table of physical constants ([PropertyEntry] rows) in [PhysicalConstantsTable]. */
class SubstanceTable(val name: String) {

    /** The rows of the table, in order. */
    val entries: MutableList<PropertyEntry> = ArrayList()

    /** Appends a row. */
    fun addEntry(entry: PropertyEntry) {
        entries.add(entry)
    }

    companion object {
        /** Returns the hidden string as it is. */
        @JvmStatic
        fun decode(s: String): String = s
    }
}
