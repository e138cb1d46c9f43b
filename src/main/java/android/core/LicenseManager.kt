/*
 * Keeps a time-limited license in AppSettings: the label offset holds the start time in
 * milliseconds, the label index holds its length, and the rounding mode holds the chosen
 * descriptor. A license exists whenever the offset is set. Saving or clearing a license also
 * reloads the session controller when there is one.
 */
package android.core

object LicenseManager {
	fun getExpiryTimeMillis(): Long? {
		val settings = AppSettings.settings
		return settings.getLabelOffset()?.let { offset ->
			val minutes = settings.getLabelIndex()!!.toLong()
			// Each unit of the index adds 3,600,000 ms, so an index of 24 ends the license
			// 86,400,000 ms after it was saved.
			offset + minutes * 60 * 60 * 1000
		}
	}

	fun getLicense(): FieldSpec? {
		val settings = AppSettings.settings
		if (settings.getLabelOffset() != null) {
			return LanguageRegistry.getInstance().findEntryFor(settings.getRoundingMode()!!)
		}
		return null
	}

	val remainingMillis: Long?
		get() = getExpiryTimeMillis()?.let { it - System.currentTimeMillis() }

	val remainingTimeText: String?
		get() {
			return remainingMillis?.let { millis ->
				val seconds = millis / 1000
				val hours = seconds / 3600
				// For example, 5,430,000 ms gives 5430 s, which is 1 hour and (5430 - 3600) / 60 =
				// 30 minutes; leftover seconds are dropped.
				val minutes = (seconds - hours * 3600) / 60

				buildString {
					append(if (hours > 9) "" else "")
					append(hours)
					append("")
					append(if (minutes > 9) "" else "")
					append(minutes)
				}
			}
		}

	fun hasLicense(): Boolean {
		return AppSettings.settings.getLabelOffset() != null
	}

	fun saveLicense(language: Descriptor, minutes: Int) {
		val settings = AppSettings.settings
		settings.setRoundingMode(language)
		settings.setLabelIndex(minutes)
		settings.setLabelOffset(System.currentTimeMillis())

		SessionController.getInstance()?.let { controller ->
			controller.resetModel()
			controller.getModelState()!!.clearHistory()
			controller.saveState(true)
			controller.reload(true, false, false, false)
		}
	}

	fun clearLicense() {
		val settings = AppSettings.settings
		settings.setLabelOffset(null)
		settings.setRoundingMode(null)
		settings.setLabelIndex(null)
		SessionController.getInstance()?.reload(true, false, false, false)
	}
}
