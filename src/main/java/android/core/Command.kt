package android.core

/** Commands of the main menu run by the editor; menu id 1000 + ordinal selects one. */
enum class Command {
    PREMIUM_FIRST,
    PREMIUM_SECOND,
    STANDARD_THIRD,
    PREMIUM_FOURTH,
    INSERT_LIST_ENTRY,
    INSERT_SAVED_NUMBER;

    /** Whether the command is locked behind the full version. */
    fun isPremium(): Boolean = this == PREMIUM_FIRST || this == PREMIUM_SECOND || this == PREMIUM_FOURTH

    companion object {
        @JvmStatic
        fun all(): Array<Command> = values()
    }
}
