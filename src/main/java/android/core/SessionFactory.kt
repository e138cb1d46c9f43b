package android.core

/**
 * Factory responsible for creating NumberFormatter instances and caching the shared one.
 */
class SessionFactory {
    /**
     * Obtains the shared NumberFormatter, creating it on first use.
     */
    val session: NumberFormatter
        get() {
            if (NumberFormatter.current == null) {
                val builder = FormatterSettings()
                // Load the current display configuration.
                builder.loadFromPreferences(DisplayConfig.current())
                // Apply the current paint profile.
                builder.setPaint(Builder.getInstance())

                NumberFormatter.current = NumberFormatter(builder)
            }
            return NumberFormatter.current!!
        }

    /**
     * Returns the given formatter if it already uses the paint profile,
     * otherwise a new formatter with copied settings and that profile.
     */
    fun withProfile(
        base: NumberFormatter,
        profile: Builder?
    ): NumberFormatter {
        if (base.settings.paint == profile) return base

        val builder = FormatterSettings()
        // Copy base config and apply new profile.
        builder.copyFrom(base.settings)
        builder.setPaint(profile)
        return NumberFormatter(builder)
    }

    /** Creates a new formatter from pre-configured settings. */
    fun fromBuilder(builder: FormatterSettings): NumberFormatter {
        return NumberFormatter(builder)
    }
}
