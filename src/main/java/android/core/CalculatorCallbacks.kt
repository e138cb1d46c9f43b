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

    // Notifications of the classic/RPN session (CalculatorController)

    /** The entry being typed changed (a digit, the exponent, a repeating part): show it again. */
    fun onNavigate() {}
    /** Show the whole state of the session again (the display key). */
    fun onDisplay() {}
    /** The session's number base changed: the keys and the display follow it. */
    fun onBaseChanged() {}
    /** The session went back to its former number base (the value did not fit the new one). */
    fun onBaseRestored() = onBaseChanged()
    /** Whether the screen shows a menu that the clear key closes first. */
    fun hasOpenMenu(): Boolean = false
    fun closeMenu() {}
    /** Whether the screen shows a panel that the swap key closes first. */
    fun hasOpenPanel(): Boolean = false
    fun closePanel() {}

    /**
     * The number the clipboard holds, read in the base of the session ([getInputText] is the clipboard's text),
     * or `null` when it holds no number.
     */
    fun pastedValue(): BigDecimal? {
        val text = getInputText()?.trim() ?: return null
        if (text.isEmpty()) return null
        val base = SessionController.getInstance()?.getConnectionState() ?: NumberBase.E
        return try {
            val formatter = NumberFormatter.getCurrent()
            if (base == NumberBase.E) {
                formatter.parseBigDecimal(text.replace(" ", "").replace('\u2212', '-'))
            } else {
                formatter.parseInBase(text.replace(" ", "").uppercase(), base)
            }
        } catch (e: NumberFormatException) {
            null
        } catch (e: CalcException) {
            null
        }
    }

    // Notifications of a special expression session (CalculatorScreen)

    /** The session was activated or left; the screen shows its keys and its entry accordingly. */
    fun setActive(active: Boolean) {}
    /** Whether the screen takes keys now. */
    fun canEdit(): Boolean = true
    /** Show the edited expression again. */
    fun refreshView() {}
    /** Lay out the edited expression again. */
    fun relayout() = refreshView()
    /** Read the session's state into the screen again. */
    fun refreshState() = refreshView()
    /** The session's back key: leave the screen. */
    fun goBack() {}

    /** The text to parse as a value: what the clipboard holds. */
    fun getInputText(): String? = getTitle()

    /** Index of the history entry picked by the user, or -1. */
    fun selectedIndex(useSelection: Boolean): Int = openHistory(useSelection)
    /** The value the user picked on the screen (a named value), or `null`. */
    fun getSelection(): LabeledValue? = null
    fun receiveText(text: String) = setTitle(text)

    /** Whether the screen offers an action for the action key. */
    fun hasAction(): Boolean = false
    fun performAction() {}
    fun refreshHints() {}
    fun dispatchUpdate(kind: UpdateKind) = scheduleUpdate()
}
