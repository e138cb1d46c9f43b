/*
 * Abstract base for keyboard layout settings. Subclasses supply the flags, angle mode and action
 * entries, and the base adds shared checks against the input mode, the angle category and the
 * action registry. The input mode can be pinned per instance or else follows the current session.
 * The companion holds fixed shared instances, each returned by its own getter, and forwards every
 * create call to one LayoutButtonFactory.
 */
package android.core

abstract class SettingsFlags {

    abstract fun isCompact() : Boolean

    abstract fun isLocked() : Boolean

    abstract fun isPrecise() : Boolean

    abstract fun getOptions() : AngleMode

    abstract fun getEntries(primary: Boolean, secondary: Boolean) : Set<ActionHandler>?

    abstract fun isEnabledFlag() : Boolean

    abstract fun isRounded() : Boolean

    abstract fun setEnabledFlag(enabled: Boolean) : Boolean

    abstract fun isVisible() : Boolean

    abstract fun isSimple() : Boolean

    fun hasSpecialEntry(primary: Boolean, secondary: Boolean): Boolean {
        // A null entry set counts as having no special entry; otherwise any entry whose value is
        // in ActionRegistry.specialValues() gives true.
        val entries = getEntries(primary, secondary) ?: return false
        return entries.any { entry ->
            ActionRegistry.specialValues().contains(entry.value)
        }
    }

    fun isAngleModeDegree(): Boolean {
        return ConstantDescriptor.category === ScreenClass.DEGREE
    }

    fun isExtendedMode(): Boolean = AppState.isExtendedMode()

    fun isModeDefault(): Boolean {
        // These three checks compare by identity through the mode property, so each reads the
        // pinned mode or, failing that, the session's.
        return mode === InputMode.DEFAULT
    }

    fun isModeOther(): Boolean {
        return mode === InputMode.OTHER
    }

    fun isModeCustom(): Boolean {
        return mode === InputMode.CUSTOM
    }

    /**
     * Holds the pinned mode. Setting null returns to following the session, and the getter then
     * throws if there is no session or the session has no mode.
     */
    private var modeValue: InputMode? = null

    // Falls back to the current session's input mode when none is set
    var mode: InputMode?
        get() = modeValue ?: SessionController.currentSession()!!.getInputMode()!!
        set(value) {
            modeValue = value
        }

    /** Whether the layout's tables stand in portrait orientation. */
    open fun isVertical(): Boolean = AppHost.instance.isPortrait()

    companion object {
        private val listFormat = KeypadLayout2()

        private val dateFormat = SettingsSpec()

        private val timeFormat = KeyLayoutProvider()

        private val numberFormat = KeypadLayout()

        private val defaultInstance = SettingsScreen()

        /** Picks the layout of a keyboard kind. */
        @JvmField
        val factory = LayoutButtonFactory()

        // Refers to the same object as factory, not a second instance.
        @JvmField
        val buttonFactory = factory

        @JvmStatic
        fun isAllowed(): Boolean = factory.isAllowed()

        @JvmStatic
        fun getListFormat(): SettingsFlags = listFormat

        @JvmStatic
        fun getDateFormat(): SettingsFlags = dateFormat

        @JvmStatic
        fun getTimeFormat(): SettingsFlags = timeFormat

        @JvmStatic
        fun getNumberFormat(): SettingsFlags = numberFormat

        @JvmStatic
        fun getDefaultInstance(): SettingsFlags = defaultInstance

        /** Whether keyboard definitions are read for the portrait screen (their first key screen). */
        @JvmStatic
        fun isAlternateMode(): Boolean = AppHost.instance.isPortrait()

        @JvmStatic
        val defaults: SettingsFlags
            get() = defaultInstance

        // create, forMode and createButton all forward the same three arguments to
        // factory.createButton and return its result, which may be null.
        @JvmStatic
        fun create(kind: AngleMode?, label: String?, alternate: Boolean): SettingsFlags? =
            factory.createButton(kind, label, alternate)

        @JvmStatic
        fun forMode(kind: AngleMode?, label: String?, alternate: Boolean): SettingsFlags? =
            factory.createButton(kind, label, alternate)

        @JvmStatic
        fun createButton(kind: AngleMode?, label: String?, alternate: Boolean): SettingsFlags? =
            factory.createButton(kind, label, alternate)
    }
}
