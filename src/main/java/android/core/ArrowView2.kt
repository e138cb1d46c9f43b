package android.core

/** The arrow button view under the name the view factory uses: [ArrowView]. */
internal typealias ArrowView2 = ArrowView
