package android.core

class SettingGroup(val title: String?, val position: Int, var hidden: Boolean, var checked: Boolean, var buttons: Array<ButtonSpec>) {

    var spanCount: Int = 0

    /** Whether the row's keys are drawn collapsed. */
    fun isHidden(): Boolean = hidden

    /** Whether the row is drawn as a toggle group. */
    fun isChecked(): Boolean = checked

    init {
        // One more than the highest column index used by any button
        for (button in buttons) {
            spanCount = Math.max(spanCount, button.column + 1)
        }
    }
}
