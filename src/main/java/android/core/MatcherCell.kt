package android.core

/** Holds the name matcher a series plot picks its variable with. */
object MatcherCell {
    @JvmField
    val matcher = NameMatcher()
}
