/*
 * Builds the calculator's popup menus and turns a selected item id back into an editor call, a
 * setting change or a new screen. Each builder asks the shared menuSupport whether a menu may be
 * shown, creates a ContextMenuDialog2, adds items whose ids fall in fixed ranges, and shows it at
 * a panel button. onAction is the single listener. It handles exact ids in its when block first,
 * then decodes the ranges: 405–499 main menu entries, 500–999 named items, 1000–9999 commands,
 * 10000–19999 list entries, 20000 and up saved numbers. The callbacks host supplies the editor,
 * panel and root view, and most methods assert it is non-null.
 */
package android.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.syredex.CalculatorActivity
import app.syredex.view.about.AboutActivity
import app.syredex.view.help.HelpActivity
import app.syredex.view.settings.SettingsActivity
import app.syredex.view.upgrade.UpgradeActivity

import cz.syredex.pro.R

/** Builds the calculator's popup menus and dispatches the selected menu ids. */
class MainMenuController(@JvmField var callbacks: MenuHost?) : ItemAction {

    /**
     * Adds ids 101 and 102, which onAction turns into applyAngleUnit calls with FIRST as the first
     * unit and SECOND or THIRD as the second.
     */
    fun addSupportItems(menu: ContextMenuDialog2, listener: ItemAction) {
        val context = menu.context

        menu.addItem(context, 101, StringCipher.decode(""), listener)
        menu.addItem(context, 102, StringDecoder.decode(""), listener)
    }

    fun openHelp() {
        // The activity comes from the shared holder, not from callbacks, so this works even when
        // no host is set, but it asserts that a calculator activity is registered.
        val activity: Activity = ActivityHolder.instance.getCalculatorActivity()!!
        activity.startActivity(Intent(activity, HelpActivity::class.java))
    }

    /**
     * Builds a formatted preview of the current result for the given layout, or returns null when
     * there is nothing to show. The value and formatter are read under the registry lock so the
     * document cannot change between them. The lock is released before the slower simplify and
     * prepare steps.
     */
    fun createEditor(layout: ResultLayout, settings: FormatSettings): ResultPreview? {
        val registry = CalculatorEditor.registry
        val editor = registry.current()!!
        var result: CalcResult? = null
        var formatter: ResultFormatter? = null
        synchronized(registry.lock()) {
            // A ResultDocument supplies its own result. Any other document gives null here and
            // falls through to the fallback below.
            var value: CalcResult? = if (editor.document() is ResultDocument) {
                (editor.document() as ResultDocument?)!!.result()
            } else {
                null
            }
            // With no document result, an empty document yields null. Otherwise the editor's last
            // result is used, and if that is also missing the method returns null. Returning from
            // inside synchronized exits the method and releases the lock, because Kotlin's
            // synchronized is inline.
            if (value == null) {
                if (editor.document()!!.isEmpty()) {
                    return null
                }
                value = editor.lastResult()
                if (value == null) {
                    return null
                }
            }
            // In conversion mode the shown value is the conversion target's value, which replaces
            // whatever was found above. This assumes the document is a ConversionDocument whenever
            // the mode is CONVERSION.
            if (editor.mode() == EditMode.CONVERSION) {
                val document = (editor.document() as ConversionDocument?)!!
                value = document.target().value()
            }

            // Later steps work on the value returned by duplicate(true), so simplify below is not
            // applied to value itself.
            result = value!!.duplicate(true)

            // The formatter is adapted to the requested layout and settings rather than to the one
            // on screen.
            formatter = editor.formatter()!!.withLayout(layout, settings)
        }

        val isConversion = editor.mode() == EditMode.CONVERSION
        // Compared with the requested layout to decide on simplifying. For example, asking for
        // ResultLayout.STANDARD in conversion mode while STANDARD is shown skips simplify, and any
        // other combination runs it.
        val currentLayout = editor.layoutFor(editor.displayMode())

        // Outside conversion mode, or when another layout is shown, the result is simplified first
        if (!isConversion || currentLayout != layout) {
            result!!.simplify(true)
        }

        val preview = ResultPreview(formatter, result, null, false)
        preview.setTheme(AppEnvironment.instance.previewTheme())
        preview.prepare()
        return preview
    }

    /** Builds and shows the main menu: the main menu entries followed by the two toggle items. */
    fun buildGeneratedMainMenu(): ContextMenuDialog2? {
        // The shared menuSupport gate can veto the menu, and the caller then gets null instead of
        // a dialog.
        if (!menuSupport.canShowMenu()) {
            return null
        }
        val panel = callbacks!!.panel() as CalculatorPanel?
        val anchorView: View? = panel
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)

        menu.addTitle(StringDecoder.decode(""))

        // showAll decides whether entries hidden by default are listed, and it also picks the
        // label and id of the first toggle below.
        val showAll = AppSettings.instance.isShowAllItems()
        val itemsToAdd = MainMenuEntry.all()

        val totalSize = itemsToAdd.size
        var prevPriority = 0
        for (i in 0 until totalSize) {
            // isTopDown walks the list forwards, and otherwise it walks from the last entry back,
            // so the same entries appear in reverse order.
            val entry = (if (AppSettings.instance.isTopDown()) itemsToAdd[i] else itemsToAdd[totalSize - i - 1]) as MainMenuEntry
            if (showAll || entry.isVisibleByDefault()) {
                // A separator goes between entries of negative and positive priority
                if ((prevPriority < 0 && entry.priority() > 0) || (prevPriority > 0 && entry.priority() < 0)) {
                    // prevPriority starts at 0 and zero never counts as either sign, so no
                    // separator goes before the first entry or next to a zero-priority entry. For
                    // example, priorities 2, 1, -1 give one separator, placed before -1.
                    menu.addSeparator(context, true)
                }
                // The entry's priority doubles as its id offset: addPairItem uses priority + 450.
                // Priority 3 becomes id 453, which onAction turns back into selectEntry(3).
                addPairItem(context, this, menu, entry.key(), entry.priority())
                prevPriority = entry.priority()
            }
        }

