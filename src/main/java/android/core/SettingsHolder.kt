package android.core

import java.io.Serializable

class SettingsHolder : Serializable {

    private var useCustom: Boolean = false
    private var customValue: NodeRecord? = null
    @get:JvmName("modeValue")
    var mode: Flag = Flag.DEFAULT
        private set

    /**
     * Gets the custom [NodeRecord] value.
     */
    fun getCustomValue(): NodeRecord? = customValue

    /**
     * Gets the [Flag] mode.
     */
    fun getMode(): Flag = mode

    /**
     * Sets the custom [NodeRecord] value and enables [useCustom].
     */
    fun setCustomValue(value: NodeRecord?) {
        customValue = value
        useCustom = true
    }

    /**
     * Sets the [Flag] mode and disables [useCustom].
     */
    fun setMode(mode: Flag) {
        this.mode = mode
        useCustom = false
    }

    /**
     * Sets whether to use the custom value.
     */
    fun setUseCustom(value: Boolean) {
        useCustom = value
    }

    fun isUseCustom(): Boolean = useCustom

    @get:JvmName("useCustomValue")
    val isUseCustom: Boolean
        get() = useCustom

    override fun toString(): String {
        return if (useCustom) customValue.toString() else mode.name
    }

    companion object
}
