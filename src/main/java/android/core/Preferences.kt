package android.core

/** What the rating dialog asks of the app: whether it runs, and its edition. */
object Preferences {
    @JvmStatic
    fun isActive(): Boolean = AppHost.calculatorActivity != null

    @JvmStatic
    fun getMaxScientificValue(): Mode2 = AppState.format
}
