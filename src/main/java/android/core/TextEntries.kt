package android.core

/** Title and summary texts of the app's entries; their message keys were hidden and blanked. */
object TextEntries {
    /** The title and summary message keys of one entry. */
    class Entry(private val titleKey: String, private val summaryKey: String) {
        fun getTitleText(): String = Messages.getMessage(titleKey)

        fun getSummaryText(): String = Messages.getMessage(summaryKey)
    }

    @JvmField
    val constantDescriptor = Entry("", "")
}
