/*
 * Builds, in code, a dialog where the user picks a key function from a spinner and enters numeric
 * ranges and counts for it, then writes them through the expression builder of the current mode
 * prefs. onCreateDialog builds the main section and then the advanced section, restores any saved
 * values, and finally calls refreshFromSelection. That call caches the selected function's state
 * and sets option availability and count hints from it. Spinner and radio changes call
 * refreshFromSelection again, so the cached state follows the selection, and saveSettings relies
 * on it for blank count fields. functionId and includeHidden are read while the views are built,
 * so their setters must run before the dialog is created.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import app.syredex.view.settings.KeysFunctionsActivity

import cz.syredex.pro.R

/**
 * Dialog for editing the selected functions' keys.
 */
class KeyFunctionDialog : BaseDialogFragment() {

    // ------------------------------------------------------------------
    // Views
    // ------------------------------------------------------------------

    private lateinit var functionSpinner: Spinner
    /**
     * Its checked state is the isCompact value passed to the count lookups and to copyRegion;
     * rbOther is the only other button in its group.
     */
    private lateinit var rbDefault: RadioButton
    /**
     * Enabled only while the selected function's state allows compact; refreshFromSelection moves
     * the check back to rbDefault when it becomes disabled.
     */
    private lateinit var rbOther: RadioButton
    /**
     * Its checked state is saved as compactFlag, independent of the default/other choice above.
     */
    private lateinit var rbFirstOption: RadioButton
    /**
     * Enabled from the formula of the entry at functionId, computed once when the section is built
     * and not refreshed when the spinner changes.
     */
    private lateinit var rbSecondOption: RadioButton
    /**
     * Start, end and the two key fields are typed 1-based and shifted down by one before saving;
     * blank input falls back to emptyValue.
     */
    private lateinit var startEdit: EditText
    private lateinit var endEdit: EditText
    /**
     * Count and repeat fall back to the cached state's counts, shown as hints, and are saved
     * without any shift.
     */
    private lateinit var countEdit: EditText
    private lateinit var repeatEdit: EditText
    private lateinit var keyStartEdit: EditText
    private lateinit var keyEndEdit: EditText

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    /** All available function keys for the spinner. */
    private var functions: List<KeyFunction>? = null

    /** Currently selected key function. */
    private var selected: KeyFunction? = null

    /** State of the currently selected key function. */
    private var state: KeyFunctionState? = null

    /** Flag: whether to show hidden functions. */
    private var includeHidden = false

    /** Function index within the function keys group. */
    private var functionId = 0

    // ------------------------------------------------------------------
    // Bundle keys
    // ------------------------------------------------------------------

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and restoreState to carry the flags, index,
         * selected title and every field value across recreation.
         */
        const val KEY_FLAG              = ""

        /**
         * Holds the selected function's title rather than its position, so restoreState finds it
         * again by title in the rebuilt list.
         */
        const val KEY_FUNCTION             = ""
        const val KEY_INDEX            = ""
        const val KEY_DEFAULT_CHECKED      = ""
        const val KEY_OTHER_CHECKED          = ""
        const val KEY_START_TEXT               = ""
        const val KEY_END_TEXT                 = ""
        const val KEY_COUNT_TEXT               = ""
        const val KEY_REPEAT_TEXT              = ""
        const val KEY_FIRST_OPTION_CHECKED     = ""
        const val KEY_SECOND_OPTION_CHECKED    = ""
        const val KEY_KEY_START_TEXT   = ""
        const val KEY_KEY_END_TEXT     = ""

        /** Hint and fallback used when no value is entered. */
        const val emptyValue: String = ""

        /** Minimum accepted input value. */
        const val minValue    = 1

        /** Maximum accepted input value. */
        const val maxValue   = 20

        /** The save button of [dialog] was tapped. */
        @JvmStatic
        fun onSaveClick(dialog: KeyFunctionDialog) = dialog.saveSettings()

