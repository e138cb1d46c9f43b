/*
 * Shows a dialog that lists clipboard and history entries from the active session and acts on the
 * one the user taps. When the dialog is created, loadEntries fills two parallel lists, entries and
 * entryTypes, and the same index in both describes one row. The adapter receives this fragment,
 * and the companion accessors expose the lists and createRow. A tap goes to onEntryClicked, which
 * uses the row's type code to copy a string to the clipboard or to load an expression into the
 * session, and then dismisses the dialog. loadEntries must run before anything reads the lists,
 * which onCreateDialog ensures by calling it first.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import app.syredex.utils.RecognizeImageResult

/** History / clipboard dialog. */
class HistoryDialogFragment : CalcDialogFragment() {

    /**
     * Row payloads, kept index-aligned with entryTypes. Types 1 and 2 hold Strings and type 3
     * holds a TreeNode; any of them may be null. Stays null until loadEntries runs.
     */
    var entries: MutableList<Any?>? = null
    /**
     * Row type codes: 1 is the last clipboard entry, added only in DEFAULT mode; 2 is a history
     * entry; 3 is the clipboard expression, which is always the last row.
     */
    var entryTypes: MutableList<Int?>? = null

    /** Loads history + clipboard entries from the active session. */
    private fun loadEntries() {
        // Both lists are rebuilt while holding the monitor of SessionController.companion.value,
        // so code that synchronizes on the same object never sees them half built.
        synchronized(SessionController.companion.value) {
            // Fresh lists replace any earlier ones, so calling this again does not duplicate rows.
            entryTypes = ArrayList()
            entries = ArrayList()
            val sess = SessionController.companion.session!!
            // Example: in DEFAULT mode with two history entries the types become [1, 2, 2, 3]. In
            // any other mode they become [2, 2, 3], so index 0 is no longer the clipboard row.
            if (sess.getMode() == InputMode.DEFAULT) {
                val clip = ClipboardHelper.instance.getLastEntry()
                entryTypes!!.add(1)
                entries!!.add(clip as Any?)
            }
            val history = ClipboardHelper.instance.getEntries()
            // A null history adds no type-2 rows.
            if (history != null) {
                for (entry in history) {
                    entryTypes!!.add(2)
                    entries!!.add(entry as Any?)
                }
            }
            // The type-3 row is appended even when readClipboardExpression returns null.
            // onEntryClicked then ignores taps on that row.
            entryTypes!!.add(3)
            val clipboardExpression = ClipboardHelper.instance.readClipboardExpression()
            entries!!.add(clipboardExpression as Any?)
        }
    }

    /**
     * The position i indexes both lists at once. loadEntries must have run first, or the !!
     * operators throw.
     */
    fun onEntryClicked(i: Int) {
        val sess = SessionController.companion.session
        val type = entryTypes!![i]
        val entry = entries!![i]
        // A tap on a null entry does nothing and leaves the dialog open.
        if (entry == null) return
        when {
            type != null && type == 2 -> {
                Analytics.instance.log(RecognizeImageResult.decode(""))
                // Rows of type 1 and type 2 must hold Strings, or this cast throws.
                ClipboardHelper.instance.copyToClipboard(entry as String)
            }
            type != null && type == 1 -> {
                Analytics.instance.log(FormatSettings2.decodeXor(""))
                ClipboardHelper.instance.copyToClipboard(entry as String)
            }
            type != null && type == 3 -> {
                val expr = entry as TreeNode
                Analytics.instance.log(RecognizeImageResult.decode(""))
                // Replaces the session's content with the tapped expression, passing false for
                // both flags. The session must be non-null here.
                sess!!.loadWith(expr, false, false)
            }
            else -> return
        }
        // The dialog is dismissed only after a known type was handled. An unknown type returns
        // early and the dialog stays open.
        dismissSafely()
    }

    /**
     * Creates a row for one entry: an optional heading above a formula view
     * showing the text, the expression, or a placeholder message.
     */
    fun createRow(position: Int, heading: String?, text: String?,
                          expression: TreeNode?, showPlaceholder: Boolean): LinearLayout {
        val ui = UiHelper.instance
        val activity = ui.calculatorActivity!!
        val valueContainer = LinearLayout(activity)
        // The placeholder takes priority. Otherwise the text, reformatted as a subtitle, and the
        // expression may both be set on the same view.
        StringDecoder.requireView(valueContainer, true)
        valueContainer.setOrientation(LinearLayout.VERTICAL)
        if (heading != null) {
            val label = TextView(activity)
            label.setText(heading)
            label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            label.setPadding(0, ui.dpToPx(10f).toInt(), 0,
                ui.dpToPx(5f).toInt())
            valueContainer.addView(label)
        }
        val formula = TextIconView(activity, ColorKeys.DEFAULT)
        if (!showPlaceholder) {
            if (text != null) formula.setSubtitle(formatExpression(text), false)
            if (expression != null) formula.setData(expression, false)
        } else {
            formula.setText(
                Messages.getMessage(FormatSettings2.decodeXor("")), false)
        }
        // Requires the session and its model state to be non-null. The view is styled with the
        // model's rules.
        formula.setStyle(SessionController.companion.session!!.getModelState()!!.rules)
        formula.setLongPressEnabled(true)
        formula.setIconShown(false)
        formula.setTheme(ElementAlign.CENTER)
        // The listener carries this row's position.
        formula.setOnClickListener(EntryClickListener(this, position))
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // A row without a heading gets a 10dp top margin in place of the label's padding, so the
        // spacing between rows stays even.
        if (heading == null) layoutParams.topMargin = ui.dpToPx(10f).toInt()
        valueContainer.addView(formula, layoutParams)
        return valueContainer
    }

