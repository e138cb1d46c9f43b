/*
 * Fragment that shows either a ChoiceListView for picking a mode or a VariableListView, inside a
 * vertical LinearLayout wrapped by DetailSplitLayout. showVariables chooses which one, and the
 * current mode is handed to whichever view is built. refreshContent rebuilds the content on
 * creation and on every resume, and the mode and flag survive recreation through the saved-state
 * bundle.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

class CalculatorModeFragment : Fragment() {

    private var container: LinearLayout? = null
    private var modeView: ChoiceListView? = null
    private var variablesPanel: VariableListView? = null
    private var mode: ViewMode? = null
    private var showVariables = false
    private var locked = false

    fun setLocked(value: Boolean) {
        this.locked = value
    }

    fun setMode(mode: ViewMode?) {
        this.mode = mode
    }

    /**
     * The saved name goes through ViewMode.valueOf, which throws for a name that is not a
     * constant. The restored mode is pushed into views that already exist; the flag defaults to
     * false.
     */
    fun restoreState(savedInstanceState: Bundle) {
        val modeValue = savedInstanceState.getString("md.mode")
        if (modeValue != null) {
            val restored = ViewMode.valueOf(modeValue)
            mode = restored
            modeView?.selectionMode = restored
            variablesPanel?.mode = restored
        }
        showVariables = savedInstanceState.getBoolean("md.showVariables", false)
    }

    fun setShowVariables(value: Boolean) {
        showVariables = value
    }

    fun getVariablesPanel(): VariableListView? {
        return variablesPanel
    }

    /**
     * Does nothing until onCreateView has built the container. An attached variables panel is only
     * reloaded; otherwise the container's children are replaced by a new panel or by a new mode
     * list.
     */
    fun refreshContent() {
        val container = container ?: return
        if (showVariables) {
            val vp = variablesPanel
            if (vp != null && vp.parent === container) {
                vp.reload()
                return
            }

            val vp2 = VariableListView(requireActivity())
            variablesPanel = vp2
            vp2.mode = mode
            this.container!!.removeAllViews()
            this.container!!.addView(variablesPanel)
        } else {
            if (container.childCount > 0) {
                this.container!!.removeAllViews()
            }

            val mv = ChoiceListView(requireActivity())
            modeView = mv
            mv.selectionMode = mode
            this.container!!.addView(modeView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Analytics.instance.screen(StringCipher.decodeString(""))
        // Restoring first lets refreshContent below build its view with the saved mode.
        if (savedInstanceState != null) restoreState(savedInstanceState)
        val context = activity
        this.container = LinearLayout(context)
        this.container!!.setOrientation(LinearLayout.VERTICAL)
        dialogHelper.applyBackgroundColor(this.container!!)
        val padding = appHost.dpToPx(10f).toInt()
        this.container!!.setPadding(0, padding, 0, padding)
        refreshContent()
        return DetailSplitLayout(
            requireActivity(),
            this.container!!,
            false,
        )
    }

    override fun onResume() {
        super.onResume()
        refreshContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // mode is dereferenced with !!, so setMode or a restore must have run before state is
        // saved.
        outState.putString("md.mode", mode!!.name)
        outState.putBoolean("md.showVariables", showVariables)
    }
}
