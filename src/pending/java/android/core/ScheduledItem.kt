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

    fun getPriority() = priority
    fun getValue() = value

    /**
     * Updates the [priority].
     */
    fun setPriority(value: Int) {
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
