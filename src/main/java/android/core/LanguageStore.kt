package android.core

/** Holds the exam-mode key sets that [LanguageRegistry] loads once. */
object LanguageStore {
    private var entries: MutableList<FieldSpec>? = null

    @JvmStatic
    fun getEntries(): MutableList<FieldSpec>? = entries

    @JvmStatic
    fun setEntries(list: MutableList<FieldSpec>?) {
        entries = list
    }
}
