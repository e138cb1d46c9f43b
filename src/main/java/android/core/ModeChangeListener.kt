package android.core

/** A mode option of the mode dialog changed: the dialog updates which options are allowed. */
class ModeChangeListener(private val dialog: ModeSelectionDialog) : ValueChangeCallback() {
    override fun onValueChanged(view: CheckableItemView, checked: Boolean) {
        dialog.updateRadioStates()
    }
}