        menu.addSeparator(context, true)

        // A ConstraintLayout row holding the two toggle items side by side, added under the final
        // separator.
        val mainScroll = ConstraintLayout(context)

        val labelRight = if (showAll) StringCipher.decode("") else StringDecoder.decode("")
        // Each toggle id sets the opposite of the current state. While showAll is on, id 401
        // reaches applyToggles(false, null) and turns it off; while off, 402 turns it on.
        val rightId = if (showAll) 401 else 402
        val style = MenuStyle.DEFAULT
        val factory = ContextMenuDialog2
        val localizer = Localizer.instance

        val rightLabel = MenuLabel(context, style)
        rightLabel.setText(factory.createMenuItem(localizer.format(labelRight, arrayOf<Any>()), false))
        rightLabel.setEmphasis(true)
        val itemST = menu.addCustomItem(context, -1, rightLabel)
        // Fixed view ids are needed so the ConstraintSet below can address the two items.
        itemST.id = R.id.c1
        menu.bindClick(itemST, rightId, this)
        mainScroll.addView(itemST)

        val settings = AppSettings.instance
        val labelLeft = if (settings.isTopDown()) StringCipher.decode("") else StringDecoder.decode("")
        // Same inversion for ordering: top-down shows 404, which sets top-down to false, and
        // bottom-up shows 403, which sets it to true.
        val leftId = if (settings.isTopDown()) 404 else 403
        val leftLabel = MenuLabel(context, style)
        leftLabel.setText(factory.createMenuItem(localizer.format(labelLeft, arrayOf<Any>()), false))
        leftLabel.setEmphasis(true)
        val itemSR = menu.addCustomItem(context, -1, leftLabel)
        itemSR.id = R.id.c2
        menu.bindClick(itemSR, leftId, this)
        mainScroll.addView(itemSR)

        val constraintSet = ConstraintSet()

        // Width 0 is ConstraintSet.MATCH_CONSTRAINT, so c1 stretches between its constraints, and
        // -2 (WRAP_CONTENT) sizes the other dimensions to their content.
        constraintSet.constrainWidth(R.id.c1, 0)

        constraintSet.constrainHeight(R.id.c1, -2)
        constraintSet.constrainWidth(R.id.c2, -2)
        constraintSet.constrainHeight(R.id.c2, -2)

        // Sides 1 and 2 are ConstraintSet.LEFT and RIGHT. c1 runs from the parent's left edge to
        // c2's left edge, and c2 is pinned to the parent's right edge, so the first toggle fills
        // whatever width the second leaves.
        constraintSet.connect(R.id.c1, 1, ConstraintSet.PARENT_ID, 1, 0)
        constraintSet.connect(R.id.c1, 2, R.id.c2, 1, 0)

        constraintSet.connect(R.id.c2, 2, ConstraintSet.PARENT_ID, 2, 0)

        mainScroll.setConstraintSet(constraintSet)

        menu.addPaddedView(mainScroll)

