package android.core

/** Keeps the editor of the calculator screen in front, for the menus that act on it. */
object CalculatorEditor {
    @JvmField
    val registry = Registry()

    class Registry {
        private val lock = Any()
        private var current: Editor? = null

        fun lock(): Any = lock

        fun current(): Editor? = synchronized(lock) { current }

        fun register(editor: Editor?) {
            synchronized(lock) { current = editor }
        }
    }
}
