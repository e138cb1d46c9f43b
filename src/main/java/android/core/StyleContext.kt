package android.core

/** The colour set an info dialog is drawn with: a [RenderContext]. */
typealias StyleContext = RenderContext