        // The panel is asserted non-null even when its own main menu button is used as the anchor.
        // The panel itself is the fallback when that button is null.
        val anchor: View = anchorView!!
        val button = panel!!.mainMenuButton()
        menu.showAt(button ?: anchor, true, true)
        return menu
    }

    /**
     * Builds a category submenu from the collected actions. Returns the menu containing all
     * actions whose category matches [category], or null if no action qualifies.
     */
    fun buildCategorySubmenu(context: Context, actions: List<ActionKey>, category: ActionCategory, editor: Editor): ContextMenuDialog2? {
        // Each call creates a new dialog, even when it ends up discarded because no action
        // matches.
        val categoryMenu = ContextMenuDialog2.createMenuDialog(context, ColorKeys.MENU, MenuStyle.DEFAULT)
        categoryMenu.addTitle("" + category.name)

        var count = 0
        for (key in actions) {
            if (key.category() != category) continue
            count++
            addActionItem(context, categoryMenu, key, editor)
        }

        // The null result lets showCategoryMenu leave out categories that have no visible actions.
        return if (count > 0) categoryMenu else null
    }

    /** Collects the actions that the panel's editor and action filter allow. */
    fun collectVisibleActions(panel: CalculatorPanel?): List<ActionKey> {
        val editor = panel!!.editor()
        val filter = panel.actionFilter()
        // The reduced flag and stack input mode together choose which set of hidden actions the
        // filter returns.
        val reduced = ActionFilter.defaults.isReduced()
        val isStack = editor!!.inputMode() == InputMode.STACK
        val restrictions = filter!!.hiddenActions(reduced, isStack)!!

        val keys = ArrayList<ActionKey>()

        for (key in ActionKey.all()) {
            val flags = key.flags()
            // The low two bits of flags set visibility. 0 always hides the action, 1 applies the
            // restriction rules below, and 2 or 3 skip those rules and go straight to the flag
            // checks.
            val visibility = flags and 3

            if (visibility == 0) continue
            if (visibility == 1) {
                // With visibility 1, an action is hidden if it is restricted itself, or if its
                // category's controlling key is restricted: G by r, H by oa, a by nC. These match
                // the keys that showEvaluateMenu, showRestoreMenu and showAboutMenu leave out of
                // their menus.
                if (restrictions.contains(key)
                    || (key.category() == ActionCategory.G && restrictions.contains(ActionKey.r))
                    || (key.category() == ActionCategory.H && restrictions.contains(ActionKey.oa))
                    || (key.category() == ActionCategory.a && restrictions.contains(ActionKey.nC))
                ) continue
                // Category d actions are hidden in two groups: members of groupQ when L is
                // restricted, and members of groupK when lA is restricted.
                if ((key.category() == ActionCategory.d && restrictions.contains(ActionKey.L) && groupQ.contains(key))
                    || (key.category() == ActionCategory.d && restrictions.contains(ActionKey.lA) && groupK.contains(key))
                ) continue
                // Categories C, i and M are hidden whenever their listed keys are restricted.
                // Category J is always hidden at visibility 1.
                if ((key.category() == ActionCategory.C && restrictions.contains(ActionKey.Xc))
                    || (key.category() == ActionCategory.i && restrictions.contains(ActionKey.G))
                    || (key.category() == ActionCategory.M &&
                            (restrictions.contains(ActionKey.wA) || restrictions.contains(ActionKey.Wc)))
                    || (key.category() == ActionCategory.C &&
                            (restrictions.contains(ActionKey.Xc) || restrictions.contains(ActionKey.Wc)))
                    || key.category() == ActionCategory.J
                ) continue
            }

            // Bit 0x80 requires advanced features, and bits 0x20 and 0x40 limit an action to stack
            // or non-stack input.
            if (((flags and 0x80) != 0) && !editor.hasAdvancedFeatures())
                continue
            if (((flags and 0x20) != 0) && editor.inputMode() != InputMode.STACK)
                continue
            if (((flags and 0x40) != 0) && editor.inputMode() == InputMode.STACK)
                continue
            // Bits 4, 8 and 0x10 allow BASIC, CONVERSION and EXTENDED modes. The check runs only
            // if at least one of them is set, and then the current mode's bit must be among them.
            // For example, flags 0x05 mean visibility 1 and BASIC only, so that action is dropped
            // in EXTENDED mode. A mode outside these three passes the check.
            if (((flags and 0x1c) != 0) && (
                        (editor.mode() == EditMode.BASIC && (flags and 4) == 0)
                        || (editor.mode() == EditMode.CONVERSION && (flags and 8) == 0)
                        || (editor.mode() == EditMode.EXTENDED && (flags and 0x10) == 0)
                        ))
                continue

            // Bit 0x100 hides the action while the filter is locked.
            if (((flags and 0x100) != 0) && filter.isLocked()) continue

            keys.add(key)
        }

        return keys
    }

    /** Adds the saved numbers; ids from 20000 on select a saved number. */
    fun addSavedItems(context: Context, menu: ContextMenuDialog2) {
        // Ids count up from 20000 in list order, so onAction can use key - 20000 as the index: the
        // third saved number gets 20002.
        var id = 20000
        for (number in AppSettings.instance.savedNumbers().all() as List<SavedNumber>) {
            val label = NodeFormatter.format(number.value()!!)
            menu.addItem(context, id, "" + label + "" + label, this)
            id++
        }
    }

    fun applyAngleUnit(editor: Editor?, panel: CalculatorPanel?, first: UnitChoice, second: UnitChoice) {
        // After the units change, the unit button's indicator is refreshed, but only if it has
        // one. The button itself is asserted to exist.
        editor!!.setUnits(first, second)
        val button = panel!!.unitButton()!!
        if (button.indicator() != null) {
            button.indicator()!!.update()
        }
    }

    fun onFlagSelected(command: Command) {
        val editor = callbacks!!.editor()
        // Only the three premium commands are gated. STANDARD_THIRD, which is id 603, goes
        // straight to execute.
        if (command == Command.PREMIUM_FIRST || command == Command.PREMIUM_SECOND || command == Command.PREMIUM_FOURTH) {
            // Locked commands open the upgrade prompt unless premium is active
            if (!AppSettings.instance.isPremium()) {
                // Without premium, the prompt is told which command was chosen, and the command is
                // not executed here.
                val prompt = UpgradePrompt()
                prompt.setCommand(command)
                prompt.show("")
                return
            }
        }
        editor!!.execute(command)
    }

    /**
     * Adds ids 103 and 104, which make SECOND the first unit, with FIRST or THIRD as the second.
     */
    fun addModeItems(menu: ContextMenuDialog2, listener: ItemAction) {
        val context = menu.context

        menu.addItem(context, 103, StringDecoder.decode(""), listener)
        menu.addItem(context, 104, StringCipher.decode(""), listener)
    }

    fun applyToggles(showAll: Boolean?, topDown: Boolean?) {
        // A null argument leaves that setting unchanged, so each toggle id changes only one of the
        // two.
        if (showAll != null) {
            AppSettings.instance.setShowAllItems(showAll)
        }
        if (topDown != null) {
            AppSettings.instance.setTopDown(topDown)
        }

        val editor = CalculatorEditor.registry.current()!!
        // The editor is refreshed before the menu is rebuilt so the new menu reflects the changed
        // settings.
        editor.refresh(true)

        // Rebuilding shows a fresh main menu. The previous dialog is not touched here.
        val dialog: Dialog? = buildGeneratedMainMenu()
        if (dialog != null) {
            val menuView = dialog.findViewById<ScrollView>(R.id.menu_scroller)!!
            // The scroll is posted 50 ms later, presumably so it runs after the new dialog has
            // laid out. It brings the toggle row at the bottom back into view. The dialog must
            // contain R.id.menu_scroller, or the assertion throws.
            menuView.postDelayed({ scrollToEnd(menuView) }, 50L)
        }
    }

    fun showFunctionsMenu(title: String, isPrimary: Boolean, anchor: View) {
        if (!menuSupport.canShowMenu()) return
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val submenu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        submenu.addTitle(title)
        // Lists the document's visible list entries, filtered by whether they are primary.
        addFunctionItems(context, submenu, isPrimary)
        submenu.showAt(anchor, true, true)
    }

    fun showPrimaryFunctionsMenu() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringDecoder.decode("")
        val anchor = panel.primaryFunctionsButton()!!
        showFunctionsMenu(title, true, anchor)
    }

    fun showModeDialog() {
        ModeDialog().show("")
    }

    fun showAboutMenu() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        // Lists category a except nC, the same key whose restriction hides category a in
        // collectVisibleActions.
        showActionGroup(ActionCategory.a, StringCipher.decode(""),
            arrayOf(ActionKey.nC), null, panel.aboutButton())
    }

    /**
     * Builds a two-level menu: one submenu per ActionCategory, in ActionCategory.all() order, each
     * holding the visible actions of that category.
     */
    fun showCategoryMenu() {
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val panel = callbacks!!.panel()!! as CalculatorPanel
        val editor = panel.editor()!!

        // Visibility is computed once and shared by every category submenu.
        val visibleKeys = collectVisibleActions(panel)

        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        menu.addTitle(StringCipher.decode(""))

        for (category in ActionCategory.all()) {
            val categoryMenu = buildCategorySubmenu(context, visibleKeys, category, editor)
            if (categoryMenu != null) {
                menu.addSubmenuItem(context, -1, "" + category.name, categoryMenu)
            }
        }

        val anchor = panel.categoryButton()!!
        menu.showAt(anchor, true, true)
    }

    fun showSettingsMenu() {
        // Unlike the other builders, this menu uses MenuStyle.ALTERNATE and lists only saved
        // numbers.
        if (!menuSupport.canShowMenu()) return
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val submenu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.ALTERNATE)
        submenu.addTitle(StringCipher.decode(""))

        addSavedItems(context, submenu)

        val anchor = panel.savedNumbersButton()!!
        submenu.showAt(anchor, true, true)
    }

    fun showEvaluator() {
        EvaluatorScreen.instance.open()
    }

    fun showEvaluateMenu(hiddenKeys: Set<ActionKey>?) {
        // A null set counts as not containing CA.
        val isMix = hiddenKeys?.contains(ActionKey.CA) ?: false
        // When CA is among the hidden keys it is also left out, and ld stops getting a separator.
        // For example, hidden {CA} excludes CA and r, with separators before dd and g.
        val excludedKeys = if (isMix) arrayOf(ActionKey.CA, ActionKey.r) else arrayOf(ActionKey.r)
        val separatorKeys = if (isMix) arrayOf(ActionKey.dd, ActionKey.g) else arrayOf(ActionKey.ld, ActionKey.dd, ActionKey.g)

        val panel = callbacks!!.panel()!! as CalculatorPanel
        showActionGroup(ActionCategory.G, StringCipher.decode(""),
            excludedKeys, separatorKeys, panel.evaluateButton())
    }

    fun showRestoreMenu() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        // Category H without oa, with a separator before each of the seven listed keys.
        showActionGroup(ActionCategory.H, StringDecoder.decode(""),
            arrayOf(ActionKey.oa), arrayOf(ActionKey.ta, ActionKey.Ha, ActionKey.LA, ActionKey.m,
                ActionKey.Ga, ActionKey.Ua, ActionKey.ha), panel.restoreButton())
    }

    fun showMemoryGroup() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        showActionGroup(ActionCategory.M, StringDecoder.decode(""),
            arrayOf(ActionKey.wA, ActionKey.o, ActionKey.mb), null, panel.memoryButton())
    }

    fun showTextMenu() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringCipher.decode("")
        val anchor = panel.secondaryFunctionsButton()!!
        showFunctionsMenu(title, false, anchor)
    }

    fun showHistory() {
        val controller = HistoryPanel.controller
        // The history controller receives the host itself, which is asserted non-null.
        controller.open(callbacks!!)
    }

    fun collapseHost() {
        // The only method that tolerates a null host: without one it does nothing.
        if (callbacks != null) {
            callbacks!!.setExpanded(false)
        }
    }

    fun showTakeoffMenu() {
        val activity: CalculatorActivity = ActivityHolder.instance.getCalculatorActivity()!!

        val license = activity.licenseState()!!
        // A trial license takes the first call and returns, so only non-trial licenses reach the
        // second call.
        if (license.isTrial()) {
            UpgradeActivity.starter.open(StringDecoder.decode(""),
                StringCipher.decode(""),
                true)
            return
        }
        UpgradeActivity.starter.open(StringDecoder.decode(""),
            StringCipher.decode(""),
            true)
    }

    fun openSettings() {
        val activity: Activity = ActivityHolder.instance.getCalculatorActivity()!!
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    fun showRunnerMenu() { RunnerDialog().show() }
    fun showCopyMenu() { CopyOptionsDialog().show("") }
    fun showQuickMenu() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        // Category HiPER without P, with no separators, anchored at the quick button.
        showActionGroup(ActionCategory.HiPER, StringDecoder.decode(""),
            arrayOf(ActionKey.P), null, panel.quickButton())
    }

    fun showGroupK() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringDecoder.decode("")
        // This overload lists the group's keys in array order, without the visibility filtering of
        // collectVisibleActions.
        showActionGroup(groupK, title, panel.groupKButton()!!)
    }

    fun showGroupR() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringCipher.decode("")
        showActionGroup(groupR, title, panel.groupRButton()!!)
    }

    fun showGroupP() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringDecoder.decode("")
        showActionGroup(groupP, title, panel.groupPButton()!!)
    }

    fun showGroupQ() {
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val title = StringCipher.decode("")
        showActionGroup(groupQ, title, panel.groupQButton()!!)
    }

    /**
     * Central dispatcher for every item this controller adds. The exact ids in the when block are
     * tested before the range checks, so an id such as 601 always means a flag command even though
     * it lies in 500–999. It returns false for ids it does not recognise, and also for negative
     * ones.
     */
    override fun onAction(key: Int, item: Any?): Boolean {
        DebugLog.instance.debug("$key")

        // Editor and panel are read once and may be null. Each branch that uses one of them
        // asserts it.
        val editor = callbacks!!.editor()
        val panel = callbacks!!.panel() as CalculatorPanel?

        when (key) {
            5 -> { showThemeDialog(); return true }
            9 -> { showRunnerMenu(); return true }
            19 -> { showHistory(); return true }
            21 -> { showModeDialog(); return true }
            33 -> { showStarsMenu(); return true }
            62 -> { openHelp(); return true }
            78 -> { showCopyMenu(); return true }
            87 -> { collapseHost(); return true }
            94 -> { showTakeoffMenu(); return true }
            35 -> { showEvaluator(); return true }
            36 -> { openSettings(); return true }

            // Ids 101–106 cover all six ordered pairs of different units, matching
            // addSupportItems, addModeItems and addRateItems.
            101 -> { applyAngleUnit(editor, panel, UnitChoice.FIRST, UnitChoice.SECOND); return true }
            102 -> { applyAngleUnit(editor, panel, UnitChoice.FIRST, UnitChoice.THIRD); return true }
            103 -> { applyAngleUnit(editor, panel, UnitChoice.SECOND, UnitChoice.FIRST); return true }
            104 -> { applyAngleUnit(editor, panel, UnitChoice.SECOND, UnitChoice.THIRD); return true }
            105 -> { applyAngleUnit(editor, panel, UnitChoice.THIRD, UnitChoice.FIRST); return true }
            106 -> { applyAngleUnit(editor, panel, UnitChoice.THIRD, UnitChoice.SECOND); return true }

            201 -> { editor!!.setDisplayMode(DisplayMode.STANDARD, null); return true }
            202 -> { editor!!.setDisplayMode(DisplayMode.ALTERNATE, null); return true }
            203 -> { editor!!.setDisplayMode(DisplayMode.COMBINED, null); return true }
            204 -> { editor!!.setDisplayMode(DisplayMode.EXPANDED, null); return true }
            205 -> { editor!!.setDisplayMode(DisplayMode.EXTRA, null); return true }

            301 -> { MenuSupport.applyDisplayStyle(menuSupport, editor, panel, DisplayStyle.PLAIN); return true }
            302 -> { MenuSupport.applyDisplayStyle(menuSupport, editor, panel, DisplayStyle.GROUPED); return true }
            303 -> { MenuSupport.applyDisplayStyle(menuSupport, editor, panel, DisplayStyle.SPACED); return true }
            304 -> { MenuSupport.applyDisplayStyle(menuSupport, editor, panel, DisplayStyle.COMPACT); return true }
            305 -> { MenuSupport.applyDisplayStyle(menuSupport, editor, panel, DisplayStyle.FULL); return true }

            // Ids 401–404 come from the two toggle items in buildGeneratedMainMenu.
            401 -> { applyToggles(false, null); return true }
            402 -> { applyToggles(true, null); return true }
            403 -> { applyToggles(null, true); return true }
            404 -> { applyToggles(null, false); return true }

            601 -> { onFlagSelected(Command.PREMIUM_FIRST); return true }
            602 -> { onFlagSelected(Command.PREMIUM_SECOND); return true }
            603 -> { onFlagSelected(Command.STANDARD_THIRD); return true }
            604 -> { onFlagSelected(Command.PREMIUM_FOURTH); return true }
        }

        if (key in 405..499) {
            // Reverses addPairItem's priority + 450: id 453 selects entry 3.
            editor!!.selectEntry(key - 450); return true // 405-499 -> main menu entries
        }
        if (key in 500..999) {
            // The item argument must be a String for ids 500–999, or the cast throws.
            editor!!.insertName(item as String); return true // 500-999 -> named list items
        }
        if (key in 1000..9999) {
            // Reverses addActionItem's ordinal + 1000. This relies on Command.all() listing
            // commands in ordinal order.
            val command = Command.all()[key - 1000]
            editor!!.run(command, null); return true // 1000-9999 -> commands by ordinal
        }

        if (key in 10000..19999) {
            editor!!
            // The index is the entry's position in the document's list, as kept by
            // addFunctionItems, which also counts skipped entries.
            val entry = editor.document()!!.entries().itemAt(key - 10_000) // 10000-19999 -> list entries
            editor.run(Command.INSERT_LIST_ENTRY, entry.name()); return true
        }

        if (key >= 20000) {
            // The index is the saved number's position, as set by addSavedItems. The number's
            // value is passed to the command.
            val number = AppSettings.instance.savedNumbers().itemAt(key - 20_000)
            editor!!.run(Command.INSERT_SAVED_NUMBER, number.value())
            return true
        }

        return false
    }

    /**
     * Shows the actions of [category] anchored at [anchor], leaving out [excluded] and
     * putting a separator before each action in [separators].
     */
    fun showActionGroup(category: ActionCategory, title: String,
                        excluded: Array<ActionKey>?, separators: Array<ActionKey>?, anchor: View?) {
        // The order of items comes from ActionKey.all(), not from excluded or separators, which
        // only filter actions and mark separator positions.
        if (!menuSupport.canShowMenu()) return
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val editor = panel.editor()!!
        val actions = ActionKey.all()

        val submenu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        submenu.addTitle(title)
        for (action in actions) {
            // A null excluded array leaves nothing out. The && binds tighter than ||, so the null
            // check guards only the contains call.
            if (action.category() != category || excluded != null && excluded.contains(action))
                continue

            if (separators != null && separators.contains(action))
                submenu.addSeparator(context, true)

            addActionItem(context, submenu, action, editor)
        }
        submenu.showAt(anchor!!, true, true)
    }

    /** Shows the given actions anchored at [anchor]. */
    fun showActionGroup(keys: Array<ActionKey>, title: String, anchor: View) {
        // Unlike the category overload, this one lists exactly the given keys, in array order.
        if (!menuSupport.canShowMenu()) return
        val panel = callbacks!!.panel()!! as CalculatorPanel
        val root = callbacks!!.rootView() as View
        val context = root.context

        val editor = panel.editor()!!

        val submenu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        submenu.addTitle(title)
        for (key in keys) {
            addActionItem(context, submenu, key, editor)
        }
        submenu.showAt(anchor, true, true)
    }

    fun addActionItem(context: Context, menu: ContextMenuDialog2, key: ActionKey, editor: Editor) {
        val label = key.name
        val localizer = Localizer.instance
        // The label combines two localized strings built from the key's name, separated by two
        // spaces.
        val itemLabel = localizer.format("" + label + "", arrayOf<Any>()) + "  " +
                localizer.format("" + label, arrayOf<Any>())
        // The id is the command ordinal + 1000, so the item stays in onAction's 1000–9999 range
        // only while there are fewer than 9000 commands.
        val item = menu.addItem(context, key.command().ordinal + 1000, itemLabel, this)
        // A command the editor does not enable still appears, but as a disabled item.
        if (!editor.isEnabled(key.command())) {
            menu.disableView(item)
        }
    }

    fun addNamedItem(ctx: Context, listener: ItemAction, menu: ContextMenuDialog2, index: Int, name: String?) {
        // A null name falls back to the default name for that index.
        val realName = name ?: ListNames.defaults.nameAt(index)
        // The id is index + 500, and the resolved name is also stored as the view's tag.
        val item = menu.addItem(ctx, index + 500, realName, listener)
        item.tag = realName
    }

    fun addPairItem(ctx: Context, listener: ItemAction, menu: ContextMenuDialog2, name: String, value: Int) {
        val localizer = Localizer.instance
        // The id is value + 450, which links the item to onAction's selectEntry range. Negative
        // priorities give ids below 450.
        menu.addItem(ctx, value + 450,
            "" + localizer.format("" + name + "", arrayOf<Any>()) + ""
                    + localizer.format("" + name + "", arrayOf<Any>()) + ""
                    + localizer.format(StringCipher.decode(""), arrayOf<Any>()) + value, listener)
    }

    fun addFunctionItems(context: Context, menu: ContextMenuDialog2, isPrimary: Boolean) {
        val editor = CalculatorEditor.registry.current()!!
        val document = editor.document()!!
        // id is increased for skipped entries too, so id - 10000 always equals the entry's
        // position. In [hidden, A, B] with only A primary, A gets 10001.
        var id = 10_000 // 10000-19999 -> list entries
        for (entry in document.entries().items() as List<ListEntry>) {
            if (entry.isHidden() || entry.isPrimary() != isPrimary) {
                id++
                continue
            }
            val name = entry.name()
            menu.addItem(context, id, "" + name + "" + name, this)
            id++
        }
    }

    /**
     * One row of the style menu: a vertically centred label followed by a preview of the result in
     * the given style.
     */
    fun addFilterRow(context: Context, listener: ItemAction, menu: ContextMenuDialog2, id: Int, name: String, mode: DisplayMode, style: DisplayStyle, preview: ResultPreview?, maxWidth: Int) {
        val editor = CalculatorEditor.registry.current()!!
        val current = editor.displayStyle()

        val row: ViewGroup = LinearLayout(context)

        val menuStyle = MenuStyle.DEFAULT
        val itemView = MenuLabel(context, menuStyle)
        itemView.setText(
            ContextMenuDialog2.createMenuItem(
                Localizer.instance.format(name, arrayOf<Any>(30)), false))

        // -2 is WRAP_CONTENT, and gravity 16 is Gravity.CENTER_VERTICAL, which centres the label
        // against the taller preview.
        val rowParams = LinearLayout.LayoutParams(-2, -2)
        rowParams.gravity = 16
        row.addView(itemView, rowParams)

        row.addView(FormatPreviewView(context, menuStyle, preview, mode, style, 40, maxWidth))

        val added = menu.addViewItem(context, id, -1, row, listener)
        // The row for the current style takes focus. In touch mode requestFocus works only while
        // the view is focusableInTouchMode, so that is turned on just for the call and then turned
        // off again.
        if (style == current) {
            added.isFocusableInTouchMode = true
            added.requestFocus()
            added.isFocusableInTouchMode = false
        }
    }

    /**
     * One row of the display-mode menu. The preview uses the editor's current style with this
     * row's mode, so rows differ only by mode.
     */
    fun addPolicyRow(context: Context, listener: ItemAction, menu: ContextMenuDialog2, id: Int, name: String, mode: DisplayMode, preview: ResultPreview?, maxWidth: Int) {
        val editor = CalculatorEditor.registry.current()!!
        val current = editor.displayStyle()
        val currentMode = editor.displayMode()

        val row: ViewGroup = LinearLayout(context)

        val menuStyle = MenuStyle.DEFAULT
        val label = MenuLabel(context, menuStyle)
        val localizer = Localizer.instance
        val suffix = localizer.format(StringDecoder.decode(""), arrayOf<Any>())
        label.setText(
            ContextMenuDialog2.createMenuItem(
                localizer.format(name, arrayOf<Any>(suffix)), false))
        val rowParams = LinearLayout.LayoutParams(-2, -2)
        rowParams.gravity = 16
        row.addView(label, rowParams)

        row.addView(FormatPreviewView(context, menuStyle, preview, mode, current, 40, maxWidth))

        val added = menu.addViewItem(context, id, -1, row, listener)
        // The row matching the current display mode asks for focus, without the touch-mode toggle
        // used in addFilterRow.
        if (mode == currentMode) {
            added.requestFocus()
        }
    }

    /**
     * Adds ids 105 and 106, which make THIRD the first unit.
     */
    fun addRateItems(menu: ContextMenuDialog2, listener: ItemAction) {
        val ctx = menu.context

        menu.addItem(ctx, 105, StringCipher.decode(""), listener)
        menu.addItem(ctx, 106, StringDecoder.decode(""), listener)
    }

    fun showListMenu(itemCount: Int, itemNames: List<String?>) {
        if (!menuSupport.canShowMenu()) {
            return
        }

        val panel = callbacks!!.panel() as CalculatorPanel?
        val anchorView: View? = panel
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        menu.addTitle(StringDecoder.decode(""))

        var i = 0
        // Adds exactly itemCount items. When itemNames is shorter, the rest use default names:
        // count 3 with ["x"] gives x and the defaults for indexes 1 and 2.
        while (i < itemCount) {
            addNamedItem(context, this, menu, i,
                (if (itemNames.size > i) itemNames[i] else null))
            i++
        }

        val anchor: View = anchorView!!
        val button = panel!!.listButton()
        menu.showAt(button ?: anchor, true, true)
    }

    fun showOptionsMenu() {
        if (!menuSupport.canShowMenu()) {
            return
        }

        val panel = callbacks!!.panel() as CalculatorPanel?
        val root = callbacks!!.rootView()!! as View
        val context = root.context
        val editor: Editor = CalculatorEditor.registry.current()!!
        // Read once to decide whether the item with id 19 is offered.
        val editMode = editor.mode()

        val optionsMenu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)

        // Each item id matches a branch of onAction: 21 mode dialog, 78 copy options, 5 theme, 36
        // settings.
        optionsMenu.createTextItem(context, 21, R.drawable.ic_subtitles_black_24dp, StringDecoder.decode(""), this)
        optionsMenu.createTextItem(context, 78, R.drawable.ic_tablet_android_black_24dp, StringCipher.decode(""), this)
        optionsMenu.createTextItem(context, 5, R.drawable.ic_style_black_24dp, StringDecoder.decode(""), this)
        optionsMenu.createTextItem(context, 36, R.drawable.ic_settings_black_24dp, StringCipher.decode(""), this)

        optionsMenu.addSeparator(context, true)

        // Id 87 collapses the host, and id 19 opens history, which is left out in conversion mode.
        optionsMenu.createTextItem(context, 87, R.drawable.ic_history_black_24dp, StringDecoder.decode(""), this)
        if (editMode != EditMode.CONVERSION) {
            optionsMenu.createTextItem(context, 19, R.drawable.ic_content_copy_black_24dp, StringCipher.decode(""), this)
        }

        optionsMenu.addSeparator(context, true)

        optionsMenu.createTextItem(context, 9, R.drawable.ic_runner_black_24dp, StringDecoder.decode(""), this)
        optionsMenu.createTextItem(context, 62, R.drawable.ic_help_black_24dp, StringCipher.decode(""), this)

        optionsMenu.addSeparator(context, true)

        optionsMenu.createTextItem(context, 33, R.drawable.ic_stars_black_24dp, StringDecoder.decode(""), this)

        val environment = AppEnvironment.instance
        // Ids 35 and 94 are offered only outside the full version, and 35 also needs a RESTORABLE
        // store.
        if (!environment.isFullVersion()) {
            if (environment.storeType() == StoreType.RESTORABLE) {
                optionsMenu.createTextItem(context, 35, R.drawable.ic_restore_black_24dp, StringCipher.decode(""), this)
            }

            optionsMenu.createTextItem(context, 94, R.drawable.ic_flight_takeoff_black_24dp, StringDecoder.decode(""), this)
        }

        val anchor = panel!!.optionsButton()!!
        optionsMenu.showAt(anchor, true, true)
    }

    fun showResultMenu() {
        if (!menuSupport.canShowMenu()) {
            return
        }
        val editor = CalculatorEditor.registry.current()
        val panel = callbacks!!.panel() as CalculatorPanel?
        val anchorView: View? = panel
        val root = callbacks!!.rootView()!! as View
        val maxWidth = root.width
        // One display mode, chosen through menuSupport, is shared by all five rows, which differ
        // only by style.
        val selectedMode = MenuSupport.displayModeFor(menuSupport, editor)
        val context = root.context

        // A null preview (nothing to show) is passed on to each row's preview view as is.
        val preview = createEditor(ResultLayout.STANDARD, FormatSettings.DEFAULT)

        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        menu.addTitle(StringCipher.decode(""))
        addFilterRow(context, this, menu, 301, StringDecoder.decode(""), selectedMode, DisplayStyle.PLAIN, preview, maxWidth)
        addFilterRow(context, this, menu, 302, StringCipher.decode(""), selectedMode, DisplayStyle.GROUPED, preview, maxWidth)
        addFilterRow(context, this, menu, 303, StringDecoder.decode(""), selectedMode, DisplayStyle.SPACED, preview, maxWidth)
        addFilterRow(context, this, menu, 304, StringCipher.decode(""), selectedMode, DisplayStyle.COMPACT, preview, maxWidth)
        addFilterRow(context, this, menu, 305, StringDecoder.decode(""), selectedMode, DisplayStyle.FULL, preview, maxWidth)

        val anchor: View = anchorView!!
        val button = panel!!.styleButton()
        menu.showAt(button ?: anchor, true, true)
    }

    fun showMenuAt(anchor: View, dismissible: Boolean, success: Boolean) {
        if (!menuSupport.canShowMenu()) {
            return
        }
        val editor = CalculatorEditor.registry.current()

        val root = callbacks!!.rootView()!! as View

        val maxWidth = root.width
        val context = root.context
        // editor is asserted here because the current registry entry is read without an assertion
        // above.
        val mode = editor!!.mode()
        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        menu.addTitle(StringDecoder.decode(""))

        val conversion = EditMode.CONVERSION
        // The alternate preview uses the conversion layout in conversion mode and the wide layout
        // otherwise.
        val left = if (mode == conversion) ResultLayout.CONVERSION else ResultLayout.WIDE

        val alternate = DisplayMode.ALTERNATE
        // rightEditor serves the ALTERNATE and COMBINED rows, and preview serves STANDARD,
        // EXPANDED and EXTRA.
        val rightEditor = createEditor(left, editor.settingsFor(alternate))

        val standard = DisplayMode.STANDARD
        val preview = createEditor(ResultLayout.STANDARD, editor.settingsFor(standard))

        addPolicyRow(context, this, menu, 201, StringCipher.decode(""), standard, preview, maxWidth)
        addPolicyRow(context, this, menu, 202,
            if (mode == conversion) StringDecoder.decode("") else StringCipher.decode(""),
            alternate, rightEditor, maxWidth)
        addPolicyRow(context, this, menu, 203, StringDecoder.decode(""), DisplayMode.COMBINED, rightEditor, maxWidth)
        addPolicyRow(context, this, menu, 204, StringCipher.decode(""), DisplayMode.EXPANDED, preview, maxWidth)

        // The EXTRA row needs both the advanced display setting and conversion mode.
        if (AppSettings.instance.isAdvancedDisplay() && mode == conversion) {
            addPolicyRow(context, this, menu, 205, StringDecoder.decode(""), DisplayMode.EXTRA, preview, maxWidth)
        }

        // The third showAt argument is the inverse of success.
        menu.showAt(anchor, dismissible, !success)
    }

    companion object {
        @JvmField
        val menuSupport = MenuSupport(null)

        @JvmField
        val groupQ = arrayOf(ActionKey.uC, ActionKey.t, ActionKey.y, ActionKey.aB, ActionKey.Ib, ActionKey.KB)
        @JvmField
        val groupK = arrayOf(ActionKey.ab, ActionKey.a, ActionKey.wb, ActionKey.Sd, ActionKey.Ya, ActionKey.md)
        @JvmField
        val groupR = arrayOf(ActionKey.z, ActionKey.fa, ActionKey.uA, ActionKey.YA)
        @JvmField
        val groupP = arrayOf(ActionKey.XB, ActionKey.vC, ActionKey.YC, ActionKey.JC, ActionKey.Uc)

        @JvmStatic
        fun scrollToEnd(sl: ScrollView) {
            // FOCUS_DOWN scrolls to the bottom of the scroll view's content.
            sl.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    fun showThemeDialog() {
        ThemeDialog().show("")
    }

    fun showStarsMenu() {
        AboutActivity.starter.open()
    }

    /** Shows the unit menu, listing the item pair of the document's current unit choice first. */
    fun showContextMenu() {
        val root = callbacks!!.rootView()!! as View
        val context = root.context

        val panel = callbacks!!.panel() as CalculatorPanel?
        val anchorView: View? = panel

        val menu = ContextMenuDialog2.createMenuDialog(context!!, ColorKeys.MENU, MenuStyle.DEFAULT)
        menu.addTitle(StringCipher.decode(""))

        val editor = CalculatorEditor.registry.current()!!
        val document = editor.document()!!

        // The item pair for the document's current unit choice comes first, then a separator, then
        // the other two pairs. The order of the two trailing pairs differs by case.
        when (document.unitChoice()) {
            UnitChoice.FIRST -> {
                addSupportItems(menu, this)
                menu.addSeparator(context, true)
                addModeItems(menu, this)
                addRateItems(menu, this)
            }
            UnitChoice.SECOND -> {
                addModeItems(menu, this)
                menu.addSeparator(context, true)
                addSupportItems(menu, this)
                addRateItems(menu, this)
            }
            UnitChoice.THIRD -> {
                addRateItems(menu, this)
                menu.addSeparator(context, true)
                addSupportItems(menu, this)
                addModeItems(menu, this)
            }
        }

        // The panel is asserted non-null even when its unit button is used. The panel is the
        // fallback anchor when the button is null.
        val anchor: View = anchorView!!
        val button = panel!!.unitButton()
        menu.showAt(button ?: anchor, true, true)
    }
}
