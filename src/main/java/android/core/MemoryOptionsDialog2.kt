/*
 * Builds a dialog with three check boxes and a three-way radio group, and passes their states to
 * MemoryActivity.confirmAndRun when the user confirms. onCreateDialog must run first, because it
 * creates every view through buildCheckBoxes and buildRadioButtons, and the later handlers reach
 * those views with !!. The companion's onPositiveClick and onNegativeClick run the private confirm
 * and cancel steps from outside the instance. Choices survive recreation: onSaveInstanceState
 * writes them, and the builders read them back from savedInstanceState.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import app.syredex.view.memory.MemoryActivity

class MemoryOptionsDialog2 : CalcDialogFragment() {
	companion object {
		/**
		 * Bundle keys for the saved state; onSaveInstanceState and the build methods must use the
		 * same key for each value.
		 */
		const val keyFirstBox = ""
		const val keySecondBox = ""
		const val keyThirdBox = ""
		const val keyRadioSelection = ""

		fun onPositiveClick(dialog: MemoryOptionsDialog2) {
			dialog.applySelection()
		}

		fun onNegativeClick(dialog: MemoryOptionsDialog2) {
			dialog.cancel()
		}
	}

	private var radioFirst: RadioButton? = null
	private var checkFirst: CheckBox? = null
	private var radioThird: RadioButton? = null
	private var checkThird: CheckBox? = null
	private var checkSecond: CheckBox? = null
	private var radioSecond: RadioButton? = null

	/**
	 * Maps the checked radio button to 0, 1 or 2 in group order, or to -1 when none is checked;
	 * this index is both saved and passed to confirmAndRun.
	 */
	private fun getSelectedIndex(): Int = when {
		radioFirst!!.isChecked -> 0
		radioSecond!!.isChecked -> 1
		radioThird!!.isChecked -> 2
		else -> -1
	}

	/**
	 * Any index outside 0..2, such as a saved -1, leaves every radio button unchecked.
	 */
	private fun setSelectedIndex(index: Int) {
		when (index) {
			0 -> radioFirst!!.isChecked = true
			1 -> radioSecond!!.isChecked = true
			2 -> radioThird!!.isChecked = true
		}
	}

	private fun applySelection() {
		Analytics.instance.logEvent(NamedEntryList.decode(""))

		// A null activity skips the run but still dismisses the dialog; a host that is not a
		// MemoryActivity makes the cast throw.
		val activity = activity as MemoryActivity?
		activity?.confirmAndRun(checkFirst!!.isChecked,
				checkSecond!!.isChecked,
				checkThird!!.isChecked,
				getSelectedIndex())
		this.dismissSafely()
	}

	private fun cancel() {
		Analytics.instance.logEvent(FormatSettings2.decodeXor(""))
		this.dismissSafely()
	}

	fun buildCheckBoxes(parent: ViewGroup, savedInstanceState: Bundle?) {
		val layout = LinearLayout(context)
		layout.orientation = LinearLayout.VERTICAL
		DialogHelper2.instance.addHeaderText(layout, NamedEntryList.decode(""))

		checkFirst = CheckBox(context)
		checkFirst!!.text = Messages.getMessage(FormatSettings2.decodeXor(""))
		checkFirst!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		layout.addView(checkFirst)

		checkSecond = CheckBox(context)
		checkSecond!!.text = Messages.getMessage(NamedEntryList.decode(""))
		checkSecond!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		layout.addView(checkSecond)

		checkThird = CheckBox(context)
		checkThird!!.text = Messages.getMessage(FormatSettings2.decodeXor(""))
		checkThird!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		layout.addView(checkThird)
		parent.addView(layout)

		// Restored dialogs take each box's saved value; new dialogs start with all three boxes
		// checked.
		if (savedInstanceState != null) {
			DialogHelper2.instance.restoreCheckBox(savedInstanceState, checkFirst!!, Companion.keyFirstBox)
			DialogHelper2.instance.restoreCheckBox(savedInstanceState, checkSecond!!, Companion.keySecondBox)
			DialogHelper2.instance.restoreCheckBox(savedInstanceState, checkThird!!, Companion.keyThirdBox)
		} else {
			// First time initialization
			checkFirst!!.isChecked = true
			checkSecond!!.isChecked = true
			checkThird!!.isChecked = true
		}
	}

	fun buildRadioButtons(parent: ViewGroup, savedInstanceState: Bundle?) {
		val radioGroup = RadioGroup(context)
		DialogHelper2.instance.addHeaderText(radioGroup, NamedEntryList.decode(""))

		radioFirst = RadioButton(context)
		radioFirst!!.text = Messages.getMessage(FormatSettings2.decodeXor(""))
		radioFirst!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		radioGroup.addView(radioFirst)

		radioSecond = RadioButton(context)
		radioSecond!!.text = Messages.getMessage(NamedEntryList.decode(""))
		radioSecond!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		radioGroup.addView(radioSecond)

		radioThird = RadioButton(context)
		radioThird!!.text = Messages.getMessage(FormatSettings2.decodeXor(""))
		radioThird!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
		radioGroup.addView(radioThird)
		parent.addView(radioGroup)

		// New dialogs select the third option. Restored ones use the saved index, and getInt gives
		// 0 when the key is missing, which selects the first option.
		if (savedInstanceState != null) {
			setSelectedIndex(savedInstanceState.getInt(Companion.keyRadioSelection))
		} else {
			// First time initialization
			setSelectedIndex(2)
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Analytics.instance.logEvent(NamedEntryList.decode(""))
		val ctx = context
		val builder = AlertDialog.Builder(ctx)
		builder.setTitle(Messages.getMessage(FormatSettings2.decodeXor("")))

		val layout = DialogHelper2.instance.createColumnLayout(activity)
		val dialog_content = ScrollView(ctx)
		layout.addView(dialog_content)
		val insideLayout = LinearLayout(ctx)
		insideLayout.orientation = LinearLayout.VERTICAL
		dialog_content.addView(insideLayout)

		// The check boxes go above the radio group, and both must be built before any handler
		// reads the fields.
		buildCheckBoxes(insideLayout, savedInstanceState)
		buildRadioButtons(insideLayout, savedInstanceState)

		builder.setView(layout)
		builder.setPositiveButton(Messages.getMessage(NamedEntryList.decode("")), null)
		builder.setNegativeButton(Messages.getMessage(FormatSettings2.decodeXor("")), null)

		// Create the AlertDialog object and return it
		val dialog = builder.create()
		dialog.setOnShowListener(DialogShowListener2(dialog, this))

		return dialog
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Writes the same values the build methods restore; -1 is saved when no radio button is
		// checked.
		outState.putBoolean(Companion.keyFirstBox, checkFirst!!.isChecked)
		outState.putBoolean(Companion.keySecondBox, checkSecond!!.isChecked)
		outState.putBoolean(Companion.keyThirdBox, checkThird!!.isChecked)
		outState.putInt(Companion.keyRadioSelection, getSelectedIndex())
		super.onSaveInstanceState(outState)
	}
}
