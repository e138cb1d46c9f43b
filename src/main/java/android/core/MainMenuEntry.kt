package android.core

/** An entry of the generated main menu: its message key and its priority (its menu id is priority + 450). */
class MainMenuEntry(private val key: String, private val priority: Int, private val visibleByDefault: Boolean) {
    fun key(): String = key
    fun priority(): Int = priority
    fun isVisibleByDefault(): Boolean = visibleByDefault

    companion object {
        private val entries = ArrayList<MainMenuEntry>()

        /** Adds an entry; entries are listed in the order they were added. */
        @JvmStatic
        fun register(entry: MainMenuEntry) {
            entries.add(entry)
        }

        @JvmStatic
        fun all(): List<MainMenuEntry> = entries
    }
}
