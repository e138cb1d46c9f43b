package android.core

/** Kind of a rule. */
enum class RuleKind {
    DEFAULT
}
