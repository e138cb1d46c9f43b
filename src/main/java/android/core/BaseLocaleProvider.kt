package android.core

import java.util.Locale

/**
 * Base class holding the locale lists, the provider state and the arithmetic modes
 * offered by an implementation.
 */
abstract class BaseLocaleProvider {
    var state: ProviderState? = null

    open val locales: Array<Locale> = arrayOf(
        Locale.GERMAN,
        Locale.ENGLISH,
        Locale(sg.HiPER("")),
        Locale.FRENCH,
        Locale.ITALIAN,
        Locale(""),
        Locale(jg.HiPER("")),
        Locale(sg.HiPER(""), jg.HiPER("")),
        Locale(sg.HiPER(""), jg.HiPER("")),
        Locale(sg.HiPER("")),
        Locale(jg.HiPER("")),
        Locale(sg.HiPER("")),
        Locale(jg.HiPER("")),
        Locale(""),
        Locale(sg.HiPER("")),
        Locale(jg.HiPER("")),
        Locale(sg.HiPER("")),
        Locale(jg.HiPER("")),
        Locale(sg.HiPER("")),
        Locale.JAPANESE,
        Locale.CHINESE
    )

    val primaryLocales: Array<Locale> = arrayOf(Locale(""))

    val additionalLocales: Array<Locale> = arrayOf<Locale>()

    /**
     * Checks whether the provider is open, in error, or closed.
     *
     * @return `true` if the state is one of [ProviderState.OPEN],
     * [ProviderState.ERROR], or [ProviderState.CLOSED]; `false` otherwise
     */
    fun isTerminal(): Boolean {
        val current = this.state
        return current === ProviderState.OPEN || current === ProviderState.ERROR || current === ProviderState.CLOSED
    }

    /**
     * @return `true` if the current state is [ProviderState.OPEN]; `false` otherwise
     */
    fun isOpen(): Boolean {
        return this.state === ProviderState.OPEN
    }

    /**
     * @return `true` if the current state is [ProviderState.ERROR]; `false` otherwise
     */
    fun isError(): Boolean {
        return this.state === ProviderState.ERROR
    }

    /**
     * @return `true` if the current state is [ProviderState.CLOSED]; `false` otherwise
     */
    fun isClosed(): Boolean {
        return this.state === ProviderState.CLOSED
    }

    /**
     * @return `true` if the current state is [ProviderState.READY]; `false` otherwise
     */
    fun isReady(): Boolean {
        return this.state === ProviderState.READY
    }

    /**
     * Checks whether the given mode is contained in [modes].
     *
     * @param mode the arithmetic mode to look for
     * @return `true` if the given mode is supported; `false` otherwise
     */
    fun supports(mode: ArithmeticMode): Boolean {
        val available = modes
        for (item in available) {
            if (item === mode) {
                return true
            }
        }
        return false
    }

    /**
     * All arithmetic modes supported by the implementation.
     */
    abstract val modes: Array<ArithmeticMode>

    companion object {
        @JvmStatic
        val defaultVersion = Version(66, 17, 0)

        /** The version the app writes its state with (see [Versions.createSettings]). */
        @JvmStatic
        fun createSettings(): Version = Versions.provider.createSettings()

        /** The version the app writes its state with (see [createSettings]). */
        @JvmStatic
        fun buildCalculatorSettings(): Version = createSettings()
    }
}
