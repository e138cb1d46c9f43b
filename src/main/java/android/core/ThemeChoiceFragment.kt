/*
 * Lets the user choose between two themes with a pair of radio buttons and stores the choice on
 * confirmation. createContent builds a column of title, buttons and subtitle, then checks the
 * button for the stored theme. onPositiveClicked reads the second button as the dark choice, saves
 * it and refreshes the session before dismissing. Both button fields stay null until createContent
 * runs, so a positive click depends on it having been called first.
 */
package android.core

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

/**
 * Confirm dialog for the theme setting. Presents two options using a pair
 * of [RadioButton] widgets. The selected theme is stored on save via
 * [AppSettings.setDarkTheme].
 */
class ThemeChoiceFragment : BaseConfirmDialog() {
    /**
     * Created in createContent; the first button stands for the non-dark theme, since only the
     * second is read back on save.
     */
    private var firstButton: RadioButton? = null
    private var secondButton: RadioButton? = null

    init {
        setArgs(
            LabeledValue.decryptString(""),
            ErrorStrings.lookup(""),
            LabeledValue.decryptString("")
        )
    }

    /** Checks the radio button matching the stored theme. */
    private fun selectButton() {
        if (AppSettings.isDarkTheme()) {
            secondButton!!.isChecked = true
        } else {
            firstButton!!.isChecked = true
        }
    }

    /** Applies the selected theme and refreshes the current expression. */
    override fun onPositiveClicked() {
        // Only the second button is read, so if neither is checked the theme is saved as not dark.
        val isDark = secondButton!!.isChecked
        AppSettings.setDarkTheme(isDark)
        val label = "" +
            if (isDark) {
                ErrorStrings.lookup("")
            } else {
                LabeledValue.decryptString("")
            }
        Logger.info(label)
        val instance = SessionController.getInstance()!!
        // Outside list mode only the setting is stored; in list mode the current node is
        // refreshed, then the state is saved, then committed.
        if (instance.getMode() == CalcMode.LIST) {
            val currentNode = instance.getAudio()!!.getNode()!!
            currentNode.refreshChildren(true)
            instance.saveState(true)
            (instance as EditableSelection).commit()
        }
        dismissDialog()
    }

    override fun createContent(): android.view.View {
        val activity = activity
        val container: ViewGroup = DialogUtils.createColumnLayout(activity)
        val paddingPx = AppHost.dpToPx(15f).toInt()
        val titleView = TextView(activity)
        titleView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        titleView.text = Messages.getMessage(ErrorStrings.lookup(""))
        titleView.setPadding(0, paddingPx, 0, paddingPx)
        container.addView(titleView)
        firstButton = RadioButton(activity)
        secondButton = RadioButton(activity)
        RadioOptionBinder.bindPairDefault(activity, container, firstButton!!, secondButton!!, false)
        val subtitleView = TextView(activity)
        subtitleView.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        subtitleView.text = Messages.getMessage(LabeledValue.decryptString(""))
        subtitleView.setPadding(0, paddingPx, 0, 0)
        container.addView(subtitleView)
        // This runs only after both buttons exist, because it dereferences them with !!.
        selectButton()
        return container
    }

    companion object
}
