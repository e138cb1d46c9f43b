package android.core

/** Optional features of the keypad: the settings key (l), its long press (c), and the touch-hint overlay. */
enum class Feature {
    l,
    c,
    OVERLAY_HINT;

    /** Whether this feature is turned on in the current feature set. */
    fun isAvailable(): Boolean = enabled.contains(this)

    companion object {
        /** The feature shown as a hint overlay over the editor. */
        @JvmStatic
        val overlayHint: Feature
            get() = OVERLAY_HINT

        private val enabled: MutableSet<Feature> = java.util.EnumSet.allOf(Feature::class.java)

        /**
         * The feature named or numbered by [id]; when [features] is a collection, only a feature in it counts as
         * turned on. Returns null for an unknown id when [strict] is set, else [l].
         */
        @JvmStatic
        fun resolve(features: Any?, id: Any?, strict: Boolean): Feature? {
            val found = values().firstOrNull { it.name == id?.toString() || it.ordinal == id }
                ?: return if (strict) null else l
            if (features is Collection<*>) {
                if (features.contains(found)) enabled.add(found) else enabled.remove(found)
            }
            return found
        }
    }
}
