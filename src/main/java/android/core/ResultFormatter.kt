package android.core

/** Something that shows a result and can give a copy of itself laid out for another layout and settings (an editor context). */
interface ResultFormatter {

    /** A formatter for [layout] with [settings]. */
    fun withLayout(layout: Any?, settings: Any?): ResultFormatter
}
