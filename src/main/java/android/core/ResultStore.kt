package android.core

/** The results kept by the running session's model ([ResultListState]). */
class ResultStore(private val state: ResultListState) {
    fun getItems(): List<Node?>? = state.items

    companion object {
        /** The store of the running session, or null when its model keeps no results. */
        @JvmStatic
        fun getInstance(): ResultStore? {
            val model = SessionController.getInstance()?.getModelState() as? ResultListState ?: return null
            return ResultStore(model)
        }
    }
}
