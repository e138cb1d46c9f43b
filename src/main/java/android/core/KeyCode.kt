package android.core

/** Named key codes: a label and the code it stands for. */
enum class KeyCode(private val label: String, private val code: Int) {
    ;

    fun label(): String = label

    fun code(): Int = code
}
