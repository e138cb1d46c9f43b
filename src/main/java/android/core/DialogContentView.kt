package android.core

/** The view a tour dialog shows, told of its dialog: [PageIndicatorView]. */
typealias DialogContentView = PageIndicatorView
