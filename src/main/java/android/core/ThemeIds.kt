package android.core

/** Render context under the name the scale view uses. */
typealias ThemeIds = RenderContext
