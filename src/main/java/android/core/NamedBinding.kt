package android.core

/** A value the engine holds under a name (see [findFunctionCall]). */
class NamedBinding(@JvmField val name: String, @JvmField val node: Node?)
