/*
 * Holds a Descriptor together with a position, the allowed Flag kinds, optional column kinds and
 * an optional flag. These values are fixed at construction and exposed only through getters.
 */
package android.core

class FieldSpec(
    private val descriptor: Descriptor,
    private val position: Int,
    private val kinds: Array<Flag>,
    private val columns: Array<ItemKind>?,
    private val optional: Boolean
) {
    
    public fun getPosition(): Int {
        return position
    }

    public fun getDescriptor(): Descriptor {
        return descriptor
    }

    public fun isOptional(): Boolean {
        return optional
    }

    public fun getColumns(): Array<ItemKind>? {
        return columns
    }

    public fun getKinds(): Array<Flag> {
        return kinds
    }

    companion object
}
