package android.core

import java.math.BigDecimal

/**
 * What a calculator session asks of the screen that shows it (the main [CalculatorView] or a value editor).
 * The session's own notifications (onError, onAlert, ...) fall back on the screen's dialogs.
 */
interface CalculatorCallbacks {
    fun isInteractive(): Boolean = true
    fun isLocked(): Boolean = false
    fun setPreference(key: String, value: Boolean) {}
    fun setKeyFeedback(enabled: Boolean) {}
    fun bindView() {}
    fun refreshAll() {}
    fun openHistory(replace: Boolean): Int = -1
    fun openConstants(): PropertyEntry? = null
    fun openConversions(): BigDecimal? = null
    fun openMemory() {}
    fun openCamera() {}
    fun openMemoryKeep() {}
    fun showToast(message: String) {}
    fun showError(title: String, exception: Exception?) {}
    fun showAlert(title: String, text: String) {}
    fun showInfo() {}
    fun scheduleRedraw(destructive: Boolean) {}
    fun flushInput() {}
    fun allowsSave(): Boolean = false
    /** The view that hosts the session's display (not Fragment.getHost, which is final). */
    fun getHostView(): Any? = null
    fun clearKeypad() {}
    fun clearEntry() {}
    fun resetKeypad() {}
    fun onReset() {}
    fun onItemSelected(value: String) {}
    fun getTitle(): String? = null
    fun setTitle(title: String) {}
    fun resolveResult(): Any? = null
    fun setBusy(busy: Boolean) {}
    fun scheduleUpdate() {}
    fun bindKeyListener(callback: ActionCallback) {}
    fun onPause() {}
    fun onPauseView() {}
    fun isSaveable(): Boolean = false
    fun setDisplayMode(mode: DisplayMode) {}
    fun hasKeypad(): Boolean = false
    fun onAction(action: ActionType2) {}
    fun showMenu() {}
    fun showDialog() {}
    fun showSettingsDialog() {}
    fun openSettings() {}
    fun showAboutDialog() {}
    fun onWindowChanged() {}
    fun onLayoutChanged() {}
    fun onHide() {}
    fun getSettings(): CalculatorSession? = null
    fun getPage(): BaseKeypadView? = null

    /** The session that hardware keys are sent to. */
    val modeSelection: ModeSelection?
        get() = getSettings()

    // Notifications sent by the session

    fun onError(message: String, cause: Throwable?) = showError(message, cause as? Exception)
    fun onAlert(message: String, important: Boolean) = showToast(StringFormatter.getMessage(message))
    fun showText(message: String) = showToast(message)
    fun onStop() = onPause()
    fun onReloaded() = refreshAll()
    fun onChanged() = scheduleUpdate()
    fun onCallback(callback: ActionCallback) = bindKeyListener(callback)
    fun update(level: UpdateLevel) = scheduleRedraw(level == UpdateLevel.l)
    /** Shows which key the session's last action came from. */
    fun highlight(action: ActionType2) {}
    fun onFlagsUpdated() = scheduleUpdate()
    fun onUndoable() {}
    fun onHistoryChanged(auto: Boolean) {}
    fun dismiss() {}
    fun canGoBack(): Boolean = false
    fun onGoBackAction() {}
    fun onGoForwardAction() {}

    /** The text to parse as a value: what the clipboard holds. */
    fun getInputText(): String? = getTitle()

    /** Index of the history entry picked by the user, or -1. */
    fun selectedIndex(useSelection: Boolean): Int = openHistory(useSelection)
    fun getSelection(): Any? = null
    fun receiveText(text: String) = setTitle(text)

    // Notifications of a special expression session (CalculatorScreen)

    /** Whether the screen offers an action for the action key. */
    fun hasAction(): Boolean = false
    fun performAction() {}
    fun refreshHints() {}
    fun dispatchUpdate(kind: UpdateKind) = scheduleUpdate()
}
