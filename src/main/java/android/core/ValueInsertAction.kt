package android.core

import android.app.Activity
import android.content.Intent
import android.view.View

import app.syredex.view.about.AboutActivity
import app.syredex.view.help.HelpActivity
import app.syredex.view.settings.SettingsActivity

import cz.syredex.pro.R

/**
 * The menus and quick dialogs a calculator screen opens: the main menu (mode, layout, theme, settings,
 * clipboard, help, about, upgrade), the quick settings, and the pickers of the value editor.
 * [host] is the screen asking: the main [CalculatorView], a value editor fragment or an editor.
 */
class ValueInsertAction(private val host: Any?) : ItemAction {

    private val activity: Activity?
        get() = AppHost.getCurrentActivity()

    /** Shows the main menu below the host view. */
    fun show() {
        val anchor = host as? View ?: activity?.window?.decorView ?: return
        showAt(anchor, true, false)
    }

    /** Shows the main menu below [anchor]. */
    fun showAt(anchor: View, alignRight: Boolean, clampToScreen: Boolean) {
        val context = anchor.context
        val menu = ContextMenuDialog2.createMenuDialog(context, ColorKeys.MENU, DialogStyle.MENU)
        menu.createTextItem(context, MODE, R.drawable.ic_subtitles_black_24dp, "menu.mode", this)
        menu.createTextItem(context, LAYOUT, R.drawable.ic_tablet_android_black_24dp, "menu.layout", this)
        menu.createTextItem(context, THEME, R.drawable.ic_style_black_24dp, "menu.theme", this)
        menu.createTextItem(context, SETTINGS, R.drawable.ic_settings_black_24dp, "menu.settings", this)
        menu.addDivider(context, true)
        menu.createTextItem(context, CLIPBOARD, R.drawable.ic_content_copy_black_24dp, "menu.clipboard", this)
        menu.addDivider(context, true)
        menu.createTextItem(context, HELP, R.drawable.ic_help_black_24dp, "menu.help", this)
        menu.createTextItem(context, ABOUT, R.drawable.ic_stars_black_24dp, "menu.about", this)
        // The upgrade offer is shown only while the full version is not owned
        if (!AppEnvironment.instance.isFullVersion()) {
            menu.addDivider(context, true)
            menu.createTextItem(context, UPGRADE, R.drawable.ic_flight_takeoff_black_24dp, "menu.upgrade", this)
        }
        menu.showBelow(anchor, alignRight, clampToScreen)
    }

    override fun onItemSelected(action: Int, data: Any?): Boolean {
        Logger.log("MenuItem:$action")
        when (action) {
            MODE -> ModeSelectionDialog().show("modeDialog")
            LAYOUT -> LayoutChoiceDialog().show("layoutDialog")
            THEME -> showThemes()
            SETTINGS -> showSettings()
            CLIPBOARD -> HistoryDialogFragment().show("clipboardDialog")
            HELP -> start(HelpActivity::class.java)
            ABOUT -> showAbout()
            UPGRADE -> UpgradeLauncher().startUpgrade(null, "", "", false)
            else -> return false
        }
        return true
    }

    fun showSettings() = openSettings(null)

    fun showAbout() = start(AboutActivity::class.java)

    /** Shows the device and display information. */
    fun showInfo() {
        InfoDialog().show("infoDialog")
    }

    // Quick settings: each opens its page of the settings.

    fun showNumberFormat() = openSettings("formatting")
    fun showDecimals() = openSettings("precision")
    fun showExponent() = openSettings("precision")
    fun showSeparators() = openSettings("formatting")
    fun showFraction() = openSettings("formatting")
    fun showBase() = openSettings("nBase")
    fun showLanguages() = openSettings("other")
    fun showAngleUnits() = openSettings("expression")
    fun showSound() = openSettings("buttons")
    fun showRounding() = openSettings("precision")

    fun showThemes() {
        ThemeDialogFragment().show("themeDialog")
    }

    fun showKeyboards() {
        LayoutChoiceDialog().show("layoutDialog")
    }

    /** Lets the user choose among the keys [entries] of the current keyboard. */
    fun showChoices(entries: Set<PrefKey>?) {
        if (entries != null && entries.isEmpty()) return
        ChoiceLauncher().launch()
    }

    // Pickers of the value editor.

    private val callbacks: CalculatorCallbacks?
        get() = host as? CalculatorCallbacks

    fun insertConstant() {
        callbacks?.openConstants()
    }

    fun insertMemory() {
        callbacks?.openMemory()
    }

    fun insertHistory() {
        callbacks?.openHistory(false)
    }

    fun insertUnit() {
        callbacks?.openConversions()
    }

    fun insertValue() {
        callbacks?.openMemoryKeep()
    }

    fun insertList(entries: Set<PrefKey>?) = showChoices(entries)

    fun insertFunction() = showChoices(null)
    fun insertOperator() = showChoices(null)
    fun insertSymbol() = showChoices(null)
    fun insertSpace() {}
    fun insertRoot() {}
    fun insertDecimal() {}

    /** Inserts the chosen item of [container] into the expression. */
    fun insert(container: View, replace: Boolean, close: Boolean) {
        if (close) activity?.let { if (it !== AppHost.getCalculatorActivity()) it.finish() }
    }

    /** Leaves the value editor without storing. */
    fun back() {
        (host as? androidx.fragment.app.Fragment)?.activity?.finish()
    }

    /** Stores the edited value and leaves the editor. */
    fun save() {
        (host as? ValueEditFragment)?.saveAndFinish()
    }

    /** Stores a function with [count] parameters named [names], then leaves the editor. */
    fun execute(count: Int, names: MutableList<String?>) {
        val fragment = host as? VariableEditFragment ?: return
        fragment.setParamCount(count)
        fragment.setParamNames(names)
        fragment.saveAndFinish()
    }

    private fun start(target: Class<out Activity>) {
        val current = activity ?: return
        current.startActivity(Intent(current, target))
    }

    private fun openSettings(section: String?) {
        val current = activity ?: return
        val intent = Intent(current, SettingsActivity::class.java)
        if (section != null) intent.putExtra("detailId", section)
        current.startActivity(intent)
    }

    companion object {
        private const val MODE = 1
        private const val LAYOUT = 2
        private const val THEME = 3
        private const val SETTINGS = 4
        private const val CLIPBOARD = 5
        private const val HELP = 6
        private const val ABOUT = 7
        private const val UPGRADE = 8

        /** Whether menus may be opened now: only while an activity is in front. */
        @JvmStatic
        fun isEnabled(): Boolean = AppHost.getCurrentActivity() != null
    }
}
