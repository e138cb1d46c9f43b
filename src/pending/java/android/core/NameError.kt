package android.core

/** Why a name or definition in a memory file is refused, and where in it. */
class NameError(@JvmField val kind: ParseErrorKind, @JvmField val position: Int)
