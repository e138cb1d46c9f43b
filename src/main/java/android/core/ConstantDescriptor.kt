/*
 * Describes a constant entry as a singleton: its category, code, format, single default mode, and
 * title and summary text taken from `TextEntries`. It sets its app state to active when first
 * initialised.
 */
package android.core

object ConstantDescriptor : AppStrings() {
    val category: ScreenClass get() = ScreenClass.CONSTANT
    val code: Int get() = 269
    val label: String get() = ""
    val format: Mode2 get() = Mode2.DEFAULT
    /**
     * `modes` reads `outputTypes` at each access rather than storing a copy.
     */
    override val modes: Array<ValueCell.Kind> get() = outputTypes
    /**
     * The argument is not inspected; the result comes only from `isPremium()`.
     */
    fun validate(value: Any): Boolean = isPremium()
    private val inputTypes: Array<ValueCell.Kind> = arrayOf(ValueCell.Kind.DEFAULT)
    private val outputTypes: Array<ValueCell.Kind> = arrayOf(ValueCell.Kind.DEFAULT)
    val displayName: String get() = TextEntries.constantDescriptor.getTitleText()
    val description: String get() = TextEntries.constantDescriptor.getSummaryText()
    val strict: Boolean = false
    init { state = AppStateKind.ACTIVE }
}
