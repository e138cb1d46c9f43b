package android.core

import androidx.fragment.app.DialogFragment

import app.syredex.CalculatorActivity

/**
 * Shared base for dialog fragments.
 */
open class CalcDialogFragment : DialogFragment() {
    var config: SessionController? = null

    val configOrDefault get() = config ?: SessionController.getInstance()

    fun dismissSafely() {
        // dismissal is refused while the calculator activity is not ready
        val act = activity
        if (act is CalculatorActivity && !act.isReady()) {
            Analytics.instance.log(sw.HiPER(""))
            return
        }
        dismiss()
        Analytics.instance.log(xm.HiPER(""))
    }

    fun showSafely(tag: String?): Boolean {
        val act = activity ?: UiHelper.instance.currentActivity
        if (act is CalculatorActivity && (!act.isReady()
                    || act.isBusy())
        ) {
            return false
        }
        if (act!!.isFinishing) return false
        show(act.supportFragmentManager, tag)
        return true
    }

    /** Shows the dialog in the current activity under [tag]; false when it cannot be shown now. */
    fun show(tag: String?): Boolean = showSafely(tag)

    override fun onResume() {
        super.onResume()
        UiHelper.instance.setSystemUiFlags(activity!!.window)
    }
}
