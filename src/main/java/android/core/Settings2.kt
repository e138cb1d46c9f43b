package android.core

/** Names of the node types (read as `Settings2.emptyType` ...), another name of [NodeTypeRegistry]. */
typealias Settings2 = NodeTypeRegistry

/** Type name of an empty slot. */
val NodeTypeRegistry.emptyType: String get() = getEmptyType()

/** Type name of a named rule operand. */
val NodeTypeRegistry.placeholderType: String get() = getPlaceholderType()

/** The registry itself (read as `Settings2.current`). */
val NodeTypeRegistry.current: NodeTypeRegistry get() = this

/** Type name of a number entry. */
fun NodeTypeRegistry.numberType(): String = getNumberType()
