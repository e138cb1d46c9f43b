package android.core

class ScheduledItem(
    private val owner: ExpressionParser2?,
    value: Node,
    priority: Int,
    enabled: Boolean,
) {

    private var value: Node
    private var priority: Int
    val isEnabled: Boolean

    /** Index in the text after the parsed part. */
    fun getEnd() = priority
    fun getValue() = value

    /** Does more text follow after a separator (see [isEnabled])? */
    fun getEnabled() = isEnabled

    /**
     * Updates the end index ([getEnd]).
     */
    fun setEnd(value: Int) {
        priority = value
    }

    /**
     * Updates the [value].
     */
    fun setValue(value: Node) {
        this.value = value
    }

    init {
        this.value = value
        this.priority = priority
        this.isEnabled = enabled
    }
}