    /**
     * Reformats an expression string for display: inserts a symbol before
     * each '(' and swaps several words.
     */
    fun formatExpression(s: String): String {
        // The builder grows as symbols are inserted, so the length is tracked by hand. Example:
        // for "f(x)" with a one-character openSymbol, the '(' at index 1 gets the symbol inserted
        // before it. The index then moves to 2, the shifted '(', and the index++ below steps past
        // it, so no second insert happens.
        val builder = StringBuilder(s)
        var length = builder.length
        var index = 0
        while (index < length) {
            if (builder.get(index).toChar() == '(') {
                val parenHelper = ParenHelper.instance
                val openSymbol = parenHelper.openSymbol
                builder.insert(index, openSymbol)
                index += openSymbol.length
                length += openSymbol.length
            }
            index++
        }
        var result = builder.toString()
        // The four replacements run in sequence, and each one works on the result of the one
        // before.
        result = replaceWord(result, "", FormatSettings2.decodeXor(""))
        result = replaceWord(result, RecognizeImageResult.decode(""),
            FormatSettings2.decodeXor(""))
        result = replaceWord(result, "", RecognizeImageResult.decode(""))
        result = replaceWord(result, FormatSettings2.decodeXor(""),
            RecognizeImageResult.decode(""))
        return result
    }

    /** Replaces a whitespace-delimited token in a string. */
    fun replaceWord(source: String, oldWord: String,
                            newWord: String): String {
        // Only whole tokens bounded by single spaces or the string's ends are replaced. Example:
        // replaceWord("a b a", "a", "c") rewrites the leading token to give "c b a". The middle
        // pattern " a " does not occur, and the trailing " a" then gives "c b c".
        if (source == oldWord) return newWord
        var result = source
        if (result.startsWith("$oldWord ")) {
            result = newWord +
                " " + result.removeRange(0, oldWord.length + 1).toString()
        }
        result = result.replace(" $oldWord ", " $newWord ")
        if (result.endsWith(" $oldWord")) {
            result = result.removeRange(
                result.length - oldWord.length - 1, result.length).toString() +
                " " + newWord
        }
        return result
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.instance.log(FormatSettings2.decodeXor(""))
        // The entries are loaded before the adapter is built, so the adapter never finds the lists
        // null.
        loadEntries()
        val ui = UiHelper.instance
        val activity = ui.calculatorActivity!!
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Messages.getMessage(
            RecognizeImageResult.decode("")))
        val layout = DialogHelper2.createColumnLayout(activity)
        StringDecoder.requireView(layout, true)
        builder.setView(layout)
        val listView = ListView(ui.calculatorActivity)
        listView.setAdapter(HistoryAdapter(this, activity))
        listView.setOnItemClickListener(
            AdapterView.OnItemClickListener {
                // A tapped item's position goes straight to onEntryClicked, so it must match the
                // adapter's row indices.
                _, _, position, _ -> onEntryClicked(position) })
        layout.addView(listView)
        builder.setNegativeButton(
            Messages.getMessage(FormatSettings2.decodeXor(""))
        ) { _, _ ->
            Analytics.instance.log(RecognizeImageResult.decode(""))
            dismissSafely()
        }
        val alert = builder.create()
        // DialogHelper2.showDialogSafely is deferred until the dialog is actually shown.
        alert.setOnShowListener { DialogHelper2.showDialogSafely(alert) }
        return alert
    }

    companion object {
        // Accessors the list adapter uses

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getEntryTypes(dialog: HistoryDialogFragment): MutableList<Any?>? = dialog.entryTypes as MutableList<Any?>?

        @JvmStatic
        fun getEntries(dialog: HistoryDialogFragment): MutableList<Any?>? = dialog.entries

        @JvmStatic
        fun createRow(dialog: HistoryDialogFragment, position: Int, heading: String?, text: String?,
                      expression: TreeNode?, showPlaceholder: Boolean): LinearLayout =
            dialog.createRow(position, heading, text, expression, showPlaceholder)
    }
}
