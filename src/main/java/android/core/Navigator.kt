package android.core

/**
 * Leads the user from the About page to the upgrade screen or on to the calculator. It is ready at once: this build
 * has no store connection to wait for.
 */
class Navigator private constructor() {

    fun isReady(): Boolean = true

    /** Opens the upgrade screen when [upgrade] is true, else closes the current screen. */
    fun navigate(upgrade: Boolean) {
        if (upgrade) {
            UpgradeLauncher().startUpgradeWithoutTag(ValueDecoder.decode(""), ValueDecoder.decode(""), true)
        } else {
            AppHost.instance.currentActivity?.finish()
        }
    }

    companion object {
        private val instance = Navigator()

        @JvmStatic
        fun getInstance(): Navigator = instance
    }
}
