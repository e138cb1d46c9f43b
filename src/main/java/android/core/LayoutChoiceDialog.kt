/*
 * Builds a dialog for choosing the calculator layout (pocket, compact, expanded or custom), an
 * optional stored custom preset and a multiline display flag, then passes the choice to the
 * calculator activity. onCreateDialog binds settings to AppSettings and builds the option rows,
 * spinner, checkbox and summary text inside a scroll view. It then restores any saved selection
 * and fills the summary. The positive button applies the choice; onSaveInstanceState stores the
 * checked option's view id and the checkbox state under the same keys that the restore step reads.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import app.syredex.CalculatorActivity

import cz.syredex.pro.R

class LayoutChoiceDialog : BaseDialogFragment() {

	companion object {
		// Whether the multiline display option is offered
		fun isAvailable(): Boolean {
			// This is the same screen test that gates the expanded and custom rows, so the
			// checkbox appears exactly when those rows exist.
			return AppState.category != ScreenClass.SMALL
		}

		/** The custom layout option of [dialog]. */
		fun getCustomOption(dialog: LayoutChoiceDialog): ModeRadioButton? = dialog.customOption
	}

	/**
	 * These views stay null until onCreateDialog builds the content; expandedOption, customOption
	 * and multilineCheck remain null on small screens.
	 */
	private var summaryText: TextView? = null
	private var settings: CalcModePrefs? = null
	private var pocketOption: ModeRadioButton? = null
	private var compactOption: ModeRadioButton? = null
	private var expandedOption: ModeRadioButton? = null
	private var customOption: ModeRadioButton? = null
	private var optionHolder: RadioSelectionGroup? = null
	/**
	 * Set only when the custom row is shown, the format is not BASIC and at least one stored
	 * custom layout exists.
	 */
	private var presetSpinner: Spinner? = null
	private var multilineCheck: CheckBox? = null

	fun updateSummary() {
		// suitableForKey returns null only for an unknown mode, so this throws in that case.
		val b = suitableForKey()!!
		summaryText!!.setText(StringFormatter.getMessage(b))
		if (presetSpinner != null) {
			// The preset spinner is only usable while the custom layout is selected
			val flag = customOption!!.isChecked
			AppHost.getInstance().setEnabledRecursive(presetSpinner!!, flag)
			// The view showing the current item is toggled as well, so it matches the spinner's
			// enabled state.
			val selectedView: View? = (presetSpinner!! as AdapterView<*>).selectedView
			selectedView?.let {
				AppHost.getInstance().setEnabledRecursive(it, flag)
			}
		}
	}

	private fun addOptionViews(container: ViewGroup) {
		val host = AppHost.getInstance()
		val activity: CalculatorActivity = host.getCalculatorActivity()!!
		// True when at least one stored custom layout exists.
		val hasCustom = settings!!.expressionBuilder.getSize() > 0
		DialogUtils.getInstance().addHeaderText(container, "layout.layout")
		val marginBottom = host.dpToPx(7.0f).toInt()
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; rows that use these params get
		// a 7dp bottom gap.
		val rowParams = LinearLayout.LayoutParams(-1, -2)
		rowParams.setMargins(0, 0, 0, marginBottom)
		optionHolder = RadioSelectionGroup()
		pocketOption = ModeRadioButton(activity).apply {
			id = R.id.vmP; setIconResource(R.drawable.layout_pocket); setTitle(StringFormatter.getMessage(StringDecryptor.decryptString(""))); setNote(StringFormatter.getMessage(Argument.decryptString(""))); setGroup(optionHolder!!)
			container.addView(this, rowParams)
		}
		compactOption = ModeRadioButton(activity).apply {
			id = R.id.vmC; setIconResource(R.drawable.layout_compact); setTitle(StringFormatter.getMessage(StringDecryptor.decryptString(""))); setNote(StringFormatter.getMessage(Argument.decryptString(""))); setGroup(optionHolder!!)
			container.addView(this, rowParams)
		}
		if (AppState.category != ScreenClass.SMALL) {
			expandedOption = ModeRadioButton(activity).apply {
				id = R.id.vmE; setIconResource(R.drawable.layout_expanded); setTitle(StringFormatter.getMessage(StringDecryptor.decryptString(""))); setNote(StringFormatter.getMessage(Argument.decryptString(""))); setGroup(optionHolder!!)
				// Added without rowParams, so this row gets no 7dp bottom margin.
				container.addView(this)
			}
			customOption = ModeRadioButton(activity).apply {
				id = R.id.vmU; setIconResource(R.drawable.layout_custom); setTitle(StringFormatter.getMessage(StringDecryptor.decryptString(""))); setNote(StringFormatter.getMessage(Argument.decryptString(""))); setGroup(optionHolder!!)
				container.addView(this, rowParams)
			}
			if (AppState.format == Mode2.BASIC) {
				// 8 is View.GONE: in BASIC format the custom row is hidden and no spinner is
				// built.
				customOption?.setVisibility(8)
			} else if (hasCustom) {
				// Spinner for choosing one of the stored custom layouts
				presetSpinner = Spinner(activity)
				val spinnerPad = host.dpToPx(15.0f).toInt()
				// The left padding is 15dp × 4 = 60dp, which indents the spinner under the custom
				// row.
				presetSpinner!!.setPadding(spinnerPad * 4, 0, 0, 0)
				val adapter = CheckableListAdapter(this, activity, settings!!.expressionBuilder.entries)
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
				presetSpinner!!.adapter = adapter
				container.addView(presetSpinner)
				// Preselects the entry named by the stored source; with no match (-1) the spinner
				// keeps its default position.
				val idx = settings!!.expressionBuilder.indexOfName(settings!!.expressionSource)
				if (idx != -1) {
					presetSpinner!!.setSelection(idx)
				}
			} else {
				// With no stored custom layouts, the custom row is shown but disabled.
				host.setEnabledRecursive(customOption!!, false)
			}
		}
		// On small screens the expanded and custom rows are null, so ?. leaves nothing checked for
		// those modes and currentMode falls back to settings.baseMode.
		when (settings!!.baseMode!!) {
			CalcState.POCKET -> pocketOption!!.setChecked(true)
			CalcState.COMPACT -> compactOption!!.setChecked(true)
			CalcState.EXPANDED -> expandedOption?.setChecked(true)
			CalcState.CUSTOM -> customOption?.setChecked(true)
			else -> {}
		}
		if (Companion.isAvailable()) {
			val sepPad = host.dpToPx(15.0f).toInt()
			val sep = FrameLayout(activity)
			sep.setPadding(0, sepPad, 0, 0)
			container.addView(sep)
			multilineCheck = CheckBox(activity).apply {
				setText(StringFormatter.getMessage("layout.multilineDisplay")); (this as TextView).setTextAppearance(activity, android.R.style.TextAppearance_Medium); isChecked = settings!!.isEditable
				container.addView(this)
			}
		}
		// A single listener instance is shared by every option row.
		val listener = OptionChangeListener(this)
		pocketOption!!.setListener(listener)
		compactOption!!.setListener(listener)
		expandedOption?.setListener(listener)
		customOption?.setListener(listener)
		// Toggling multiline changes the suitability message, so the summary is refreshed.
		multilineCheck?.setOnCheckedChangeListener { _, _ -> updateSummary() }
	}

	private fun applySelection() {
		val mode = currentMode()
		val custom: String?
		if (mode == CalcState.CUSTOM && presetSpinner != null) {
			// The title of the chosen spinner entry becomes the custom layout source; settings
			// points to AppSettings, so this is the list the spinner was built from.
			custom = AppSettings.expressionBuilder.getEntry((presetSpinner!! as AdapterView<*>).selectedItemPosition).getTitle()
		} else {
			custom = settings!!.expressionSource
		}
		Logger.log("" + mode)
		// False when no checkbox exists, as on small screens.
		val multi = multilineCheck != null && multilineCheck!!.isChecked
		AppHost.getInstance().getCalculatorActivity()!!.applyLayout(mode!!, custom, SessionController.current()!!.getCalcMode()!!, multi)
		dismissSafely()
	}

	private fun currentMode(): AngleMode? {
		// The first checked option wins; if none is checked, the saved base mode is returned.
		if (pocketOption!!.isChecked) return CalcState.POCKET
		if (compactOption!!.isChecked) return CalcState.COMPACT
		if (expandedOption?.isChecked == true) return CalcState.EXPANDED
		if (customOption?.isChecked == true) return CalcState.CUSTOM
		return settings!!.baseMode
	}

	private fun createContentView(): View {
		val column = DialogUtils.getInstance().createColumnLayout(activity)
		addOptionViews(column)
		addSummaryText(column)
		return column
	}

	private fun suitableForKey(): String? {
		val mode = currentMode()
		val multi = multilineCheck != null && multilineCheck!!.isChecked
		// Multiline moves each mode one device size up. For example, COMPACT gives "mobile", or
		// "tablet" when multiline is on.
		return if (mode == CalcState.POCKET) {
			if (multi) "layout.suitableFor.mobile" else "layout.suitableFor.smallMobile"
		} else if (mode == CalcState.COMPACT) {
			if (multi) "layout.suitableFor.tablet" else "layout.suitableFor.mobile"
		} else if (mode == CalcState.EXPANDED) {
			if (multi) "layout.suitableFor.bigTablet" else "layout.suitableFor.tablet"
		} else if (mode == CalcState.CUSTOM) {
			"layout.suitableFor.all"
		} else {
			// Any other mode reports a failure and yields null, which updateSummary turns into an
			// exception.
			Checks.fail(StringDecryptor.decryptString(""))
			null
		}
	}

	private fun addSummaryText(container: ViewGroup) {
		val a = AppHost.getInstance().getCalculatorActivity()!!
		DialogUtils.getInstance().addHeaderText(container, StringDecryptor.decryptString(""))
		summaryText = TextView(a).apply {
			setTextAppearance(a, android.R.style.TextAppearance_Medium); container.addView(this)
		}
	}

	private fun onCancel() {
		Logger.log(Argument.decryptString(""))
		dismissSafely()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Logger.log(Argument.decryptString(""))
		val a = AppHost.getInstance().getCalculatorActivity()
		// Must be set before createContentView, because addOptionViews reads it.
		settings = AppSettings
		val b = AlertDialog.Builder(a).apply {
			setTitle(StringFormatter.getMessage(StringDecryptor.decryptString("")))
			val column = LinearLayout(a).apply { orientation = 1 }
			// The content is built here, so optionHolder and multilineCheck exist before the
			// restore calls below.
			column.addView(ScrollView(a).apply { addView(createContentView()) })
			setView(column)
			setPositiveButton(StringFormatter.getMessage(Argument.decryptString(""))) { _, _ ->
				applySelection()
			}
			setNegativeButton(StringFormatter.getMessage(StringDecryptor.decryptString(""))) { _, _ ->
				onCancel()
			}
		}.create()
		// Tinting waits until the dialog is shown and its window exists.
		b.setOnShowListener { DialogUtils.getInstance().tintDialogBackground(b) }
		val utils = DialogUtils.getInstance()
		// The keys match those written in onSaveInstanceState.
		utils.restoreRadioSelection(savedInstanceState, optionHolder!!, "layout.layout")
		multilineCheck?.let { utils.restoreCheckBox(savedInstanceState, it, "layout.multilineDisplay") }
		// Runs after the restore so the summary and spinner state match the restored selection.
		updateSummary()
		return b
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Stores the view id (vmP, vmC, vmE or vmU) of the checked row; the restore step reads it
		// back under this key.
		outState.putInt("layout.layout", (optionHolder!!.getChecked() as View).id)
		multilineCheck?.let { outState.putBoolean("layout.multilineDisplay", it.isChecked) }
		super.onSaveInstanceState(outState)
	}
}
