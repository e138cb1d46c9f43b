package android.core

/**
 * Restores a purchase made earlier (main menu, shown only for stores that restore purchases). The build has no
 * billing service, so no purchase is ever found and the full version is not unlocked.
 */
class EvaluatorScreen {
    fun open() {
        val activity = AppHost.getCurrentActivity() ?: return
        DialogUtils.showSimpleMessage(activity, Localizer.getString("upgrade.restore.notFound"))
    }

    companion object {
        @JvmField
        val instance = EvaluatorScreen()
    }
}
