package android.core

/** Shared checks and actions of the main menus. */
class MenuSupport(private val owner: Any?) {

    /** A menu may open only while an activity is in front and not finishing. */
    fun canShowMenu(): Boolean {
        val activity = AppHost.getCurrentActivity() ?: return false
        return !activity.isFinishing && ValueInsertAction.isEnabled()
    }

    companion object {
        /** Shows results in number notation [style]. */
        @JvmStatic
        fun applyDisplayStyle(support: MenuSupport, editor: Editor?, panel: CalculatorPanel?, style: DisplayStyle) {
            if (editor == null) return
            editor.setDisplayStyle(style)
            editor.refresh(false)
        }

        /** The display mode the result-format menu marks as current. */
        @JvmStatic
        fun displayModeFor(support: MenuSupport, editor: Editor?): DisplayMode = editor?.displayMode() ?: DisplayMode.STANDARD
    }
}
