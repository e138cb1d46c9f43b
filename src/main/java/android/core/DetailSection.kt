package android.core

/** A section of the result-detail screen that can be refreshed and shown. */
interface DetailSection {
    fun refresh()
    fun showIn()
    fun updateContent()
}
