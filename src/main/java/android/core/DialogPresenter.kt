/*
 * Shows a quick-tour dialog over the current activity, using the given view as its content. It
 * skips this while the calculator activity is in the background or loading, or when the activity
 * is finishing.
 */
package android.core

import android.app.Dialog
import app.syredex.CalculatorActivity

class DialogPresenter {
    fun showDialog(
        content: DialogContentView,
        dismiss: (() -> Unit)?
    ) {
        val activity = AppHost.instance.getCurrentActivity()!!
        if (activity is CalculatorActivity) {
            // Only show while the calculator activity is in the foreground and not loading
            if (!activity.isInForeground() || activity.isLoading()) return
        }
        if (!activity.isFinishing) {
            val dialog: Dialog = QuickTourDialog(activity, dismiss)

            dialog.setContentView(content)
            // The content gets its dialog before show() runs, so the link exists once it is
            // visible.
            content.setDialog(dialog)
            dialog.show()
        }
    }
}
