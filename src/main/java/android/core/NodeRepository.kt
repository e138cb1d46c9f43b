package android.core

/** Store of nodes shared between edits; nothing is kept between edits, so [flush] has nothing to drop. */
object NodeRepository {
    @JvmStatic
    fun flush() {
    }
}
