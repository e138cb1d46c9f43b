/*
 * A confirmation dialog for switching the session's angle unit. The target unit arrives in the
 * prepare arguments and survives recreation through saved state. The content shows messages naming
 * the current and the new unit. Confirming logs the choice, applies the unit to the current
 * session, saves the state and closes the dialog.
 */
package android.core

import android.os.Bundle
import android.view.View

class UnitFragment : BaseConfirmDialog() {

	var unit: Options? = null

	init {
		setArgs(
			DecimalRange2.decodeString(""),
			NamedEntryList.decode(""),
			DecimalRange2.decodeString("")
		)
	}

	companion object {}

	// ===== Dialog =====
	override fun onPositiveClicked() {
		Analytics.instance.logEvent("$unit")
		val sz = SessionController.current()!!
		sz.setAngleUnit(unit!!)
		sz.saveState(true)
		dismissDialog()
	}

	// ===== Content =====
	override fun createContent(): View {
		val sz = SessionController.currentSession()!!
		val oldText = unitLabel(sz.getRotation())
		val newText = unitLabel(unit!!)
		val layout = DialogUtils.getInstance().createColumnLayout(activity)
		val percent = DecimalRange2.decodeString("")
		var oldLabel = oldText
		// When the looked-up message starts with '%', the first letter of the old unit's label is
		// made upper case.
		if (Messages.getMessage(percent)[0] == '%')
			oldLabel = oldLabel[0].uppercase() + oldLabel.substring(1)
		val msg1 = Messages.getMessage(
			NamedEntryList.decode(""),
			oldLabel,
			newText
		)
		addMessage(layout, msg1)
		val msg2 = Messages.getMessage(
			DecimalRange2.decodeString(""),
			newText
		)
		addMessage(layout, msg2)
		addMessage(layout, NamedEntryList.decode(""))
		return layout
	}

	// ===== Helpers =====
	fun unitLabel(uc: Options): String {
		// The when has no else branch, so it must cover every Options value, and each unit gets a
		// label.
		val res = when (uc) {
			Options.HiPER -> NamedEntryList.decode("")
			Options.M -> DecimalRange2.decodeString("")
			Options.c -> NamedEntryList.decode("")
		}
		return Messages.getMessage(res)
	}

	override fun onPrepare(args: Bundle?) {
		// Without arguments the unit stays null, yet content creation and confirmation both
		// require it to be set.
		args ?: return
		val unitStr = args.getString("")!!
		unit = Options.valueOf(unitStr)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putString("", unit!!.name)
		super.onSaveInstanceState(outState)
	}

}
