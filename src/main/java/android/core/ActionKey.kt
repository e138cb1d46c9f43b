package android.core

/**
 * An action of the main menu. Each action runs the command of the same name; its menu category and its
 * visibility flags (bits 0-1 visibility, 2-4 edit modes, 5-6 stack mode, 7 advanced, 8 locked) are given per action.
 */
enum class ActionKey(private val category: ActionCategory? = null, private val flags: Int = 0) {
    CA,
    G,
    Ga,
    Ha,
    Ib,
    JC,
    KB,
    L,
    LA,
    P,
    Sd,
    Ua,
    Uc,
    Wc,
    XB,
    Xc,
    YA,
    YC,
    Ya,
    a,
    aB,
    ab,
    dd,
    fa,
    g,
    ha,
    lA,
    ld,
    m,
    mb,
    md,
    nC,
    o,
    oa,
    r,
    t,
    ta,
    uA,
    uC,
    vC,
    wA,
    wb,
    y,
    z;

    fun category(): ActionCategory? = category

    fun flags(): Int = flags

    /** The command this action runs. */
    fun command(): ActionType2 = ActionType2.valueOf(name)

    companion object {
        @JvmStatic
        fun all(): Array<ActionKey> = values()
    }
}
