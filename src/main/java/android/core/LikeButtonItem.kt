/*
 * A menu button that opens a one-item context menu below itself. The menu offers choice 1 when
 * prefKey with defaultValue is already a favorite, and choice 0 otherwise. The picked choice is
 * then passed to the fragment's applyEdit.
 */
package android.core

import cz.syredex.pro.R

class LikeButtonItem(
	private val listener: UnitListFragment2,
	private val prefKey: String,
	private val defaultValue: String
) : DotsView(UiHelper.instance.currentActivity, ColorKeys.MENU) {

	override fun hasFill(): Boolean {
		// Clean background
		return false
	}

	override fun onTap() {
		val menuCtx = this.context
		val menu = ContextMenuDialog2.createMenuDialog(menuCtx, ColorKeys.MENU, DialogStyle.MENU)

		val userChoice = AppSettings.instance.indexOfFavorite(prefKey, defaultValue)
		if (userChoice != -1) {
			menu.createTextItem(menuCtx, 1, R.drawable.ic_dislike,
					TickerThread.decodeString(""), this, false)
		} else {
			menu.createTextItem(menuCtx, 0, R.drawable.ic_like,
					FormatSettings2.decodeXor(""), this, false)
		}

		menu.showBelow(this, true, true)
	}

	override fun onChoice(choice: Int, choiceData: Any?): Boolean {
		// Logs the choice number as the event name before the edit is applied.
		Analytics.instance.logEvent("" + choice)
		listener.applyEdit(choice, prefKey, defaultValue)
		return true
	}

}
