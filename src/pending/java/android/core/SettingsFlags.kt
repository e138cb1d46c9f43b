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
        val entries = getEntries(primary, secondary) ?: return false
        return entries.any { entry ->
            ActionRegistry.specialValues().contains(entry.value)
        }
    }

    fun isAngleModeDegree(): Boolean {
        return ConstantDescriptor.category === ScreenClass.DEGREE
    }

    fun isModeDefault(): Boolean {
        return mode === InputMode.DEFAULT
    }

    fun isModeOther(): Boolean {
        return mode === InputMode.OTHER
    }

    fun isModeCustom(): Boolean {
        return mode === InputMode.CUSTOM
    }

    private var modeValue: InputMode? = null

    // Falls back to the current session's input mode when none is set
    var mode: InputMode?
        get() = modeValue ?: ExpressionParser.currentSession()!!.getInputMode()!!
        set(value) {
            modeValue = value
        }

    companion object {
        @JvmStatic
        val listFormat = KeypadLayout2()

        @JvmStatic
        val dateFormat = SettingsSpec()

        @JvmStatic
        val timeFormat = KeyLayoutProvider()

        @JvmStatic
        val numberFormat = KeypadLayout()

        @JvmStatic
        val defaultInstance = SettingsScreen()
    }
}
