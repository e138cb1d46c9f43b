package android.core

/** Group a hardware key binding belongs to in the key map. */
enum class KeyCategory {
    ARITHMETIC,
    BITWISE,
    COMPLEX,
    FUNCTIONS,
    GENERAL,
    MEMORY,
    MISC,
    NUMBER_BASE,
    TRIGONOMETRY
}
