package android.core

import android.content.Intent

import app.syredex.view.help.HelpActivity

/*
 * Commands of the session's keys that reach outside the calculation: the clipboard, sharing, the history
 * panel and the help screen.
 */

/** The current value as the text it is copied and shared as, or `null` when there is none. */
fun SessionController.currentValueText(): String? {
    val value = currentValue() ?: return null
    val converted = ResultConverter(this).convert(value)
    return NodeFormatter.getInstance()!!.format(converted)
}

/** Copies the current value to the clipboard (through the screen, see [CalculatorCallbacks.setTitle]). */
fun SessionController.copyResult() {
    val text = currentValueText() ?: return
    val screen = getListener()
    if (screen != null) {
        screen.setTitle(text)
    } else {
        ClipboardHelper.copyToClipboard(text)
    }
}

/** Offers the current value as text to the apps that take shared text. */
fun SessionController.shareResult() {
    val text = currentValueText() ?: return
    val activity = AppHost.getCurrentActivity() ?: return
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(intent, null))
}

/** Shows or hides the history beside the display, and lays the screen out again. */
fun SessionController.toggleHistory() {
    val settings = AppSettings.instance
    settings.setShowHistory(!settings.getShowHistory())
    getListener()?.onLayoutChanged()
}

/** Opens the help screen. */
fun SessionController.showHelp() {
    val activity = AppHost.getCurrentActivity() ?: return
    activity.startActivity(Intent(activity, HelpActivity::class.java))
}

/** Reads [text] as an expression and loads it as the session's value; text that is no expression is ignored. */
fun SessionController.insertText(text: String) {
    val node = try {
        parse(text)
    } catch (error: CalcException) {
        null
    } ?: return
    loadWith(node, false, false)
}

/** Prepares the session for a value put in from another screen (see [SessionController.onBeforeLoad]). */
fun SessionController.beginInsert() = onBeforeLoad()

/** Puts [node] from another screen into the session, written in [base], [policy] and [filter] (see [SessionController.load]). */
fun SessionController.insert(node: Node, base: NumberBase?, policy: Policy?, filter: Filter?, result: Boolean, visited: Boolean) =
    load(node, base, policy, filter, result, visited)

/** Asks the screen to show the session again; [full] redraws the whole display. */
fun SessionController.updateDisplay(full: Boolean) = updateState(if (full) UpdateLevel.l else UpdateLevel.E)

/** Puts a result made on another screen ([source]) into the session (see [SessionController.load]). */
fun SessionController.insertResult(node: Node, base: NumberBase?, policy: Policy?, source: InsertSource, result: Boolean, visited: Boolean) =
    load(node, base, policy, null, result, visited)

/** Ends the entry being typed, as the session's own edits end it. */
fun SessionController.finishInput() {
    when (this) {
        is CalculatorController -> finishEdit()
        is EditableSelection -> finishEdit()
        else -> {}
    }
}

/** The session whose settings a result [node] of this classic session is evaluated with: the session itself. */
fun CalculatorController.contextFor(node: Node): SessionController = this
