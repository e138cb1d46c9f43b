package android.core

/** An entry of a screen's result list as listed in the list menu. */
class ListEntry(private val name: String, private val hidden: Boolean = false, private val primary: Boolean = true) {
    fun name(): String = name
    fun isHidden(): Boolean = hidden
    fun isPrimary(): Boolean = primary
}
