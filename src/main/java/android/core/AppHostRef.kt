package android.core

// The app host under the lower-case name some views use for it.

/** Another name of [AppHost]. */
val appHost: AppHost
    get() = AppHost
