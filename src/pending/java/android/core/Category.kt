package android.core

/** Category of a value tested by rule conditions. */
enum class Category {
    ACCEPTED,
    C,
    CONSTANT,
    Constant,
    DEFAULT,
    REAL,
    TARGET,
    VALUE
}
