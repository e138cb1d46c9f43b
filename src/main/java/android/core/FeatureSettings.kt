package android.core

/** Whether the full features were bought in the app; the promotion is not shown then. */
object FeatureSettings {
    @JvmStatic
    val defaultInstance: Boolean
        get() = PreferenceStore().apply { loadPreferences() }.isIapProPurchased
}
