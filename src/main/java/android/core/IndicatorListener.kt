package android.core

/** Told when an indicator switch (graph/table) is flipped. */
interface IndicatorListener {
    /** [shown] is true when the switch turns the second view on. */
    fun onToggled(shown: Boolean)

    fun onIndicatorChanged(checked: Boolean) = onToggled(checked)
}
