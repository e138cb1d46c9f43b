/*
 * Dialog for choosing which settings sections to reset: one checkbox per section index, plus a
 * select-all box kept in sync with them. Confirming asks again, then passes the checked section
 * names to applyResets and reloads the settings screen. Cancelling only logs and dismisses.
 * Checkbox states survive recreation through the saved-instance bundle, keyed by PREFIX plus the
 * index. Box i pairs with CalcSettingsFragment.sectionName(i), and every loop relies on
 * CalcSettings.sectionCount() matching the list size.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import app.syredex.view.settings.SettingsActivity

class ResetSettingsDialog : CalcDialogFragment() {

    /**
     * Section to preselect; null preselects every section. It must be set before onCreateDialog
     * builds the boxes.
     */
    private var section: String? = null
    private var checkBoxes: List<CheckBox>? = null
    private var selectAllButton: Button? = null
    private var selectAllBox: CheckBox? = null
    /**
     * True only during refreshSelectAll's write to the select-all box.
     */
    private var suppressListener = false

    fun setSection(section: String?) {
        this.section = section
    }

    private fun cancel() {
        Analytics.instance.log(NamedEntryList.decode(""))
        dismissSafely()
    }

    private fun refreshSelectAll() {
        // Returns early while createSectionCheckBoxes is still building, because each box's
        // listener already fires when the box is preselected, before the list is assigned.
        val boxes = this.checkBoxes ?: return

        val count = CalcSettings.sectionCount()
        var allChecked = true
        var noneChecked = true

        // Example: with three sections checked true, false, true, both flags end false, so
        // select-all is unchecked and selectAllButton, if present, is enabled. With zero sections
        // both flags stay true, and the select-all box becomes checked.
        for (i in 0 until count) {
            if (boxes[i].isChecked) {
                noneChecked = false
            } else {
                allChecked = false
            }
        }

        // Keeps setAllChecked from pushing the select-all state back to the sections.
        suppressListener = true

        if (allChecked) {
            selectAllBox!!.isChecked = true
        } else if (noneChecked) {
            selectAllBox!!.isChecked = false
        } else {
            selectAllBox!!.isChecked = false
        }

        suppressListener = false
        selectAllButton?.setEnabled(!noneChecked)
    }

    private fun applySelection() {
        Analytics.instance.log(NamedEntryList.decode(""))
        // The reset runs later and only if the user confirms, while this dialog is dismissed right
        // away.
        DialogHelper2.showConfirmDialog(getContext(),  
            ObjectRes.decode(""), {
                val settings = AppSettings.settings
                val selected = ArrayList<String>()
                val count = CalcSettings.sectionCount()
                for (i in 0 until count) {
                    // Index i maps to section name i, the same pairing used when the boxes were
                    // created.
                    if (checkBoxes!![i].isChecked) {
                        selected.add(CalcSettingsFragment.sectionName(i))
                    }
                }

                settings.applyResets(selected)
                SettingsActivity.refreshSettings()

                val activity = UiHelper.instance.getCurrentActivity()
                if (activity is SettingsActivity) {
                    activity.reload()
                }
            })

        dismissSafely()
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val count = CalcSettings.sectionCount()
            for (i in 0 until count) {
                // Missing keys read as false, so a bundle without these entries unchecks every
                // box.
                val checked = savedInstanceState.getBoolean(PREFIX + i)
                checkBoxes!![i].isChecked = checked
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.instance.log(ObjectRes.decode(""))

        val builder = AlertDialog.Builder(getContext())
        builder.setTitle(Messages.getMessage(NamedEntryList.decode("")))

        val dialogHelper = DialogHelper2

        val layout = dialogHelper.createColumnLayout(getActivity())

        val scrollView = ScrollView(getContext())
        layout.addView(scrollView)

        val content = LinearLayout(getContext())
        content.setOrientation(LinearLayout.VERTICAL)
        scrollView.addView(content)

        // This must run before restoreState and refreshSelectAll, since both read the checkBoxes
        // list it assigns.
        createSectionCheckBoxes(content)
        builder.setView(layout)

        builder.setPositiveButton(Messages.getMessage(ObjectRes.decode(""))) { dialog: DialogInterface?, which: Int -> this.applySelection() }
        builder.setNegativeButton(Messages.getMessage(NamedEntryList.decode(""))) { dialog: DialogInterface?, which: Int -> this.cancel() }

        val dialog: AlertDialog = builder.create()
        dialog.setOnShowListener { dialogHelper.tintDialogBackground(dialog) }

        // Restored states override the preselection made while building the boxes.
        // refreshSelectAll then aligns the select-all box with the final states.
        restoreState(savedInstanceState)
        refreshSelectAll()

        return dialog
    }

    private fun createSectionCheckBoxes(group: ViewGroup) {
        val uiManager = UiHelper.instance
        val textManager = DialogHelper2
        val spacing = uiManager.dpToPx(15f).toInt()

        textManager.addHeaderText(group, ObjectRes.decode(""))

        selectAllBox = CheckBox(getContext())
        selectAllBox!!.setText(Messages.getMessage(NamedEntryList.decode("")))
        selectAllBox!!.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium)

        // Checking or unchecking select-all by hand sets every section box to the same state.
        selectAllBox!!.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            this.setAllChecked(
                isChecked
            )
        }
        group.addView(selectAllBox)

        textManager.addFramedLayout(group, spacing / 2, spacing / 2)

        val boxes = ArrayList<CheckBox>()
        val count = CalcSettings.sectionCount()
        for (i in 0 until count) {
            val checkBox = CheckBox(getContext())

            val sectionName = CalcSettingsFragment.sectionName(i)
            val localized = "" + sectionName + ""

            checkBox.setText(Messages.getMessage(localized))
            checkBox.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium)
            checkBox.setOnCheckedChangeListener { _, _ -> refreshSelectAll() }

            if (section == null || sectionName == section) {
                checkBox.isChecked = true
            }

            group.addView(checkBox)
            boxes.add(checkBox)
        }
        this.checkBoxes = boxes
    }

    private fun setAllChecked(checked: Boolean) {
        // Setting each box fires refreshSelectAll once per box, so after the last one the
        // select-all box matches the new state.
        if (suppressListener) return

        val count = CalcSettings.sectionCount()
        for (i in 0 until count) {
            checkBoxes!![i].isChecked = checked
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val count = CalcSettings.sectionCount()
        for (i in 0 until count) {
            val key = PREFIX + i
            // One boolean per section index, which restoreState reads back with the same keys.
            outState.putBoolean(key, checkBoxes!![i].isChecked)
        }

        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val PREFIX = ""
    }
}
