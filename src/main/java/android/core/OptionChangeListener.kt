package android.core

/** A layout option of the layout dialog changed: the dialog updates its summary. */
class OptionChangeListener(private val dialog: LayoutChoiceDialog) : ValueChangeCallback() {
    override fun onValueChanged(view: CheckableItemView, checked: Boolean) {
        dialog.updateSummary()
    }
}
