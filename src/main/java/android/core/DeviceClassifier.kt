package android.core

/** Tells phones from tablets by the smallest screen width. */
object DeviceClassifier {
    @JvmStatic
    fun getKind(): DeviceKind {
        val activity = AppHost.getCurrentActivity() ?: return DeviceKind.DEFAULT
        val width = activity.resources.configuration.smallestScreenWidthDp
        return if (width >= 600) DeviceKind.TABLET else DeviceKind.PHONE
    }
}
