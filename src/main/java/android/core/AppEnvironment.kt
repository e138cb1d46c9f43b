package android.core

/** The app's edition and where it was installed from, as the main menu asks. */
object AppEnvironment {
    private val helper = object : AppHelper() {}

    @JvmStatic
    val instance: AppEnvironment
        get() = this

    /** Only the bought full version counts ([AppState.isPremium]). */
    fun isFullVersion(): Boolean = AppState.isPremium()

    /** Google Play can restore a purchase; other stores can't. */
    fun storeType(): StoreType =
        if (helper.getInstallerPackage() == "com.android.vending") StoreType.RESTORABLE else StoreType.OTHER

    /** Theme of the result previews. */
    fun previewTheme(): ColorResolver? = AppHost.getTheme(RenderContext.DEFAULT)
}
