package android.core

class ButtonRow(val title: String?, val position: Int, var hidden: Boolean, var checked: Boolean, var buttons: Array<ButtonSpec>) {

    var spanCount: Int = 0

    init {
        // One more than the highest column index used by any button
        for (button in buttons) {
            spanCount = Math.max(spanCount, button.column + 1)
        }
    }
}
