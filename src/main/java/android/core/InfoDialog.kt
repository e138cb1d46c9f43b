/*
 * Builds a dialog that shows a device report from DeviceReportBuilder in a padded, scrollable,
 * multi-line text view, and lets the user share that report. onCreateDialog logs an analytics
 * event, builds an AlertDialog on the calculator activity, and passes the dialog to DialogHelper2
 * once it is shown. The positive button only closes the dialog. The neutral button calls
 * shareText, which builds the report again, hands it to LinkHelper with a subject, and dismisses.
 * Both paths need a calculator activity to exist.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class InfoDialog : BaseDialogFragment() {

    /**
     * The shared text is a new getDeviceInfo call, not the text shown in the dialog, so the two
     * can differ if the report changes in between.
     */
    private fun shareText() {
        val ui = UiHelper.instance
        val activity = ui.getCalculatorActivity()!!
        val subject = Messages.getMessage(NamedEntryList.decode(""))
        val text = DeviceReportBuilder.getDeviceInfo()
        LinkHelper.openLinkOrToast(activity, subject, text)
        // Dismiss comes after the hand-off, so the dialog closes whether or not LinkHelper shows a
        // link or a toast.
        dismiss()
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.log(LineInfo.decode(""))
        val ui = UiHelper.instance
        val builder = AlertDialog.Builder(ui.getCalculatorActivity())
        // The builder on the line above takes the nullable activity, but this `!!` throws when
        // there is no calculator activity, before any view is built.
        val activity = ui.getCalculatorActivity()!!
        builder.setTitle(Messages.getMessage(NamedEntryList.decode("")))
        // 15dp is converted to pixels once and used as the padding on all four sides.
        val padding = ui.dpToPx(15f).toInt()
        val scrollview = ScrollView(activity)
        val layout = LinearLayout(activity)
        layout.setOrientation(LinearLayout.VERTICAL)
        layout.setPadding(padding, padding, padding, padding)
        val info = DeviceReportBuilder.getDeviceInfo()
        val tv = TextView(ui.getCalculatorActivity())
        tv.setText(info)
        // Turns off single-line mode so a long report wraps inside the scroll view and is not cut
        // off.
        tv.setSingleLine(false)
        layout.addView(tv)
        scrollview.addView(layout)
        builder.setView(scrollview)
        // A null listener is enough here: AlertDialog closes itself when one of its buttons is
        // pressed.
        builder.setPositiveButton(Messages.getMessage(LineInfo.decode("")), null);

        builder.setNeutralButton(Messages.getMessage(NamedEntryList.decode(""))) { dialog, id ->
            shareText()
        }
        val dialog = builder.create()
        // The listener runs on each show, so DialogHelper2 gets the dialog only after it is
        // actually on screen.
        dialog.setOnShowListener {
            DialogHelper2.instance.showDialogSafely(dialog)
        }
        return dialog
    }

    companion object {
        @JvmStatic
        var dialogCount: Int = 0
    }
}
