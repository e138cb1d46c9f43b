package android.core

/** What a tap in the memory/variable list does: pick a variable to insert, or store the current value into it. */
enum class VariableListMode {
    PICK,
    STORE
}
