/*
 * Builds an alert dialog about the current license and records that it was opened. The scrolling
 * body holds a non-clickable row with the license type's icon, title and description. Below it
 * come a header and the remaining license time. The positive button has no listener, so pressing
 * it just dismisses the dialog.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.syredex.CalculatorActivity

/**
 * Dialog zobrazující informace o platnosti etc.
 */
class ConversionInfoDialog : CalcDialogFragment() {
    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The analytics event is recorded each time the dialog is created, including re-creation
        // after a configuration change.
        Analytics.record(DialogStrings.decode(""))
        val uim: UiHelper = UiHelper
        val a: CalculatorActivity? = uim.getCalculatorActivity()
        val dbuilder: AlertDialog.Builder = AlertDialog.Builder(a)
        dbuilder.setTitle(Messages.getMessage(InfoDialogStrings.decode("")))
        val p: LinearLayout = LinearLayout(a)
        p.orientation = LinearLayout.VERTICAL
        // The content is wrapped in a ScrollView so long license text stays reachable on short
        // screens.
        val sv: ScrollView = ScrollView(a)
        sv.addView(buildContent())
        p.addView(sv)
        val buttons: LinearLayout = LinearLayout(a)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.weightSum = 2f
        p.addView(buttons)
        dbuilder.setView(p)
        dbuilder.setPositiveButton(Messages.getMessage(DialogStrings.decode("")), null)
        return dbuilder.create()!!
    }

    private fun buildContent(): View? {
        val col: ViewGroup = DialogUtils.createColumnLayout(activity)
        // The license row is added before the remaining-time header, which fixes their order in
        // the column.
        addInfoRow(col)
        addHeaderText(col)
        return col
    }

    private fun addHeaderText(p: ViewGroup) {
        val uim: UiHelper = UiHelper
        val a: CalculatorActivity = uim.getCalculatorActivity()!!
        DialogUtils.addHeaderText(p, DialogStrings.decode(""))
        val tv: TextView = TextView(a)
        tv.setTextAppearance(android.R.style.TextAppearance_Medium)
        // A null remaining time is passed to the message as an empty string instead of failing.
        val time: String = LicenseManager.remainingTimeText ?: ""
        tv.setText(Messages.getMessage(InfoDialogStrings.decode(""), time))
        p.addView(tv)
    }

    private fun addInfoRow(parent: ViewGroup) {
        val uim: UiHelper = UiHelper
        val a: CalculatorActivity = uim.getCalculatorActivity()!!
        DialogUtils.addHeaderText(parent, InfoDialogStrings.decode(""))
        // Each license row gets a 7 dp bottom margin to separate it from the text below.
        val margin: Int = uim.dpToPx(7f).toInt()
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, 0, margin)
        val type: LicenseType = LicenseManager.getLicense()!!
        val v: CheckableItemView = CheckableItemView(a)
        // The license type's position value is used as the icon resource.
        v.setIconResource(type.getPosition())
        val settigs = StartDialogTexts()
        v.setTitle(settigs.getStartDialogTitle(type))
        v.setNote(settigs.getStartDialogDescription(type))
        // The row only displays information, so it is made non-clickable.
        v.setClickable(false)
        parent.addView(v, lp)
    }
}
