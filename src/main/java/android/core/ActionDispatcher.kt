/*
 * Shares a formatted summary and runs a short action sequence whose progress is kept in the shared
 * counter InfoDialog.dialogCount, so any other code that changes that counter also changes this
 * sequence.
 */
package android.core

class ActionDispatcher {
	fun shareResult() {
		val builder = SummaryFormatter.instance
		// Nothing is shared when buildMessage returns null.
		val text = builder.buildMessage() ?: return

		val activity = UiHelper.instance.givenActivity!!
		SystemTab.instance.shareText(activity, Page.unscramble(""), text)
	}

	/**
	 * Returns true only when the sequence ends with a save or a share, resetting the counter to 0
	 * either way; for example START, NEXT, SHARE moves the counter 0, 1, 2, then shares and resets
	 * it.
	 */
	fun handleAction(action: ActionType2): Boolean {
		var executed = false
		when (InfoDialog.dialogCount) {
			1 -> {
				if (action == ActionType2.SECRET_NEXT) {
					InfoDialog.dialogCount++
				} else if (action != ActionType2.SECRET_START) {
					InfoDialog.dialogCount = 0
				}
			}
			2 -> {
				executed = true
				InfoDialog.dialogCount = 0
				if (action == ActionType2.SECRET_SAVE) {
					val session = SessionController.companion.current!!
					session.saveState(true)
					InfoDialog().show(SeriesEvaluator.decodeString(""))
				} else if (action == ActionType2.SECRET_SHARE) {
					shareResult()
				} else {
					executed = false
				}
			}
			else -> { // 0
				if (action == ActionType2.SECRET_START) {
					InfoDialog.dialogCount = 1
				} else {
					InfoDialog.dialogCount = 0
				}
			}
		}
		return executed
	}
}
