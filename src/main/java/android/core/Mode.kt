package android.core

/** Where an attribute of a node applies: the kind passed to [EditOperations.resolveFlag] and the option of an engine copy. */
enum class Mode {
    SECONDARY,
    OVERLAY,
    PRIMARY,
    EXTERNAL,
    DETACHED;

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val HiPER: Mode = SECONDARY
        @JvmField val DEFAULT: Mode = SECONDARY
        @JvmField val Default: Mode = SECONDARY
        @JvmField val SHOW_PARTS: Mode = PRIMARY

        /** The app descriptor, asked which features are on. */
        @JvmField val provider: ConstantDescriptor = ConstantDescriptor
    }
}
