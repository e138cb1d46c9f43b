package android.core

/**
 * Click listener that forwards clicks to the owning [CheckableConfirmDialog].
 */
internal class ButtonClickListener2(private val owner: CheckableConfirmDialog) :
    android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        CheckableConfirmDialog.saveAndDismissFrom(owner)
    }
}
