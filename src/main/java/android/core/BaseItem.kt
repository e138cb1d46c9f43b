package android.core

/** Another name of [DetailBase]. */
typealias BaseItem = DetailBase
