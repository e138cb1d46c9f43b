/*
 * Builds a dialog for choosing the calculator's input mode (classic, expression or RPN) and a real
 * or complex number domain, then reopens the calculator with that choice. onCreateDialog puts a
 * scrollable column of the mode radios, followed by the real/complex group, into an AlertDialog,
 * then restores any checked ids saved in the bundle. The three mode radios share one
 * RadioSelectionGroup and one ModeChangeListener. Through the companion's refreshRadios, that
 * listener can re-run updateRadioStates so the domain radios follow the chosen mode. settingsStore
 * must be set before createContentView runs, because updateRadioStates reads it while the content
 * is built.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView

import app.syredex.CalculatorActivity

import cz.syredex.pro.R

class ModeSelectionDialog : BaseDialogFragment() {

    /**
     * The three mode radios share selectionGroup, and selectedMode reads them in the order
     * classic, expression, RPN.
     */
    lateinit var classicRadio: ModeRadioButton
    lateinit var rpnRadio: ModeRadioButton
    lateinit var expressionRadio: ModeRadioButton
    lateinit var realRadio: RadioButton
    lateinit var complexRadio: RadioButton
    lateinit var modeGroup: RadioGroup
    lateinit var selectionGroup: RadioSelectionGroup

    companion object {
        // Lets the mode listener refresh the real/complex choice after the mode changes.
        fun ModeSelectionDialog.refreshRadios() {
            updateRadioStates()
        }
    }

    /**
     * Assigned in onCreateDialog before the content view is built; updateRadioStates and applyMode
     * both read it.
     */
    lateinit var settingsStore: CalcModePrefs

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.log(StringCipher.decrypt(""))

        val calculator = AppHost.getCalculatorActivity()
        settingsStore = AppSettings.prefs
        val builder = AlertDialog.Builder(calculator)
        builder.setTitle(MessageKeys.getMessage(ActionKeys.decrypt("")))

        val root = LinearLayout(calculator).apply {
            orientation = LinearLayout.VERTICAL
            addView(ScrollView(calculator).apply {
                addView(createContentView())
            })
        }

        // An empty horizontal row with weightSum 2 is appended below the scroll view; no children
        // are added to it here.
        root.addView(LinearLayout(calculator).apply {
            orientation = LinearLayout.HORIZONTAL
            weightSum = 2f
        })

        builder.setView(root)
        builder.setPositiveButton(MessageKeys.getMessage(StringCipher.decrypt("")), { _, _ ->
            applyMode()
        })
        builder.setNegativeButton(MessageKeys.getMessage(ActionKeys.decrypt("")), { _, _ ->
            onCancelPressed()
        })

        val dialog = builder.create()
        dialog.setOnShowListener { DialogUtils.showDialogSafely(dialog) }

        // Restoring runs after createContentView, so both groups already exist and a saved
        // selection replaces the defaults set while building; before that point the lateinit
        // fields would throw on access.
        DialogUtils.restoreRadioSelection(savedInstanceState, selectionGroup, "")
        DialogUtils.restoreRadioGroup(savedInstanceState, modeGroup, "")
        return dialog
    }

    private fun onCancelPressed() {
        Logger.log(ActionKeys.decrypt("0oc9DbpiY0Ib//RBjSObIg=="))
        dismissSafely()
    }

    private fun applyMode() {
        val selectedMode = selectedMode()
        // When the domain radios are disabled, the user's pick is ignored and the stored flag is
        // written back unchanged, so choosing a mode without complex support leaves the earlier
        // preference as it was.
        val useComplexMode = if (complexRadio.isEnabled) {
            complexRadio.isChecked
        } else {
            AppSettings.prefs.isVisible
        }
        settingsStore.storeComplexMode(useComplexMode)
        val calculator = AppHost.getCalculatorActivity()!!
        // Only the input mode comes from the dialog; the base mode, expression source and editable
        // flag are passed through from settingsStore.
        calculator.open(settingsStore.getBaseMode(), settingsStore.getExpressionSource(), selectedMode!!, settingsStore.isEditable)
        val modeLabel = if (useComplexMode) ActionKeys.decrypt("") else StringCipher.decrypt("")
        Logger.log(selectedMode.toString() + " " + modeLabel)
        dismissSafely()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The checked item of selectionGroup is cast to View to read its id; onCreateDialog reads
        // both ids back on recreation.
        outState.putInt("", (selectionGroup.getChecked() as View).id)
        outState.putInt("", modeGroup.checkedRadioButtonId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Mode radios are added first because addRealComplexRadios ends with updateRadioStates, which
     * needs selectedMode to read them.
     */
    private fun createContentView(): View {
        val contentView = DialogUtils.createColumnLayout(activity)
        addModeRadios(contentView)
        addRealComplexRadios(contentView)
        return contentView
    }

    private fun addModeRadios(contentView: ViewGroup) {
        val calculator = AppHost.getCalculatorActivity()!!
        DialogUtils.addHeaderText(contentView, "")

        // The 7 dp gap is a bottom margin on classic and expression only; rpnRadio is added last
        // without these params.
        val gap = (AppHost.dpToPx(7f)).toInt()
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, 0, gap)
        }

        selectionGroup = RadioSelectionGroup()

        classicRadio = ModeRadioButton(calculator).apply {
            id = R.id.imClassicRB
            setIconResource(R.drawable.mode_classic)
            setTitle(MessageKeys.getMessage(StringCipher.decrypt("")))
            setNote(MessageKeys.getMessage(ActionKeys.decrypt("")))
            setGroup(selectionGroup)
        }
        contentView.addView(classicRadio, layoutParams)

        expressionRadio = ModeRadioButton(calculator).apply {
            id = R.id.imExpressionRB
            setIconResource(R.drawable.mode_expression)
            setTitle(MessageKeys.getMessage(StringCipher.decrypt("")))
            setNote(MessageKeys.getMessage(ActionKeys.decrypt("")))
            // The title is rebuilt only when the app is not the lite build.
            if (!AppState.isLite()) {
                rebuildTitle()
            }
            setGroup(selectionGroup)
        }
        contentView.addView(expressionRadio, layoutParams)

        rpnRadio = ModeRadioButton(calculator).apply {
            id = R.id.imRPNRB
            setIconResource(R.drawable.mode_rpn)
            setTitle(MessageKeys.getMessage(StringCipher.decrypt("")))
            setNote(MessageKeys.getMessage(ActionKeys.decrypt("")))
            setGroup(selectionGroup)
        }
        contentView.addView(rpnRadio)

        // The initial check follows the current session mode; in SIMPLE format an RPN session
        // shows expression as checked, and the RPN radio is hidden just below.
        when (SessionController.current()!!.getMode()!!) {
            CalcMode.CLASSIC -> classicRadio.isChecked = true
            CalcMode.EXPRESSION -> expressionRadio.isChecked = true
            CalcMode.RPN -> if (AppState.format == Mode2.SIMPLE) {
                expressionRadio?.isChecked = true
            } else {
                rpnRadio?.isChecked = true
            }
        }
        if (AppState.format == Mode2.SIMPLE) {
            rpnRadio?.visibility = View.GONE
        }

        // One listener instance serves all three radios and is attached only after the initial
        // check has been set.
        val modeChangeListener = ModeChangeListener(this)
        classicRadio.setListener(modeChangeListener)
        expressionRadio.setListener(modeChangeListener)
        rpnRadio.setListener(modeChangeListener)
    }

    private fun addRealComplexRadios(contentView: ViewGroup) {
        val calculator = AppHost.getCalculatorActivity()!!
        DialogUtils.addHeaderText(contentView, "")
        // The RadioGroup keeps real and complex mutually exclusive.
        modeGroup = RadioGroup(calculator)
        realRadio = RadioButton(calculator).apply {
            id = R.id.drRealRB
            text = MessageKeys.getMessage(StringCipher.decrypt(""))
            setTextAppearance(calculator, android.R.style.TextAppearance_Medium)
        }
        modeGroup.addView(realRadio)

        complexRadio = RadioButton(calculator).apply {
            id = R.id.drComplexRB
            text = MessageKeys.getMessage(ActionKeys.decrypt(""))
            setTextAppearance(calculator, android.R.style.TextAppearance_Medium)
        }
        modeGroup.addView(complexRadio)
        contentView.addView(modeGroup)
        // Runs here once, after both domain radios exist; refreshRadios runs it again when the
        // mode changes.
        updateRadioStates()
    }

    /**
     * If no mode radio is checked, the current session's mode is returned, which can be null.
     */
    fun selectedMode(): CalcMode? = when {
        classicRadio.isChecked -> CalcMode.CLASSIC
        expressionRadio.isChecked -> CalcMode.EXPRESSION
        rpnRadio.isChecked -> CalcMode.RPN
        else -> SessionController.current()!!.getMode()
    }

    /**
     * For example, if isEnabled returns false for the selected mode, both radios are disabled and
     * real is forced on; if it returns true and the stored flag is set, complex is checked,
     * otherwise real.
     */
    fun updateRadioStates() {
        val supportsMode = ExpressionParser.isEnabled(selectedMode())
        realRadio.isEnabled = supportsMode
        complexRadio.isEnabled = supportsMode
        if (!supportsMode) {
            realRadio.isChecked = true
        } else if (settingsStore.isVisible) {
            complexRadio.isChecked = true
        } else {
            realRadio.isChecked = true
        }
    }
}
