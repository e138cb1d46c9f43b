package android.core

/** Kind of operation a derivative or function step applies. */
enum class ActionType {
    E,
    EXP,
    HiPER,
    INVERSE,
    K,
    L,
    LOG,
    M,
    POWER,
    PRODUCT,
    ROOT,
    TRIG,
    e,
    l
}