        /** The cancel button of [dialog] was tapped. */
        @JvmStatic
        fun onResetClick(dialog: KeyFunctionDialog) = dialog.resetDefaults()
    }

    // ------------------------------------------------------------------
    // Dialog lifecycle
    // ------------------------------------------------------------------

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.log(StringLookup.decode(""))

        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringFormatter.getMessage(TextLookup.decodeString("")))

        // The ScrollView sits inside a vertical root so both sections scroll together as one
        // column.
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        // ScrollView wrapping both sections
        val scrollView = ScrollView(context)
        root.addView(scrollView)
        val content = DialogUtils.createColumnLayout(context)
        scrollView.addView(content)

        // The saved function and flag decide which functions the sections list
        savedInstanceState?.let { includeHidden = it.getBoolean(KEY_FLAG); functionId = it.getInt(KEY_INDEX) }
        // Must run before addAdvancedSection, restoreState and refreshFromSelection, because it
        // assigns functions and functionSpinner, which they read.
        addMainSection(content)
        // Reads functionId for its compact option, so it uses the saved index already taken from
        // the bundle above.
        addAdvancedSection(content)

        builder.setView(root)

        // Listeners are left null here; the real handlers are attached once the dialog is shown,
        // replacing AlertDialog's default close-on-click.
        builder.setPositiveButton(StringFormatter.getMessage(StringLookup.decode("")), null)
        builder.setNegativeButton(StringFormatter.getMessage(TextLookup.decodeString("")), null)

        val dialog = builder.create()
        // Buttons are wired after showing so that invalid input keeps the dialog open
        dialog.setOnShowListener {
            // Setting the button's own click listener means only saveSettings decides whether the
            // dialog closes, so failed validation leaves it open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { saveSettings() }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { resetDefaults() }
        }

        // Runs after all views exist, since it writes into the spinner, radio buttons and fields.
        restoreState(savedInstanceState)
        // Runs last so the hints and rbOther availability match whatever selection restoreState
        // left.
        refreshFromSelection()

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_FLAG, includeHidden)
        outState.putInt(KEY_INDEX, functionId)

        // The title is stored instead of the position because the list is rebuilt on recreation
        // and positions can shift.
        val selectedFunc = functionSpinner.selectedItem as KeyFunction
        outState.putString(KEY_FUNCTION, selectedFunc.getTitle())

        outState.putBoolean(KEY_DEFAULT_CHECKED, rbDefault.isChecked)
        outState.putBoolean(KEY_OTHER_CHECKED, rbOther.isChecked)
        outState.putString(KEY_START_TEXT, startEdit.text.toString())
        outState.putString(KEY_END_TEXT, endEdit.text.toString())
        outState.putString(KEY_COUNT_TEXT, countEdit.text.toString())
        outState.putString(KEY_REPEAT_TEXT, repeatEdit.text.toString())
        outState.putBoolean(KEY_FIRST_OPTION_CHECKED, rbFirstOption.isChecked)
        outState.putBoolean(KEY_SECOND_OPTION_CHECKED, rbSecondOption.isChecked)
        outState.putString(KEY_KEY_START_TEXT, keyStartEdit.text.toString())
        outState.putString(KEY_KEY_END_TEXT, keyEndEdit.text.toString())

        // State is written before the superclass call so all dialog values sit in the same bundle.
        super.onSaveInstanceState(outState)
    }

    /** Sets the index of the function being edited. */
    fun setFunctionId(functionId: Int) {
        // Takes effect only if called before onCreateDialog, and a saved bundle overrides it on
        // recreation.
        this.functionId = functionId
    }

    /** Sets whether hidden functions are offered as well. */
    fun setIncludeHidden(includeHidden: Boolean) {
        // Affects which functions buildFunctionList accepts, so it too must be set before the
        // dialog is built.
        this.includeHidden = includeHidden
    }

    // ------------------------------------------------------------------
    // Layout construction
    // ------------------------------------------------------------------

    /**
     * Builds the main (top) section: function spinner + row/level inputs.
     */
    private fun addMainSection(root: ViewGroup) {
        val prefs = AppSettings.modePrefs
        // 15 dp converted to pixels for the margins of the framed layouts.
        val margin = AppHost.instance.dpToPx(15f).toInt()

        // Function selector at top
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        DialogUtils.addHeaderText(
            contentLayout,
            StringLookup.decode("")
        )

        // The list is built before the adapter because the adapter and the initial selection both
        // need it.
        functions = buildFunctionList(prefs)
        functionSpinner = Spinner(context)
        val adapter = FunctionAdapter(context, null, functions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        functionSpinner.adapter = adapter
        // Preselects index 1 when the list has two or more entries, otherwise index 0; with three
        // entries, the second one starts selected.
        functionSpinner.setSelection(if (functions!!.size >= 2) 1 else 0)
        // Every selection change recomputes the cached state and hints through
        // refreshFromSelection.
        functionSpinner.onItemSelectedListener = SpinnerSelectionListener(this)
        contentLayout.addView(functionSpinner)
        DialogUtils.addFramedLayout(contentLayout, margin, margin)

        // Default / other radio group
        val radioGroup = RadioGroup(context)
        radioGroup.orientation = LinearLayout.VERTICAL

        rbDefault = RadioButton(context)
        // Fixed ids let the RadioGroup track which button is checked, so checking one unchecks the
        // other.
        rbDefault.id = R.id.rb1
        rbDefault.text = StringFormatter.getMessage(TextLookup.decodeString(""))
        rbDefault.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        // Checked at start, so isCompact begins true until the user picks the other option.
        rbDefault.isChecked = true
        radioGroup.addView(rbDefault)

        rbOther = RadioButton(context)
        rbOther.id = R.id.rb2
        rbOther.text = StringFormatter.getMessage(StringLookup.decode(""))
        rbOther.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(rbOther)

        // Count hints depend on isCompact, so any change of the default/other choice recomputes
        // them.
        radioGroup.setOnCheckedChangeListener { _, _ -> refreshFromSelection() }
        contentLayout.addView(radioGroup)
        DialogUtils.addFramedLayout(contentLayout, margin, margin)

        // Input rows: start, end, count, repeat
        val table = TableLayout(context)
        // Both columns stretch so the label and the input share the row width.
        table.setColumnStretchable(0, true)
        table.setColumnStretchable(1, true)

        startEdit = addInputRow(table, TextLookup.decodeString(""))
        // The hint shows the same emptyValue that saveSettings substitutes when this field is left
        // blank.
        startEdit.hint = emptyValue

        endEdit = addInputRow(table, StringLookup.decode(""))
        endEdit.hint = emptyValue

        // No hint here; refreshFromSelection sets it from the selected state's row count.
        countEdit = addInputRow(table, TextLookup.decodeString(""))

        repeatEdit = addInputRow(table, StringLookup.decode(""))

        contentLayout.addView(table, DialogUtils.createWeightParams(-1, -2, 1f))
        root.addView(contentLayout)
    }

    /**
     * Builds the advanced (bottom) section: first/second option radios + key range.
     */
    private fun addAdvancedSection(root: ViewGroup) {
        val margin = AppHost.instance.dpToPx(15f).toInt()

        // First / second option radios
        val radioGroup = RadioGroup(context)
        // The outer group only serves as a vertical container with a header; the exclusive pair
        // lives in innerGroup.
        DialogUtils.addHeaderText(
            radioGroup,
            TextLookup.decodeString("")
        )

        val innerGroup = RadioGroup(context)
        innerGroup.orientation = LinearLayout.VERTICAL

        rbFirstOption = RadioButton(context)
        rbFirstOption.id = R.id.rb3
        rbFirstOption.text = StringFormatter.getMessage(StringLookup.decode(""))
        rbFirstOption.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        // Checked at start, so compactFlag is true unless the user picks the second option.
        rbFirstOption.isChecked = true
        innerGroup.addView(rbFirstOption)

        // Looks up the formula of the entry being edited in the current mode and requires it to be
        // non-null.
        val einFormat = AppSettings.modePrefs.getExpressionBuilder().getEntry(functionId)
            .selectFormula(SettingsFlags.isAlternateMode(), false)!!
        val compactEnabled = einFormat.isCompactEnabled()

        rbSecondOption = RadioButton(context)
        rbSecondOption.id = R.id.rb4
        rbSecondOption.text = StringFormatter.getMessage(TextLookup.decodeString(""))
        rbSecondOption.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        // Unlike rbOther, this is set once here and stays fixed for the dialog's lifetime.
        rbSecondOption.isEnabled = compactEnabled
        innerGroup.addView(rbSecondOption)

        radioGroup.addView(innerGroup)
        DialogUtils.addFramedLayout(radioGroup, margin, margin)

        // Key range inputs
        val table = TableLayout(context)
        table.setColumnStretchable(0, true)
        table.setColumnStretchable(1, true)

        keyStartEdit = addInputRow(table, StringLookup.decode(""))
        keyStartEdit.hint = emptyValue

        keyEndEdit = addInputRow(table, TextLookup.decodeString(""))
        keyEndEdit.hint = emptyValue

        radioGroup.addView(table, DialogUtils.createWeightParams(-1, -2, 1f))
        root.addView(radioGroup)
    }

    /**
     * Adds a label + numeric input EditText row to the table layout.
     */
    fun addInputRow(table: TableLayout, labelKey: String): EditText {
        // Uses the table's context, so rows can be added without relying on the fragment's
        // context.
        val ctx = table.context
        val row = TableRow(ctx)

        val label = TextView(ctx)
        label.text = StringFormatter.getMessage(labelKey)
        label.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        // Label goes to column 0 and the field to column 1, matching the two stretchable columns.
        row.addView(label, 0)

        val field = EditText(ctx)
        // Number input class limits entry to unsigned digits, so negative values cannot be typed.
        field.inputType = InputType.TYPE_CLASS_NUMBER
        row.addView(field, 1)

        table.addView(row)
        return field
    }

    // ------------------------------------------------------------------
    // State management
    // ------------------------------------------------------------------

    /**
     * Restores dialog state from saved instance.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        // Nothing to restore on first creation; the defaults set while building stay in place.
        if (savedInstanceState == null) return

        includeHidden = savedInstanceState.getBoolean(KEY_FLAG)
        functionId = savedInstanceState.getInt(KEY_INDEX)

        val savedFunctionTitle = savedInstanceState.getString(KEY_FUNCTION)
        // Linear search by title: for titles [A, B, C] and a saved B, the loop stops at index 1.
        var selectedIndex = 0
        for (function in functions!!) {
            if (function.getTitle() == savedFunctionTitle) {
                break
            }
            selectedIndex++
        }
        // If no title matched, the index ends equal to the list size and the spinner keeps its
        // default selection.
        if (selectedIndex < functions!!.size) {
            functionSpinner.setSelection(selectedIndex)
        }

        // Within a RadioGroup, checking one button unchecks its partner, so restoring both flags
        // leaves at most one checked.
        rbDefault.isChecked = savedInstanceState.getBoolean(KEY_DEFAULT_CHECKED)
        rbOther.isChecked = savedInstanceState.getBoolean(KEY_OTHER_CHECKED)
        startEdit.setText(savedInstanceState.getString(KEY_START_TEXT))
        endEdit.setText(savedInstanceState.getString(KEY_END_TEXT))
        countEdit.setText(savedInstanceState.getString(KEY_COUNT_TEXT))
        repeatEdit.setText(savedInstanceState.getString(KEY_REPEAT_TEXT))
        rbFirstOption.isChecked = savedInstanceState.getBoolean(KEY_FIRST_OPTION_CHECKED)
        rbSecondOption.isChecked = savedInstanceState.getBoolean(KEY_SECOND_OPTION_CHECKED)
        keyStartEdit.setText(savedInstanceState.getString(KEY_KEY_START_TEXT))
        keyEndEdit.setText(savedInstanceState.getString(KEY_KEY_END_TEXT))
    }

    /**
     * Updates option availability and count hints from the current selection.
     */
    private fun refreshFromSelection() {
        val calc = SettingsFlags.isAlternateMode()
        selected = functionSpinner.selectedItem as KeyFunction

        // The state is cached for saveSettings' fallbacks; entries passed by isFunctionVisible
        // already have a non-null formula.
        state = selected!!.selectFormula(calc, false)
        val compactEnabled = state!!.isCompactEnabled()

        rbOther.isEnabled = compactEnabled
        // Checking rbDefault here fires the group listener and re-enters this method once; that
        // nested call sees rbOther unchecked and stops.
        if (!compactEnabled && rbOther.isChecked) {
            rbDefault.isChecked = true
        }

        // Hints are read after any forced switch above, so they always reflect the option that is
        // actually checked.
        val isCompact = rbDefault.isChecked
        val rowCount = state!!.getCountFor(isCompact)
        countEdit.hint = rowCount.toString()
        val levelCount = state!!.getCount(isCompact)
        repeatEdit.hint = levelCount.toString()
    }

    /**
     * Builds a list of functions for the spinner. Excludes disabled or hidden entries.
     */
    fun buildFunctionList(prefs: CalcModePrefs): List<KeyFunction> {
        // Order is the primary function, then the secondary, then each builder entry, each kept
        // only if isFunctionVisible accepts it.
        val calcMode = SettingsFlags.isAlternateMode()
        val result = ArrayList<KeyFunction>()

        prefs.getExpressionBuilder().getEntry(functionId)

        val primary = PrimaryFunctions.getPrimary()
        if (isFunctionVisible(primary, calcMode)) {
            result.add(primary)
        }

        val secondary = SecondaryFunctions.getSecondary()
        if (isFunctionVisible(secondary, calcMode)) {
            result.add(secondary)
        }

        for (tag in prefs.getExpressionBuilder().entries) {
            if (isFunctionVisible(tag, calcMode)) {
                result.add(tag)
            }
        }

        return result
    }

    /**
     * Returns true if the function should be shown for the given calc mode.
     */
    fun isFunctionVisible(func: KeyFunction, calcMode: Boolean): Boolean {
        // Traced by mode: in alternate mode, a function that is neither editable nor enabled is
        // dropped; in normal mode, one that is neither editable nor visible is dropped.
        if (!func.isEditable() && (!func.isEnabled() || !calcMode) && (!func.isVisible() || calcMode)) {
            return false
        }
        val inf = func.selectFormula(calcMode, false)
        if (inf == null) {
            return false
        }
        // A function that survives is shown only if hidden ones are requested or its formula says
        // to show it anyway.
        return includeHidden || inf.isShowAll()
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    /**
     * Validates input and saves settings. Dismisses on success.
     */
    private fun saveSettings() {
        Logger.log(TextLookup.decodeString(""))

        val selectedFunc = functionSpinner.selectedItem as KeyFunction

        val isCompact = rbDefault.isChecked

        var rowStartStr = startEdit.text.toString()
        if (rowStartStr.isEmpty()) rowStartStr = emptyValue

        var rowEndStr = endEdit.text.toString()
        if (rowEndStr.isEmpty()) rowEndStr = emptyValue

        var rowCountStr = countEdit.text.toString()
        // A blank count takes the same value shown as its hint, so leaving it empty keeps the
        // suggested row count.
        if (rowCountStr.isEmpty()) rowCountStr = state!!.getCountFor(isCompact).toString()

        var levelCountStr = repeatEdit.text.toString()
        // Same rule for the repeat field, using the state's level count for the current isCompact.
        if (levelCountStr.isEmpty()) levelCountStr = state!!.getCount(isCompact).toString()

        val compactFlag = rbFirstOption.isChecked

        var keyStartStr = keyStartEdit.text.toString()
        if (keyStartStr.isEmpty()) keyStartStr = emptyValue

        var keyEndStr = keyEndEdit.text.toString()
        if (keyEndStr.isEmpty()) keyEndStr = emptyValue

        val ctx = requireContext()
        // Each value is checked against minValue and maxValue before any parse; the first failure
        // returns and the dialog stays open.
        if (!InputValidator.validateInput(ctx, rowStartStr, StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return
        if (!InputValidator.validateInput(ctx, rowEndStr,   StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return
        if (!InputValidator.validateInput(ctx, rowCountStr, StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return
        if (!InputValidator.validateInput(ctx, levelCountStr, StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return
        if (!InputValidator.validateInput(ctx, keyStartStr, StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return
        if (!InputValidator.validateInput(ctx, keyEndStr, StringLookup.decode(""), TextLookup.decodeString(""), false, minValue, maxValue)) return

        val existing = AppSettings.modePrefs.getExpressionBuilder().getEntry(functionId)
        // When the selection has the same title as the entry being edited, the result of copy() is
        // passed instead of the spinner's own instance; other selections are passed as they are.
        val funcToSave = if (selectedFunc.getTitle() == existing.getTitle()) {
            selectedFunc.copy()
        } else {
            selectedFunc
        }

        val calc = SettingsFlags.isAlternateMode()
        // Start and end are converted from 1-based input to 0-based indices; entering 1 and 20
        // gives 0 and 19.
        val rowStartInt = Integer.parseInt(rowStartStr) - 1
        val rowEndInt   = Integer.parseInt(rowEndStr) - 1
        // Counts are passed unchanged, unlike the start and end positions.
        val rowCountInt = Integer.parseInt(rowCountStr)
        val levelCountInt = Integer.parseInt(levelCountStr)
        val keyStartInt = Integer.parseInt(keyStartStr) - 1
        val keyEndInt   = Integer.parseInt(keyEndStr) - 1

        AppSettings.modePrefs.getExpressionBuilder()
            .copyRegion(calc, includeHidden, funcToSave, isCompact,
                rowStartInt, rowEndInt, rowCountInt, levelCountInt,
                functionId, compactFlag, keyStartInt, keyEndInt)

        // After writing the region, the session's model is enabled and the current activity, which
        // must be a KeysFunctionsActivity, refreshes its session.
        val engine = SessionController.current()!!
        engine.getModelState().enabled = true

        val activity = AppHost.instance.getCurrentActivity() as KeysFunctionsActivity
        activity.getSessionFor().refresh()

        // Reached only after every validation passed and the save completed.
        dismissSafely()
    }

    /**
     * Logs and closes the dialog without saving.
     */
    private fun resetDefaults() {
        // Closes without writing anything, leaving the stored settings untouched.
        Logger.log(StringLookup.decode(""))
        dismissSafely()
    }

    // ------------------------------------------------------------------
    // Listeners
    // ------------------------------------------------------------------

    /**
     * Listener for the function selection spinner.
     */
    private class SpinnerSelectionListener(private val dialog: KeyFunctionDialog) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Each new selection recomputes the cached state, option availability and hints.
            dialog.refreshFromSelection()
        }

        /**
         * Nothing to update when the selection is cleared; the last cached state stays in place.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
