/*
 * Shows one conversion of the host activity's current value and titles the action bar after it.
 * Position 0 selects a general title, and any other position selects the input item at position −
 * 1. On every resume the current node is converted with the session's display mode and written to
 * the attached TextIconView. If the conversion throws a CalcException, the error text is shown
 * instead. A tap on the result opens the value editor with the prepared current node. Only one
 * editor is started while one is already active.
 */
package android.core

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.syredex.AlternativeActivity
import app.syredex.view.conversions.ConversionsActivity
import app.syredex.view.valueEdit.ValueEditActivity

open class ConversionFragment : Fragment() {
    @JvmField
    var position = 0
    @JvmField
    var listener: TextIconView? = null

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the position stays 0, which selects the general title and no input
        // item.
        if (getArguments() != null) {
            position = requireArguments().getInt("")
        }
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val a = getActivity() as ConversionsActivity?
        val ab = a!!.getSupportActionBar()
        ab!!.setTitle(buildTitle())
        // No view is created here, so the fragment's visible output goes only through the attached
        // listener and the action bar title.
        return null
    }

    @Override
    override fun onResume() {
        super.onResume()
        refreshResult()
    }

    fun buildTitle(): String {
        // Position 0 never calls getItem, because position − 1 would be −1.
        var title = if (position == 0) Messages.getMessage(ConversionStrings.decode("")) else Messages.getMessage(getItem().getId())
        val a = getActivity() as ConversionsActivity?
        title = "${a!!.getTitle()}" + "" + title
        return title
    }

    fun setListener(listener: TextIconView?) {
        this.listener = listener
    }

    fun getListener(): TextIconView? {
        return listener
    }

    fun getPosition(): Int {
        return position
    }

    // Opens the value editor with the current node, unless it is already shown
    private fun openValueEdit() {
        // This guard prevents a second editor from opening on a repeated tap while one is already
        // shown.
        if (AlternativeActivity.isActive(ValueEditActivity::class.java)) return
        // The shared counter counts every editor actually started, across all instances.
        openCount++
        val a = getHostActivity()
        val ctrl = SessionController.getInstance()
        val value = a.getCurrentNode()
        val eval = Evaluator(ctrl!!)
        val editValue = eval.prepareNode(value!!)
        val intent = Intent(a, ValueEditActivity::class.java)
        intent.putExtra("", editValue)
        // The result comes back to the host activity under request code 1, not to this fragment.
        a.startActivityForResult(intent, 1)
    }

    fun convertValue(value: TreeNode?, mode: Policy?): TreeNode? {
        val ctrl = SessionController.getInstance()
        val eval = Evaluator(ctrl!!)
        eval.setPolicy(mode)
        return eval.convertNode(value!!)
    }

    fun getHostActivity(): ConversionsActivity {
        return activity as ConversionsActivity
    }

    open fun getItem(): NamedItem {
        return Inputs.getItemList().get(position - 1) as NamedItem
    }

    open fun refreshResult() {
        val a = getHostActivity()
        // Without an attached listener there is nowhere to show the result, so no conversion is
        // done.
        if (listener != null) {
            try {
                val ctrl = SessionController.getInstance()
                val value = a.getCurrentNode()
                var result = convertValue(value, ctrl!!.getDisplayMode())
                listener!!.setData(result, false)
            } catch (e: CalcException) {
                // A failed conversion replaces the result with the error's text rather than
                // leaving the previous value.
                listener!!.setText(e.error.getText(), false)
            }
        }
    }

    companion object {
        var openCount = 0

        /** Opens the value editor of [fragment] (a tap on its result). */
        @JvmStatic
        fun editValue(fragment: ConversionFragment) = fragment.openValueEdit()
    }
}
