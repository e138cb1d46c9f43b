package android.core

// Decides whether the current parser state qualifies: a present license must be
// optional, the mode must be the primary one, the parser's connection state must
// be active and the resolved display configuration must be visible.

class ConditionChecker {
    // Returns the current parser instance.
    val parser: SessionController?
        get() = SessionController.instance

    /** The current session (the same as [parser]). */
    val session: SessionController?
        get() = SessionController.instance

    /** The current session (the same as [parser]). */
    val current: SessionController?
        get() = SessionController.instance

    /** The current session, whose mode callers read. */
    fun currentMode(): SessionController? = SessionController.instance

    /** The current session (the same as [parser]). */
    fun getInstance(): SessionController? = SessionController.instance

    // Retrieves the shared lock of the parser.
    @get:JvmName("getLock")
    val value: Any
        get() = SessionController.lock

    // Uses the parser's current mode when no mode is given.
    fun errorReporter(mode: CalcMode? = null): Boolean {
        if (LicenseManager.hasLicense()) {
            val member = LicenseManager.getLicense()!!
            if (!member.isOptional()) return false
        }
        var currentMode = mode
        if (currentMode == null) {
            currentMode = parser!!.getMode()
        }
        val settings = AppSettings.current
        val key = DisplayConfig.resolve(
            settings.baseMode!!,
            settings.expressionSource,
            false
        )
        return (currentMode == CalcMode.PRIMARY) &&
                (parser!!.getConnectionState() == BufferSign.ACTIVE) &&
                key!!.isVisible()
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decryptString(encoded: Any): String = encoded.toString()
    }
}
