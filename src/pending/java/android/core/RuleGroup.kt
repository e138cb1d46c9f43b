package android.core

/** Group a solver rule belongs to; groups run in declaration order. */
enum class RuleGroup {
    BASIC,
    CORE,
    EXTENDED,
    FINAL
}
