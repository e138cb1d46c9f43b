/*
 * Builds a confirmation dialog for the command flag held in target, showing rendered command text
 * with cancel and confirm buttons. Confirming records the choice in AppSettings and then passes
 * target to config.onAction. target must be set before the dialog is shown or saved. It is also
 * written to the saved state, so a recreated fragment restores it.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

class NBaseCommandDialog : BaseDialogFragment() {

    var target: Flag? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // Throws if target is still null when state is saved; the enum name is stored so valueOf
        // can restore it.
        outState.putString(TARGET_NBASE_CMD, target!!.name)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Restore target (required since fragment may be recreated)
        if (savedInstanceState != null) {
            // Throws if the stored string is missing, and valueOf throws if the string is not a
            // Flag name.
            target = Flag.valueOf(savedInstanceState.getString(TARGET_NBASE_CMD)!!)
        }

        // Create dialog title
        val context = AppHost.hostContext!!
        val builder = AlertDialog.Builder(context)
        val padding = AppHost.dpToPx(15f).toInt()
        val title = StringFormatter.getMessage(TextKeys.placeholder(""))
        builder.setTitle(title)
        val scroll = ScrollView(context)
        val nameKey: String
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)

        // Flag.SA and every flag other than Flag.va take the name key from TextCipher, while
        // Flag.va takes it from TextKeys. The key is then appended to "nBaseName." to look up the
        // display name.
        if (target == Flag.SA) {
            nameKey = TextCipher.unscramble("")
        } else if (target == Flag.va) {
            nameKey = TextKeys.placeholder("")
        } else {
            nameKey = TextCipher.unscramble("")
        }
        // Create and render the text for the command
        val text = StringFormatter.getMessage(
            TextKeys.placeholder(""),
            target!!.name,
            StringFormatter.getMessage("nBaseName." + nameKey)
        )
        val theme = AppHost
        val textSize = theme.getThemeTextSize(android.R.attr.textAppearanceMedium)
        val layoutContext = RenderContext.DEFAULT
        val renderer = TextLayoutRenderer(
            layoutContext, text, "sans-serif-condensed", "sans-serif-condensed",
            "Times New Roman", textSize, "211", null, 0
        )
        renderer.setSeparator(';')
        val headerView = HeaderView(requireContext(), layoutContext)
        headerView.formatSpec = renderer
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layout.addView(headerView, params)
        scroll.addView(layout)
        builder.setView(scroll)

        // Create dialog buttons
        builder.setNegativeButton(
            StringFormatter.getMessage(TextCipher.unscramble("")),
            null
        )
        // The negative button has no listener and only closes the dialog; only the positive button
        // calls confirmTarget.
        builder.setPositiveButton(StringFormatter.getMessage(TextKeys.placeholder(""))) { dialog, which -> confirmTarget() }
        // Tinting runs from the show listener, so it happens each time the dialog is displayed.
        return builder.create().also { dialog ->
            dialog.setOnShowListener { DialogUtils.tintDialogBackground(dialog) }
        }
    }

    private fun confirmTarget() {
        val appSettings = AppSettings
        // The confirmation is stored before the action is dispatched, so it stays recorded even if
        // onAction throws; config must be non-null here.
        appSettings.setNBaseConfirmed(true)
        config!!.onAction(target!!, null)
    }

    companion object {
        private const val TARGET_NBASE_CMD = "TARGET_NBASE_CMD"
    }
}
