package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

// Non-cancelable dialog that shows license details; the positive button and the
// Back key both exit the app.

class ExitDialogFragment : BaseDialogFragment() {

    // Exits the entire application
    private fun exitApp() {
        System.exit(1)
    }

    // Builds the content view of the dialog
    private fun buildContent(): View {
        val ctx = requireContext()
        val ma = LicenseChecker(ctx) // Manager to access license info

        val root = DialogUtils.createColumnLayout(activity)
        val act = activity
        val lp = AppHost.instance.dpToPx(15f).toInt()

        // Formatted license message
        val tl = TextView(act)
        tl.setTextAppearance(act, android.R.style.TextAppearance_Medium)
        val fileKey = ma.storedKey
        val mTitle = ma.licenseMessage
        tl.text = Localizer.format(mTitle, arrayOf(fileKey))
        tl.setPadding(0, lp, 0, 0)
        root.addView(tl)

        val tl1 = TextView(act)
        tl1.setTextAppearance(act, android.R.style.TextAppearance_Medium)
        tl1.text = Localizer.format(MessageStrings.decode(""), arrayOf())
        tl1.setPadding(0, lp, 0, 0)
        root.addView(tl1)

        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.log(LabelStrings.decode(""))

        val act = AppHost.instance.calculatorActivity
        val b = AlertDialog.Builder(act)

        b.setTitle(Localizer.format(MessageStrings.decode(""), arrayOf()))

        val c = LinearLayout(act)
        c.orientation = LinearLayout.VERTICAL

        val sv = ScrollView(act)
        sv.addView(buildContent())
        c.addView(sv)

        b.setView(c)

        b.setPositiveButton(Localizer.format(LabelStrings.decode(""), arrayOf()), null) // Click handler set on show

        val dlg = b.create()

        // Set the button behavior after showing to prevent auto-dismiss on click
        dlg.setOnShowListener { di ->
            val btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE)
            btn.setOnClickListener {
                exitApp()
            }
            DialogUtils.tintDialogBackground(dlg)
        }

        dlg.setCanceledOnTouchOutside(false) // Prevent dismissal on outside touch
        dlg.setCancelable(false) // Also prevent back button dismissal

        // Back key exits the app
        dlg.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitApp()
                true // Consume the event
            } else {
                false
            }
        }
        return dlg
    }

    companion object {
        /** Exits the entire application. */
        fun exitApp() {
            System.exit(1)
        }
    }
}
