package android.core

/** Special point of a function graph. */
enum class ChoiceKey {
    INFLECTION,
    INTERCEPT,
    MAXIMUM,
    MINIMUM,
    ROOT
}
