package android.core

/** Render context under the name some views use. */
typealias ColorKeys = RenderContext
