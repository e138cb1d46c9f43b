package android.core

/** The context the engine's helpers run in: gives the node rules ([Calculator]). */
class Context private constructor() {

    fun calculator(): Calculator {
        return CellRules
    }

    companion object {
        private val instance = Context()

        @JvmStatic
        fun current(): Context? {
            return instance
        }
    }
}
